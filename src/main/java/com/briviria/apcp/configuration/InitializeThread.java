package com.briviria.apcp.configuration;

import android.os.ConditionVariable;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.ImageManager.ImageManager;
import com.briviria.apcp.Interstitial.InterstitialManager;
import com.briviria.apcp.MoreGames.MoreGamesManager;
import com.briviria.apcp.connectivity.ConnectivityMonitor;
import com.briviria.apcp.connectivity.IConnectivityListener;
import com.briviria.apcp.device.AdvertisingId;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;
import com.briviria.apcp.requestcontent.InitRequestContent;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Handles the initialization
 * Handles retries and errors arising from the initialization
 */
public class InitializeThread extends Thread {

    /**
     * This is cleared when run() ends, so a later initialize() can start a fresh pass.
     */
    private static InitializeThread _thread;
    private InitializeState _state;
    private boolean _stopThread = false;

    private InitializeThread(InitializeState state) {
        _state = state;
    }

    @Override
    public void run() {
        // The loop ends on a null state or a quit request. quit() takes effect only after the
        // current state's execute() returns.
        while(_state != null && !_stopThread){
            _state = _state.execute();
        }
        _thread = null;
    }

    public void quit(){
        _stopThread = true;
    }

    /**
     * Initialize the initialize thread.
     */
    public static synchronized void initialize(){
        // A call made while a pass is still running is ignored.
        if (_thread == null ){
            _thread = new InitializeThread(new InitializeStateReset());
            _thread.setName("APCPInitializeThread");
            _thread.start();
        }
    }

    private abstract static class InitializeState{
        /**
         * Run the state.
         * @return the next state
         */
        public abstract InitializeState execute();
    }

    /**
     * Initial state
     * Resets initialize status
     * Fetch Advertising Id
     */
    public static class InitializeStateReset extends InitializeState{

        @Override
        public InitializeState execute() {
            DeviceLog.debug("APCPromo init: starting init");
            // Reset the properties and the connectivity monitor
            //
            SdkProperties.setInitialized(false);
            ConnectivityMonitor.stopAll();

            // Fetch Advertising Identifier
            //
            AdvertisingId.init(ClientProperties.getApplicationContext());

            // Init ImageManager
            //
            ImageManager.init();

            return new InitializeStateAdBlockerCheck();
        }
    }

    /**
     * Checks if an ad blocker is present.
     * If an ad blocker is detected, the SDK is disabled as subsequent calls will almost certainly fail.
     * Else goes to initialization.
     */
    public static class InitializeStateAdBlockerCheck extends InitializeState {
        private InetAddress _address;

        @Override
        public InitializeState execute() {
            DeviceLog.debug("APCPromo init: checking for ad blockers");

            // Determine the host
            String host;
            try {
                host = new URL(SdkProperties.getDefaultUrl()).getHost();
            } catch (MalformedURLException e1) {
                // We can't check for an ad blocker.
                return new InitializeStateInitialization();
            }
            final String configHost = host;

            // Resolve the A-record of the host - do that on a new thread as it can't be done on the main thread
            // we block a lock with a timeout of 2 seconds.
            final ConditionVariable cv = new ConditionVariable();
            // The lookup runs on its own thread so the wait below can give up after a fixed time.
            // Both the success and failure paths open the condition.
            new Thread() {
                @Override
                public void run() {
                    try {
                        _address = InetAddress.getByName(configHost);
                        cv.open();
                    } catch (Exception e) {
                        DeviceLog.exception("Couldn't get address. Host: ", e);
                        cv.open();
                    }
                }
            }.start();

            // On a timeout or a failed lookup, _address stays null and initialization continues as
            // if no blocker were present.
            boolean success = cv.block(2000);

            if (success) {
                if (_address != null) {
                    // We have the address? Then check for the ad blocker
                    if (_address.isLoopbackAddress()) {
                        // if it is a loopback address, then an ad blocker is likely in operation.
                        DeviceLog.error("APCPromo init: halting init because APCPromo default resolves to loopback address (due to ad blocker?)");
                        APCPromo.sendToInitListener(false, "AD_BLOCKER_DETECTED");
                        // A null next state ends the run loop, so no retry follows.
                        return null;
                    }
                }
            }

            return new InitializeStateInitialization();
        }
    }

    /**
     * Run the initialization request. Including 6 retries.
     */
    public static class InitializeStateInitialization extends InitializeState{
        /**
         * The same instance is returned through InitializeStateRetry, so these counters persist
         * across attempts. The delays run 10, 20, 40, 80, 160 and 320 seconds.
         */
        private int _retries  = 0;
        private int _maxRetries = 6;
        private int _retryDelay = 5;

