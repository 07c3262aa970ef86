package apps.free.book.en.thriller.network;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import apps.free.book.en.thriller.AppTestCase;
import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.store.HomeScreen;
import stubs.server.StubServer;

/** J11: More Apps lists the maker's apps from the more-apps service; a tap opens the app's store link. */
public class MoreAppsTest extends AppTestCase {

	private MoreApps openMoreApps() throws Exception {
		HomeScreen home = launch();
		AlertDialog before = dialogAfter(null);
		home.findViewById(R.id.button_info).performClick();
		shadowOf(dialogAfter(before)).clickOnItem(5);
		return next(home, MoreApps.class);
	}

	@Test
	public void listsTheAppsWithThumbnailsAndATapOpensTheStoreLink() throws Exception {
		MoreApps moreApps = openMoreApps();
		ListView list = (ListView) moreApps.findViewById(R.id.listApps);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Detective Stories", ((TextView) row.findViewById(R.id.moreapp_adapter_appname)).getText().toString());
		assertEquals("Famous detectives in one app....", ((TextView) row.findViewById(R.id.moreapp_adapter_desc)).getText().toString());
		waitFor(() -> StubServer.count("ads.example /Media/app2.png") > 0);
		list.performItemClick(row, 1, 0);
		Intent store = nextIntent(moreApps);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://store.example/apps/detective-stories", store.getDataString());
	}

	@Test
	public void unreachableServiceSaysSo() throws Exception {
		StubServer.setDown("ads.example", true);
		MoreApps moreApps = openMoreApps();
		String error = "Cannot connect to the internet, check your device connection please.";
		waitFor(() -> error.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		assertEquals(null, ((ListView) moreApps.findViewById(R.id.listApps)).getAdapter());
	}
}
