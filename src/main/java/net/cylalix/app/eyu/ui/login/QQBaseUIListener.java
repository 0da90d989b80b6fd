/*
 * Base callback for QQ SDK UI requests. It logs every outcome and, on success, casts the response
 * to JSONObject and hands it to doComplete, which subclasses override.
 */
package net.cylalix.app.eyu.ui.login;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQBaseUIListener implements IUiListener {


    protected void doComplete(JSONObject values) {
    	Log.d("peng", "QQBaseUiListener, doComplete---> response = " + values.toString());
    	
    }

    @Override
    public void onComplete(Object response) {
        Log.d("peng", "QQBaseUiListener, onComplete---> object = " + response);
    	// The cast requires the SDK to deliver a JSONObject; any other type throws
    	// ClassCastException here, before doComplete runs.
    	JSONObject jsonResponse = (JSONObject) response;
    	 doComplete(jsonResponse);
    }

    @Override
    public void onError(UiError e) {
    	Log.d("peng", "QQBaseUiListener, onError---> code = " + e.errorCode + ", msg:" + e.errorMessage+ ", detail:" + e.errorDetail);
    }

    @Override
    public void onCancel() {
    	Log.d("peng", "QQBaseUiListener, onCancel");
    }

}
