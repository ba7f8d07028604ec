// Stands in for afinal's AjaxCallBack (afinal is not served): what FinalHttp calls on the main
// thread with the answer; each method does nothing unless overridden.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** The response body. */
	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status, or 0 when no answer came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
