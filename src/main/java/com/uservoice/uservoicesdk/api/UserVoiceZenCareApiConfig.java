package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.Token;

/**
 * The ZenCare feedback site: its REST address, or the one the server setting gives, and this
 * app's OAuth key and secret there.
 */
public class UserVoiceZenCareApiConfig {
	public static final String API_URL = System.getProperty(EKMApiConfig.SERVER_SETTING,
			"https://zencare-feedback.example");

	public static final Token TOKEN = new Token("YOUR_OAUTH_KEY", "YOUR_OAUTH_SECRET");
}
