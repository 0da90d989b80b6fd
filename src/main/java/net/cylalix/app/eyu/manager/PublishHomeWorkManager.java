package net.cylalix.app.eyu.manager;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.CommonVo;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

public class PublishHomeWorkManager extends AbstractWebLoadManager<String> {

	/**
	 * 发起作业；服务器应答 "1" 表示成功
	 * 
	 * @param organizes 接收的班级和成员（JSON）
	 * @param items 附件（JSON）
	 */
	public void publish(String content, String subjectName, String subjectId, String timeLength,
			String date, List<CommonVo> vos, String organizes, String items) {
		// The "eyu.user" object must be stored, since its person id is read without a check.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		Map<String, String> params = new HashMap<String, String>();
		params.put("personid", user.getPersonid());
		params.put("content", content);
		params.put("subjectname", subjectName);
		params.put("subjectid", subjectId);
		params.put("timelength", timeLength);
		params.put("date", date);
		// The CommonVo list is encoded as a JSON array string. organizes and items are sent as
		// given.
		params.put("receivers", new Gson().toJson(vos));
		params.put("organizes", organizes);
		params.put("workmessageitems", items);
		startLoad(HttpActions.HOME_WORK_TEACH, params);
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}

}
