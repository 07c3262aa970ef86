// Host stand-in for the device's TabHost.TabSpec: replaces Robolectric's own shadow with an empty one,
// so the real TabSpec code runs.
package stubs.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
