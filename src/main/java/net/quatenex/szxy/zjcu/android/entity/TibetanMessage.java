/*
 * Carries the parameters for one outgoing message: its text, the selected classes, grades and
 * receivers, and the SMS signature. It only stores and returns these values; each list setter
 * keeps the caller's list reference, and any field left unset stays null.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.util.List;

/**
 * 藏文信息、传递的参数实体对象
 */
public class TibetanMessage {

    private String content;
    private List<Clazz> selectedClassList;
    private List<Grade> selectedGradeList;
    private List<EtohUser> selectedReceiverList;
 // 短信落款
    private String smsSign;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Clazz> getSelectedClassList() {
        return selectedClassList;
    }

    /**
     * Keeps the given list itself, so edits made to it afterwards are seen here.
     */
    public void setSelectedClassList(List<Clazz> selectedClassList) {
        this.selectedClassList = selectedClassList;
    }

    public List<Grade> getSelectedGradeList() {
        return selectedGradeList;
    }

    public void setSelectedGradeList(List<Grade> selectedGradeList) {
        this.selectedGradeList = selectedGradeList;
    }

    public List<EtohUser> getSelectedReceiverList() {
        return selectedReceiverList;
    }

    public void setSelectedReceiverList(List<EtohUser> selectedReceiverList) {
        this.selectedReceiverList = selectedReceiverList;
    }

    public String getSmsSign() {
        return smsSign;
    }
    public void setSmsSign(String smsSign) {
        this.smsSign = smsSign;
    }
    
}
