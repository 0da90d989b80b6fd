package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class PublishScoreManager extends AbstractWebLoadManager<String> {

	/**
	 * 发布成绩；服务器应答 "1" 表示成功
	 */
	public void publish(String scoreId, String scoreName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("scoreId", scoreId);
		params.put("scoreName", scoreName);
		startLoad(HttpActions.PUBLISH_SCORE, params);
	}

	@Override
	protected String paserJSON(String json) {
		// The reply is passed through unparsed; the caller checks it for "1".
		return json;
	}

}
