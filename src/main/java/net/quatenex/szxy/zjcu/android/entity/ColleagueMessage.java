/*
 * Holds a message's receivers in two String-keyed maps plus one flat EtohUser list, alongside an
 * SMS sign, a template flag and the text. The class keeps no link between the maps and the flat
 * list; whatever fills them decides how they line up.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.util.List;
import java.util.Map;

public class ColleagueMessage {

    /**
     * Map.get returns null for an absent key, so unboxing that result straight into a boolean
     * would throw NullPointerException.
     */
    private Map<String, Boolean> groupId2IsAllSelectedMap;

    private Map<String, List<EtohUser>> groupId2SelectedReceiverListMap;

    /**
     * EtohUser.equals compares userId only, so contains or remove on this list match any user with
     * the same userId.
     */
    private List<EtohUser> allSelectedReceiverList;

    /**
     * Empty string, not null, until set.
     */
    private String smsSign = "";

    private boolean isSaveTemplate;

    private String content;

    public Map<String, Boolean> getGroupId2IsAllSelectedMap() {
        return groupId2IsAllSelectedMap;
    }

    public void setGroupId2IsAllSelectedMap(Map<String, Boolean> groupId2IsAllSelectedMap) {
        this.groupId2IsAllSelectedMap = groupId2IsAllSelectedMap;
    }

    public Map<String, List<EtohUser>> getGroupId2SelectedReceiverListMap() {
        return groupId2SelectedReceiverListMap;
    }

    public void setGroupId2SelectedReceiverListMap(Map<String, List<EtohUser>> groupId2SelectedReceiverListMap) {
        this.groupId2SelectedReceiverListMap = groupId2SelectedReceiverListMap;
    }

    public List<EtohUser> getAllSelectedReceiverList() {
        return allSelectedReceiverList;
    }

    public void setAllSelectedReceiverList(List<EtohUser> allSelectedReceiverList) {
        this.allSelectedReceiverList = allSelectedReceiverList;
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
