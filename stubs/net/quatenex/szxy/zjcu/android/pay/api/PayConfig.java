/*
 * Stand-in for the payment SDK's configuration base (pay.api.PayConfig, not available): the
 * school server's order and sign-check URLs and the result callback.
 */
package net.quatenex.szxy.zjcu.android.pay.api;

public abstract class PayConfig {
	private PayCallBack payCallBack;

	public abstract String getAlipayCheckSignUrl();

	public abstract String getAlipayOrderUrl();

	public PayCallBack getPayCallBack() {
		return payCallBack;
	}

	public void setPayCallBack(PayCallBack payCallBack) {
		this.payCallBack = payCallBack;
	}
}
