/*
 * Holds fixed Alipay string constants for the partner id, the seller id, an RSA private key and a
 * public key, with no methods or logic of its own.
 */
package com.android.lmbb.alipay;

public final class Keys {

	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";
	public static final String DEFAULT_SELLER = "YOUR_SELLER_ID";

	public static final String PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
}
