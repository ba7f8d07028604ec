/*
 * Loads a comma-separated list from the server into the static specialLine, which any caller can
 * read. On success the caller's Handler gets message 1. On failure the request is re-posted on
 * that Handler after three seconds, with no limit on attempts.
 */
package com.belmedor.areabusassistant.info;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.Arrays;
import net.tsz.afinal.http.AjaxParams;

/**
 * 
 * @descrpiton 特殊线路
 * 
 * 
 */
public class SpecialLineInfo {

    public static List<String> specialLine = new ArrayList<String>();

    public static void getSpecialLine(final Context context, final Handler handler) {
	AjaxParams param = new AjaxParams();
	HttpUtils.getSingleton(context).post(ServerURL.url_getComfortLine, param,
		true, new HttpUtils.ResultCallBack() {

		    @Override
		    public void onSuccess(Object t) {
			String result = t.toString();
			// An empty response leaves the previous list in place and sends no message, so no
			// retry follows either.
			if (!TextUtils.isEmpty(result)) {
			    specialLine = Arrays.asList(result.split(","));
			    handler.sendEmptyMessage(1);
			}
		    }

		    @Override
		    public void onStart() {

		    }

		    @Override
		    public void onFailure(Throwable t, int errorNo, String strMsg) {
			// retry after a delay
			handler.postDelayed(new Runnable() {

			    @Override
			    public void run() {
				getSpecialLine(context, handler);
			    }
			}, 3000L);
		    }
		});
    }
}
