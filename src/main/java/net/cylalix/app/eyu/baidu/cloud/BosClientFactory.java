package net.cylalix.app.eyu.baidu.cloud;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;

/**
 * The Baidu BOS client of the app; the endpoint follows the eyu.server setting.
 */
public class BosClientFactory {

	/** Access keys of the app's BOS account (placeholder values). */
	private static final String ACCESS_KEY_ID = "eyu-bos-access-key";
	private static final String SECRET_ACCESS_KEY = "eyu-bos-secret-key";

	private static final String ENDPOINT = System.getProperty("eyu.server", "http://bj.bcebos.com");

	private static BosClient client;

	public static synchronized BosClient getBosClient() {
		if (client == null) {
			BosClientConfiguration config = new BosClientConfiguration();
			config.setCredentials(new DefaultBceCredentials(ACCESS_KEY_ID, SECRET_ACCESS_KEY));
			config.setEndpoint(ENDPOINT);
			client = new BosClient(config);
		}
		return client;
	}
}
