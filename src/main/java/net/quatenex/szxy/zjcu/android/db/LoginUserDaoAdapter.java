/*
 * Lists the login_user rows stored for an account id, mapping each row to a LoginUser through
 * BasicDao2's query and a per-row mapper.
 */
package net.quatenex.szxy.zjcu.android.db;

import android.content.Context;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;

import java.sql.SQLException;
import java.util.List;

import net.quatenex.szxy.zjcu.android.entity.LoginUser;
import net.quatenex.szxy.zjcu.android.model.WebsiteConfigModel;

/**
 * 本机登录过的帐号表login_user的dao
 * 
 */
public class LoginUserDaoAdapter extends BasicDao2 {

	/**
	 * The single placeholder is bound to the account id passed to getLoginUsers.
	 */
	private static final String SQL_FIND_LOGIN_USERS = "SELECT * FROM login_user WHERE account_id = ?";

	/**
	 * The rows live in the shared szxy database, so the context is not needed to reach them.
	 */
	public LoginUserDaoAdapter(Context context) {
	}

	/**
	 * 帐号的登录信息，没有时为空列表
	 */
	public List<LoginUser> getLoginUsers(String accountId) {
		return this.query(SQL_FIND_LOGIN_USERS, new String[] { accountId }, new MultiRowMapper<LoginUser>() {

			@Override
			public LoginUser mapRow(Cursor cursor, int rowNum) throws SQLException {
				LoginUser loginUser = new LoginUser();
				// Columns are looked up by name, so renaming a column in login_user must be
				// matched here.
				loginUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				loginUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				loginUser.setName(cursor.getString(cursor.getColumnIndex("name")));
				loginUser.setHeadIcon(cursor.getString(cursor.getColumnIndex("head_icon")));
				// Each row's region_id is turned into a WebsiteConfig by a fresh
				// WebsiteConfigModel lookup, one per row; verifyCode is left unset.
				loginUser.setWebsiteConfig(new WebsiteConfigModel().getWebsiteConfig(cursor.getString(cursor
						.getColumnIndex("region_id"))));
				return loginUser;
			}
		});
	}
}
