/*
 * Same shape as ColleagueMessage but keyed by a String class id: a flag map, a map of selected
 * EtohUser lists and a flat receiver list, plus SMS sign, template flag and text. Every field is
 * set only from outside; the class derives nothing.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.util.List;
import java.util.Map;

public class DailyPerformance {

    private Map<String, Boolean> classId2IsAllSelectedMap;

    /**
     * The lists hold EtohUser, whose equality is by userId alone, so two entries with the same
     * userId count as one in lookups.
     */
    private Map<String, List<EtohUser>> classId2SelectedParentMap;

    private List<EtohUser> selectedReceiverList;

    /**
     * Defaults to an empty string, so getSmsSign returns non-null unless null is set explicitly.
     */
    private String smsSign = "";

    private boolean isSaveTemplate;

    private String content;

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

    public Map<String, Boolean> getClassId2IsAllSelectedMap() {
        return classId2IsAllSelectedMap;
    }

    public void setClassId2IsAllSelectedMap(Map<String, Boolean> classId2IsAllSelectedMap) {
        this.classId2IsAllSelectedMap = classId2IsAllSelectedMap;
    }

    public Map<String, List<EtohUser>> getClassId2SelectedParentMap() {
        return classId2SelectedParentMap;
    }

    public void setClassId2SelectedParentMap(Map<String, List<EtohUser>> classId2SelectedParentMap) {
        this.classId2SelectedParentMap = classId2SelectedParentMap;
    }
}
