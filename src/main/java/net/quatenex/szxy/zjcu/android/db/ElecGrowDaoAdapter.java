/*
 * Keeps growth records in the local elec_grow table through BasicDao2's insert, query and delete
 * helpers. Each record is written with its toContentValues output and read back by the inner
 * mapper. Reads are filtered by account id and ordered newest first by creation_time. Deleting by
 * account removes all of that account's records in one statement.
 */
package net.quatenex.szxy.zjcu.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zjcu.android.entity.ElecGrow;
import net.quatenex.szxy.zjcu.android.util.DateUtils;

/**
 * 成长记录数据库处理 <br>
 */
public class ElecGrowDaoAdapter extends BasicDao2 {
    
    public ElecGrowDaoAdapter(){
    }
    
    private static final String SQL_FIND_ELECGROW_BY_ACCOUNT_ID = "SELECT * FROM elec_grow WHERE account_id = ? order by creation_time desc";
    
    //批量添加微成长
    public void addBatchElecGrow(List<ElecGrow> elecgrows){
        
        // A null list and an empty list both return without touching the table.
        if(elecgrows == null){
            return;
        }
        
        if(elecgrows.size() == 0){
            return;
        }
        
        // Each record gets its own insert call, so a null element would throw at toContentValues.
        for(ElecGrow elecgrow : elecgrows){
            this.insert("elec_grow", null, elecgrow.toContentValues());
        }

    }
    
    public void addElecGrow(ElecGrow elecgrow){
        // A null record is ignored silently.
        if(elecgrow == null){
            return;
        }
        this.insert("elec_grow", null, elecgrow.toContentValues());
    }
 
    
    public List<ElecGrow> getElecGrowByAccountId(String accountId){
        List<ElecGrow> elecgrows = new ArrayList<ElecGrow>();

        // The empty list is only a placeholder, and the query result replaces it.
        elecgrows = this.query(SQL_FIND_ELECGROW_BY_ACCOUNT_ID, new String[] { accountId },
        		new MultiRowElecGrowMapper());
        
        
        return elecgrows;
        
    }
    
    public boolean deleteElecGrow(String accountId){
    	// A null id returns false and deletes nothing. True only means the delete was issued, not
    	// that any row matched.
    	if(accountId == null){
    		return false;
    	}
    	
    	this.delete("elec_grow", "account_id=?", new String[]{accountId});
    	
    	return true;
    }
    
    class MultiRowElecGrowMapper implements MultiRowMapper<ElecGrow> {

        @Override
        public ElecGrow mapRow(Cursor cursor, int rowNum) throws SQLException {
            ElecGrow entity = new ElecGrow();

            entity.setId(cursor.getString(cursor.getColumnIndex("id")));
            entity.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
            entity.setContent(cursor.getString(cursor.getColumnIndex("content")));
            // creation_time is read as text and converted by DateUtils.string2DateTime. The stored
            // text must therefore be in a form that helper accepts.
            entity.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
            // The stored column is elec_grow_type, but it fills the entity's type field.
            entity.setType(cursor.getInt(cursor.getColumnIndex("elec_grow_type")));
            entity.setTeacherId(cursor.getString(cursor.getColumnIndex("teacher_id")));
            entity.setLocalImageUrl(cursor.getString(cursor.getColumnIndex("local_image_url")));

            return entity;
        }

    }

    
}
