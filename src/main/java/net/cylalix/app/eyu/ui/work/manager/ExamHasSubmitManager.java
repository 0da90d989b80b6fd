/*
 * Asks the server whether one homework item has been submitted and reduces the reply to a Boolean.
 * request wraps the hgid in a one-element "hwIdList" with fixed userType and fromType values.
 * paserJSON reads only the first entry of the returned "data" array.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.util.Log;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamHasSubmitManager extends AbstractWebLoadManager<Boolean> {

    public void request(String userId,String hgid) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("userId", userId);
            obj.put("userType", "0");

            JSONArray array = new JSONArray();

            JSONObject subObj = new JSONObject();
            subObj.put("fromType", "3");
            subObj.put("hgid", hgid);

            array.put(subObj);

            obj.put("hwIdList",array);

            Log.e("peng","json = "+obj.toString());

            startWorkJSONObjectLoad(HttpActions.EXAM_HAS_SUBMIT, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the first entry's "hasSubmit" is 2. Every other case gives false: any
     * other value, a missing key (optInt gives 0), an absent or empty "data" array, or unparseable
     * text. A first element that is not an object also gives false, because the null subObj throws
     * and the generic catch absorbs it.
     */
    @Override
    protected Boolean paserJSON(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                if (jsonArray.length() > 0) {

                    JSONObject subObj = jsonArray.optJSONObject(0);

                    int hasSubmit = subObj.optInt("hasSubmit");
                    if (hasSubmit == 2) {
                        return true;

                    } else {
                        return false;
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
