/*
 * Loads the detail of one teaching message, sending the id along with the person, district and
 * school from preferences and a user type derived from the stored one, then decodes the reply into
 * AppTeachDetail with Gson. loadAppTeachDetail chooses between two endpoints using that derived
 * type, while loadAppTeachPushDetail always uses the push endpoint.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.AppTeachDetail;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppTeachDetailManager extends AbstractWebLoadManager<AppTeachDetail> {

	public void loadAppTeachDetail(String id,String fromUserType) {

		Map<String ,String> map = new HashMap<String, String>();
		map.put("id", id);
		// The same id is sent under both id and msgId.
		map.put("msgId", id);
		map.put("personId", EyuPreference.I().getPersonId());
		map.put("districtId", EyuPreference.I().getString("user.areacode",""));
		map.put("schoolId", EyuPreference.I().getString("user.schoolid", ""));
		// A stored type of 1 or 3 is sent as 1, a stored 4 as 3, and any other value as 2; for
		// example, a stored 2 stays 2. The stored type must be non-null, or equals throws.
		String userType = "2";
		if(EyuPreference.I().getUserType().equals("1")||EyuPreference.I().getUserType().equals("3"))
		{
			userType = "1";
		}else if(EyuPreference.I().getUserType().equals("4")||EyuPreference.I().getUserType().equals("4")){
			userType = "3";
		}
		map.put("userType", userType);
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		if(TextUtils.isEmpty(fromUserType))
		{
			user.getUsertype();
		}
		// The comparison uses the derived value, so it matches only when the string forms of
		// UserType.PARENT or STUDENT equal one of 1, 2 or 3.
		if(userType.equals(UserType.PARENT.toString())||userType.equals(UserType.STUDENT.toString()))//家长或学生调用新接口，其余调用老接口
		{
			startLoad(HttpActions.TEACH_DETAIL_T_PUSH_NEW, map);
		}else {
			startLoad(HttpActions.TEACH_DETAIL_T, map);
		}
	}
	
	public void loadAppTeachPushDetail(String id,String fromUserType) {
		
		Map<String ,String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("msgId", id);
		map.put("personId", EyuPreference.I().getPersonId());
		map.put("districtId", EyuPreference.I().getString("user.areacode",""));
		map.put("schoolId", EyuPreference.I().getString("user.schoolid", ""));
		// The same mapping as above: stored 1 or 3 gives 1, stored 4 gives 3, and anything else
		// gives 2.
		String userType = "2";
		if(EyuPreference.I().getUserType().equals("1")||EyuPreference.I().getUserType().equals("3"))
		{
			userType = "1";
		}else if(EyuPreference.I().getUserType().equals("4")||EyuPreference.I().getUserType().equals("4")){
			userType = "3";
		}
		map.put("userType", userType);
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		if(TextUtils.isEmpty(fromUserType))
		{
			user.getUsertype();
		}
		// Unlike in loadAppTeachDetail, the endpoint here does not depend on the derived type.
		startLoad(HttpActions.TEACH_DETAIL_T_PUSH_NEW, map);
	}

	@Override
	protected AppTeachDetail paserJSON(String string) {
		AppTeachDetail info = null;
		// A body of exactly "0" is treated like an empty one and gives null, so it never reaches
		// Gson.
		if (TextUtils.isEmpty(string) || "0".equals(string)) {
			return info;
		}
		Gson gson = new Gson();
		info = gson.fromJson(string, AppTeachDetail.class);
		return info;
	}

}
