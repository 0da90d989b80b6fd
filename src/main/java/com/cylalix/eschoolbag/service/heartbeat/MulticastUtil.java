package com.cylalix.eschoolbag.service.heartbeat;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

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
			// Created once and not reference counted, so repeated acquire calls need only one
			// release.
			multicastLock.setReferenceCounted(false);
		}
		multicastLock.acquire();
	}

	/**
	 * A socket bound to the port that has joined the group; null when it could not join. With the
	 * setting eyu.server (a local server, see HttpActions) the heartbeat stays on this machine: the
	 * socket joins no group, takes what is sent to 127.0.0.1 and sends to 127.0.0.1 instead of the group.
	 */
	public static MulticastSocket initMulticast(String groupIp, int port) {
		try {
			if (System.getProperty("eyu.server") != null) {
				return new MulticastSocket(port) {
					@Override
					public void send(DatagramPacket packet) throws IOException {
						if (packet.getAddress().isMulticastAddress()) {
							packet.setAddress(InetAddress.getLoopbackAddress());
						}
						super.send(packet);
					}
				};
			}
			MulticastSocket socket = new MulticastSocket(port);
			// Packets cross at most 4 router hops.
			socket.setTimeToLive(4);
			// A failed join throws and ends in the null return below.
			socket.joinGroup(InetAddress.getByName(groupIp));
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
