package com.gemius.sdk.adocean.internal.common;

/**
 * Class for any SDK constants
 */
public class Const {
	/** SDK version.  */
	public static final String VERSION = "1.1";
	/** SDK name. */
	public static final String SDK_NAME = "GemiusSDK";
	/** Basic tag for SDK logs. */
	public static final String LOG_TAG = SDK_NAME;
	/** Minimum supported android version. */
	public static final int MIN_SDK_VERSION = 9;
	/** Minimum memory class. */
	public static final int MIN_MEMORY_CLASS = 16;
	/** Socket timeout for communication operations. */
	public static final int SOCKET_TIMEOUT = 4000;
	/** Connection timeout for communication operations. */
	public static final int CONNECTION_TIMEOUT = 8000;
	/** Default billboard reload interval. */
	public static final int DEFAULT_BILLBOARD_RELOAD_INTERVAL = 30;
	/** Default ad width. */
	public static final int AD_DEFAULT_WIDTH = 300;
	/** Default ad height. */
	public static final int AD_DEFAULT_HEIGHT = 50;
	
	/** Used URL encoding.  */
	public static final String ENCODING = "UTF-8";
}
