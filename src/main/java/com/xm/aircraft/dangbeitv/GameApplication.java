/*
 * Keeps the running Application in a static field at startup and registers a ThirdChannelXml
 * helper bound to it.
 */
package com.xm.aircraft.dangbeitv;

import android.app.Application;

import elsavio.ThirdChannelXml;

public class GameApplication extends Application {

	private static GameApplication instance = null;

	public static GameApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		new ThirdChannelXml(this);
	}
}
