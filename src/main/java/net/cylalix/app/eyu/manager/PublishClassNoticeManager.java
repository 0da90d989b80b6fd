package net.cylalix.app.eyu.manager;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.CommonVo;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

public class PublishClassNoticeManager extends AbstractWebLoadManager<String> {

	/**
	 * 发送班级通知；服务器应答 "1" 表示成功
	 * 
	 * @param organizes 接收的班级和成员（JSON）
	 * @param items 附件（JSON）
	 */
	public void publish(String title, String content, String type, List<CommonVo> vos,
			String organizes, String items) {
		// The "eyu.user" object must be stored, since its person id is read without a check.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		Map<String, String> params = new HashMap<String, String>();
		params.put("personid", user.getPersonid());
		params.put("title", title);
		params.put("content", content);
		params.put("type", type);
		// receivers is sent as a JSON array of the CommonVo list. organizes and items are already
		// JSON and go as given.
		params.put("receivers", new Gson().toJson(vos));
		params.put("organizes", organizes);
		params.put("workmessageitems", items);
		startLoad(HttpActions.CLASS_NOTIF_TEACH, params);
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}

}
