/*
 * Finds site configurations, each identified by a region id, by reading all of them through
 * WebsiteConfigDaoAdapter and scanning in memory.
 */
package net.quatenex.szxy.zjcu.android.model;

import java.util.List;

import net.quatenex.szxy.zjcu.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.WebsiteConfig;

public class WebsiteConfigModel {

    /**
     * 获取所有的WebsiteConfig
     * 
     * @return
     */
    public List<WebsiteConfig> getAllWebsiteConfigs() {
        // Builds a new adapter on each call, so every lookup reads the full list again.
        return new WebsiteConfigDaoAdapter().getAllWebsiteConfigs();
    }

    /**
     * 根据regionId获取分站对象，如果不存在则返回null
     * 
     * @param regionId
     * @return
     */
    public WebsiteConfig getWebsiteConfig(String regionId) {
        if (regionId == null) {
            return null;
        }

        WebsiteConfig result = null;
        List<WebsiteConfig> websiteConfigs = getAllWebsiteConfigs();

        // Returns the first match in list order: with region ids "a", "b", "a", a lookup of "a"
        // gives index 0, and no match leaves null.
        for (int index = 0, len = websiteConfigs.size(); index < len; index++) {
            if (regionId.equals(websiteConfigs.get(index).getRegionId())) {
                result = websiteConfigs.get(index);
                break;
            }
        }

        return result;
    }

}
