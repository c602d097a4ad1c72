/*
 * Stand-in for the WAPS ad service (cn.waps.AppConnect), which is not rebuilt here. It holds only
 * the members MainActivity calls; each shows no ad and only writes a log line naming the call.
 */
package cn.waps;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

public final class AppConnect {
	private static final String TAG = "AppConnect";
	private static AppConnect instance;

	private AppConnect() {
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void setCrashReport(boolean report) {
		Log.i(TAG, "setCrashReport " + report);
	}

	public void setAdForeColor(int color) {
		Log.i(TAG, "setAdForeColor " + color);
	}

	public void showMiniAd(Context context, LinearLayout layout, int seconds) {
		Log.i(TAG, "showMiniAd " + seconds);
	}

	public void initPopAd(Context context) {
		Log.i(TAG, "initPopAd");
	}

	public void showPopAd(Context context) {
		Log.i(TAG, "showPopAd");
	}

	public void setPopAdBack(boolean back) {
		Log.i(TAG, "setPopAdBack " + back);
	}

	public void showAppOffers(Context context) {
		Log.i(TAG, "showAppOffers");
	}

	public void close() {
		Log.i(TAG, "close");
	}
}
