/*
 * Uploads a list of local files to a server over one TCP socket and reports progress to a
 * listener. setFilePaths must run first to give each file a fid, then startUpload launches
 * SendThread, which connects and sends one command-902 frame describing every file, and
 * RecvThread, which polls the socket for framed replies. A 902 reply goes to onResultFilesInfo,
 * which drops files the server already holds completely and starts UploadThread to stream the
 * remainder in chunks from each reported offset; any other reply goes to onResultProgress. The
 * threads share the isComnConntent flag, cmmSocket/ops, the result list and sendMsgTime. Every
 * event reaches the listener through mHandler.
 */
package com.cylalix.eschoolbag.service.uploadservice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.StackMsgUtil;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.mainsocket.SocketUtils;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.teachercontroller.uploadfile.UploadResult;
import com.cylalix.eschoolbag.teachercontroller.util.DecryptUtils;
import com.cylalix.eschoolbag.teachercontroller.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadService {

	/**
	 * Assigned by RecvThread on each poll once the socket is connected; it stays null until
	 * SendThread has created cmmSocket.
	 */
	private InputStream ips;
	private UploadThread uploadThread;
	private RecvThread recvThread;
	private SendThread sendThread;
	/**
	 * Keyed by the same fid placed in each UploadFileBean, so a server reply that names a fid can
	 * be mapped back to its local file.
	 */
	private Map<Integer, File> uploadFiles = new HashMap<>();
	private List<UploadFileBean> uploadFileBeans = new ArrayList<>();
	/**
	 * Filled from the server's 902 reply; UploadThread always takes entry 0 and removes it once
	 * that file is handled.
	 */
	private List<UploadFileResultBean> uploadFileResultBeans = new ArrayList<>();
	private String IP;
	private int PORT;
	private String TAG = "UploadService";

	public UploadService(String ip, int port) {
		this.IP = ip;
		this.PORT = port;
	}

	protected Socket cmmSocket = null;
	protected OutputStream ops = null;
	/**
	 * Loop condition for RecvThread and UploadThread; startUpload sets it and stopUpload clears it
	 * so both loops can exit.
	 */
	private boolean isComnConntent = false;// 长连接
	private static final int MSG_START = 1;// 初始化
	private static final int MSG_PROGRESS = 2;// 进度
	private static final int MSG_ERROR = 3;// 错误
	private static final int MSG_SENDSUCCESS = 4;// 发送成功，没有反馈结果
	private static final int MSG_SUCCESS = 5;// 成功
	private static final int MSG_RESULT = 6;// 结果

	/**
	 * Each callback only posts a message, so the listener runs on mHandler's thread instead of the
	 * socket worker threads.
	 */
	public void onStart() {
		mHandler.sendEmptyMessage(MSG_START);
	}

	public void onProgress(int currentSize, int totalSize) {
		Message msg = new Message();
		msg.what = MSG_PROGRESS;
		msg.arg1 = currentSize;
		msg.arg2 = totalSize;
		mHandler.sendMessage(msg);
	}

	public void onError(String e) {
		Message msg = new Message();
		msg.what = MSG_ERROR;
		msg.obj = e;
		mHandler.sendMessage(msg);
	}

	public void onSendSuccess() {
		mHandler.sendEmptyMessage(MSG_SENDSUCCESS);
	}

	public void onSuccess() {
		mHandler.sendEmptyMessage(MSG_SUCCESS);
	}

	public void onResult(String result) {
		Message msg = new Message();
		msg.what = MSG_RESULT;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}

	public void setOnUploadListener(OnUploadListener l) {
		listener = l;
	}

	/**
	 * fid advances only when createBean returns non-null, so ids stay contiguous; for example,
	 * paths [a, bad, c] with bad rejected give a→1 and c→2.
	 */
	public void setFilePaths(List<String> paths) {
		Log.d(TAG, "setFilePaths: start");
		if (null == paths || paths.isEmpty()) {
			return;
		}
		Log.d(TAG, "setFilePaths: path is not empty");
		// 文件id，从1递增
		int fid = 1;
		int len = paths.size();
		for (int i = 0; i < len; i++) {
			// 初始化上传文件的相关信息UploadFileBean
			UploadFileBean uploadFileBean = UploadFileBean.createBean(paths.get(i), fid);
			if (null != uploadFileBean) {
				uploadFileBeans.add(uploadFileBean);
				File file = new File(paths.get(i));
				uploadFiles.put(fid, file);
				fid++;
			}
		}
	}

	public void startUpload() {
		Log.d(TAG, "startUpload: start");
		if (uploadFileBeans.isEmpty()) {
			return;
		}
		// The flag has to be set before the threads start, because RecvThread checks it as soon as
		// it runs.
		isComnConntent = true;
		startSendThread();
		startRecvThread();
	}

	public void stopUpload() {
		Log.d(TAG, "stopUpload ");
		// Clearing the flag first lets RecvThread's loop end after the interrupt; join then blocks
		// the caller until each thread has finished.
		isComnConntent = false;
		stopSendThread();
		stopRecvThread();
		if (null != uploadFiles) {
			uploadFiles.clear();
		}
		if (null != uploadFileBeans) {
			uploadFileBeans.clear();
		}
		if (null != uploadFileResultBeans) {
			uploadFileResultBeans.clear();
		}
		Log.d(TAG, "stopUpload over");
	}

	/**
	 * 发送首条信息线程
	 */
	private void startSendThread() {
		Log.d(TAG, "startSendThread: start");
		// Only one SendThread can exist at a time; stopSendThread resets the field to null, which
		// allows another start.
		if (null == sendThread) {
			sendThread = new SendThread();
			sendThread.start();
		}
	}

	private void stopSendThread() {
		Log.d(TAG, "stopSendThread: ");
		if (null != sendThread) {
			try {
				sendThread.interrupt();
				sendThread.join();
			} catch (InterruptedException e) {
				Log.d(TAG, "stopSendThread: " + e.toString());
				e.printStackTrace();
			}
			sendThread = null;
			Log.d(TAG, "stopSendThread: over");
		}
	}

	/**
	 * 接收首条信息结果线程，只负责接收时候结果，不负责发送文件数据块信息
	 */
	private void startRecvThread() {
		if (null == recvThread) {
			Log.i(TAG, "recvThread start ...");
			recvThread = new RecvThread();
			recvThread.start();
		}
	}

	private void stopRecvThread() {
		Log.d(TAG, "stopRecvThread: ");
		if (null != recvThread) {
			try {
				recvThread.interrupt();
				recvThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.d(TAG, "stopRecvThread: " + e.toString());
			}
			recvThread = null;
			Log.d(TAG, "stopRecvThread: over");
		}

	}

	/**
	 * 发送发信息结束时间
	 */
	private long sendMsgTime;
	/**
	 * 接收返回信息超时时间(单位：毫秒， 默认10秒)
	 */
	private long recvMsgOutTime = 10*1000;

	/**
	 * 判断是否超时
	 * 
	 * @return
	 */
	private boolean chargeOutTime() {
		// A value of 0 means no request is waiting. Otherwise, with the 10 000 ms default, this
		// returns true once more than 10 s have passed since the first frame was flushed.
		return sendMsgTime != 0
				&& System.currentTimeMillis() - sendMsgTime > recvMsgOutTime;
	}

	/**
	 * 首条信息结果
	 * 
	 * @param result
	 */
	private void onResultFilesInfo(String result) {
		try {
			// Resetting to 0 stops RecvThread's timeout check now that the reply has arrived.
			sendMsgTime = 0;
			Log.d(TAG, "onResultFilesInfo: result=" + result);
			uploadFileResultBeans.clear();
			Gson gson = new Gson();
			UploadFileResponseBean fileResponseBean = gson.fromJson(result, UploadFileResponseBean.class);
			Log.d(TAG, "onResultFilesInfo: fileResponseBean : " + fileResponseBean.toString());

			uploadFileResultBeans.addAll(fileResponseBean.getParams());
			Log.d(TAG, "onResultFilesInfo: ready delete finished file , size=" + uploadFileResultBeans.size());
			if (!uploadFileResultBeans.isEmpty()) {
				for (int i = 0; i < uploadFileResultBeans.size(); i++) {
					UploadFileResultBean fileResultBean = uploadFileResultBeans.get(i);
					// A file counts as complete when the server's position equals its size. After
					// remove(i), i-- keeps the next element from being skipped: with [A done, B],
					// B moves to index 0 and is checked next.
					if (fileResultBean.getFilePos() == fileResultBean
							.getFileSize()) {
						Log.d(TAG, "onResultFilesInfo: delete finished file , name is " +
								fileResultBean.getFileName());

						// 删除已经上传完毕的文件
						uploadFiles.remove(Integer.valueOf(fileResultBean.getFid()));
						uploadFileResultBeans.remove(i);
						i--;
					}
				}
			}
			Log.d(TAG, "onResultFilesInfo: delete file over, size=" + uploadFileResultBeans.size());
			if (!uploadFileResultBeans.isEmpty()) {
				Log.d(TAG, "onResultFilesInfo: still have files, ready to upload file");
				// 上传文件块信息，开一条线程上传
				uploadThread = new UploadThread();
				uploadThread.start();
			} else {
				Log.d(TAG, "onResultFilesInfo: all file has uploaded, do onSuccess()");
				// 成功
				onSuccess();
			}
		} catch (Exception e) {
			// Any parse failure, including a reply that has no params, ends the upload with an
			// error report.
			e.printStackTrace();
			// 返回值解析异常
			onError("上传失败，请重试");
		}
	}

	/**
	 * 文件数据块结果
	 * 
	 * @param result
	 */
	private void onResultProgress(String result) {
		Log.d(TAG, "onResult: " + result);
		Gson gson = new Gson();
		UploadResult uploadResult = gson.fromJson(result, UploadResult.class);
		// "000000" with isFinish reports success, and without it reports progress; "000001"
		// forwards the server's message as an error; "000002" reports nothing to the listener.
		if (uploadResult.getResult().equals("000000")) {
			// 上传成功
			if (uploadResult.getData().isIsFinish()) {
				// 上传成功
				onSuccess();
			} else {
				// 上传进度
				onProgress(uploadResult.getData().getCurrentSize(), uploadResult
						.getData().getTotalSize());
			}
		} else if (uploadResult.getResult().equals("000001")) {

			// 异常
			String msg = uploadResult.getResultMsg();
			onError(msg);
		} else if (uploadResult.getResult().equals("000002")) {
			uploadResult.getResultMsg();
		}
	}

	/**
	 * 接收首条信息返回结果
	 */
	public class RecvThread extends Thread {

		@Override
		public void run() {
			Log.i(TAG, "RecvThread start ...isComnConntent : " + isComnConntent);
			while (isComnConntent) {
				try {
					Log.d(TAG, "RecvThread : start to get inputstream ");
					try {
						// The stream is fetched again on every loop, because the socket is created
						// asynchronously by SendThread.
						if (cmmSocket != null && cmmSocket.isConnected()) {
							ips = cmmSocket.getInputStream();
						}
						int available = ips.available();
						// When no bytes are waiting, the thread sleeps one second and checks the
						// reply timeout before polling again.
						if (0 == available)
						{
							sleep(1000);
							if (chargeOutTime()) {
								onError("上传超时，请重试。");
							}
							continue;
						}
					} catch (IOException e1) {
						e1.printStackTrace();
						Log.d(TAG, "RecvThread :  get inputstream err " + e1
								.toString());
						sleep(1000);
						if (chargeOutTime()) {
							onError("上传超时，请重试。");
						}
						continue;
					}
					int len = 0;
					{
						// The frame layout matches what SendThread writes: 2 head bytes, then 4
						// bytes that SocketUtils.toInt turns into the body length. readFully
						// blocks until all of them arrive or the 10 s socket timeout fires.
						byte[] bufFile = new byte[4];
						if (ips != null) {
							byte[] head = new byte[2];
							DataInputStream in = new DataInputStream(ips);
							in.readFully(head);
							in.readFully(bufFile);
							len = SocketUtils.toInt(bufFile);
						}
					}
					if (len > 0) {
						Log.d(TAG, "len..." + len);
						int datalen = 0;
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						// The body is read in pieces of at most 8192 bytes. For len 20000, the
						// requests are 8192, 8192 and 3616, and the loop repeats whenever read
						// returns fewer bytes.
						while (datalen < len) {
							byte[] bt = null;
							if (len - datalen > 8192) {
								bt = new byte[8192];
							} else {
								bt = new byte[len - datalen];
							}
							int index = ips.read(bt);
							if (index != -1) {
								outputStream.write(bt, 0, index);
								datalen = datalen + index;
							} else {
								throw new IOException("stream closed before body was complete");
							}
						}
						outputStream.close();
						byte[] bytes = outputStream.toByteArray();

						String result = null;
						// The body is first parsed as plain UTF-8 JSON. If that throws, the catch
						// decrypts the bytes with the same key and IV strings SendThread uses for
						// encryption, then parses again.
						try {
							result = new String(bytes, "utf-8");
							Log.d(TAG, "RecvThread 未加密...0 " + result);
							if (null != result && result.length() > 0) {
								JSONObject jsonObject = new JSONObject(result);
								try {
									Integer command = jsonObject.getInt("command");
									// Command 902 is the reply to the first message. Any other
									// command, or a missing command field that makes getInt throw,
									// is handled as a progress reply.
									if (null != command && command == 902) {
										onResultFilesInfo(result);
									} else {
										onResultProgress(result);
									}
								} catch (JSONException e) {
									onResultProgress(result);
								}
							}
						} catch (Exception e) {
							try {
								Log.d(TAG, "RecvThread des...0 " + e.toString());
								result = new String(DecryptUtils
										.decrypt(bytes, "DESKEY00", "DESIV000"),
										"utf-8");
								Log.d(TAG, "RecvThread des...1 " + result);
								if (null != result && result.length() > 0) {
									JSONObject jsonObject = new JSONObject(result);
									try {
										Integer command = jsonObject.getInt("command");
										if (null != command && command == 902) {
											onResultFilesInfo(result);
										} else {
											onResultProgress(result);
										}
									} catch (JSONException e1) {
										onResultProgress(result);
									}
								}
							} catch (Exception e1) {
							}
						}
						// If the decrypted attempt also fails, the frame is silently dropped and
						// polling continues.
						Log.d(TAG, "RecvThread result..." + result);

					}
				} catch (Exception e) {
					// The outer catch swallows every failure, including socket read timeouts and
					// the interrupt from stopRecvThread, so the while condition decides whether
					// the loop continues.
					Log.i(TAG, "recv eorr  ..." + StackMsgUtil.getStackMsg(e)
							+ "   " + e.toString());
				}
			}
		}
	}

	/**
	 * 发送首条信息消息
	 */
	class SendThread extends Thread {

		@Override
		public void run() {

			try {
				Log.d(TAG, "run: 开始上传");
				// 上传开始
				onStart();
				Log.d(TAG, "run: socket is null , ready to create socket");
				// An existing socket is reused as it is; only a new socket gets a 10 s connect
				// timeout, a 10 s read timeout, keep-alive, no Nagle delay and a 256 KB send
				// buffer.
				if (cmmSocket == null) {
					cmmSocket = new Socket();
					SocketAddress socketAddress = new InetSocketAddress(IP, PORT);

					cmmSocket.connect(socketAddress, 10000);
					cmmSocket.setSoTimeout(10000);
					cmmSocket.setKeepAlive(true);
					cmmSocket.setSendBufferSize(256 * 1024);
					cmmSocket.setTcpNoDelay(true);
					ops = cmmSocket.getOutputStream();
					Log.d(TAG, "run: create socket success");
				} else {
					Log.d(TAG, "run: socket is not null , do what");
				}

				// Head value 1 marks the file-list message; UploadThread marks data chunks with 2.
				byte[] head = NetUtil.shortToByte((short) 1);

				String string = new Gson().toJson(new CommandData(902,
						uploadFileBeans));
				byte[] data_command = string.getBytes();

				Log.d(TAG, "run: create json ...   " + new String(data_command, "UTF-8"));

				ops.write(head);
				// MainSocket decides whether the body is encrypted. When it is, the length field
				// counts the encrypted bytes, not the JSON.
				if (MainSocket.getSocket().isOverMakeSecret()) {
					byte[] data_des = SocketUtils.desCrypto(data_command,
							"DESKEY00", "DESIV000");
					byte[] dataLength = NetUtil.int2byteArray_spin(data_des.length);
					ops.write(dataLength);
					ops.write(data_des);
				} else {
					byte[] dataLength = NetUtil.int2byteArray_spin(data_command.length);
					ops.write(dataLength);
					ops.write(data_command);
				}
				// sendMsgTime is set only after the flush succeeds; on failure it stays 0, so
				// RecvThread never reports a timeout for this send.
				ops.flush();
				Log.d(TAG, "run: send first message success");
				// 发送成功
				sendMsgTime = System.currentTimeMillis();


			} catch (SocketException e) {
				// SendThread runs once; after an error it ends and only posts the message, leaving
				// RecvThread polling.
				onError("上传失败，请重试。");
				e.printStackTrace();
			} catch (IOException e) {
				onError("上传失败，请重试。");
				e.printStackTrace();
			}

		}
	}

	/**
	 * 发送文件信息线程
	 */
	class UploadThread extends Thread {
		public UploadThread() {
		}

		@Override
		public void run() {
			super.run();
			Log.d(TAG, "UploadThread run: start ...isComnConntent:" + isComnConntent);
			/*
			 * 上传文件头字节信息
			 */
			while (isComnConntent && null != uploadFileResultBeans && !uploadFileResultBeans.isEmpty()) {

				try {
					UploadFileResultBean fileResultBean = uploadFileResultBeans
							.get(0);

					Log.d(TAG, "UploadThread run: fileResultBean.toString : " +
							fileResultBean.toString());
					// Sending resumes at the byte offset the server reported, so bytes the server
					// already has are not resent.
					int position = fileResultBean.getFilePos();
					fileResultBean.getFileSize();
					File uploadFile = uploadFiles.get(fileResultBean.getFid());
					RandomAccessFile raf = new RandomAccessFile(uploadFile, "r");
					raf.seek(position);

					byte[] head = NetUtil.shortToByte((short) 2);
					byte[] fid = NetUtil.int2byteArray_spin(fileResultBean.getFid());

					// 255 * 1024 = 261120 bytes per chunk.
					int batelength = 255 * 1024; // 单位（字节），255K

					byte[] b = new byte[batelength];

					while (true) {
						int tep = raf.read(b, 0, batelength);
						if (tep == -1) {// 当文件读取到结尾时 返回-1
							break;
						}
						// Each chunk is framed as head 2, a length of tep + 8 (4 fid bytes plus 4
						// position bytes plus the data), the fid, the position, then the data. A
						// final read of 1000 bytes gives a length of 1008.
						byte[] filePos = NetUtil.int2byteArray_spin(position);

						ops.write(head);// 2个字节组成
						ops.write(NetUtil.int2byteArray_spin(tep + 8));
						ops.write(fid); // 4个字节组成
						ops.write(filePos);// 4个字节
						// A short read is copied out so that only tep bytes go on the wire,
						// matching the length field.
						if (tep < batelength) {
							byte[] tempbyte = splitAry(b, 0, tep);
							ops.write(tempbyte);// 真实数据
						} else {
							ops.write(b);// 真实数据
						}
						ops.flush();
						// Advancing by the bytes actually read keeps the next frame's position
						// equal to its offset in the file.
						position = position + tep;
					}
					raf.close();
					uploadFileResultBeans.remove(0);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					uploadFileResultBeans.remove(0);
					onError("上传失败，请重试。");
				} catch (IOException e) {
					e.printStackTrace();
					uploadFileResultBeans.remove(0);
					onError("上传失败，请重试。");
				}
			}
		}
	}

	/**
	 * Returns a new array of length byte_1.length + byte_2.length, holding byte_1 followed by
	 * byte_2.
	 */
	public byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
		byte[] byte_3 = new byte[byte_1.length + byte_2.length];
		System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
		System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
		return byte_3;
	}

	/**
	 * Copies subSize bytes starting at startindex; System.arraycopy throws if that range runs past
	 * the end of src.
	 */
	protected byte[] splitAry(byte[] src, int startindex, int subSize) {
		byte[] data = new byte[subSize];
		System.arraycopy(src, startindex, data, 0, subSize);
		return data;
	}

	/**
	 * All of these callbacks are delivered on mHandler's looper thread.
	 */
	public interface OnUploadListener {
		void onStart();

		void onProgress(int currentSize, int totalSize);

		void onError(String error);

		void onSendSuccess();

		void onSuccess();

		void onResult(String result);
	}

	private OnUploadListener listener;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates
	 * UploadService, so it must be constructed on a thread that has a Looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_START:
					if (listener != null) {
						listener.onStart();
					}
					break;
				case MSG_PROGRESS:
					int currentSize = msg.arg1;
					int totalSize = msg.arg2;
					// Values are clamped before delivery: a current of 1100 with a total of 1000
					// is reported as 1000.
					if (currentSize > totalSize) {
						currentSize = totalSize;
					}
					if (listener != null) {
						listener.onProgress(currentSize, totalSize);
					}
					break;
				case MSG_ERROR:
					if (listener != null) {
						listener.onError((String) msg.obj);
					}
					break;
				case MSG_SENDSUCCESS:
					if (listener != null) {
						listener.onSendSuccess();
					}
					break;
				case MSG_SUCCESS:
					if (listener != null) {
						listener.onSuccess();
					}
					break;
				case MSG_RESULT:
					if (listener != null) {
						listener.onResult((String) msg.obj);
					}
					break;
			}
		}
	};
}
