/*
 * Declares an empty support-library Fragment with no layout or behaviour.
 */
package net.cylalix.app.eyu.ui.gateway;

import android.support.v4.app.Fragment;

public class GatewayNativeFragment extends Fragment {
}
