/*
 * Value holder for an image URL and seven text strings, all set in the constructor and read back
 * through getters; no code here changes them afterwards.
 */
package com.android.lmbb.babyservice;

public class ImageAndTextServices {
	private String mImageUrl;
	
	private String text_1;
	private String text_2;
	private String text_3;
	private String text_4;
	private String text_5;
	private String text_6;
	private String text_7;

	/**
	 * Arguments map by position: url goes to getImageUrl, and text_1 through text_7 go to
	 * getText_1 through getText_7.
	 */
	public ImageAndTextServices(String url, String text_1, String text_2,
			String text_3, String text_4, String text_5, String text_6, String text_7) {
		mImageUrl = url;
		this.text_1 = text_1;
		this.text_2 = text_2;
		this.text_3 = text_3;
		this.text_4 = text_4;
		this.text_5 = text_5;
		this.text_6 = text_6;
		this.text_7 = text_7;
	}

	public String getText_1() {
		return text_1;
	}

	public String getText_2() {
		return text_2;
	}

	public String getText_3() {
		return text_3;
	}

	public String getText_4() {
		return text_4;
	}

	public String getText_5() {
		return text_5;
	}
	
	public String getText_6() {
		return text_6;
	}
	
	public String getText_7() {
		return text_7;
	}
	
	public String getImageUrl() {
		return mImageUrl;
	}
}
