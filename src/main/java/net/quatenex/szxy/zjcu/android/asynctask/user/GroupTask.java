/*
 * Hands the LoginedUser from params[0] to UserHttpModel and returns its Result unchanged, so
 * parsing and error mapping live in the model.
 */
package net.quatenex.szxy.zjcu.android.asynctask.user;

import android.content.Context;

import net.quatenex.szxy.zjcu.android.asynctask.AbstractTask;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.model.UserHttpModel;

/**
 * A teacher's groups and subjects (map keys "groupsStr", "subjectsStr") through UserHttpModel.
 */
public class GroupTask extends AbstractTask {

	public GroupTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// The cast is not guarded, so a wrong or missing parameter leaves this method as an
		// exception.
		return UserHttpModel.getTeaGroupAndCourseInfo((LoginedUser) params[0].getObject());
	}
}
