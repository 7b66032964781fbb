/*
 * Stores, updates and reads rows of the "website_config" table through the BasicDao2 helpers.
 * Writes turn each WebsiteConfig into ContentValues and send them as one batch insert or one batch
 * update keyed on region_id. Reads fetch every row, rebuild each one with the inner row mapper by
 * column name, and can index the results by region id.
 */
package net.quatenex.szxy.zjcu.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.WebsiteConfig;

public class WebsiteConfigDaoAdapter extends BasicDao2 {

    public void removeAllWebsiteConfigs(){
        // A null where clause and null arguments match every row, so the whole table is emptied.
        this.delete("website_config", null, null);
    }
    
    public void addWebsiteConfigs(WebsiteConfig... websiteConfigs){
        // A null or empty array returns without calling the DAO, so no empty batch is sent.
        if(websiteConfigs != null && websiteConfigs.length != 0){
            List<ContentValues> contentValues = new ArrayList<ContentValues>();
            for(WebsiteConfig config : websiteConfigs){
                contentValues.add(config.toContentValues());
            }
            this.insertBatch("website_config", null, contentValues);
        }
    }
    
    public void mdoifyWebsiteConfigs(WebsiteConfig... websiteConfigs){
        if(websiteConfigs != null && websiteConfigs.length != 0){
            List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
            List<String[]> args = new ArrayList<String[]>();
            for(WebsiteConfig config : websiteConfigs){
                ContentValues contentValues = config.toContentValues();
                // region_id is taken out of the values so that the update never rewrites the key,
                // and it is used only as the match argument below.
                contentValues.remove("region_id");
                
                contentValuesList.add(contentValues);
                // The two lists stay index-aligned: values entry i is applied to the row whose
                // region_id equals args entry i, e.g. a config with region id "A" updates only the
                // row where region_id="A".
                args.add(new String[]{config.getRegionId()});
            }
            this.updateBatch("website_config", contentValuesList, "region_id=?", args);
        }
    }
    
    
    public List<WebsiteConfig> getAllWebsiteConfigs(){
        // No selection, grouping or ordering is given, so every row is returned in whatever order
        // the query yields, and each row is built by MMultiRowMapper.
        return query("website_config", WebsiteConfig.getAllColumns(), null, null, null, null, null, new MMultiRowMapper());
    }
    
    public Map<String, WebsiteConfig> getAllWebsiteConifgsMap(){
       Map<String, WebsiteConfig> websiteConfigsMap = new HashMap<String, WebsiteConfig>();
       List<WebsiteConfig> websiteConfigs = this.getAllWebsiteConfigs();
       for(WebsiteConfig config : websiteConfigs){
           if(config != null){
               // Null entries are skipped, and if two rows share a region id the later one
               // overwrites the earlier in the map.
               websiteConfigsMap.put(config.getRegionId(), config);
           }
       }
       return websiteConfigsMap;
    }
    
    /**
     * Reads each column by name, so the column order from getAllColumns does not matter, but every
     * name read here must be among the queried columns.
     */
    private class MMultiRowMapper implements MultiRowMapper<WebsiteConfig> {

        @Override
        public WebsiteConfig mapRow(Cursor cursor, int index) throws SQLException {
            WebsiteConfig config = new WebsiteConfig();
            config.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
            config.setRegionName(cursor.getString(cursor.getColumnIndex("region_name")));
            config.setPassportUrl(cursor.getString(cursor.getColumnIndex("passport_url")));
            config.setVerifyKey(cursor.getString(cursor.getColumnIndex("verify_key")));
            // server_id is the only column read as an int; the rest are strings.
            config.setServerId(cursor.getInt(cursor.getColumnIndex("server_id")));
            config.setEtohUrl(cursor.getString(cursor.getColumnIndex("etoh_url")));
            config.setOfficeUrl(cursor.getString(cursor.getColumnIndex("office_url")));
            config.setWeixinServerUrl(cursor.getString(cursor.getColumnIndex("weixin_server_url")));
            return config;
        }
        
    }
}
