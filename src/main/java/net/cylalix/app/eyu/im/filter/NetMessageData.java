package net.cylalix.app.eyu.im.filter;

import java.io.Serializable;

/**
 * One packet of the IM connection: body length, packet type and body; cmsgId is the id the
 * client gave a message it sends.
 */
public class NetMessageData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by the caller and never checked against data.length.
	 */
	private int len;
	private byte type;
	private byte[] data;
	/**
	 * Zero unless set, since the constructors leave it unset.
	 */
	private long cmsgId;

	public NetMessageData() {
	}

	/**
	 * LoginTask passes data.length as len.
	 */
	public NetMessageData(int len, byte type, byte[] data) {
		this.len = len;
		this.type = type;
		this.data = data;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public long getCmsgId() {
		return cmsgId;
	}

	public void setCmsgId(long cmsgId) {
		this.cmsgId = cmsgId;
	}
}
