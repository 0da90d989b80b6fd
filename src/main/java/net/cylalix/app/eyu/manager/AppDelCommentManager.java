package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * Deletes one article comment; the server replies "1" on success.
 */
public class AppDelCommentManager extends AbstractWebLoadManager<String> {

	/** app删除评论 */
	public void delComment(String id) {
		// The id of the comment goes with the logged-in person's id, read when the call is made.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("userId", EyuPreference.I().getPersonId());
		startLoad(HttpActions.TEACH_DELETE_COMMENTS_T, params);
	}

	@Override
	protected String paserJSON(String json) {
		// The reply is passed through unparsed; the caller checks it for "1".
		return json;
	}
}
