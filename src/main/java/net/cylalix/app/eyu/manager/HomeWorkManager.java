/*
 * Requests the first page of homework for the user held in the application store and turns the
 * JSON reply into a HomeWorkList. homeWork builds the form parameters from that user and passes
 * them to the inherited startLoad. paserJSON converts the response text into the list.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.HomeWorkList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;

import org.json.JSONObject;

public class HomeWorkManager extends AbstractWebLoadManager<HomeWorkList> {

    public void homeWork() {
        // Expects a JyUser stored under "eyu.user". If readObject returns null, the call to
        // getPersonid throws NullPointerException.
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        String personId = user.getPersonid();
        String userType = user.getUsertype();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", personId);
        params.put("userType", userType);
        // The page is fixed at "1", so only the first page of APP_COUNT_PER_PAGE rows is requested
        // here.
        params.put("page", "1");
        params.put("rows", "" + AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE);
        startLoad(HttpActions.HOME_WORK_LIST, params);
    }

    @Override
    protected HomeWorkList paserJSON(String string) {
        HomeWorkList result = null;
        JSONObject json = JSONUtils.stringToJsonObject(string);
        // When stringToJsonObject yields null, no parsing is attempted and the method returns
        // null.
        if (json != null) {
            result = HomeWorkList.paserHomeWorkList(result, json);
        }
        return result;
    }
}
