/*
 * Billing stand-in for the payment SDK's client (pay.api.AlipayClient, not available). It creates
 * the order on the school server (POST of the RequestParams to PayConfig.getAlipayOrderUrl()) and
 * then answers UNPAID: no payment is ever made, so PayCallBack.onFailure is called. Only a test's
 * own call to setPaidForTests(true) makes it answer paid (onSuccess) after the order is created.
 */
package net.quatenex.szxy.zjcu.android.pay.api;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.quatenex.szxy.zjcu.android.pay.util.http.RequestParams;

import org.json.JSONObject;

public class AlipayClient {
	/** the order could not be created on the school server */
	public static final short ERROR_ORDER_FAILED = 1;
	/** the order was created but not paid */
	public static final short ERROR_NOT_PAID = 2;

	private static volatile boolean paidForTests = false;

	private final PayConfig config;
	private final Activity activity;

	public AlipayClient(PayConfig config, Activity activity) {
		this.config = config;
		this.activity = activity;
	}

	/** For tests only: makes pay() answer paid once the order is created. */
	public static void setPaidForTests(boolean paid) {
		paidForTests = paid;
	}

	public void pay(final RequestParams params) {
		new Thread() {
			@Override
			public void run() {
				String response = null;
				try {
					response = post(config.getAlipayOrderUrl(), params.toFormString());
				} catch (Exception e) {
					response = null;
				}
				final boolean orderCreated = isSuccess(response);
				final boolean paid = orderCreated && paidForTests;
				final PayResult result = new PayResult(params.getParams().get("payInfoId"), response);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PayCallBack callBack = config.getPayCallBack();
						if (callBack == null) {
							return;
						}
						if (paid) {
							callBack.onSuccess(activity, result);
						} else {
							callBack.onFailure(activity, orderCreated ? ERROR_NOT_PAID : ERROR_ORDER_FAILED);
						}
					}
				});
			}
		}.start();
	}

	private static boolean isSuccess(String response) {
		if (response == null || response.length() == 0) {
			return false;
		}
		try {
			return "1".equals(new JSONObject(response).optString("success"));
		} catch (Exception e) {
			return false;
		}
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
