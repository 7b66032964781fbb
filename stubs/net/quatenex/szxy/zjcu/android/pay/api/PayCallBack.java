/*
 * Stand-in for the payment SDK's result callback (pay.api.PayCallBack, not available).
 */
package net.quatenex.szxy.zjcu.android.pay.api;

import android.app.Activity;

public interface PayCallBack {
	void onSuccess(Activity activity, PayResult payResult);

	void onFailure(Activity activity, short payErrorCode);
}
