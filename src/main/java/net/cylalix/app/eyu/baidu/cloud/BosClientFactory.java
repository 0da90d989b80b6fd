package net.cylalix.app.eyu.baidu.cloud;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;

import net.cylalix.app.eyu.EyuPreference;

/**
 * The Baidu BOS client of the app; endpoint and keys come from the app's settings.
 */
public class BosClientFactory {

	public static final String KEY_ENDPOINT = "bos_endpoint";
	public static final String KEY_ACCESS_KEY = "bos_access_key";
	public static final String KEY_SECRET_KEY = "bos_secret_key";

	private static final String DEFAULT_ENDPOINT = System.getProperty("eyu.server", "http://bj.bcebos.com");

	private static BosClient client;

	public static synchronized BosClient getBosClient() {
		if (client == null) {
			EyuPreference preference = EyuPreference.I();
			BosClientConfiguration config = new BosClientConfiguration();
			config.setCredentials(new DefaultBceCredentials(
					preference.getString(KEY_ACCESS_KEY, ""),
					preference.getString(KEY_SECRET_KEY, "")));
			config.setEndpoint(preference.getString(KEY_ENDPOINT, DEFAULT_ENDPOINT));
			client = new BosClient(config);
		}
		return client;
	}
}
