/*
 * Sends a praise (like) for a teaching-research item to TEACH_PRAISE_T_NEW, posting its id with
 * the stored user's type. The reply string comes back unparsed.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 *点赞
 *
 */
public class AppTeachPraiseManager extends AbstractWebLoadManager<String> {

	public void praiseTeach(String id,String fromusertype){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = user.getUsertype();
		params.put("userType", type);
		startLoad(HttpActions.TEACH_PRAISE_T_NEW, params);
	}
	
	@Override
	protected String paserJSON(String string) {
		return string;
	}

}
