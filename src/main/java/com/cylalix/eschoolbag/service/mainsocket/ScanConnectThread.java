/*
 * Connects over TCP to a scan host, waits for one length-prefixed message and passes its text to a
 * listener. run() opens the socket with 10-second connect and read timeouts, then starts the inner
 * RecvThread, which shares cmmSocket, ips and the isComnConntent flag with it. RecvThread reads a
 * 4-byte little-endian length and then the body, decodes the body as UTF-8 or else decrypts it,
 * calls closeThead() and reports through onResult. setComnConntent(true) must be called before
 * start(), because both loops run only while the flag is set.
 */
package com.cylalix.eschoolbag.service.mainsocket;

import android.util.Log;
import android.widget.TextView;

import com.lanterel.analytics.Debug;
import com.cylalix.eschoolbag.service.StackMsgUtil;
import com.cylalix.eschoolbag.teachercontroller.util.DecryptUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class ScanConnectThread extends Thread {

	private String ip;
	private int port;

	/**
	 * Shared run flag for both loops. closeThead() and cutCommunication() clear it to stop them.
	 */
	boolean isComnConntent = false; // 通信建立标示
	public Socket cmmSocket = null; // socket

	RecvThread recvThread = null; // 连接接收命令线程

	/**
	 * Number of connection attempts before onNetError fires. With 3, the first two IOExceptions
	 * retry and the third gives up.
	 */
	private int reConnectNum = 3; // 重连次数
	
	boolean isSending = false;

	InputStream ips;

	OutputStream ops;
	
	private OnScanConnectThreadListener listener;

	public interface OnScanConnectThreadListener {
		void onResult(String str);
		
		void onNetError();
	}

	public void setOnScanConnectThreadListener(
			OnScanConnectThreadListener listener) {
		this.listener = listener;
	}

	public ScanConnectThread(String ip, int port,TextView tv) {
		super();

		setIpPort(ip, port);
	}
	
	public void log(String log) {
		Log.d("ScanConnectThread", log);
	}

	public void setIpPort(String scanIp, int scanPort) {
		log("setIpPort scanIp=" + scanIp + " scanPort=" + scanPort);
		this.ip = scanIp;
		this.port = scanPort;
	}

	public void run() {
		super.run();

		while (isComnConntent) {
			try {
				if (cmmSocket == null) {
					log("ScanConnectThread cmmSocket  Connected() 1...");

					cmmSocket = new Socket();
					SocketAddress socketAddress = new InetSocketAddress(ip,port);
					cmmSocket.connect(socketAddress, 10000);
					cmmSocket.setSoTimeout(10000);
					cmmSocket.setKeepAlive(true);
				}

				// While connected, each pass only re-calls startRecvThread(), which does nothing
				// once recvThread is set, and then sleeps 3 s.
				if (cmmSocket.isConnected()) {
					isComnConntent = true;
					startRecvThread(); // 开启接收信息线程
					sleep(3000);
				} else{
					log("ScanConnectThread cmmSocket  Connected() 3...");
					cmmSocket.close();
					cmmSocket = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				log("ScanConnectThread  ..." + StackMsgUtil.getStackMsg(e));

				log("ScanConnectThread line 724 注意、连接断开。。。");

				// cmmSocket is nulled on both branches, so the next pass builds a fresh socket.
				if (reConnectNum > 1) {
					cmmSocket = null;
					reConnectNum--;
				} else {
					cmmSocket = null;
					if (listener != null) {
						listener.onNetError();
					}
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * comn 通信状态
	 **/
	public void setComnConntent(boolean flag) {
		isComnConntent = flag;
	}

	// 取消连接

	public void cutCommunication() {
		isComnConntent = false;
		if (cmmSocket != null) {
			try {
				cmmSocket.close();
				cmmSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		recvThread = null; // 销毁接收线程
	}

	/**
	 * 接收线程
	 * */
	public class RecvThread extends Thread {
		public byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
			byte[] byte_3 = new byte[byte_1.length + byte_2.length];
			System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
			System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
			return byte_3;
		}

		public void run() {
			log("ScanConnectThread RecvThread start ...");

			// 接收
			while (isComnConntent) {
				try {
					if (!cmmSocket.isConnected()) {
						log("ScanConnectThread line 833  连接中断，请检查网络环境或是否已有教师控制");
						cmmSocket = null;
					}

					try {
						ips =cmmSocket.getInputStream();
						// available() lets the loop poll without blocking. When nothing is
						// waiting, it tries again at once.
						final int availableLength = ips.available();
						if (availableLength == 0) {
							continue;
						}
					} catch (IOException e1) {
						log("ScanConnectThread InputStream()  err..."
								+ StackMsgUtil.getStackMsg(e1) + "    "
								+ e1.toString());
						e1.printStackTrace();
						continue;
					}

					// 4字节小端长度头
					int len = 0;
					byte[] bufFile = new byte[4];
					if(ips != null){
					    // readFully blocks until all four header bytes arrive. It throws on end of
					    // stream or on the 10 s read timeout, and the outer catch logs the
					    // exception.
					    new DataInputStream(ips).readFully(bufFile);
						len = ScanConnectThread.toInt(bufFile);
					}
					
					if (len > 0) {
						log("ScanConnectThread len..." + len);
						int datalen = 0;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						while (datalen < len) {

							if (cmmSocket != null) {
								if (!cmmSocket.isConnected()) {
									log("ScanConnectThread line 892  连接中断，请检查网络环境");
									len = 0;
									listener.onResult(null);
								}
							}

							int index = 0;
							byte[] bt = null;
							// The body is read in pieces of at most 8192 bytes. For len 20000 the
							// requests are 8192, 8192 and 3616, though each read may return fewer
							// bytes and the loop continues until datalen reaches len.
							if (len - datalen > 8192) {
								bt = new byte[8192];
							} else {
								bt = new byte[len - datalen];
							}

							index = ips.read(bt);
							if (index != -1) {
								baos.write(bt, 0, index);
								datalen = datalen + index;
							} else {
								closeThead();
								throw new IOException("stream closed");
							}
						}
						baos.close();

						byte[] data = null;
						data = baos.toByteArray();
						
						String result = null;
						try {
							// A fresh decoder throws on malformed UTF-8 instead of substituting
							// characters, which sends the data to the decryption path below.
							result = Charset.forName("utf-8").newDecoder().decode(ByteBuffer.wrap(data)).toString();
                            Log.e("eee", "test...."+result);
							Debug.d("result="+result+" ****");
							// Closing here ends the session after one message, and the 3 s sleep
							// follows the callback.
							closeThead();
							
							listener.onResult(result); // 触发回调
							sleep(3000);
						} catch (Exception e1) {
							try {
								log("ScanConnectThread des...0 "+ e1.toString());

								// Fallback for bodies that are not valid UTF-8. Any failure here
								// is swallowed, and no callback fires.
								byte[] decryData = DecryptUtils.decrypt(
										data, "YOUR_KEY",
										"YOUR_IV_");
								result = new String(decryData, "utf-8");
								log("ScanConnectThread des...1 " + result);
								log("result=" + result + " ****");
								
								closeThead();
								
								listener.onResult(result); // 触发回调
							} catch (Exception e) {
								
							}
						}
												
						log("ScanConnectThread result..." + result);
					}
				} catch (Exception e) {
					log("ScanConnectThread recv eorr  ..."
							+ StackMsgUtil.getStackMsg(e) + "   " + e.toString());
				}
			}
		}
	}
	
	/**
	 * Little-endian: byte i is shifted left by 8*i bits, so {0x10, 0x02, 0, 0} gives 16 + 512 =
	 * 528. A set top bit in the last byte yields a negative int, which the len > 0 test skips.
	 */
	public static int toInt(byte[] bRefArr){
        int iOutcome = 0;
        for (int i=0; i<bRefArr.length; i++) {
                byte bLoop = bRefArr[i];
                iOutcome+= (bLoop & 0xFF) << (8 *i);
        }
        return iOutcome;
	}
	
	/**
	 * 开启接收线程
	 * */
	public void startRecvThread() {
		if (recvThread == null) {
			log("ScanConnectThread recvThread start ...");

			recvThread = new RecvThread();
			recvThread.start(); // 开启接收线程
		}
	}
	
	/**
	 * 停止接收线程
	 * */
	public void stopRecvThread() {
		// Only the reference is cleared, so startRecvThread() can create a new receiver. The old
		// thread is not interrupted.
		if (recvThread != null) {
			recvThread = null;
		}
	}

	/**
	 * The flag is cleared first so both loops exit on their next check instead of reconnecting or
	 * reading again.
	 */
	public void closeThead() {
		setComnConntent(false);
		closeSocket();
		stopRecvThread();
	}

	public void closeSocket() {
		if (cmmSocket != null) {
			try {
				cmmSocket.close();
				cmmSocket = null;
			} catch (Exception e) {
				
			}
		}
	}
	
}
