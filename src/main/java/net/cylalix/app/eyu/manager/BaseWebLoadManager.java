/*
 * Logs the raw response text at info level and returns it unchanged as the result.
 */
package net.cylalix.app.eyu.manager;

import android.util.Log;

public class BaseWebLoadManager extends AbstractWebLoadManager<String> {

    @Override
    protected String paserJSON(String string) {
        Log.i("wang", "BaseWebLoadManager, string = " + string);
        return string;
    }

}
