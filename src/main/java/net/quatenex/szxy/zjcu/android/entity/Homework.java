/*
 * Holds the inputs for one homework message: a single Subject and a single Clazz, where
 * ClassNotice takes lists, plus SMS sign, template flag and text. All fields start null or false
 * and are set only by setters.
 */
package net.quatenex.szxy.zjcu.android.entity;

public class Homework {

    private Subject selectedSubject;

    private Clazz selectedClass;

    /**
     * Null by default, unlike the empty-string default in ColleagueMessage and DailyPerformance.
     */
    private String smsSign;

    private boolean isSaveTemplate;

    private String content;

    public Subject getSelectedSubject() {
        return selectedSubject;
    }

    public void setSelectedSubject(Subject selectedSubject) {
        this.selectedSubject = selectedSubject;
    }

    public Clazz getSelectedClass() {
        return selectedClass;
    }

    public void setSelectedClass(Clazz selectedClass) {
        this.selectedClass = selectedClass;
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
