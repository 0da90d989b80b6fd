/*
 * Keeps one TCP session to the IM server through MINA, logs in over it, and relays inbound and
 * outbound messages to the app as EventBus bundles. The constructor starts a "WatchDog" thread
 * that runs two self-rescheduling loops. One calls connect() every second while disconnected. The
 * other checks every 100 ms and writes the head of a synchronized outgoing queue that send()
 * fills. When a session opens, the handler marks it connected and queues a login built from
 * preferences and the stored user; a successful login reply marks the user logged in and requests
 * offline messages. A closed session or a forced logout calls quit(), which stops both loops,
 * disposes the connector and clears the singleton.
 */
package net.cylalix.app.eyu.im;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.im.filter.ClientMessageCodecFactory;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.task.LoginTask;
import net.cylalix.app.eyu.im.task.OfflineMsgTask;
import net.cylalix.app.eyu.im.task.ResponseTask;
import net.cylalix.app.eyu.im.task.Task;
import net.cylalix.app.eyu.im.task.TaskFactory;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.GeTuiSettingManager;
import net.cylalix.app.eyu.speech.ToneManager;
import net.cylalix.app.eyu.ui.LoginActivity;
import net.cylalix.app.eyu.ui.netdisk.NetdiskUploadManager;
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

public class IMConnectorManager {

	/**
	 * Cleared by quit(), so the next getInstance() builds a fresh connector and loops.
	 */
	private static IMConnectorManager manager;
	/**
	 * Set only in sessionOpened and cleared only in quit(); both watchdog loops read it on every
	 * tick.
	 */
	private AtomicBoolean isConnected = new AtomicBoolean(false);
	/**
	 * Set only by a login reply of type 2 with code 1; while it is true, doLogin sends nothing.
	 */
	private AtomicBoolean isLogin = new AtomicBoolean(false);
	/**
	 * Both handlers share this one looper, so connect() and doSend() never overlap, but their
	 * blocking waits of up to 10 and 20 seconds also stall the other loop.
	 */
	private HandlerThread watchDogThread = new HandlerThread("WatchDog");
	private Handler connectDog;
	private Handler messageDog;
	/**
	 * FIFO of outgoing frames; an entry stays at the head until a write of it is confirmed.
	 */
	private List<NetMessageData> sendMsgList = Collections
			.synchronizedList(new LinkedList<NetMessageData>());

	private IoHandlerAdapter iohandler = new IoHandlerAdapter() {

		public void sessionCreated(IoSession session) throws Exception {
			super.sessionCreated(session);
		}

		public void sessionOpened(IoSession session) throws Exception {
			super.sessionOpened(session);
			isConnected.compareAndSet(false, true);
			// Replaces the connector default of 90 for this session; MINA counts idle time in
			// seconds, so 200 seconds without reads or writes fires sessionIdle.
			session.getConfig().setBothIdleTime(200);
			doLogin();
		}

		public void messageReceived(IoSession session, Object message)
				throws Exception {
			super.messageReceived(session, message);
			if (message instanceof NetMessageData) {
				NetMessageData netData = (NetMessageData) message;
				// When the factory returns null, the message is neither parsed nor broadcast.
				Task task = TaskFactory.parseFrom(context,
						(NetMessageData) message);
				if (task != null) {
					task.parseMsg(netData.getData());
					Log.d("-------消息接收--------" + netData.getType());
					if (task instanceof ResponseTask) {
						ResponseTask responseTask = (ResponseTask) task;
						int type = ((ResponseTask) task).getType();
						switch (type) {
						// Type 2 is the reply to the frame queued by doLogin.
						case 2:
                            if (responseTask.getCode() == 1) {
                                long serviceTime = ((ResponseTask) task)
                                        .getTime();
                                if (serviceTime != 0) {
                                    // Offset is local time minus server time minus 100 ms, e.g.
                                    // local 1,000,500 and server 1,000,000 store 400.
                                    long relativeTime = System
                                            .currentTimeMillis() - serviceTime
                                            - 100;
                                    EyuPreference.I().putLong("Relative_time",
                                            relativeTime);
                                }
                                isLogin.compareAndSet(false, true);

                                OfflineMsgTask offlineTask = new OfflineMsgTask(
                                        context,0);
                                offlineTask.postMsg();
                            }
							break;

						// Returns before the broadcast below, so this message is never posted to
						// subscribers.
						case 126://"你的帐号在其他设备上登陆,当前设备强制登出
							forceDisconnect();
							return;
						case 130:// 重新登录
							// Sends a new login only if isLogin is still false.
							doLogin();
							break;
						default:
							break;
						}
					}
					// Every parsed message, login replies included, is posted with this action
					// string.
					Bundle bundle = new Bundle();
					bundle.putString("broadcast",
							"net.cylalix.app.eyu.im.MESSAGE_RECEIVED");
					bundle.putSerializable("messageData",
							((NetMessageData) message));
					EventBus.getDefault().post(bundle);
				}
			}
		}
		
		public void messageSent(IoSession session, Object message) throws Exception {
			super.messageSent(session, message);
			
           if(message instanceof NetMessageData) {
        	   NetMessageData netData = (NetMessageData) message;
        	   Log.d("-------消息发送成功--------" + netData.getType());

                                    }
			
			// Posted for every frame MINA reports written, heartbeats included.
			Bundle bundle = new Bundle();
            bundle.putString("broadcast", "net.cylalix.app.eyu.im.SENT_SUCCESS");
            bundle.putSerializable("messageData", ((NetMessageData) message));
			EventBus.getDefault().post(bundle);
		}

		public void sessionIdle(IoSession session, IdleStatus status)
				throws Exception {
			super.sessionIdle(session, status);
			Log.d("--------EIM与服务器连接空闲----------");
			addHeartbeat();
		}

		public void sessionClosed(IoSession session) throws Exception {
			super.sessionClosed(session);
			// Tears down the whole manager, so reconnecting needs a fresh getInstance() call.
			quit();
		}

		public void exceptionCaught(IoSession session, Throwable cause)
				throws Exception {
			super.exceptionCaught(session, cause);
			Log.d("--------EIM与服务器连接异常----------");
		}

	};

