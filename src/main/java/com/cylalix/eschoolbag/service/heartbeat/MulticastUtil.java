package com.cylalix.eschoolbag.service.heartbeat;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

/**
 * The multicast sockets of the classroom heartbeat.
 */
public class MulticastUtil {

	private static final String TAG = "MulticastUtil";
	private static WifiManager.MulticastLock multicastLock;

	/**
	 * Wi-Fi drops multicast packets unless a multicast lock is held.
	 */
	public static void setMulticastEnable(Context context) {
		if (multicastLock == null) {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			multicastLock = wifiManager.createMulticastLock("classheartbeat");
			multicastLock.setReferenceCounted(false);
		}
		multicastLock.acquire();
	}

	/**
	 * A socket bound to the port that has joined the group on the default interface and on
	 * loopback (a classroom on this device); null when it could join on neither.
	 */
	public static MulticastSocket initMulticast(String groupIp, int port) {
		try {
			MulticastSocket socket = new MulticastSocket(port);
			socket.setTimeToLive(4);
			InetAddress group = InetAddress.getByName(groupIp);
			boolean joined = false;
			try {
				socket.joinGroup(group);
				joined = true;
			} catch (IOException e) {
				Log.d(TAG, "initMulticast default interface: " + e.toString());
			}
			try {
				socket.joinGroup(new InetSocketAddress(group, port), NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
				joined = true;
			} catch (IOException e) {
				Log.d(TAG, "initMulticast loopback: " + e.toString());
			}
			if (!joined) {
				socket.close();
				return null;
			}
			return socket;
		} catch (IOException e) {
			Log.d(TAG, "initMulticast: " + e.toString());
			return null;
		}
	}

	public static void closeMulticast(MulticastSocket socket, String groupIp) throws IOException {
		if (socket != null) {
			socket.close();
		}
	}

	/**
	 * This device's IPv4 address on Wi-Fi, in dotted form.
	 */
	public static String getLocalIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	/**
	 * The address the packet came from.
	 */
	public static String getServiceIPAddress(DatagramPacket dp) {
		return dp.getAddress().getHostAddress();
	}
}
