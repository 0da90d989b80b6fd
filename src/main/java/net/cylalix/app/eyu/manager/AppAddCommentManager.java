/*
 * Submits an article comment for the logged-in user through startLoad and hands the raw reply back
 * untouched.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppAddCommentManager extends AbstractWebLoadManager<String> {

	/** app添加评论 */
	public void addComments(String userName, String fromusertype, String articleId, String articleComment, String schoolName, String nickName) {
		// Only the user type comes from the stored "eyu.user" object; every other value is taken
		// from the arguments, with userName filling both the userId and userName keys.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = user.getUsertype();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userName);
		params.put("userName", userName);
		params.put("articleId", articleId);
		params.put("articleComment", articleComment);
		params.put("schoolName", schoolName);
		params.put("nickName", nickName);
		params.put("userType", type);
		startLoad(HttpActions.TEACH_ADD_COMMENTS_T_NEW, params);
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}
}
