// Stand-in for the iFlytek speech SDK (not served): the parameter names in use.
package com.iflytek.cloud;

public class SpeechConstant {
	/** Punctuation in dictation results: "0" leaves it out. */
	public static final String ASR_PTT = "asr_ptt";
}
