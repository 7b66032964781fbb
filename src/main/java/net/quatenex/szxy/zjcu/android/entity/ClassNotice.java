/*
 * Mutable holder for a notice's inputs: chosen Clazz and Grade lists, an SMS sign string, a
 * save-as-template flag and the text. Getters return the stored references, so callers share the
 * lists rather than copies of them.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.util.List;

public class ClassNotice {

    private List<Clazz> selectedClassList;

    private List<Grade> selectedGradeList;

    /**
     * Starts null here, whereas ColleagueMessage and DailyPerformance start their smsSign as an
     * empty string.
     */
    private String smsSign;

    private boolean isSaveTemplate;

    private String content;

    public List<Clazz> getSelectedClassList() {
        return selectedClassList;
    }

    public void setSelectedClassList(List<Clazz> selectedClassList) {
        this.selectedClassList = selectedClassList;
    }

    public List<Grade> getSelectedGradeList() {
        return selectedGradeList;
    }

    public void setSelectedGradeList(List<Grade> selectedGradeList) {
        this.selectedGradeList = selectedGradeList;
    }

    public String getSmsSign() {
        return smsSign;
    }

    public void setSmsSign(String smsSign) {
        this.smsSign = smsSign;
    }

    public boolean isSaveTemplate() {
        return isSaveTemplate;
    }

    public void setSaveTemplate(boolean isSaveTemplate) {
        this.isSaveTemplate = isSaveTemplate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
