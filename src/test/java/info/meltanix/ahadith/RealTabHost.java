package info.meltanix.ahadith;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's ShadowTabHost and ShadowTabSpec, which keeps tabs in a list and adds no tab
 * indicators to the TabWidget, so the platform's own TabHost runs as it does on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * An empty shadow for TabSpec as well, so the platform's own TabSpec code runs.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
