/*
 * Hands out increasing ids from one counter in a lazily created singleton; string and long ids
 * come from the same sequence.
 */
package net.cylalix.app.eyu.im;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class MessageIdHelper {
	/**
	 * The start is a random long, possibly negative, and incrementAndGet wraps from Long.MAX_VALUE
	 * to Long.MIN_VALUE.
	 */
	private AtomicLong counter = new AtomicLong(new Random(System.nanoTime()).nextLong());

	private MessageIdHelper() {
		super();
	}

	public static MessageIdHelper getMe() {
		return MessageIdHelperHolder.INSTANCE;
	}


	public String getStringId() {
		long id = counter.incrementAndGet();
		return String.valueOf(id);
	}

	public long getLongId() {
		return counter.incrementAndGet();
		
	}

	/**
	 * The JVM loads this holder on the first getMe call, so the instance is built once, at that
	 * point.
	 */
	private static class MessageIdHelperHolder {
		public static final MessageIdHelper INSTANCE = new MessageIdHelper();
	}

}
