// Host stand-in for the device's TabActivity: Robolectric's own shadow hands back a fake tab host whose
// tabs never switch; this one has no @Implementation, so the real getTabHost()/getTabWidget() run.
package stubs.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

@SuppressWarnings("deprecation")
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowActivityGroup {
}
