package com.cylalix.eschoolbag.teachercontroller.bean;

import java.util.List;

/**
 * The classroom QR code: the PC's ip and port, its Wi-Fi, and the other addresses it has.
 */
public class ScanCodeBean {
	private String ip;
	private int port;
	private String ssid;
	/**
	 * There is no setter, so this stays null unless filled by reflection.
	 */
	private List<LocalNetworkInfosBean> localNetworkInfos;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(String port) {
		// The port arrives as text. A non-numeric value throws NumberFormatException here.
		this.port = Integer.parseInt(port);
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public List<LocalNetworkInfosBean> getLocalNetworkInfos() {
		return localNetworkInfos;
	}

	@Override
	public String toString() {
		return "ScanCodeBean [ip=" + ip + ", port=" + port + ", ssid=" + ssid + ", localNetworkInfos="
				+ localNetworkInfos + "]";
	}

	public static class LocalNetworkInfosBean {
		private String ip;
		private String ssid;

		public String getIp() {
			return ip;
		}

		public String getSsid() {
			return ssid;
		}

		@Override
		public String toString() {
			return "LocalNetworkInfosBean [ip=" + ip + ", ssid=" + ssid + "]";
		}
	}
}
