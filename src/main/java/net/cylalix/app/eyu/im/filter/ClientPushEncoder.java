package net.cylalix.app.eyu.im.filter;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Writes a push packet as its length in four bytes followed by the bytes, as ClientPushDecoder
 * reads it.
 */
public class ClientPushEncoder extends ProtocolEncoderAdapter {
	/**
	 * message must be a byte[]. Example: 3 bytes give a 7-byte buffer holding 00 00 00 03 and then
	 * the data. flip makes write send from the start.
	 */
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		byte[] data = (byte[]) message;
		IoBuffer buff = IoBuffer.allocate(data.length + 4);
		buff.putInt(data.length);
		buff.put(data);
		buff.flip();
		out.write(buff);
	}
}
