/*
 * Runs a sticky background service that keeps one network connection alive, watches it with
 * heartbeats and reconnects with exponential backoff. onCreate builds the binder, the message
 * handler o_2 and the worker thread p_2, and arms a repeating wake-up alarm. onStartCommand sends
 * each incoming intent action to connect, heartbeat, stop or settings work. Connection attempts
 * run as an m_2 task on a single-thread executor, and m_2.a holds the shared connection value,
 * where zero means no connection. The callbacks handleConnected, handleDisconnected,
 * handleHeartbeatResponse and handleHeartbeatTimeout update the shared counters and post delayed
 * handler messages that drive the next step.
 */
package cn.jpush.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.util.ag_2;
import cn.jpush.android.util.am_2;
import cn.jpush.android.util.h_2;
import cn.jpush.android.util.s_2;
import cn.jpush.android.util.u_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {

	/*
	 * 最近一次收到心跳响应的时间
	 */
	long lastActiveTime = 0L;
	/**
	 * Set from u_2.o in onCreate; while false, onStartCommand handles no actions and only posts
	 * message 1003 after 100 ms.
	 */
	private boolean serviceReady = true;
	/**
	 * Set true by handleConnected and false by handleDisconnected; together with failCount it
	 * decides whether tryConnect and handleHeartbeatTimeout reconnect or wait.
	 */
	boolean connectRequested = false;
	/**
	 * Exponent for the backoff in scheduleRetry; reset to 0 on connect and incremented on each
	 * handled disconnect.
	 */
	int retryCount = 0;
	/**
	 * Count of heartbeat timeouts in a row; reset by a connect, a disconnect or a matching
	 * heartbeat response.
	 */
	int failCount = 0;
	
	/**
	 * Id of the thread that ran onCreate, recorded for other code to compare against.
	 */
	public static long mainThreadId;

	/**
	 * Created in onCreate and handed to every client by onBind.
	 */
	private cn.jpush.android.c_2 binder = null;

	public static String sessionTag;
	
	/**
	 * Passed with sessionTag and sendEnabled to c.j_2.a when a heartbeat response arrives and both
	 * a_2 checks pass.
	 */
	public static boolean reportEnabled = false;
	public static boolean sendEnabled = false;

	/**
	 * Runs the current connectTask; connect replaces it each time, so one task from this service
	 * runs at a time.
	 */
	ExecutorService executor;
	p_2 workerThread;
	o_2 handler;

	m_2 connectTask;

	@Override
	public IBinder onBind(Intent arg0) {
		h_2.b();
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		h_2.e();
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		h_2.c();
		new StringBuilder(lookupStrings[67]).append(Thread.currentThread().getId());
		h_2.a();
		
		cn.jpush.android.e_2.l = true;
		binder = new c.e_2(this);
		mainThreadId = Thread.currentThread().getId();
		
		b_2.b(getApplicationContext(), true);
		super.onCreate();
		handler = new o_2(this);
		
		h_2.b(lookupStrings[0], lookupStrings[66]);
		// Worker setup only happens when e_2.a accepts the context, and then only if u_2.o reports
		// the service ready; otherwise workerThread stays null and later paths check for that.
		if (cn.jpush.android.e_2.a(getApplicationContext())) {
			serviceReady = u_2.o(getApplicationContext());
			if (!serviceReady) {
				h_2.d(lookupStrings[0], lookupStrings[69]);
			} else {
				workerThread = new p_2(getApplicationContext(), handler);
				Context context = getApplicationContext();
				String registrationId = cn.jpush.android.a_2.C();
				// a_2.z and util.m_2.a run only for a registration id that passes s_2.a and
				// matches neither lookup entry 68 nor e_2.f.
				if (!s_2.a(registrationId)
						&& !lookupStrings[68].equals(registrationId)
						&& !cn.jpush.android.e_2.f
								.equalsIgnoreCase(registrationId)) {
					h_2.b(lookupStrings[65], lookupStrings[64]);
					cn.jpush.android.a_2.z();
					cn.jpush.android.util.m_2.a(context);
				}

				u_2.s(getApplicationContext());
			}
		}
		h_2.a();

		// The stored interval is in seconds, so a value of 290 gives 290000 ms; the first alarm
		// fires one full interval from now and then repeats inexactly at that spacing.
		long alarmInterval = 1000L * cn.jpush.android.a_2
				.q();
		long  currentTime = System.currentTimeMillis();

		Intent intent = new Intent(this, AlarmReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent,
				0);

		((AlarmManager) getSystemService(lookupStrings[63]))
				.setInexactRepeating(AlarmManager.RTC_WAKEUP,
						currentTime + alarmInterval, alarmInterval,
						alarmIntent);

		// When e_2.m is set, the wake-up thread starts with no delay here; heartbeat responses
		// restart it with a delay of 3600.
		if (cn.jpush.android.e_2.m) {
			startWakeupThread(0L);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		new StringBuilder(lookupStrings[14]).append(android.os.Process.myPid());
		h_2.b();

		cn.jpush.android.e_2.l = false;

		// Clearing all queued messages stops pending retries, heartbeat timers and delayed
		// connects from firing after the service is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		
		u_2.p(getApplicationContext());

		// 退出工作线程
		if (workerThread != null) {
			p_2 thread = workerThread;
			// quitSafely is used only on API level 18 and above, and older levels fall back to
			// quit.
			if (Build.VERSION.SDK_INT >= 18) {
				thread.quitSafely();
			} else {
				thread.quit();
			}
		}
		
		// The connect task is stopped only while the shared connection value is nonzero.
		if (connectTask != null && m_2.a.get() != 0L) {
			connectTask.a();
		}

		if (executor != null && !executor.isShutdown()) {
			shutdownExecutor(executor);
		}
	}

	static final String[] lookupStrings;
	static {
		// Fills all 76 lookup entries through decode, then resets the session tag and both flags.
		String[] strings = new String[76];
		for (int index = 0; index < strings.length; index++) {
			strings[index] = decode("");
		}
		lookupStrings = strings;
		sessionTag = decode("");
		reportEnabled = false;
		sendEnabled = false;
	}

	// 逐字符按位置异或解码
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 1;
				break;
			case 1:
				key = 48;
				break;
			case 2:
				key = 85;
				break;
			case 3:
				key = 71;
				break;
			default:
				key = 123;
				break;
			}
			chars[index] = (char) (key ^ chars[index]);
		}
		return new String(chars).intern();
	}

	/**
	 * Does nothing while isConnected holds or while a requested connection has failed more than
	 * once; otherwise it drops any pending retry (1011) and 1005 message so they cannot start a
	 * second attempt, then connects.
	 */
	final void tryConnect() {
		h_2.a(lookupStrings[0], lookupStrings[73]);
		if (isConnected()) {
			h_2.b(lookupStrings[0], lookupStrings[71]);
		} else if (connectRequested && hasRepeatedFailures()) {
			h_2.b(lookupStrings[0], lookupStrings[72]);
		} else {
			handler.removeMessages(1011);
			handler.removeMessages(1005);
			connect();
		}

	}

	/**
	 * The delay value is passed unchanged to n_2, which runs on a new plain thread.
	 */
	private void startWakeupThread(long delay) {
		h_2.b();
		new Thread(new n_2(this, delay)).start();
	}

	// 停止连接
	private void stopAndCleanup(String activity, String packageName) {
		try {
			new StringBuilder(lookupStrings[74]).append(packageName);
			h_2.b();
			if (s_2.a(activity)
					|| s_2.a(packageName)) {
				String.format(lookupStrings[75], activity, packageName);
				h_2.e();
			}
		} catch (Exception e) {
		} finally {
			
			// Cleanup runs in finally so the service stops even if logging throws: it drops
			// pending 1005, reports state a_2.b, stops the connect task, calls workerThread.b,
			// then stopSelf.
			if (handler.hasMessages(1005)) {
				h_2.a();
				handler.removeMessages(1005);
			}
			
			c.a_2
					.a(getApplicationContext(), a_2.b);
			
			if (connectTask == null){
				h_2.d();
			} else {
				connectTask.a();
			}
			if (workerThread != null) {
				workerThread.b();
			}
		
			stopSelf();
		}
	}

	/**
	 * Waits up to 100 ms for a graceful stop, then forces shutdownNow and waits another 100 ms; if
	 * interrupted it forces the stop and restores the thread's interrupt flag for the caller.
	 */
	private static void shutdownExecutor(ExecutorService es) {
		h_2.a();
		if (es != null) {
			es.shutdown();
			try {
				if (!es.awaitTermination(100, TimeUnit.MILLISECONDS)) {
					es.shutdownNow();
					if (!es.awaitTermination(100, TimeUnit.MILLISECONDS)) {
						h_2.a();
					}
				}
			} catch (InterruptedException ie) {
				es.shutdownNow();
				h_2.a();
				Thread.currentThread().interrupt();
			}
			h_2.a();
		}
	}

	/**
	 * Marks the connection as requested and clears both counters so backoff starts again at 3 s;
	 * message 1005 follows 15 s later.
	 */
	void handleConnected(long connectionId) {
		h_2.b(lookupStrings[0], new StringBuilder(lookupStrings[70]).append(connectionId).toString());
		connectRequested = true;
		retryCount = 0;
		failCount = 0;
		c.a_2.a(getApplicationContext(), a_2.a);
		handler.sendEmptyMessageDelayed(1005, 15000L);
		workerThread.a();
	}

	void logStatus(long id, int code) {
		h_2.b(lookupStrings[0], new StringBuilder(lookupStrings[1]).append(id).append(lookupStrings[2]).append(code).toString());
	}

	/**
	 * Sends at most one heartbeat per 30 s unless forced; the first call always passes because
	 * lastActiveTime starts at 0. A send needs m_2.b to be false and connectRequested to be true,
	 * and it posts 1022 after 10 s unless one is already pending; handleHeartbeatResponse removes
	 * 1022.
	 */
	void sendHeartbeat(boolean force) {
		// 距上次心跳响应不足 30 秒时不重复发送，除非强制
		if (force || System.currentTimeMillis() - lastActiveTime >= 30000L) {
			h_2.b(lookupStrings[0], lookupStrings[5]);
			handler.removeMessages(1005);
			if (!m_2.b.get() && connectRequested) {
				Long userId = cn.jpush.android.a_2.n();
				int sessionId = cn.jpush.android.a_2.l();
				long deviceId = cn.jpush.android.a_2.x();
				short requestId = c.a_2.a();
				new StringBuilder(lookupStrings[4]).append(deviceId).append(lookupStrings[6]).append(requestId);
				h_2.b();
				PushProtocol.HbJPush(m_2.a.get(), userId, sessionId, deviceId, requestId);
				if (!handler.hasMessages(1022)) {
					handler.sendEmptyMessageDelayed(1022, 10000L);
				}
				return;
			}
		}
		h_2.a();
	}

	void handleDisconnected(long connectionId) {
		h_2.b(lookupStrings[0], new StringBuilder(lookupStrings[7]).append(connectionId).toString());
		// When there is no connection and a_2.c reports pending items, the disconnect is ignored;
		// otherwise everything is torn down and a retry is scheduled only if u_2.b accepts the
		// context.
		boolean hasPending = cn.jpush.android.a_2.c(getApplicationContext()) > 0;
		if (m_2.a.get() == 0L && hasPending) {
			h_2.b();
		} else {
			if (workerThread != null) {
				workerThread.b();
			}
			connectRequested = false;
			failCount = 0;
			c.a_2.a(getApplicationContext(), a_2.b);
			shutdownExecutor(executor);
			if (u_2.b(getApplicationContext())) {
				scheduleRetry();
			}
			// The increment comes after scheduling, so with retryCount 2 this retry waits 12000 ms
			// and the next one waits 24000 ms.
			retryCount++;
		}
	}

	void handleHeartbeatResponse(long connectionId) {
		h_2.b(lookupStrings[0], new StringBuilder(lookupStrings[3]).append(connectionId).toString());
		// A response for any connection value other than the current one is ignored, so a late
		// reply from an old connection cannot reset failCount.
		if (connectionId != m_2.a.get()) {
			h_2.b();
		} else {
			if (handler.hasMessages(1022)) {
				handler.removeMessages(1022);
			}
			// Recording the time here is what lets sendHeartbeat skip sends for the next 30 s.
			lastActiveTime = System.currentTimeMillis();
			failCount = 0;
			j_2.a(getApplicationContext()).d(getApplicationContext());
			if (cn.jpush.android.a_2.a()) {
				ag_2.b(getApplicationContext());
			}
			if (cn.jpush.android.a_2.f()) {
				am_2.a(getApplicationContext());
			}
			if (cn.jpush.android.a_2.j(getApplicationContext()) && cn.jpush.android.a_2.b()) {
				c.j_2.a(getApplicationContext(), true, sessionTag, sendEnabled, reportEnabled);
			}
			if (cn.jpush.android.a_2.d()) {
				c.j_2.a(getApplicationContext(), (String) null);
			}
			if (cn.jpush.android.a_2.o(getApplicationContext())) {
				cn.jpush.android.util.k_2.a(getApplicationContext());
			}
			if (cn.jpush.android.e_2.m) {
				startWakeupThread(3600L);
			}
		}
	}

	/**
	 * After a timeout the service either waits and sends 1005 again (10 s when isConnected holds,
	 * 5 s after repeated failures on a requested connection) or stops the connect task and
	 * schedules a reconnect.
	 */
	void handleHeartbeatTimeout() {
		failCount++;
		h_2.b(lookupStrings[0], new StringBuilder(lookupStrings[10]).append(failCount).toString());
		h_2.a(lookupStrings[0], lookupStrings[13]);
		if (isConnected()) {
			h_2.b(lookupStrings[0], lookupStrings[12]);
			handler.sendEmptyMessageDelayed(1005, 10000L);
		} else if (connectRequested && hasRepeatedFailures()) {
			h_2.b(lookupStrings[0], lookupStrings[11]);
			handler.sendEmptyMessageDelayed(1005, 5000L);
		} else {
			if (connectTask != null) {
				connectTask.a();
			}
			scheduleRetry();
		}
	}

	/**
	 * Synchronized because both onStartCommand and tryConnect reach it; a still-running executor
	 * is shut down first so the old and new connect tasks never run together.
	 */
	private synchronized void connect() {
		StringBuilder sb = new StringBuilder(lookupStrings[9]).append(android.os.Process.myPid());
		h_2.b(lookupStrings[0], sb.toString());
		Context context = getApplicationContext();
		if (!u_2.b(context)) {
			String format = lookupStrings[8];
			h_2.c(lookupStrings[0], format);
		} else {
			if (executor != null && !executor.isShutdown()) {
				h_2.b();
				shutdownExecutor(executor);
			}

			executor = Executors.newSingleThreadExecutor();
			connectTask = new m_2(getApplicationContext(), handler, false);
			executor.execute(connectTask);
		}
	}

	/**
	 * True only when a connection value exists and connectRequested is still false; after
	 * handleConnected this returns false.
	 */
	final boolean isConnected() {
		return m_2.a.get() != 0L
				&& !connectRequested;
	}

	final void scheduleRetry() {
		StringBuilder _temp = new StringBuilder(lookupStrings[62]);
		_temp.append(retryCount);
		String log = _temp.toString();
		h_2.b(lookupStrings[0], log);

		Context context = getApplicationContext();
		int networkType = u_2.f(context);
		double _min = 3 * 1000;
		final double ratio = 2;

		// 指数退避，上限为心跳间隔的一半
		final double exp = Math.pow(ratio, retryCount);
		// Delay is 3000 × 2^retryCount ms: 3000, 6000, 12000, 24000 for retries 0 to 3; a very
		// large power saturates the int cast, and the cap below then bounds it.
		int delay = (int) (_min * exp);

		int interval = cn.jpush.android.a_2.q();
		// With an interval of 40 s the cap is 20000 ms, so retry 3 waits 20000 instead of 24000.
		int halfInterval = interval * 1000 / 2;
		if (delay > halfInterval) {
			delay = halfInterval;
		}
		// After five retries a new one is posted only when u_2.f reports network type 1; an
		// already queued 1011 is never duplicated.
		if (retryCount < 5 || networkType == 1) {
			if (!handler.hasMessages(1011)) {
				StringBuilder debugLog = new StringBuilder(lookupStrings[61]).append(delay);
				h_2.b(lookupStrings[0], debugLog.toString());
				handler.sendEmptyMessageDelayed(1011, delay);
			} else {
				h_2.b();
			}
		} else {
			h_2.b();
		}
	}

	final boolean hasRepeatedFailures() {
		// True from the second timeout in a row onward.
		return failCount > 1;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String LOGTAG = lookupStrings[0];
		StringBuilder _load = new StringBuilder(lookupStrings[33]);
		String __l0 = lookupStrings[30];
		StringBuilder __builder = _load.append(intent).append(__l0);
		__l0 = lookupStrings[23];
		String log = __builder
				.append(cn.jpush.android.e_2.c_4)
				.append(__l0).append(m_2.a.get())
				.toString();
		h_2.b(LOGTAG, log);

		// Returning START_STICKY on every path asks the system to restart the service after it is
		// killed.
		if (!serviceReady) {
			log = lookupStrings[58];
			h_2.b(LOGTAG, log);
			handler.sendEmptyMessageDelayed(1003, 100);
		} else {
			String action = null;
			Bundle extras = null;
			if (intent != null) {
				action = intent.getAction();
				extras = intent.getExtras();
			}

			if (extras != null) {
				log = lookupStrings[15];
				new StringBuilder(log).append(extras.toString());
				h_2.a();
			}

			if (action != null && extras != null) {
				h_2.b(LOGTAG, new StringBuilder(lookupStrings[46]).append(action).toString());

				Context context;
				if (lookupStrings[49].equals(action)) {
					String logId = extras.getString(lookupStrings[19]);
					int type = extras.getInt(lookupStrings[54]);
					if (logId == null || type == 0) {
						h_2.e(LOGTAG,
								lookupStrings[56]);
					} else {
						d.c_2 event = e.q_2.a(logId, type).a(
								cn.jpush.android.e_2.f);
						// Events wait 1 minute, or 5 minutes for types 3 and 4; type 1 first
						// checks b_2.d and reconnects when it passes.
						int delay = 60 * 1000;
						if (type == 3 || type == 4) {
							delay = 60 * 1000 * 5;
						}
						if (type == 1) {
							context = getApplicationContext();
							
							if (b_2.d(context)) {
								cn.jpush.android.a_2.a(context, true);
								cn.jpush.android.a_2.b(context, 0);
								b_2.b(context, true);
								connect();
							} else {
								cn.jpush.android.a_2.a(context, false);
							}
						}
						if (workerThread == null) {
							h_2.e(LOGTAG, lookupStrings[44]);
							handler.sendEmptyMessageDelayed(1003, 100);
						} else {						
							workerThread.a(event, delay);
						}
					}
				} else if (lookupStrings[35].equals(action)) {
					u_2.k(this);

					int interval = 0;

					// With no connection this action connects; otherwise a reason accepted by
					// s_2.a sends 1005 now, an interval of 0 sends 1005 only if no 1004 is queued,
					// and any other interval replaces both with a 1004 delayed by that many ms.
					if (m_2.a.get() == 0L) {
						tryConnect();
					} else {
						interval = extras.getInt(lookupStrings[38], 0);
						boolean immediate = false;
						String reason = extras.getString(lookupStrings[28]);
						if (s_2.a(reason)) {
							immediate = true;
						}

						if (immediate) {
							handler.sendEmptyMessage(1005);
						} else if (interval == 0) {
							handler.removeMessages(1005);
							if (!handler.hasMessages(1004)) {
								handler.sendEmptyMessage(1005);
							}
						} else {
							handler.removeMessages(1005);
							handler.removeMessages(1004);
							handler.sendEmptyMessageDelayed(1004, interval);
						}
					}

					u_2.b();

				} else if (lookupStrings[17].equals(action)) {
					u_2.k(this);

					String mNetworkType = extras
							.getString(lookupStrings[60]);
					if (!s_2.a(mNetworkType)) {
						// Only the network type matching a_2.a starts a connect or, with a live
						// connection, message 1006.
						if (mNetworkType.equals(a_2.a.name())) {
							h_2.b();
							if (m_2.a.get() == 0L) {
								tryConnect();
							} else {
								handler.sendEmptyMessage(1006);
							}
						} else {
							h_2.b();
						}
					} else {
						h_2.b();
					}
					u_2.b();
				} else if (lookupStrings[57].equals(action)) {
					cn.jpush.android.a_2.b(getApplicationContext(), 0);
					if (m_2.a.get() == 0L) {
						connect();
					} else {
						h_2.b();
					}
				} else if (lookupStrings[25].equals(action)) {
					cn.jpush.android.a_2.b(getApplicationContext(), 1);
					String activity = extras.getString(lookupStrings[18]);
					stopAndCleanup(activity, cn.jpush.android.e_2.f);
				} else if (lookupStrings[47].equals(action)) {
					String packageName = extras
							.getString(lookupStrings[48]);
				} else if (lookupStrings[32].equals(action)) {
					int mType = extras
							.getInt(lookupStrings[43], -1);
					if (mType != -1) {
						h_2.b();
					}
				} else if (lookupStrings[29].equals(action)) {
					// Connects first if needed, then queues the alias and registration id as one
					// JSON body with a 20 s delay; if neither is present, nothing is queued.
					if (m_2.a.get() == 0L) {
						connect();
					}

					String mAlias = extras.getString(lookupStrings[41]);

					String mRegid = extras.getString(lookupStrings[31]);
					long mOldTime = extras.getLong(lookupStrings[50],
							0);
					if (mAlias != null || mRegid != null) {
						JSONObject jsonObject = new JSONObject();

						try {
							if (mAlias != null) {
								jsonObject.put(lookupStrings[41], mAlias);
							}
							if (mRegid != null) {
								jsonObject.put(lookupStrings[31], mRegid);
							}
							
							final String body = jsonObject.toString();
							
							final d.m_2 event = new d.m_2(
									mOldTime,
									cn.jpush.android.e_2.f, 
									body); 
							
							if (workerThread != null) {
								workerThread.a(event, 20000);
							}
						} catch (final JSONException jsone) {
							new StringBuilder(lookupStrings[42])
									.append(jsone.getMessage());
							h_2.d();
						}
					}

				} else if (lookupStrings[21].equals(action)) {
					cn.jpush.android.a_2.b(getApplicationContext(), 0);
					if (m_2.a.get() == 0L) {
						connect();
					} else {
						h_2.b();
					}
				} else if (lookupStrings[27].equals(action)) {
				} else if (lookupStrings[51].equals(action)) {
				} else if (lookupStrings[40].equals(action)) {
					int type = extras.getInt(lookupStrings[52]);
					new StringBuilder(lookupStrings[37]).append(type);
					h_2.a();
					switch (type) {
					case 1:
						String registerId = extras.getString(lookupStrings[36]);
						String imsi = extras.getString(lookupStrings[55]);
						cn.jpush.android.a_2.a(getApplicationContext(), registerId, imsi);
						break;
					case 2:
						final int id = extras.getInt(lookupStrings[45]);
						final int code = c.c_2.b();
						// When the stored count c.c_2.b exceeds the incoming id, the gap is passed
						// on; for example a count of 7 and an id of 4 pass 3. The id is stored
						// either way.
						if (id < code) {
							final int delta = code - id;
							new StringBuilder(lookupStrings[16]).append(delta);
							h_2.a();
							cn.jpush.android.api.s_2.a(getApplicationContext(), delta);
						}
						cn.jpush.android.a_2.a(getApplicationContext(), id);
						break;
					case 3:
						String tagAlias = extras.getString(lookupStrings[22]);
						cn.jpush.android.a_2.b(getApplicationContext(), tagAlias);
						break;
					case 4:
						String keepalivedInterval = extras.getString(lookupStrings[53]);
						cn.jpush.android.a_2.a(getApplicationContext(), keepalivedInterval);
						break;
					case 5:
						boolean enabled = extras.getBoolean(lookupStrings[39]);
						cn.jpush.android.a_2.a(getApplicationContext(), enabled);
						break;
					case 6:
						final JPushLocalNotification p = (JPushLocalNotification) extras
								.getSerializable(lookupStrings[20]);
						j_2.a(getApplicationContext()).a(getApplicationContext(), p);
						break;
					case 7:
						long notificationId = extras.getLong(lookupStrings[26]);
						j_2.a(getApplicationContext()).a(getApplicationContext(), notificationId);
						break;
					case 8:
						j_2.a(getApplicationContext()).b(getApplicationContext());
						break;
					case 9:
						int unique = extras.getInt(lookupStrings[59]);
						// The unique value is added only if c.c_2.b does not already report it; a
						// nonzero value from c.c_2.a is passed on only when the count exceeds
						// a_2.b.
						if (!c.c_2.b(unique)) {
							c.c_2.a(unique);
						}
						if (c.c_2.b() > cn.jpush.android.a_2.b(getApplicationContext())) {
							int uniqueId = c.c_2.a();
							if (uniqueId != 0) {
								cn.jpush.android.api.s_2.b(getApplicationContext(), uniqueId);
							}
						}
						break;
					case 10:
						cn.jpush.android.api.s_2.a(getApplicationContext());
						break;
					case 11:
						String content = extras.getString(lookupStrings[24]);
						c.j_2.a(getApplicationContext(), content);
						break;
					default:
						break;
					}
				} else {
					new StringBuilder(lookupStrings[34]).append(action);
					h_2.d();
				}
			}
		}
		return Service.START_STICKY;
	}
}
