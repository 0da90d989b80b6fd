/*
 * Creates one ClientPushEncoder and one ClientPushDecoder in the constructor and returns those
 * same objects for every session; the session argument is not used.
 */
package net.cylalix.app.eyu.im.filter;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;

public class ClientPushCodecFactory implements ProtocolCodecFactory {  
    private final ClientPushEncoder encoder;  
    private final ClientPushDecoder decoder; 
    
    public ClientPushCodecFactory() { 
        encoder = new ClientPushEncoder(); 
        decoder = new ClientPushDecoder(); 
    } 

	@Override
	public ClientPushEncoder getEncoder(IoSession session) {
		return encoder; 
	} 

	@Override
	public ClientPushDecoder getDecoder(IoSession session) {
		return decoder;
	} 
}
