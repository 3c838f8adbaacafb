/*
 * Records promotion analytics events: each method stamps the current time in milliseconds as a
 * string, has RequestContentCreator build the request body, and hands it to
 * AnalyticsThread.addNewOperation, which posts queued bodies one at a time on a single background
 * thread and retries failures.
 */
package com.briviria.apcp.Analytics;

import com.briviria.apcp.requestcontent.RequestContentCreator;

public class AnalyticsManager {
	
	/**
	 * Returns at once; sending and retries happen on the analytics thread.
	 */
	static public void sendMoreGameViewEvent(String _gameId) {
		AnalyticsThread.addNewOperation(
				RequestContentCreator.getAnalyticsMoreGameView(
						String.valueOf(System.currentTimeMillis()), 
						_gameId
						)
		);
	}
	
	static public void sendMoreGameClickEvent(String _sourceGameId, String _targetGameId) {
		AnalyticsThread.addNewOperation(
				RequestContentCreator.getAnalyticsMoreGameClick(
						String.valueOf(System.currentTimeMillis()), 
						_sourceGameId, 
						_targetGameId
						)
		);
	}
	
	static public void sendInterstitialViewEvent(String _pubId, String _insId, String _location) {
		AnalyticsThread.addNewOperation(
				RequestContentCreator.getAnalyticsInterstitialView(
						String.valueOf(System.currentTimeMillis()),
						_pubId, _insId, _location
						)
		);
	}

	static public void sendInterstitialClickEvent(String _pubId, String _insId, String _location) {
		AnalyticsThread.addNewOperation(
				RequestContentCreator.getAnalyticsInterstitialClick(
						String.valueOf(System.currentTimeMillis()),
						_pubId, _insId, _location
						)
		);
	}

}
