/*
 * Registers or removes the app's push client id on the server for the stored user. settingCid
 * sends the user's ids and platform codes with the client id, an alias and the PUSH_APPID manifest
 * value, while deleteCid sends only the person id and platform code. Both go through
 * startJsonLoad, and the reply is logged and returned unchanged.
 */
package net.cylalix.app.eyu.manager;

import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.open.utils.Global;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

public class GeTuiSettingManager extends AbstractWebLoadManager<String> {

	public void settingCid(String cid,String alias){
		
		Map<String, String> map=new HashMap<String, String>();
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		map.put("personid",user.getPersonid());
		map.put("cid", cid);
		map.put("platformCode", user.getPlatformCode());
		map.put("loginPlatformCode", user.getLoginPlatformCode());
		map.put("appId",getMetaDate("PUSH_APPID"));
		map.put("alias",alias);
		startJsonLoad(HttpActions.GETUI_ADD_CID,map);
	}
	
	public String getMetaDate(String metaDateName){
		String appid=null;
		try {
			 // Returns an empty string when the meta-data key is absent, and null when the package
			 // lookup fails.
			 appid = EyuApplication.context.getPackageManager().getApplicationInfo(Global.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(metaDateName,"");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appid;
	}
	
	public void deleteCid(){
		Map<String, String> map=new HashMap<String, String>();
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		map.put("personid",user.getPersonid());
		map.put("platformCode", user.getPlatformCode());
		startJsonLoad(HttpActions.GETUI_DELETE_CID,map);
	}
	
	@Override
	protected String paserJSON(String string) {
		Log.i("T9", "setting getui, string = " + string);
		return string;
	}



}
