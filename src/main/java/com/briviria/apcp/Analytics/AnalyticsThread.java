package com.briviria.apcp.Analytics;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.SdkProperties;
import com.briviria.apcp.request.WebRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sends analytics bodies one at a time, oldest first, on a single worker thread. A failed send is
 * retried, and the queue waits until it succeeds or runs out of retries.
 */
public class AnalyticsThread extends Thread {

	/**
	 * With the delay starting at 5 and doubled before each wait, the retry waits are 10, 20, 40,
	 * 80, 160 and 320 seconds, 630 seconds in all. The event is then dropped.
	 */
	static final int RETRY_MAX = 6;
	
	protected AnalyticsBasicOperation mCurrentState;
	/**
	 * An ArrayList that callers add to under addNewOperation's class lock, and that the worker
	 * takes from under the same lock.
	 */
	protected List<String> mListOfSubmission = new ArrayList<String>();
	
	private boolean _stopThread = false;
	private static AnalyticsThread mAnalyticsOnlyThread;
	
	public AnalyticsThread() {
	}
	
    public void run() {
		DeviceLog.debug("Analytics Thread Start!");
		while (mCurrentState != null && !_stopThread) {
			mCurrentState = mCurrentState.execute();
			// The next queued body starts only when the current operation gives back null, meaning
			// it succeeded or gave up. This runs under addNewOperation's class lock, so a body is
			// either taken here or, once the singleton is cleared, given to a new thread.
			synchronized (AnalyticsThread.class) {
				if (mCurrentState == null && mListOfSubmission.size() > 0) {
					mCurrentState = new AnalyticsObjectOperation(mListOfSubmission.get(0));
					mListOfSubmission.remove(0);
				}
				if (mCurrentState == null) {
					AnalyticsThread.mAnalyticsOnlyThread  = null;
				}
			}
		}
		DeviceLog.debug("Analytics Thread Done!");
	}
	
	public void addNewAnalyticsBody(String _body) {
		// A body is added to the queue while an operation is running.
		if (mCurrentState == null) {
			mCurrentState = new AnalyticsObjectOperation(_body);
		} else {
			mListOfSubmission.add(_body);
		}
	}
	
	synchronized public static void addNewOperation(String _body) {
		// A new thread is started once the previous one has died. Thread.start may run only once
		// per instance.
		if (mAnalyticsOnlyThread == null || !mAnalyticsOnlyThread.isAlive()) {
			mAnalyticsOnlyThread = new AnalyticsThread();
			mAnalyticsOnlyThread.setName("APCPAnalyticsThread");
			mAnalyticsOnlyThread.addNewAnalyticsBody(_body);
			// The first body is set before start() so that the loop condition in run() sees a
			// non-null state.
			mAnalyticsOnlyThread.start();
		} else {
			mAnalyticsOnlyThread.addNewAnalyticsBody(_body);
		}
	}
	
	private abstract class AnalyticsBasicOperation {
		public abstract AnalyticsBasicOperation execute();
	}
	
	public class AnalyticsRetryOperation extends AnalyticsBasicOperation {

		AnalyticsBasicOperation _state;
		int _delay;

		/**
         * This method generates a Retry operation (which will cause
         * a delay before the next operation).
         */
		public AnalyticsRetryOperation(AnalyticsBasicOperation next, int delay) {
			_state = next;
			_delay = delay;
		}

		public AnalyticsBasicOperation execute() {
			DeviceLog.debug("AnalyticsRetryOperation: retrying in " + _delay + " seconds");

			try {
				// An interrupt cuts the wait short, and the same operation is still retried.
				Thread.sleep(_delay * 1000L);
			}
			catch (InterruptedException e) {
				DeviceLog.exception("AnalyticsRetryOperation", e);
			}

			// This returns the same operation object, so its retry count and delay carry over from
			// attempt to attempt.
			return _state;
		}
	}
	
	public class AnalyticsObjectOperation extends AnalyticsBasicOperation {

		private int mRetryCount = 0, mRetryDelay = 5;
		protected String mBody;

		/**
         * Creates an operation that posts an analytics event.
         * @param _body is the event body to send.
         */
		public AnalyticsObjectOperation(String _body) {
			mBody = _body;
		}

		public AnalyticsBasicOperation execute() {
			List<String> typeList = new ArrayList<String>();
			typeList.add("application/json; charset=utf-8");

			HashMap<String, List<String>> propertiesList = new HashMap<String, List<String>>();
			propertiesList.put("Content-Type", typeList);

			AnalyticsBasicOperation nextState = null;

            boolean doRetry = false;

			try {
				WebRequest request = new WebRequest(SdkProperties.getAnalyticsUrl(), "POST", propertiesList);
				request.setBody(mBody);

				request.makeRequest();

				// Only 2xx counts as success. Any other code is treated the same as a thrown
				// exception.
				if (!(request.getResponseCode() >= 200 && request.getResponseCode() < 300)) {
					doRetry = true;
				}
			}
			catch (Exception e) {
				DeviceLog.exception("AnalyticsBasicOperation::Execute", e);

				doRetry = true;
			}

			if (doRetry) {
				if (mRetryCount < RETRY_MAX) {
					mRetryDelay *= 2;
					mRetryCount++;

					nextState = new AnalyticsRetryOperation(this, mRetryDelay);
				}
			}

			// Returns null on success or once RETRY_MAX is reached. Either way, run() moves on to
			// the next queued body.
			return nextState;
		}
	}
}
