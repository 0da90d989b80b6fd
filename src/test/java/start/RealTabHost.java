package start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric: the default shadow adds tab indicators to the
 * TabHost itself and leaves its TabWidget empty, where the app looks them up.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** TabSpec's own code, for the same reason. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
