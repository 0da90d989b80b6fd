/*
 * Turns a NetMessageData into one frame: a four-byte length equal to the body size plus one, the
 * type byte, then the body. The body is the stored data or, when that is null, a five-byte header
 * built from the message's own len and type.
 */
package net.cylalix.app.eyu.im.filter;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 消息包编码
 *
 */
public class ClientMessageEncoder extends ProtocolEncoderAdapter {
	public void encode(IoSession iosession, Object message, ProtocolEncoderOutput out) throws Exception{
		IoBuffer buff = IoBuffer.allocate(100).setAutoExpand(true);
		NetMessageData msg = (NetMessageData)message;
		byte[] bmsg = msg.getData();
		if(bmsg==null){
			bmsg = headToBytes(msg);
		}
		// The +1 counts the type byte, matching the decoder's len - 1 payload size; a 10-byte
		// body, for example, writes length 11.
		buff.putInt(bmsg.length+1);
		buff.put(msg.getType());
		buff.put(bmsg);
        // flip sets the limit to the bytes written and moves the position back to zero, so the
        // whole frame is sent.
        buff.flip();
        out.write(buff);
	}
	
	/**
	 * 消息包头转byte数据
	 * @param netData
	 * @return
	 */
	private byte[] headToBytes(NetMessageData netData){
		int msgLen = netData.getLen();
		// With no data, the body is itself a header of len + 1 and the type, so the type appears
		// twice. For example, len 0 gives the body 0,0,0,1,type and a frame length of 6.
		byte[] msg = new byte[5];
		intToByteArray(msgLen+1, msg, 0);
		msg[4] = netData.getType();
		return msg;
	}
	
	 private int intToByteArray(int value, byte[] b, int offset) { 
	        if (b == null) 
	            throw new NullPointerException(); 
	        if (b.length < offset + 4) { 
	            throw new IndexOutOfBoundsException(); 
	        } 
	        // Writes the int high byte first: each mask picks one byte and the shift moves it to
	        // the low end before the cast.
	        b[offset  ] = (byte)((value & 0xff000000) >> 24); 
	        b[offset + 1] = (byte)((value & 0x00ff0000) >> 16); 
	        b[offset + 2] = (byte)((value & 0x0000ff00) >> 8); 
	        b[offset + 3] = (byte)(value & 0x000000ff); 
	        return 4; 
	    } 

}
