/*
 * Stand-in for the Alipay mobile payment SDK class com.alipay.sdk.app.PayTask, the one call
 * AffirmOrder makes. No payment is made: pay() answers "not paid" (resultStatus 6001). Only a test's
 * own call to setAnswerPaid(true) makes it answer "paid" (resultStatus 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Pays one order through Alipay. pay() blocks, so it is called off the main thread.
 */
public class PayTask {
	/** Set only by tests; false means every payment answers unpaid. */
	private static volatile boolean sAnswerPaid = false;

	public PayTask(Activity activity) {
	}

	/**
	 * Pays the order described by payInfo (partner, seller_id, out_trade_no, subject, total_fee,
	 * notify_url, ... as Alipay's order string).
	 * @return the SDK's result text "resultStatus={N};memo={...};result={...}"; N is 9000 when paid
	 */
	public String pay(String payInfo) {
		if (sAnswerPaid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/**
	 * For tests only: makes pay() answer paid (true) or unpaid (false).
	 */
	public static void setAnswerPaid(boolean paid) {
		sAnswerPaid = paid;
	}
}
