package com.teldarix.calroadreport;

import android.app.Application;

import androidx.work.Configuration;

/**
 * The application. It initializes WorkManager on demand, which runs the alert checks.
 */
public class MyApp extends Application implements Configuration.Provider {

	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}
}
