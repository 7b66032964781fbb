/*
 * Holds the options gathered for sending scores: whether an exam is involved, the chosen exam and
 * class, the chosen subjects as a list of ids and a list of names, the SMS signature, and three
 * flags for zero scores, averages and remarks. It has no logic beyond getters and setters, so
 * every rule about these values lives in the code that reads them.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.util.List;

/**
 * 成绩实体对象
 */
public class Score {

    private boolean isExam;// 是否是考试
    private Exam selectedExam; // 选择的考试
    private Clazz selectedClass;// 选择的班级
    /**
     * The ids and names are two separate lists; nothing here keeps them the same length or order,
     * so code that pairs them by index must fill both together.
     */
    private List<String> selectedSubjectIdsList;// 选择的科目
    private List<String> selectedSubjectNameList;// 选择的科目

    private String smsSign;// 短信落款

    /**
     * These three flags are false until set.
     */
    private boolean isSendZeroScore;
    private boolean isSendAverageScore;
    private boolean isSendRemark;

    public boolean isExam() {
        return isExam;
    }

    public void setExam(boolean isExam) {
        this.isExam = isExam;
    }

    public Exam getSelectedExam() {
        return selectedExam;
    }

    public void setSelectedExam(Exam selectedExam) {
        this.selectedExam = selectedExam;
    }

    public Clazz getSelectedClass() {
        return selectedClass;
    }

    public void setSelectedClass(Clazz selectedClass) {
        this.selectedClass = selectedClass;
    }

    public List<String> getSelectedSubjectIdsList() {
        return selectedSubjectIdsList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through the
     * getter.
     */
    public void setSelectedSubjectIdsList(List<String> selectedSubjectIdsList) {
        this.selectedSubjectIdsList = selectedSubjectIdsList;
    }

    public List<String> getSelectedSubjectNameList() {
        return selectedSubjectNameList;
    }

    public void setSelectedSubjectNameList(List<String> selectedSubjectNameList) {
        this.selectedSubjectNameList = selectedSubjectNameList;
    }

    public String getSmsSign() {
        return smsSign;
    }

    public void setSmsSign(String smsSign) {
        this.smsSign = smsSign;
    }

    public boolean isSendZeroScore() {
        return isSendZeroScore;
    }

    public void setSendZeroScore(boolean isSendZeroScore) {
        this.isSendZeroScore = isSendZeroScore;
    }

    public boolean isSendAverageScore() {
        return isSendAverageScore;
    }

    public void setSendAverageScore(boolean isSendAverageScore) {
        this.isSendAverageScore = isSendAverageScore;
    }

    public boolean isSendRemark() {
        return isSendRemark;
    }

    public void setSendRemark(boolean isSendRemark) {
        this.isSendRemark = isSendRemark;
    }

}