	private IMConnectorManager() {
		connector = new NioSocketConnector();
		// Gives connect attempts a 20 second timeout, while connect() itself waits only 10
		// seconds.
		connector.setConnectTimeoutMillis(20 * 1000);
		connector.getSessionConfig().setBothIdleTime(90);
		connector.getSessionConfig().setKeepAlive(true);
		LoggingFilter loggingFilter = new LoggingFilter();
		loggingFilter.setMessageReceivedLogLevel(LogLevel.NONE);
		loggingFilter.setMessageSentLogLevel(LogLevel.NONE);
		// The logger filter comes before the codec, which turns bytes into NetMessageData objects
		// for the handler.
		connector.getFilterChain().addLast("logger", loggingFilter);
		connector.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new ClientMessageCodecFactory()));
		connector.setHandler(iohandler);

		// The thread must be running before getLooper() is called below.
		watchDogThread.start();

		connectDog = new Handler(watchDogThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (!isConnected.get()) {
					connect();
				}
				// Re-posts unconditionally, so the loop runs until quit() removes message 0.
				connectDog.sendEmptyMessageDelayed(0, 1000);
			}
		};

		messageDog = new Handler(watchDogThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isConnected.get()) {
					// Only peeks at the head; doSend removes it after a confirmed write, so a
					// failed frame is retried 100 ms later and posts SENT_FAILED each time.
					if (sendMsgList != null && sendMsgList.size() > 0) {
						NetMessageData message = sendMsgList.get(0);
						doSend(message);
					}
				}
				messageDog.sendEmptyMessageDelayed(0, 100);
			}
		};
		connectDog.sendEmptyMessage(0);
		messageDog.sendEmptyMessage(0);
	}



	/**
	 * Creates the instance lazily on the first call and again after quit() clears it.
	 */
	public static IMConnectorManager getInstance() {
		if (manager == null) {
			manager = new IMConnectorManager();
		}
		return manager;
	}

	private NioSocketConnector connector;
	private ConnectFuture connectFuture;
	private IoSession session;
	private Context context = EyuApplication.I;

	private void doLogin() {
		// Runs when a session opens and on a type 130 reply; every call before a successful reply
		// queues another login frame.
		if (!isLogin.get()) {
			String account = EyuPreference.I().getAccount();
			String personid = EyuPreference.I().getPersonId();
			String realName = EyuPreference.I().getString("realName", "");
			EyuPreference.I().getRealType();

			String schoolId = EyuPreference.I().getString("user.schoolid", "");
			String areaCode = EyuPreference.I().getString("user.areacode", "");
			String grade = EyuPreference.I().getString("user.grade", "");
			String password = "11111111";

			JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");

			LoginTask loginTask = new LoginTask(context);
			loginTask.setUsername(account);
			loginTask.setPersonid(personid);
			loginTask.setPassword(password);
			loginTask.setVersion(EduTools.getVersionCode(context));
			loginTask.setRealName(realName);
			String usertype = user.getUsertype();
			String susertype = user.getSusertype();
			// With usertype "a" and susertype "b", the result is "a_b"; an empty susertype leaves
			// usertype unchanged.
			if(!TextUtils.isEmpty(susertype))
				usertype = usertype+"_"+susertype;
			loginTask.setUserType(usertype);
			loginTask.setSchoolId(schoolId);
			loginTask.setAreaCode(areaCode);
			loginTask.setGrade(grade);
			String subject = user.getSubjectList();
			int isMaster = user.isMaster() ? 1 : 0;
			
			loginTask.setSubject(subject);
			loginTask.setMaster(isMaster);
			NetMessageData loginData = loginTask.packageMsg();
			// Sent through the queue like any other frame, so the messageDog loop writes it.
			send(loginData);
		}
	}
	
	

	
	
	/**
	 * Always queues the frame; the offline SENT_FAILED event is only a notice, and the frame still
	 * goes out once a session is open.
	 */
	public void send(NetMessageData body) {
		if(body != null) {
			sendMsgList.add(body);
			if(!netWorkAvailable()) {
				 Bundle bundle = new Bundle();
		            bundle.putString("broadcast", "net.cylalix.app.eyu.im.SENT_FAILED");
		            bundle.putSerializable("exception", new NetWorkDisableException());
		            bundle.putSerializable("messageData", body);
		            EventBus.getDefault().post(bundle);
			}	
		}
		
	}

	private void doSend(NetMessageData body) {
		// The session stays null until the first connect attempt returns one.
		if (body != null && session != null) {
			WriteFuture wf = session.write(body);
			// Blocks the watchdog thread for up to 20 seconds per attempt.
			wf.awaitUninterruptibly(20, TimeUnit.SECONDS);
			if (wf.isWritten()) {
				sendMsgList.remove(body);
			} else {
				 Bundle bundle = new Bundle();
		            bundle.putString("broadcast", "net.cylalix.app.eyu.im.SENT_FAILED");
		            bundle.putSerializable("exception", new IMSessionWriteException());
		            bundle.putSerializable("messageData", body);
		            EventBus.getDefault().post(bundle);
			}
		}
	}
	
	/**
	 * Synchronized because it can be called from outside as well as from the connectDog loop.
	 */
	public synchronized void connect() {
		if (!isConnected.get()) {
			Log.d("开始连接server服务器...");
			if(!netWorkAvailable()) {
				Bundle bundle = new Bundle();
	            bundle.putString("broadcast", "net.cylalix.app.eyu.im.CONNECTION_FAILED");
	            bundle.putSerializable("exception", new NetWorkDisableException());
				// Reports the failure without throwing; the connectDog loop tries again a second
				// later.
				EventBus.getDefault().post(bundle);
			} else {
				try {
					String serverIP = HttpActions.SOCKET;
					int serverPort = HttpActions.SOCKET_PORT;
					InetSocketAddress remoteSocketAddress = new InetSocketAddress(serverIP, serverPort);
					connectFuture = connector.connect(remoteSocketAddress);
					// Any exception from connecting or fetching the session is printed, and
					// isConnected stays false until sessionOpened runs.
					connectFuture.awaitUninterruptibly(10, TimeUnit.SECONDS);
					session = connectFuture.getSession();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}
	}

	private void forceDisconnect(){
		if(context != null) {
			// 退出登录首先把重新登录标示设置成false
			EyuPreference.I().setIfHasLogin(false);
			// Clears existing notifications before playing the forced-logout notice.
			ToneManager.getInstance(context).cacelAllNotify();
			ToneManager.getInstance(context).playNotification(
					"您的帐号已在其他设备登录，当前设备离线");
			checkThirdLoginOut();
			EyuApplication.I.finishAllActivity();
			
            NetdiskUploadManager.instance().clearAllUploadFiles();
			
			// NEW_TASK is needed because the activity is started from the stored context rather
			// than from an Activity.
			Intent intent = new Intent(context,LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
            quit();
		}
	}

	private void checkThirdLoginOut() {
		if (EyuApplication.I.getTencent().isSessionValid()) {
			EyuApplication.I.getTencent().logout(context);
		}
	}


	@SuppressWarnings("unused")
	private void unBindClientId() {
		GeTuiSettingManager settingManager = new GeTuiSettingManager();
		settingManager.deleteCid();
	}
	
    /**
     * Also called from sessionClosed, which the session close below can trigger; on that second
     * pass the flags are already false and the connector is null.
     */
    public void quit(){
		isLogin.compareAndSet(true, false);
		isConnected.compareAndSet(true, false);
		// Removes the pending ticks of both loops, so neither loop reconnects or sends after
		// teardown.
		connectDog.removeMessages(0);
		messageDog.removeMessages(0);
		manager = null;
    	if(session != null) {
    		// Passing false lets queued writes flush before the session closes.
    		session.close(false);
    	}
    	if(connector != null) {
    		connector.dispose();
    		connector = null;
    	}
    }

    /**
     * Returns false when there is no active network, when it is unavailable, or when the lookup
     * throws.
     */
    public boolean netWorkAvailable(){
		boolean netWorkIsOk = false;
		try{
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null) {
				if (activeNetwork.isAvailable()) {
					netWorkIsOk = true;				
				}
			}
		}
		catch(Exception ex){
		}
		return netWorkIsOk;
	}
    
	public boolean isConnected() {
		return isConnected.get();
	}
	
	private void addHeartbeat(){
		// A frame with type byte 127 and no body, as built here.
		NetMessageData netMsgData = new NetMessageData(0, (byte) 127, null);
		// Written directly instead of queued, so a failed heartbeat is not retried.
		if (session != null)
            session.write(netMsgData);
	}

}
