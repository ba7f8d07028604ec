// Stand-in for the iFlytek speech SDK (not served): told the result of an engine's set-up.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
