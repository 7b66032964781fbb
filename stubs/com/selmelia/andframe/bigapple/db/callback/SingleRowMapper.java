// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/**
 * Maps the single row the cursor stands on.
 */
public interface SingleRowMapper<T> {
    T mapRow(Cursor cursor) throws SQLException;
}