        @Override
        public InitializeState execute() {
            DeviceLog.debug("APCPromo init: " + SdkProperties.getInitUrl());
            try {
            	// Check If Identifier Id is fetched
            	//
        		if(AdvertisingId.isAdvertisingIdDone()){
        	        InitRequestContent _request = new InitRequestContent (SdkProperties.getInitUrl());
        		    _request.makeRequest();
        		    if (_request.getErrorMessage() == null){
                        DeviceLog.debug("Initialization Success: " + _request.getSessionToken());
                        ClientProperties.setSessionToken(_request.getSessionToken() );
                        SdkProperties.setInitialized (true);
                        APCPromo.sendToInitListener (true, null );
                        return new InitializeStateComplete();
        		    }
                    DeviceLog.debug("Error In Initialization: " + _request.getErrorMessage());

                    // Once the retries are used up, the error is sent to the listener.
                    if(_retries < _maxRetries){
                        // Only retry if you have retries left.
                        //
                        _retryDelay *= 2;
                        ++_retries;
                        return new InitializeStateRetry(this, _retryDelay);
                    }
                    return new InitializeStateError("init", new Exception(_request.getErrorMessage()));
        		}else{
        			DeviceLog.debug("Error In Initialization: IdentifierId Not yet fetched! ");
                    if(_retries < _maxRetries){
                        // Only retry if you have retries left.
                        //
                        _retryDelay *= 2;
                        ++_retries;
                        return new InitializeStateRetry(this, _retryDelay);
                    }
        		}
            }
            catch(Exception e) {
                DeviceLog.debug("Error In Initialization: " + e.getMessage());
                if(_retries < _maxRetries){
                    // Only retry if you have retries left.
                    //
                    _retryDelay *= 2;
                    ++_retries;
                    return new InitializeStateRetry(this, _retryDelay);
                }

                // Only an exception leads to the network-error wait. A request that returns an
                // error message does not.
                return new InitializeStateNetworkError(e, this);
            }

            return new InitializeStateError("init", new Exception("IdentifierId Not yet fetched!"));
        }
    }

    public static class InitializeStateComplete extends InitializeState{

        @Override
        public InitializeState execute() {
            DeviceLog.debug("InitializeStateComplete");
            // Auto-caching runs only after this state is reached, so the session token has already
            // been set if initialization succeeded.
            if(ClientProperties.isAutoCacheMoreGame()){
            	MoreGamesManager.getInstance().cacheMoreGames();
            }
            if(ClientProperties.isAutoCacheInterstitial()){
            	InterstitialManager.getInstance().cacheAllInterstitials();
            }
            // This is the final state. It has no next state.
            //
            return null;
        }
    }

    public static class InitializeStateRetry extends InitializeState{
        InitializeState _state;
        int _delay;

        public InitializeStateRetry(InitializeState _state, int _delay) {
            this._state = _state;
            this._delay = _delay;
        }

        @Override
        public InitializeState execute() {
            DeviceLog.debug ( "APCPromo init: retrying in " + _delay + " seconds" );
            try {
                // An interrupt only cuts the wait short, and the wrapped state still runs next.
                Thread.sleep(_delay * 1000L);
            } catch (InterruptedException e) {
            	DeviceLog.exception("InitializeStateRetry", e);
            }
            return _state;
        }    	
    }

    /**
     * Initialize Thread errors are ultimately User level errors.
     */
    public static class InitializeStateError extends InitializeState{
        String _state;
        Exception _exception;

        public InitializeStateError(String _state, Exception _exception) {
            this._state = _state;
            this._exception = _exception;
        }

        @Override
        public InitializeState execute() {
            DeviceLog.exception("InitializeStateError", _exception);
            APCPromo.sendToInitListener(false, _exception.getMessage());
            return null;
        }
    }

    /**
     * Network errors wait for Network Monitor's connected event.
     * Handle a maximum of 500 connected events.
     * 10 seconds needs to be between each delivered event.
     */
    public static class InitializeStateNetworkError extends InitializeStateError implements IConnectivityListener {
        protected final static int MAX_CONNECTED_EVENTS = 500;
        protected final static int CONNECTED_EVENT_THRESHOLD_MS = 10000;
        private InitializeState _erroredState;

        /**
         * These counters are static, so the event limit and the spacing check carry over across
         * every network-error instance in the process.
         */
        private static int _receivedConnectedEvents = 0;
        private static long _lastConnectedEventTimeMs = 0;

        private ConditionVariable _conditionVariable;

        public InitializeStateNetworkError(Exception exception, InitializeState erroredState) {
            super("network error", exception);
            _erroredState = erroredState;
        }

        @Override
        public InitializeState execute() {
            DeviceLog.error("APCPromo init: network error, waiting for connection events");

            _conditionVariable = new ConditionVariable();
            ConnectivityMonitor.addListener(this);

            // 600000 ms = 10 minutes. If no accepted connected event arrives in that time, the
            // state moves to a final error.
            int timeout = 60000 * 10; // Monitor ten minutes of connected events
            if (_conditionVariable.block(timeout)) {
                ConnectivityMonitor.removeListener(this);
                // The network came back online, run the errored state again
                return _erroredState;
            }
            else {
                ConnectivityMonitor.removeListener(this);
                return new InitializeStateError("network error", new Exception("No connected events within the timeout!"));
            }
        }

        @Override
        public void onConnected() {
            _receivedConnectedEvents++;
            DeviceLog.debug("APCPromo init got connected event");

            if(shouldHandleConnectedEvent()){
                _conditionVariable.open();
            }

            if (_receivedConnectedEvents > MAX_CONNECTED_EVENTS) {
                ConnectivityMonitor.removeListener(this);
            }

            // This is updated after the check, so the very first event always passes. It records
            // every event, including ignored ones, so a burst keeps extending the 10 s quiet
            // window.
            _lastConnectedEventTimeMs = System.currentTimeMillis();
        }

        @Override
        public void onDisconnected() {
            DeviceLog.debug("APCPromo init got disconnected event");
        }

        /**
         * Wait 10 seconds between handling events.
         * limit max events handled
         * @return whether the connected event should be handled
         */
        private boolean shouldHandleConnectedEvent(){
            long nowMs = System.currentTimeMillis();
            boolean shouldHandle = true;

            // Both conditions must hold. An event less than 10 s after the previous one, or any
            // event after the 500th, is ignored.
            shouldHandle = shouldHandle && ( nowMs - _lastConnectedEventTimeMs >= CONNECTED_EVENT_THRESHOLD_MS );

            shouldHandle = shouldHandle && (_receivedConnectedEvents <= MAX_CONNECTED_EVENTS);

            return shouldHandle;

        }
    }    
}
