/*
 * Serializable item with an int, a display text and a ModuleType, set by the three-argument
 * constructor or by setters. The no-argument constructor leaves the int at 0 and both references
 * null.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.io.Serializable;

import net.quatenex.szxy.zjcu.android.enums.ModuleType;

public class EtohShowModule implements Serializable{
   
    /**
     * Fixed so that serialized instances stay readable by this class as long as the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 2709554033230942069L;
    
    private int appItemImageRes;
    
    private String appItemText;
    
    /**
     * Serializing this object also serializes this value, so ModuleType must be serializable; null
     * is allowed.
     */
    private ModuleType appItemModuleType;
   
    public EtohShowModule() {
    }

    public EtohShowModule(int appItemImageRes, String appItemText,
            ModuleType appItemModuleType) {
        this.appItemImageRes = appItemImageRes;
        this.appItemText = appItemText;
        this.appItemModuleType = appItemModuleType;
    }

    public int getAppItemImageRes() {
        return appItemImageRes;
    }
    public void setAppItemImageRes(int appItemImageRes) {
        this.appItemImageRes = appItemImageRes;
    }
    public String getAppItemText() {
        return appItemText;
    }
    public void setAppItemText(String appItemText) {
        this.appItemText = appItemText;
    }
    public ModuleType getAppItemModuleType() {
        return appItemModuleType;
    }
    public void setAppItemModuleType(ModuleType appItemModuleType) {
        this.appItemModuleType = appItemModuleType;
    }
    
    
}
