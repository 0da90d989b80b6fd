/*
 * Keeps one socket connection to the push server over Apache MINA, logs in on it, keeps it alive
 * with heartbeats and rebroadcasts incoming messages inside the app. getInstance builds the shared
 * instance, and connect schedules repeated connect attempts until sessionOpened cancels that timer
 * and calls doAuthor. A reply with retCode "0" sets isAuthored and starts heartBeat, and every
 * later message is parsed as JSON and broadcast. send goes through doAuthor until login succeeds,
 * and doSend writes on a background task or calls connect when the session is down. quit cancels
 * the timers, closes the session, disposes the connector and clears the shared instance, so the
 * next getInstance builds a fresh one.
 */
package net.cylalix.app.eyu.im;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.http.async.TaskExecutor;
import net.cylalix.app.eyu.im.filter.ClientPushCodecFactory;
import net.cylalix.app.eyu.im.service.IMPushService;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LogLevel;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPushManager {
	/**
	 * Shared instance. quit sets it to null, and the login retry timer compares against it so that
	 * a discarded manager stops retrying.
	 */
	public static IMPushManager manager;
	private Timer conTimer;
	private Timer heartTimer;
	/**
	 * Multiplier for the reconnect period, read and incremented on each scheduling connect call:
	 * the first call uses 1 (5000 ms), the second 2 (10000 ms).
	 */
	final AtomicInteger conCount = new AtomicInteger(1);
	private NioSocketConnector connector;
	private ConnectFuture connectFuture;

	private IoSession session;
	/**
	 * Set in sessionOpened and cleared in sessionClosed and quit. isConnected() also requires a
	 * non-null session and connector.
	 */
	AtomicBoolean isConnected = new AtomicBoolean(false);

	/**
	 * While false, every incoming message is treated as a login reply rather than a push message.
	 */
	private boolean isAuthored = false;

	Context context;

	public static final String login_succes = "0";
	public static final String password_error = "1";
	public static final String server_inner_error = "2";
	public static final String already_login = "3";
	public static final String retry_later = "4";
	IoHandlerAdapter iohandler = new IoHandlerAdapter() {

		@Override
		public void sessionCreated(IoSession session) throws Exception {
		}

		// Once a session opens, the pending connect timer is cancelled so no further attempts run,
		// and the login is sent at once.
		public void sessionOpened(IoSession session) throws Exception {

			if (conTimer != null) {
				conTimer.cancel();
				conTimer = null;
				conCount.intValue();
			}
			isConnected.compareAndSet(false, true);
			doAuthor();

		}

		public void sessionClosed(IoSession session) throws Exception {
			isConnected.compareAndSet(true, false);
			// Only the current session closing triggers quit, so a session left over from an
			// earlier attempt can close without tearing anything down.
			if (IMPushManager.this.session.getId() == session.getId()) {
				Log.d("push 断开---------");
				quit();
			}
		}

		public void messageReceived(IoSession session, Object obj)
				throws Exception {
			if (obj instanceof byte[]) {
				byte[] buffer = (byte[]) obj;
				String content = new String(buffer, "UTF-8");
				if (!isAuthored) {
					try {
						final JSONObject jsonObject = new JSONObject(content);
						if (jsonObject != null) {
							String retCode = jsonObject.optString("retCode");
							if (login_succes.equals(retCode)) {
								isAuthored = true;
								heartBeat();
							} else if (retCode.equals(password_error) || retCode.equals(already_login)) {
								quit();
								Intent service = new Intent(context, IMPushService.class);
								context.stopService(service);
							} else {
								final Timer retryTimer = new Timer();
								retryTimer.schedule(new TimerTask() {
									public void run() {
										retryTimer.cancel();
										// Skips the retry if quit has run or another instance has
										// replaced this one.
										if (manager == IMPushManager.this)
											doAuthor();
									}
								}, 5 * 1000);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {

					// Unlike the login branch, a JSONException here is not caught and leaves the
					// handler.
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject != null) {
						int type = jsonObject.optInt("type");
						// Type 3 is answered with "5". Every type except -2 is broadcast,
						// including 3 and a missing type, which optInt reads as 0.
						if (type == 3) {
							send("5");
						}
						if (type != -2) {
							Intent it = new Intent(
									"net.cylalix.app.eyu.im.PUSH_MESSAGE_RECEIVED");
							it.putExtra("data", content);
							// Limits the broadcast to receivers inside this app's own package.
							it.setPackage(context.getPackageName());
							context.sendBroadcast(it);
						}
					}
				}
			}

		}

		public void messageSent(IoSession session, Object message)
				throws Exception {
		}

		public void sessionIdle(IoSession session, IdleStatus status)
				throws Exception {
		}

		public void exceptionCaught(IoSession session, Throwable cause)
				throws Exception {
		}

	};

	private IMPushManager(Context context) {
		this.context = context;

		connector = new NioSocketConnector();
		connector.setConnectTimeoutMillis(20 * 1000);
		// 210 seconds idle in either direction raises sessionIdle, which does nothing here.
		connector.getSessionConfig().setBothIdleTime(210);
		connector.getSessionConfig().setKeepAlive(true);

		LoggingFilter loggingFilter = new LoggingFilter();
		loggingFilter.setMessageReceivedLogLevel(LogLevel.NONE);
		loggingFilter.setMessageSentLogLevel(LogLevel.NONE);
		// The logger is added before the codec, and message logging is off, so only session events
		// are logged.
		connector.getFilterChain().addLast("logger", loggingFilter);
		connector.getFilterChain().addLast(
				"codec",
				new ProtocolCodecFilter(
						new ClientPushCodecFactory()));
		connector.setHandler(iohandler);
	}

	public static IMPushManager getInstance(Context context) {
		// Not synchronized. Once quit has set the field to null, the next call builds a new
		// connector.
		if (manager == null)
			manager = new IMPushManager(context);
		return manager;
	}

	public synchronized void connect(long delay) {

		// Does nothing while a connect timer is pending or a session is up, so repeated calls do
		// not stack timers.
		if (conTimer == null && !isConnected()) {
			long period = (long) conCount.getAndIncrement() * 5 * 1000;
			conTimer = TaskExecutor.startTimerTask(new Runnable() {
				public void run() {
					// Each tick checks the state again. Without a network it skips the attempt,
					// but the timer keeps running.
					if (!isConnected()) {
						if (!netWorkAvailable())
							return;

						try {
							String pushIP = HttpActions.SOCKET;
							int pushPort = HttpActions.SOCKET_PORT;
							InetSocketAddress remoteSocketAddress = new InetSocketAddress(
									pushIP, pushPort);
							connectFuture = connector
									.connect(remoteSocketAddress);
							// Blocks the timer thread for up to 10 seconds. Any exception from a
							// failed attempt is only printed, and the next tick tries again.
							connectFuture.awaitUninterruptibly(10,
									TimeUnit.SECONDS);
							session = connectFuture.getSession();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, delay, period);
		}

	}

	private synchronized void heartBeat() {
		// Runs only after a successful login and starts at most once per manager. It sends "2"
		// every two minutes, starting two minutes after login.
		if (heartTimer == null) {
			long delay = 2 * 60 * 1000;
			long period = 2 * 60 * 1000;

			heartTimer = TaskExecutor.startTimerTask(new Runnable() {
				public void run() {
					if (!netWorkAvailable())
						return;
					send("2");
				}
			}, delay, period);
		}

	}

	public void quit() {

		// Timers are cancelled first so no reconnect or heartbeat fires during teardown. Nulling
		// the connector keeps this instance from connecting again.
		if (conTimer != null) {
			conTimer.cancel();
			conTimer = null;
			conCount.intValue();
		}
		if (heartTimer != null) {
			heartTimer.cancel();
			heartTimer = null;
		}
		if (session != null) {
			session.close(false);
			session.removeAttribute("account");
		}
		if (connector != null && !connector.isDisposed()) {
			connector.dispose();
			connector = null;
		}

		isConnected.compareAndSet(true, false);
		isAuthored = false;
		manager = null;
	}

	public synchronized void send(String content) {
		if (!netWorkAvailable()) {
			return;
		}
		// Before login the content is dropped, and a login attempt is made in its place.
		if (isAuthored)
			doSend(content);
		else
			doAuthor();
	}

	/**
	 * Sends "1" followed by a JSON object of account, device and profile data. Any exception, such
	 * as a missing stored user or bad JSON in a preference, aborts without sending.
	 */
	private synchronized void doAuthor() {
		if (isAuthored)
			return;

		StringBuilder sb = new StringBuilder("1");
		JSONObject obj = new JSONObject();
		try {
			obj.put("app", "FY");
			obj.put("username", EyuPreference.I().getAccount());
			obj.put("personid", EyuPreference.I().getPersonId());
			String password = "11111111";
			obj.put("pass", MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8")));
			obj.put("deviceId", EyuApplication.I.getDeviceId_2());
			obj.put("deviceType", "android");
			obj.put("realname", EyuPreference.I().getString("realName", ""));
			obj.put("schoolid", EyuPreference.I().getString("user.schoolid", ""));//教师所在学校id
			obj.put("districtid", EyuPreference.I().getString("user.areacode", ""));//教师所在区县id
			String grade= EyuPreference.I().getString("user.grade", "");
			// The grade preference holds JSON array text and is sent only when non-empty.
			if(!TextUtils.isEmpty(grade)){
				JSONArray gradeArray=new JSONArray(grade);
				obj.put("gradeList", gradeArray);
			}
			JyUser user= (JyUser)EyuApplication.I.readObject("eyu.user");
			String subject= user.getSubjectList();
			if(!TextUtils.isEmpty(subject)){
				JSONArray subjectArray=new JSONArray(subject);
				JSONArray temp=new JSONArray();
				if(subjectArray!=null){
					// Reduces each subject object to its id, so [{"subjectId":"7"}] becomes ["7"].
					for(int i=0;i<subjectArray.length();i++){
						String subjectId=subjectArray.optJSONObject(i).optString("subjectId");
						temp.put(subjectId);
					}
					obj.put("subject", temp);
				}

			}
			obj.put("subusertype", user.isMaster()?1:0);
			obj.put("usertype", EyuPreference.I().getRealType());
			obj.put("version", EduTools.getVersionCode(context));
			sb.append(obj.toString());
			doSend(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public synchronized void doSend(final String body) {
		// Empty bodies are ignored. When disconnected, the body is not queued: it is lost, and
		// connect(2000) is scheduled instead.
		if (!TextUtils.isEmpty(body)) {

			new AsyncTask<String, Integer, Integer>() {

				@Override
				protected Integer doInBackground(String... params) {
					if (params == null || params.length == 0)
						return null;
					byte[] data;
					try {
						data = params[0].getBytes("UTF-8");

						if (isConnected()) {
							WriteFuture wf = session.write(data);
							// Waits up to 20 seconds for the write, and the result is not acted
							// on.
							wf.awaitUninterruptibly(20, TimeUnit.SECONDS);
							if (!wf.isWritten()) {
							}

						}
						else
							connect(2000);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					return null;

				}

			}.execute(body);

		}
	}

	public boolean isConnected() {
		return session != null && connector != null ? isConnected.get() : false;
	}

	public boolean netWorkAvailable() {
		boolean result = false;
		try {
			// Any exception while reading connectivity counts as no network.
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = cm.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isAvailable())
				result = true;

		} catch (Exception e) {
		}

		return result;
	}
}
