/*
 * Requests the private-message receiver list by handing the LoginedUser and this task's path to
 * ParentAddressBookTask.requestClassUserList, which produces the Result.
 */
package net.quatenex.szxy.zjcu.android.asynctask.message;

import android.content.Context;

import net.quatenex.szxy.zjcu.android.asynctask.AbstractTask;
import net.quatenex.szxy.zjcu.android.asynctask.user.ParentAddressBookTask;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;

/**
 * 新私信获取接收人列表：教师得到所教班级的家长和学生，家长、学生得到孩子班级的老师
 */
public class ReceiverListTask extends AbstractTask {

	public ReceiverListTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// Uses this package's Params wrapper: the LoginedUser is taken from getObject() of the
		// first Params.
		return ParentAddressBookTask.requestClassUserList((LoginedUser) params[0].getObject(),
				"/message/getReceiverList2.htm");
	}

}
