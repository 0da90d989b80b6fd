package net.cylalix.app.eyu.im.filter;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;

/**
 * One encoder instance and one decoder instance serve every session.
 */
public class ClientMessageCodecFactory implements ProtocolCodecFactory {
	private final ClientMessageEncoder encoder;
	private final ClientMessageDecoder decoder;

	public ClientMessageCodecFactory() {
		encoder = new ClientMessageEncoder();
		decoder = new ClientMessageDecoder();
	}

	@Override
	public ClientMessageEncoder getEncoder(IoSession session) {
		return encoder;
	}

	@Override
	public ClientMessageDecoder getDecoder(IoSession session) {
		return decoder;
	}
}
