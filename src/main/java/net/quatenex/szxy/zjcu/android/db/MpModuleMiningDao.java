/*
 * Data access for the mp_module_mining table on top of BasicDao2. It inserts a record unless its
 * id is already stored, counts rows, reads every row, and deletes a batch of rows by id. Every
 * read of whole rows goes through the inner MMultiRowMapper, which rebuilds a MpModuleMining from
 * the cursor by column name, so those names must match the columns that toContentValues writes.
 * The existence check and the insert are two separate base-class calls.
 */
package net.quatenex.szxy.zjcu.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlUtils;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.List;

import net.quatenex.szxy.zjcu.android.entity.MpModuleMining;

public class MpModuleMiningDao extends BasicDao2 {

    private static final String SQL_FINE_MPMODULEMININGS = "select * from mp_module_mining"; //查询MODULEMINING 信息
    private static final String SQL_QUERY_COUNT = "select count(*) num from mp_module_mining";

    /**
     * A null record is ignored. Existence is decided by querying the record's id through
     * MMultiRowMapper, and any matching row skips the insert, so a stored row is never refreshed
     * with newer field values.
     */
    public void addMpModuleMiningIfNotExists(MpModuleMining mpModuleMining) {
        if (mpModuleMining != null) {
            List<MpModuleMining> mpModuleMinings = query("mp_module_mining", MpModuleMining.getAllColumns(), "id=?",
                    new String[]{mpModuleMining.getId()}, null, null, null, new MMultiRowMapper());
            boolean isExist = mpModuleMinings.size() != 0;
            if (!isExist) {
                insert("mp_module_mining", null, mpModuleMining.toContentValues());
            }
        }
    }

    public int queryDataCount() {
        // Runs count(*) aliased as num and reads that one column. An empty table gives 0.
        return query(SQL_QUERY_COUNT, null, new SingleRowMapper<Integer>() {
            @Override
            public Integer mapRow(Cursor cursor) throws SQLException {
                return cursor.getInt(cursor.getColumnIndex("num"));
            }
        });
    }

    public List<MpModuleMining> getMpModuleMinings() {
        // The query has no filter and no ordering, so rows come back in whatever order SQLite
        // returns them.
        return query(SQL_FINE_MPMODULEMININGS, null, new MMultiRowMapper());
    }

    public void deleteMpModuleMiningsById(List<String> ids) {
        // A null or empty list returns early, which also avoids building an IN clause with no ids.
        if (Validators.isEmpty(ids)) {
            return;
        }
        // SqlUtils.getInSQL is given the list size and its result is appended after "id in". The
        // ids are bound as arguments in list order, so the number of placeholders it builds must
        // equal ids.size().
        delete("mp_module_mining", "id in " + SqlUtils.getInSQL(ids.size()),
                ids.toArray(new String[ids.size()]));
    }

    class MMultiRowMapper implements MultiRowMapper<MpModuleMining> {

        @Override
        public MpModuleMining mapRow(Cursor cursor, int index) throws SQLException {
            MpModuleMining mpModuleMining = new MpModuleMining();
            mpModuleMining.setId(cursor.getString(cursor.getColumnIndex("id")));
            mpModuleMining.setModuleId(cursor.getString(cursor.getColumnIndex("module_id")));
            mpModuleMining.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            mpModuleMining.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            mpModuleMining.setSchoolId(cursor.getString(cursor.getColumnIndex("school_id")));
            mpModuleMining.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            mpModuleMining.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
            mpModuleMining.setOwnerType(cursor.getInt(cursor.getColumnIndex("owner_type")));
            mpModuleMining.setPlatformType(cursor.getInt(cursor.getColumnIndex("platform_type")));
            mpModuleMining.setName(cursor.getString(cursor.getColumnIndex("name")));
            // creation_time is stored as text and parsed back with DateUtils.string2DateTime.
            // owner_type and platform_type are read as ints, and every other column is read as a
            // string.
            mpModuleMining.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));

            return mpModuleMining;
        }
    }

}
