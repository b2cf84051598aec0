/*
 * Compile-time string settings shared across the app: two API base URLs, encryption key values and
 * identifiers, an update bundle id, the API date pattern, a user agent and an analytics key.
 */
package com.talvolin.elsevier.piyp;

public interface Constants {

	/**
	 * ProfileConstants picks one of these two URLs from its DEBUG_SERVER flag.
	 */
	String API_URL_DEBUG = "http://dev.mobile-api.example/api/v1/";
	String API_URL_RELEASE = "http://mobile-api.example/api/v1/";

	String API_ENCRYPTION_KEY = "YOUR_API_ENCRYPTION_KEY";
    String API_ENCRYPTION_KEY_ID = "";

    String UPDATE_ENCRYPTION_KEY = "YOUR_UPDATE_ENCRYPTION_KEY";
    String UPDATE_ENCRYPTION_KEY_ID = "YOUR_UPDATE_ENCRYPTION_KEY_ID";
    String UPDATE_BUNDLE = "com.talvolin.elsevier.piyp.android";
    
    String API_DATE_FORMAT = "yyyy-MM-dd";
    
    String API_USER_AGENT = "Example Android App";
    
    String FLURRY_KEY = "YOUR_FLURRY_KEY";
}
