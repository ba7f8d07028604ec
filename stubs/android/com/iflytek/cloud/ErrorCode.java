// Stand-in for the iFlytek speech SDK (not served): the error codes in use.
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
	/** Nothing was heard (RecognizerDialog without iflytek.heard). */
	public static final int ERROR_NO_MATCH = 10118;
}
