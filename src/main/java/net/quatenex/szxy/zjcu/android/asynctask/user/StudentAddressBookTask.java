/*
 * Reuses ParentAddressBookTask.requestClassUserList with the same path, so the request, parsing
 * and error results are exactly those of the parent's address book.
 */
package net.quatenex.szxy.zjcu.android.asynctask.user;

import android.content.Context;

import net.quatenex.szxy.zjcu.android.asynctask.AbstractTask;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;

/**
 * Loads a student's address book: the student's class with its teachers, classmates and their
 * parents (the same reply as {@link ParentAddressBookTask}).
 */
public class StudentAddressBookTask extends AbstractTask {

	public StudentAddressBookTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// The LoginedUser must be in params[0]; the cast is not guarded.
		return ParentAddressBookTask.requestClassUserList((LoginedUser) params[0].getObject(),
				"/address/getClassmateParentAndTeacher.htm");
	}

}
