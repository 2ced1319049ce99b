package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.UserVoice;

import java.net.URI;

/**
 * Contains API endpoint settings for EKM service.
 * 
 * */
public class EKMApiConfig {

	/** The system property that, when set, gives the base address of the portal's servers. */
	public static final String SERVER_SETTING = "rcamera.portal.server";
	
	// KB list API URL
	public static String GET_KB_LIST_API_URL;
	
	public static String GET_KB_DETAIL_API_URL;
	
	public static String RATE_KB_API_URL;
	
	public static String GET_LANGUAGES_API_URL;
	
	public static String GET_KEYWORDS_API_URL;
	
	static {
		init();
	}
	
	private static void init() {
		if(UserVoice.IS_DEBUG_SERVER_USED) { // If debug flag is set to TRUE, use DEBUG/TEST servers.
			GET_KB_LIST_API_URL =  "http://test-api.example/AmaxAPI_TEST/api/kb_getlist";
			GET_KB_DETAIL_API_URL = "http://test-api.example/AmaxAPI_TEST/api/kb_getdetail";
			RATE_KB_API_URL = "http://test-api.example/AmaxAPI_TEST/api/kb_rating";
			GET_LANGUAGES_API_URL =  "http://test-api.example/AmaxAPI_TEST/api/KB_QueryLanguageCode";
			GET_KEYWORDS_API_URL = "http://test-api.example/AmaxAPI_TEST/api/kb_getkeywordlist";
			
		} else { // If debug flag is set to FALSE, use PRODUCTION(Release) servers.
			GET_KB_LIST_API_URL =  "https://prod-api.example/AmaxAPI/api/kb_getlist";
			GET_KB_DETAIL_API_URL = "https://prod-api.example/AmaxAPI/api/kb_getdetail";
			RATE_KB_API_URL = "https://prod-api.example/AmaxAPI/api/kb_rating";
			GET_LANGUAGES_API_URL =  "https://prod-api.example/AmaxAPI/api/KB_QueryLanguageCode";
			GET_KEYWORDS_API_URL = "http://test-api.example/AmaxAPI_TEST/api/kb_getkeywordlist";
		}
		String server = System.getProperty(SERVER_SETTING);
		if (server != null) { // the set server takes each URL's host, keeping its path
			GET_KB_LIST_API_URL = server + URI.create(GET_KB_LIST_API_URL).getPath();
			GET_KB_DETAIL_API_URL = server + URI.create(GET_KB_DETAIL_API_URL).getPath();
			RATE_KB_API_URL = server + URI.create(RATE_KB_API_URL).getPath();
			GET_LANGUAGES_API_URL = server + URI.create(GET_LANGUAGES_API_URL).getPath();
			GET_KEYWORDS_API_URL = server + URI.create(GET_KEYWORDS_API_URL).getPath();
		}
	}
	
	/**
	 * Re-assign API endpoints.
	 */
	public static void reload() {
		init();
	}
}
