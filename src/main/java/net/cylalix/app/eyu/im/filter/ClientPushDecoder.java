/*
 * Reads frames of a four-byte length followed by that many bytes and emits each body as a raw byte
 * array, with no type byte split off.
 */
package net.cylalix.app.eyu.im.filter;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class ClientPushDecoder extends CumulativeProtocolDecoder {
	protected boolean doDecode(IoSession session, IoBuffer in,ProtocolDecoderOutput out) throws Exception {
		boolean fullData = false;
		// If the prefix and the full body are not yet buffered, nothing is read, and false leaves
		// the bytes for a later call.
		if(in.prefixedDataAvailable(4)){
			int length = in.getInt();
			byte[] data = new byte[length];
			in.get(data);
			out.write(data);
			fullData = true;
		}
		return fullData;
	}
}
