/*
 * Checks whether a head image exists for a person and returns the reply text as it is.
 */
package net.cylalix.app.eyu.manager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class LogoManager extends AbstractWebLoadManager<String> {

    public void send(String persionid) {
        Map<String, String> params = new HashMap<String, String>();
        // The person id is appended straight onto the action path, and the params map stays empty.
        startLoad(HttpActions.QUERY_HEAD_EXIST + persionid, params);
    }

    @Override
    protected String paserJSON(String string) {
        Log.i("devtag", "LogoManager, string = " + string);
        return string;
    }

}
