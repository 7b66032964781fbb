/*
 * Stand-in for the payment SDK's payment result (pay.api.PayResult, not available): the order id
 * and the school server's reply to the order creation.
 */
package net.quatenex.szxy.zjcu.android.pay.api;

public class PayResult {
	private final String payInfoId;
	private final String orderResponse;

	public PayResult(String payInfoId, String orderResponse) {
		this.payInfoId = payInfoId;
		this.orderResponse = orderResponse;
	}

	public String getPayInfoId() {
		return payInfoId;
	}

	public String getOrderResponse() {
		return orderResponse;
	}
}
