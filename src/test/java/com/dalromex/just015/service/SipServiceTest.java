/*
 * Robolectric tests that drive SipService through its real entry points: boot broadcast, start
 * commands, DEINIT broadcasts, direct binder calls and SipServiceProxy transactions. runService
 * advances the main looper and the service's handlerThread by hand, so each step happens at a
 * chosen point of the simulated clock. Results are checked on the static SipEngine, on the
 * recorded broadcasts, on the static Wi-Fi locks and on the audio mode.
 */
package com.dalromex.just015.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.dalromex.just015.service.engine.SipEngine;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {
	private static final String INITED = "com.dalromex.just015.SERVICE_INITED";
	private static final String DEINIT = "com.dalromex.just015.service.SERVICE_DEINIT";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName sipService = new ComponentName(app, SipService.class);
	/**
	 * Destroying the service after each test releases the static engine, so no accounts or
	 * sessions leak into the next test. A test that destroys the service itself sets this to null.
	 */
	private ServiceController<SipService> controller;

	@After
	public void destroyService() {
		if (controller != null) {
			controller.destroy();
		}
	}

	/** What the app's account screen saves. */
	private void saveAccount(boolean autoStart, String password) {
		// Only auto_start and password vary between tests, which lets the boot tests switch off
		// one start condition at a time.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_start", autoStart)
				.putString("username", "alice").putString("password", password)
				.putString("domain", "sip.example.org").commit();
	}

	private SipService startService() {
		saveAccount(true, "secret");
		// Flags 0 and start id 1; later starts in schedulingMergesRequests use ids 2 and 3.
		// runService(0) performs the queued engine init before the service is returned.
		controller = Robolectric.buildService(SipService.class).create().startCommand(0, 1);
		runService(0);
		return controller.get();
	}

	/** Delivers broadcasts, runs the service thread for the given time, delivers again. */
	private void runService(long millis) {
		// The main looper runs first, so already sent broadcasts such as a DEINIT reach the
		// service and queue their work. The main looper runs again at the end to deliver what the
		// service thread sent.
		shadowOf(Looper.getMainLooper()).idle();
		final HandlerThread thread = ReflectionHelpers.getField(controller.get(), "handlerThread");
		// idleFor advances that looper's clock, so delays add up across calls. A 1000 ms deinit is
		// not run by runService(999) but runs on the following runService(1).
		shadowOf(thread.getLooper()).idleFor(Duration.ofMillis(millis));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ISipService proxy() {
		// The proxy sends each call as a Parcel transaction through the binder, so these tests
		// cover argument and result marshalling, which an in-process asInterface skips.
		return new SipServiceProxy(startService().onBind(new Intent(app, SipService.class)));
	}

	private int broadcasts(String action) {
		int n = 0;
		// Counts cover every broadcast since the test began, so they are cumulative: after a
		// second init, INITED counts 2.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	private static boolean held(String lock) {
		// A lock that was never created counts as not held.
		final WifiManager.WifiLock l = ReflectionHelpers.getStaticField(SipService.class, lock);
		return l != null && l.isHeld();
	}

	private int audioMode() {
		return ((AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE)).getMode();
	}

	@Test
	public void bootStartsService() {
		saveAccount(true, "secret");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sipService, shadowOf(app).getNextStartedService().getComponent());
	}

	@Test
	public void bootSkipsWithoutAutoStartOrPassword() {
		// auto_start off alone skips the start, even though a password is saved.
		saveAccount(false, "secret");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		// With auto_start back on, an empty password alone skips it.
		saveAccount(true, "");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void startInitsEngine() {
		startService();
		assertEquals(1, broadcasts(INITED));
		assertTrue(SipEngine.isInitialized());
		assertTrue(held("wifiLock"));
		assertTrue(held("wifiHighPerfLock"));
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioMode());
	}

	@Test
	public void deinitBroadcastStopsServiceAfterDelay() throws Exception {
		final SipService service = startService();
		// Another app's broadcast is not taken.
		final PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		// The broadcast has no delay, so runService(0) would run it. The engine still being
		// initialised shows that the broadcast was ignored.
		app.createPackageContext(other.packageName, 0).sendBroadcast(SipService.deinitIntent(0));
		runService(0);
		assertTrue(SipEngine.isInitialized());

		app.sendBroadcast(SipService.deinitIntent(1000));
		// 999 ms is one short of the 1000 ms delay.
		runService(999);
		assertTrue(SipEngine.isInitialized());

		// The last millisecond reaches 1000 ms: the engine is released, the lock is dropped, audio
		// mode returns to normal and the service stops itself.
		runService(1);
		assertFalse(SipEngine.isInitialized());
		assertFalse(held("wifiLock"));
		assertEquals(AudioManager.MODE_NORMAL, audioMode());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void schedulingMergesRequests() {
		final SipService service = startService();
		// A second start while the engine runs does not init again; it sends
		// SERVICE_ALREADY_INITED instead.
		controller.startCommand(0, 2);
		runService(0);
		assertEquals(1, broadcasts("com.dalromex.just015.SERVICE_ALREADY_INITED"));

		// The second stop request is dropped: nothing runs before the first one's delay.
		service.scheduleDeinit(1000);
		service.scheduleDeinit(0);
		runService(0);
		assertTrue(SipEngine.isInitialized());

		// A start during the pending stop re-inits after it, and no FINISH follows.
		controller.startCommand(0, 3);
		// 1000 ms passes the pending stop's delay, after which the queued start inits again and
		// INITED goes from 1 to 2.
		runService(1000);
		assertTrue(SipEngine.isInitialized());
		assertEquals(2, broadcasts(INITED));
		assertFalse(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void deinitReceiverActionAndDefaultDelay() {
		final DeinitReceiver receiver = new DeinitReceiver(startService());
		// The receiver is called directly, so only the intent's action decides what happens.
		receiver.onReceive(app, new Intent("com.dalromex.just015.OTHER"));
		runService(0);
		assertTrue(SipEngine.isInitialized());

		// This intent is built without deinitIntent, so it carries no delay. runService(0)
		// advances no time, yet the engine is released.
		receiver.onReceive(app, new Intent(DEINIT));
		runService(0);
		assertFalse(SipEngine.isInitialized());
	}

	@Test
	public void destroyDeinitsAndQuitsThread() throws Exception {
		final HandlerThread thread = ReflectionHelpers.getField(startService(), "handlerThread");
		// Destroying the service without a scheduled deinit must release the engine and the lock
		// at once.
		controller.destroy();
		controller = null;
		assertFalse(SipEngine.isInitialized());
		assertFalse(held("wifiLock"));
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void bindInProcessGivesLocalBinder() throws Exception {
		final IBinder binder = startService().onBind(new Intent(app, SipService.class));
		final ISipService sip = SipServiceStub.asInterface(binder);
		// In-process, asInterface returns the binder object itself rather than a proxy.
		assertSame(binder, sip);
		assertTrue(sip.isRegistered());
	}

	@Test
	public void binderRefusesOtherTokenAndNull() throws Exception {
		assertNull(SipServiceStub.asInterface(null));
		final IBinder binder = startService().onBind(new Intent(app, SipService.class));
		final Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		data.writeInterfaceToken("com.example.IOther");
		// A foreign interface token makes the binder write a SecurityException into the reply, and
		// readException rethrows it.
		binder.transact(SipServiceStub.TRANSACTION_setState, data, reply, 0);
		assertThrows(SecurityException.class, reply::readException);
	}

	@Test
	public void proxyCarriesResults() throws Exception {
		final ISipService sip = proxy();
		assertTrue(sip.isRegistered());
		final int sid = sip.createSession("bob@sip.example.org", false);
		// The id is 1 because the previous test's destroy released the engine, which resets its
		// session counter.
		assertEquals(1, sid);
		assertEquals("bob@sip.example.org", sip.getName(sid));
	}

	@Test
	public void accountsThroughProxy() throws Exception {
		final ISipService sip = proxy();
		final int alice = sip.findAccount(1, "alice");
		assertNotEquals(-1, alice);
		// The account is only found as state 1 while the engine runs; state 0 finds nothing.
		assertEquals(-1, sip.findAccount(0, "alice"));

		// Same user name and domain: the account saved at start is replaced.
		sip.registerAccount("alice", "Alice", "secret", 3600, "sip.example.org", "udp", false, false);
		final int again = sip.findAccount(1, "alice");
		assertNotEquals(-1, again);
		// The replacement gets a fresh id, so an id kept from before no longer finds it.
		assertNotEquals(alice, again);

		sip.deleteAccount(again);
		assertEquals(-1, sip.findAccount(1, "alice"));
		assertFalse(sip.isRegistered());
	}

	@Test
	public void engineControlThroughProxy() throws Exception {
		final ISipService sip = proxy();
		sip.setState(3);
		assertEquals(3, sip.getState());
		sip.setFlag(2, true);
		sip.setParam(1, "ptime", 20);
		sip.setProperty(4, "agent");
		sip.setCodec(5, 8);
		sip.setRange("port", 1, 5060);
		sip.setEnabled(true);
		sip.setMuted(true);
		// Each setter is stored under a key built from its arguments; for example, setParam(1,
		// "ptime", 20) is stored under param:1:ptime.
		assertEquals(true, SipEngine.getSetting("flag:2"));
		assertEquals(20, SipEngine.getSetting("param:1:ptime"));
		assertEquals("agent", SipEngine.getSetting("property:4"));
		assertEquals(8, SipEngine.getSetting("codec:5"));
		assertEquals(5060, SipEngine.getSetting("range:port:1"));
		assertEquals(true, SipEngine.getSetting("enabled"));
		assertEquals(true, SipEngine.getSetting("muted"));

		sip.notifyEvent("com.dalromex.just015.CALL_EVENT");
		assertEquals(1, broadcasts("com.dalromex.just015.CALL_EVENT"));
		sip.startEngine();
		assertEquals(sipService, shadowOf(app).getNextStartedService().getComponent());
	}

	@Test
	public void sessionsThroughProxy() throws Exception {
		final ISipService sip = proxy();
		final int sid = sip.openSession("bob@sip.example.org", false);
		// A second open for the same remote returns the existing session instead of creating one.
		assertEquals(sid, sip.openSession("bob@sip.example.org", false));
		assertFalse(sip.isActive(sid));
		assertEquals(sid, sip.openCall("bob@sip.example.org", false));
		assertTrue(sip.isActive(sid));
		sip.setHold(sid, true);
		sip.setMute(sid, true);
		assertTrue(sip.isActive(sid));
		// hangUp clears the active flag but keeps the session, so setActive can revive it.
		// closeSession removes the session, after which getName gives null.
		sip.hangUp(sid);
		assertFalse(sip.isActive(sid));
		sip.setActive(sid, true);
		assertTrue(sip.isActive(sid));
		sip.closeSession(sid);
		assertNull(sip.getName(sid));

		assertTrue(sip.makeCall("Alice", "alice", "sip.example.org", "200", "token"));
		final int call = sip.openSession("200@sip.example.org", false);
		assertTrue(sip.isActive(call));
		sip.removeCall(call);
		assertNull(sip.getName(call));
	}

	@Test
	public void makeCallRefusedWithoutAccountOrNumber() throws Exception {
		final ISipService sip = proxy();
		// An empty number is refused even while registered. Once the account is deleted, a valid
		// number is refused too.
		assertFalse(sip.makeCall("Alice", "alice", "sip.example.org", "", "token"));
		sip.deleteAccount(sip.findAccount(1, "alice"));
		assertFalse(sip.makeCall("Alice", "alice", "sip.example.org", "200", "token"));
	}

	@Test
	public void crashHandlerLogsFramesThenCallsPrevious() {
		final Throwable[] seen = new Throwable[1];
		final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// This handler is installed before the service is created, so the handler the service
		// installs keeps this one as its previous handler.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
		try {
			controller = Robolectric.buildService(SipService.class).create();
			final Exception boom = new IllegalStateException("boom");
			boom.setStackTrace(new StackTraceElement[] { new StackTraceElement("Foo", "bar", "Foo.java", 42) });
			// The service's handler must log each frame as Class:method (File:line) and then pass
			// the same throwable on to the previous handler.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			assertSame(boom, seen[0]);
			assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "Foo:bar (Foo.java:42)".equals(l.msg)));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void crashHandlerWithoutPreviousOrThrowable() {
		// A missing previous handler and a null throwable must both pass without throwing; the
		// test passes if neither call throws.
		final CrashLogHandler handler = new CrashLogHandler(null, null);
		handler.uncaughtException(Thread.currentThread(), null);
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
	}
}
