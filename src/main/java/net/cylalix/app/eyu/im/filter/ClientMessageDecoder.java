/*
 * Splits the incoming byte stream into frames made of a four-byte length, one type byte and a
 * payload, and emits each frame as a NetMessageData. MINA's cumulative decoder keeps unread bytes
 * between reads and calls doDecode again after each true result, and each call consumes at most
 * one frame.
 */
package net.cylalix.app.eyu.im.filter;

import net.cylalix.app.eyu.im.NumberUtils;
import net.cylalix.app.eyu.im.common.Constant;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 服务器消息解码器
 *
 */
public class ClientMessageDecoder extends CumulativeProtocolDecoder {

    /** 日志标签 */
    private final String TAG = ClientMessageDecoder.class.getName();

 
    @Override
	public boolean doDecode(IoSession iosession, IoBuffer iobuffer, ProtocolDecoderOutput out) throws Exception {
        // prefixedDataAvailable(4) checks, without moving the position, that the prefix and the
        // whole body it announces are buffered. A partial frame therefore falls through to false
        // and waits for more bytes.
        if(iobuffer.prefixedDataAvailable(4)){
            byte [] byteAll = new byte[4]; 
            iobuffer.mark();
            iobuffer.get(byteAll); 
            int len = NumberUtils.byte4ToInt(byteAll);
            // The length counts the type byte plus the payload, so it must be at least 1; a
            // 10-byte payload, for example, gives len 11.
            if (len < 1) {
                throw new ProtocolDecoderException("Invalid message length: " + len);
            }
            if (len > iobuffer.remaining()) { 
                iobuffer.reset(); 
                return false;
            }else { 
            	NetMessageData msg = new NetMessageData();
                byte type = iobuffer.get();
                msg.setType(type);
                msg.setLen(len);
                // Types 1 to 99 keep their len - 1 payload bytes. Any other type, including 125 to
                // 127 and the negative values of bytes above 127, is skipped so the next frame
                // starts at the right position, and its message carries no data.
                if(type > 0 && type <= Constant.PackageType.ALERTMSG){
                    byte [] bytes = new byte[len-1];
                    iobuffer.get(bytes);
                	msg.setData(bytes);
                } else {
                    iobuffer.skip(len - 1);
                }
                
                out.write(msg);
                return true;
            } 
        }
        return false;
    }
}
