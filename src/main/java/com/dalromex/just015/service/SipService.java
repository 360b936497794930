/*
 * Runs the SIP engine inside an Android service and serializes its lifecycle on one background
 * HandlerThread. Start, deinit and finish requests become MSG_INIT, MSG_DEINIT and MSG_FINISH
 * messages on a handler bound to that thread. The schedule methods inspect the queue to keep
 * requests consistent: a start cancels a queued finish, a start waits behind a queued deinit
 * through initPending, and a finish is dropped while an init is queued. init takes Wi-Fi locks,
 * registers the deinit receiver and starts the engine and audio, and deinit undoes these and
 * replays a waiting start. The scheduling, init and deinit methods are synchronized on the service
 * instance, so the queue checks and the initPending flag change together.
 */
package com.dalromex.just015.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.IBinder;

import com.dalromex.just015.VippieApplication;
import com.dalromex.just015.service.engine.LocalBinder;
import com.dalromex.just015.service.engine.SipEngine;
import com.dalromex.just015.service.engine.SipEngineException;

public class SipService extends Service {
	
	// Message codes handled by SipServiceHandler
	static final int MSG_INIT = 1;
	static final int MSG_DEINIT = 2;
	static final int MSG_FINISH = 3;
	
	/**
	 * Non-null only while registered, so registration happens at most once per init and
	 * unregistering is attempted only when a receiver exists.
	 */
	private BroadcastReceiver deinitReceiver;
	/**
	 * Returned from every onBind, so one instance serves all bound clients.
	 */
	private final LocalBinder binder = new LocalBinder();
	/**
	 * Created in onCreate and quit in onDestroy; it is set to null afterwards so a recreated
	 * service starts a fresh thread.
	 */
	private HandlerThread handlerThread = null;
	/**
	 * Created on the first startAudio and kept; stopping audio leaves the instance in place for
	 * the next start.
	 */
	private com.voipswitch.media.audio.AudioController audioSession;
	
	/**
	 * Static, so the locks belong to the process rather than to one service instance and outlive a
	 * service being recreated.
	 */
	private static WifiManager.WifiLock wifiLock;
	private static WifiManager.WifiLock wifiHighPerfLock;
	
	private SipServiceHandler handler;
	
	/**
	 * Set when a start request arrives while a DEINIT is still queued; deinit consumes it to queue
	 * the INIT afterwards, and scheduleDeinit clears it so a newer deinit request wins.
	 */
	private boolean initPending;
	
	/**
	 * Builds the request that the receiver from registerDeinitReceiver listens for, so the action
	 * string must match the one in its filter; the delay travels as an int extra named delay.
	 */
	public static Intent deinitIntent(int delay) {
		final Intent intent = new Intent("com.dalromex.just015.service.SERVICE_DEINIT");
		intent.putExtra("delay", delay);
		return intent;
	}
	
	private void registerDeinitReceiver() {
		// On failure the field is reset to null, so the next init tries to register again.
		if (deinitReceiver == null) {
			try {
				final IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.dalromex.just015.service.SERVICE_DEINIT");
				deinitReceiver = new DeinitReceiver(this);
				// Only senders holding the app's signature permission reach it.
				registerReceiver(deinitReceiver, intentFilter, "com.dalromex.just015.permission.SERVICE_DEINIT", null);
			} catch (Exception ex) {
				com.voipswitch.util.Logger.error("SipService error while registering receiver");
				deinitReceiver = null;
			}
		}		
	}
	
	private void unregisterDeinitReceiver() {
		if (deinitReceiver != null) {
			try {
				unregisterReceiver(deinitReceiver);
			} catch (Exception ex) {
				com.voipswitch.util.Logger.error("SipService error while unregistering receiver");
			}
			// Cleared even if unregistering threw, so a later init can register a fresh receiver.
			deinitReceiver = null;
		}
	}
	
	@SuppressWarnings("deprecation")
    @Override
	public synchronized void onCreate() {
	    com.voipswitch.util.Logger.info("SipService: onCreate pid: " + android.os.Process.myPid());
	    super.onCreate();
	    // Wraps whatever default handler is current, once per process.
	    installCrashHandler(); 
	    
	    // The thread is created only when none exists; the handler is built on its looper, so
	    // every lifecycle message is processed one after another off the main thread.
	    if (handlerThread == null) {
	    	handlerThread = new HandlerThread("SipServiceThread", android.os.Process.THREAD_PRIORITY_DEFAULT);
	    	handlerThread.start();
	    }
	    handler = new SipServiceHandler(this, handlerThread.getLooper());
	}
	
