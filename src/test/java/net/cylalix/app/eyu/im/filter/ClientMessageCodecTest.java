package net.cylalix.app.eyu.im.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;

/** Framing of IM packets on the socket, as IMConnectorManager and IMPushManager set it up. */
public class ClientMessageCodecTest {

    private static IoBuffer encode(ProtocolCodecFactory factory, ProtocolCodecSession session, Object message)
            throws Exception {
        // The encoder writes to the session's encoder output queue; the first queued buffer is the
        // whole packet.
        factory.getEncoder(session).encode(session, message, session.getEncoderOutput());
        return (IoBuffer) session.getEncoderOutputQueue().poll();
    }

    @Test
    public void packetSplitInTwoIsDecodedOnceWhole() throws Exception {
        ClientMessageCodecFactory factory = new ClientMessageCodecFactory();
        ProtocolCodecSession session = new ProtocolCodecSession();
        // a TCP stream may deliver a packet in pieces
        session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true,
                InetSocketAddress.class, IoSessionConfig.class, IoBuffer.class));
        byte[] body = "hello".getBytes("UTF-8");
        IoBuffer wire = encode(factory, session, new NetMessageData(body.length, (byte) 4, body));

        byte[] all = new byte[wire.remaining()];
        wire.get(all);
        // Three bytes are not a whole packet, so nothing may be decoded yet.
        factory.getDecoder(session).decode(session, IoBuffer.wrap(all, 0, 3), session.getDecoderOutput());
        assertTrue(session.getDecoderOutputQueue().isEmpty());
        // Once the remaining bytes arrive, exactly one message comes out.
        factory.getDecoder(session).decode(session, IoBuffer.wrap(all, 3, all.length - 3), session.getDecoderOutput());

        NetMessageData msg = (NetMessageData) session.getDecoderOutputQueue().poll();
        assertEquals(4, msg.getType());
        // The decoded length is one more than the body: the 5 bytes of "hello" give 6.
        assertEquals(body.length + 1, msg.getLen());
        assertArrayEquals(body, msg.getData());
    }

    @Test
    public void pushTextRoundTrips() throws Exception {
        ClientPushCodecFactory factory = new ClientPushCodecFactory();
        ProtocolCodecSession session = new ProtocolCodecSession();
        byte[] text = "2".getBytes("UTF-8");
        IoBuffer wire = encode(factory, session, text);
        // The whole encoded buffer is decoded in one call and gives back the same bytes.
        factory.getDecoder(session).decode(session, wire, session.getDecoderOutput());
        assertArrayEquals(text, (byte[]) session.getDecoderOutputQueue().poll());
    }
}
