/*
 * Passes every argument unchanged to the platform DatePickerDialog, so monthOfYear follows that
 * dialog's rule that January is 0.
 */
package net.quatenex.szxy.zjcu.android.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择对话框
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }
}