	private synchronized void scheduleInit() {
		
		// A start request cancels a queued FINISH, so the service is not shut down right after
		// being asked to start.
		if (handler.hasMessages(MSG_FINISH)) {
			com.voipswitch.util.Logger.debug("SipService removed FINISH requests");
			handler.removeMessages(MSG_FINISH);
		}
		
		// Example: a DEINIT was queued with a 5000 ms delay and a start arrives after 1000 ms; no
		// INIT is sent now, initPending is set, and once deinit runs it sees the flag and calls
		// scheduleInit again.
		if (handler.hasMessages(MSG_DEINIT)) {
			initPending = true;
			com.voipswitch.util.Logger.debug("SipService INIT will be scheduled after pending DEINIT will be finished");
		}
		else {
			handler.sendEmptyMessage(MSG_INIT);
		}
	}
	
	final synchronized void scheduleDeinit(int delayInMillis) {
		com.voipswitch.util.Logger.debug("SipService scheduling DEINIT - delay:" + delayInMillis);
		// A deinit request overrides an earlier start that was waiting behind another DEINIT.
		initPending = false;
		// Only one DEINIT sits in the queue; a second request is ignored along with its delay, so
		// requests for 5000 and then 0 ms still deinit after 5000 ms.
		if (!handler.hasMessages(MSG_DEINIT)) {
			handler.sendEmptyMessageDelayed(MSG_DEINIT, delayInMillis);
			com.voipswitch.util.Logger.debug("SipService scheduled DEINIT");
		}
		else {
			com.voipswitch.util.Logger.error("SipService DEINIT already scheduled");
		}
	}
	
	final synchronized void scheduleFinish() {
		com.voipswitch.util.Logger.debug("SipService scheduling FINISH");
		// A queued INIT means a start is pending, so no FINISH is queued behind it.
		if (!handler.hasMessages(MSG_INIT)) {
			handler.sendEmptyMessage(MSG_FINISH);
			com.voipswitch.util.Logger.debug("SipService scheduled finish");
		}
		else {
			com.voipswitch.util.Logger.debug("SipService FINISH not scheduled because of pending INIT");
		}
	}

