// Host stand-in for the device's TabHost: replaces Robolectric's own shadow with an empty one, so the
// real TabHost code runs (tabs switch and their content starts).
package stubs.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
