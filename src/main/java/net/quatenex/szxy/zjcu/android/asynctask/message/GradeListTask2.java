/*
 * Same request and parsing as GradeListTask against a different path; all parsing and error
 * handling live in GradeListTask.requestGradeList.
 */
package net.quatenex.szxy.zjcu.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.List;

import net.quatenex.szxy.zjcu.android.entity.Grade;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;

/**
 * 公共年级列表（藏文短信选年级、班级）
 */
public class GradeListTask2 extends AbstractTask<List<Grade>> {

	public GradeListTask2(Context context, boolean dialogCancelable) {
		super(context, dialogCancelable);
	}

	@Override
	protected Result<List<Grade>> doHttpRequest(Object... params) {
		// params[0] must be the LoginedUser; nothing else is read.
		return GradeListTask.requestGradeList((LoginedUser) params[0], "/message/getGradeList3.htm");
	}

}