	private void installCrashHandler() {
		   final Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

		   // The instanceof check stops a repeated onCreate in the same process from wrapping the
		   // crash handler around itself; the previous default handler is handed to the new one.
		   if (!(defaultUEH instanceof CrashLogHandler)) {
			   Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(this, defaultUEH));
		   }
	}
	
	private boolean isEngineInited()
	{
		return SipEngine.isInitialized();
	}

	@Override
	public void onDestroy() {
		com.voipswitch.util.Logger.verbose("SipService: onDestroy");
		
		// Runs synchronously before the thread quits, after any init already running there.
		// Quitting discards messages still queued, including an INIT rescheduled by deinit.
		deinit();
		
		handlerThread.quit();
		handlerThread = null;
		
		super.onDestroy();
		
		com.voipswitch.util.Logger.verbose("SipService: onDestroy finished");
	}
	
	@Override
	public IBinder onBind(final Intent intent) 
	{
		com.voipswitch.util.Logger.verbose("SipService: onBind: " + intent);
		return binder;
	}
	
	@Override
	public boolean onUnbind(final Intent intent)
	{
		com.voipswitch.util.Logger.verbose("SipService: onUnbind: " + intent);
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(final Intent intent , final int flags, final int startId) 
	{	
		com.voipswitch.util.Logger.verbose("SipService: onStartCommand: " + intent);
		
		// Every start request, including a sticky restart by the system, queues an init; the
		// intent is never read, so a null intent from a restart does no harm.
		scheduleInit();
		
		return START_STICKY;
	}
	
	final synchronized void deinit() {
		try {
			
			// Released even when the engine was never inited, because the locks and the receiver
			// are taken before initialization can fail.
			releaseWifiLocks();
			unregisterDeinitReceiver();
			
			com.voipswitch.util.Logger.debug("SipService deiniting...");
			// release runs only when the engine reports itself initialized; otherwise only the
			// locks and receiver above are undone.
			if (isEngineInited()) {
				release();
				com.voipswitch.util.Logger.debug("SipService deinited");
			}
			else {
				com.voipswitch.util.Logger.warn("SipService deinit skipped - service not inited");
			}
			
			// Replays a start that arrived while this deinit was queued; the flag is cleared
			// before rescheduling so the start is replayed only once.
			if (initPending) {
				com.voipswitch.util.Logger.debug("SipService scheduling waiting INIT");
				initPending = false;
				scheduleInit();
			}
		}
		catch (Exception ex) {
			com.voipswitch.util.Logger.error("SipService: Error while deiniting:" + ex);
		}
	}
    
    final synchronized void init() {
    	
		// The service is attached to the engine on every call, even when the engine is already
		// initialized.
		SipEngine.attach(this);
		
		try {
			// A repeated INIT on an initialized engine only posts the already-inited event.
			if (!isEngineInited()) {
			
				com.voipswitch.util.Logger.verbose("SipService: Initializing...");
				
				// Wi-Fi locks and the deinit receiver come first, then engine initialize, the
				// application callback, engine start and audio; a SipEngineException skips every
				// later step, so the inited event is posted only when all of them succeed.
				acquireWifiLocks();
				
				registerDeinitReceiver();
				
				SipEngine.initialize();
				VippieApplication.onEngineInitialized();
				SipEngine.start(getApplicationContext());
				startAudio();
				com.voipswitch.util.Logger.info("SipService: Initialized");
				
				postEvent("com.dalromex.just015.SERVICE_INITED");
			}
			else {
				com.voipswitch.util.Logger.warn("SipService: Already inited");
				postEvent("com.dalromex.just015.SERVICE_ALREADY_INITED");
			}
		} catch (final SipEngineException e) {
			com.voipswitch.util.Logger.infoException(e);
		}
		com.voipswitch.util.Logger.verbose("SipService: Initializing - finished");
	}
    
    private void startAudio() {
		if (audioSession == null) {
			audioSession = new com.voipswitch.media.audio.AudioController(this);
		}
		audioSession.start();
    }
    
    /**
     * The broadcast is queued on the service handler rather than sent inline, so it runs as its
     * own message on the handler thread.
     */
    private void postEvent(final String event) {
    	handler.post(new BroadcastRunnable(this, event));
    }
    
	/**
	 * Audio stops before the engine is released, and an engine error is logged without stopping
	 * the rest of release.
	 */
	private void release() {
		com.voipswitch.util.Logger.verbose("SipService: Releasing...");
		stopAudio();
		try {
			SipEngine.release();
		} catch (final SipEngineException e) {
			com.voipswitch.util.Logger.infoException(e);
		}
		com.voipswitch.util.Logger.verbose("SipService: Releasing - finished");
	}
	
	private void stopAudio() {
		if (audioSession != null) {
			audioSession.stop();
		}
	}
	
	@SuppressWarnings("deprecation")
	private synchronized void acquireWifiLocks() {
		final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		// Each lock is created only when its static field is null, so repeated inits keep the
		// existing lock; a failure resets the field so the next init retries.
		if (wifiLock == null) {
			try {
				com.voipswitch.util.Logger.debug("SipService acquiring WIFI_MODE_FULL wifi lock...");
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, VippieApplication.class.getSimpleName());
				if (!wifiLock.isHeld()) {
					wifiLock.acquire();
					com.voipswitch.util.Logger.debug("SipService WIFI_MODE_FULL wifi lock acquired");
				}
			} catch (final Exception ex) {
				com.voipswitch.util.Logger.error("SipService Error acquiring WIFI_MODE_FULL wifi lock: " + ex);
				wifiLock = null;
			}
		}
		
		// The high-performance lock is taken independently, so a failure on the first lock does
		// not prevent this one.
		if (wifiHighPerfLock == null) {
			try {
				com.voipswitch.util.Logger.debug("SipService acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock...");
				wifiHighPerfLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, VippieApplication.class.getSimpleName());
				
				if (!wifiHighPerfLock.isHeld()) {
					wifiHighPerfLock.acquire();
					com.voipswitch.util.Logger.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock acquired");
				}
			} catch (final Exception ex) {
				com.voipswitch.util.Logger.error("SipService Error acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock: " + ex);
				wifiHighPerfLock = null;
			}
		}
	}
	
	private synchronized void releaseWifiLocks() {
		// Each lock is released in its own try block, so an error on the first still lets the
		// second be released.
		if (wifiLock != null) {
			try {
				if (wifiLock.isHeld()) {
					wifiLock.release();
					wifiLock = null;
					com.voipswitch.util.Logger.debug("SipService WIFI_MODE_FULL wifi lock released");
				}
			} catch (final Exception ex) {
				com.voipswitch.util.Logger.error("SipService Error releasing WIFI_MODE_FULL wifi lock: " + ex);
			}
		}
		
		if (wifiHighPerfLock != null) {
			try {
				if (wifiHighPerfLock.isHeld()) {
					wifiHighPerfLock.release();
					wifiHighPerfLock = null;
					com.voipswitch.util.Logger.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock released");
				}
			} catch (final Exception ex) {
				com.voipswitch.util.Logger.error("SipService Error releasing WIFI_MODE_FULL_HIGH_PREF wifi lock: " + ex);
			}
		}

	}
}
