// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/**
 * Maps the row the cursor stands on; index is the row's position in the result.
 */
public interface MultiRowMapper<T> {
    T mapRow(Cursor cursor, int index) throws SQLException;
}
