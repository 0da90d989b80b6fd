/*
 * On each broadcast, reads the saved person id, password and the "ifhaslogin" flag, and tests
 * whether credentials are stored while no login is recorded.
 */
package net.cylalix.app.eyu.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.cylalix.app.eyu.EyuPreference;

public class AutoLaunchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String account = EyuPreference.I().getPersonId();
        String password = EyuPreference.I().getPwd();
        // A flag that was never written reads as false.
        boolean hasLogin = EyuPreference.I().getBoolean("ifhaslogin", false);
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && !hasLogin) {
        }
    }

}
