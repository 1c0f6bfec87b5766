package com.teldarix.calroadreport;

import android.app.Application;

import androidx.work.Configuration;

/**
 * The application. It initializes WorkManager on demand, which runs the alert checks, and holds the
 * data handlers the older version's screens share (CalRoadReport restores their saved favorites).
 */
public class MyApp extends Application implements Configuration.Provider {
	public HighwayDataHandler highwayDataHandler = new HighwayDataHandler();
	public TrafficPhotosDataHandler trafficPhotos = new TrafficPhotosDataHandler();
	public TrafficIncidentsDataHandler trafficIncidents = new TrafficIncidentsDataHandler();
	public TrafficCamsDataHandler trafficCams = new TrafficCamsDataHandler();

	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}
}
