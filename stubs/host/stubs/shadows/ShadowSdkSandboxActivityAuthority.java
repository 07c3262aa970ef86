// Host stand-in for SdkSandboxActivityAuthority: when the real tab host starts a tab's activity, the real
// ActivityThread.performLaunchActivity asks it about the intent, and its answer needs the package manager's
// SDK sandbox package, which the host lacks. On this host no intent is an SDK sandbox one.
package stubs.shadows;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SdkSandboxActivityAuthority.class)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
