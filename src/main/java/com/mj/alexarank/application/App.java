/*
 * Keeps the running Application in a static field once onCreate runs.
 */
package com.mj.alexarank.application;

import android.app.Application;

public class App extends Application {
	/** 本应用单例 */
	public static App instance;

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
	}
}
