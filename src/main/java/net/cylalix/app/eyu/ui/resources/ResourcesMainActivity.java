/*
 * Hosts the resources main screen; the only thing it adds to BaseActivity is setting the
 * resources_main_activity layout when created.
 */
package net.cylalix.app.eyu.ui.resources;

import android.os.Bundle;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;

public class ResourcesMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resources_main_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
