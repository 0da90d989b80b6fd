package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class UpLoadManager extends AbstractWebLoadManager<String> {

	/**
	 * 上传用户头像；json 为 UserHeadLogo 序列化后的内容，服务器应答 "1" 表示成功
	 */
	public void upload(String json) {
		// The JSON goes as the request body, not as form parameters.
		startLoadEntity(HttpActions.UPLOADHEAD, json);
	}

	/**
	 * 按图片地址保存用户头像（第三方登录时使用第三方头像）
	 */
	public void saveHeadLogo(String personId, String loginPlatformCode, String largeLogoUrl,
			String smallLogoUrl) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginPlatformCode", loginPlatformCode);
		params.put("largeLogoUrl", largeLogoUrl);
		params.put("smallLogoUrl", smallLogoUrl);
		// personId is appended to the action path, not sent as a parameter.
		startLoad(HttpActions.SAVE_HEAD_LOGO_BY_URL + personId, params);
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}

}
