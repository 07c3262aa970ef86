/*
 * Robolectric tests of the first launch and of where Home gets its free book count. The stub
 * serves two point services, ids 1023 and 67. Each test seeds one of them or takes its host down,
 * then launches Home. It checks the dialog or toast shown, the book count kept, and which point
 * requests reached the stub.
 */
package apps.free.book.en.thriller.store;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apps.free.book.en.thriller.AppTestCase;
import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;
import stubs.server.StubServer;

/** J1: launch, splash hand-over, and the free books of the first use. */
public class LaunchTest extends AppTestCase {

	@Test
	public void firstLaunchRegistersTheDeviceAndPresentsFiveFreeBooks() throws Exception {
		HomeScreen home = launch();
		assertEquals("Store", ((Button) home.findViewById(R.id.button_store)).getText().toString());
		assertEquals("My Books", ((Button) home.findViewById(R.id.button_mybooks)).getText().toString());
		String msg = message(dialogAfter(null));
		assertTrue(msg, msg.contains("We present you 5 free books"));
		// A new device is looked up once on each service and then registered on 1023. Afterwards 5
		// books are both in memory and kept.
		assertEquals(1, StubServer.count("/V2/PointService.asmx/GetPoint?idService=1023&uuid=" + uuid()));
		assertEquals(1, StubServer.count("/Services.asmx/GetPoint?idService=67&uuid=" + uuid()));
		waitFor(() -> StubServer.points(1023).containsKey(uuid()));
		assertEquals(5, MarketingCommon.REMAIN_FREE_BOOKS);
		assertEquals(5, keptFreeBooks());
	}

	@Test
	public void deviceKnownToTheFirstPointServiceKeepsItsPoints() throws Exception {
		// A count known only to service 67 is shown and kept, and the device is still registered
		// on 1023.
		StubServer.points(67).put(uuid(), 7);
		launch();
		String msg = message(dialogAfter(null));
		assertTrue(msg, msg.contains("Now you have 7 free books"));
		assertEquals(7, keptFreeBooks());
		waitFor(() -> StubServer.points(1023).containsKey(uuid()));
	}

	@Test
	public void deviceKnownToTheSecondPointServiceGetsItsPointsOnAFreshInstall() throws Exception {
		StubServer.points(1023).put(uuid(), 9);
		launch();
		String msg = message(dialogAfter(null));
		assertTrue(msg, msg.contains("Now you have 9 free books"));
		assertEquals(9, keptFreeBooks());
		// When 1023 already knows the device, service 67 is not asked at all.
		assertEquals(0, StubServer.count("/Services.asmx/GetPoint"));
	}

	@Test
	public void unreachablePointServiceStillOpensWithTheGiftBooks() throws Exception {
		StubServer.setDown("point.service.example", true);
		HomeScreen home = launch();
		// Waits until the failed lookup has been tried. The gift is then between 1 and 3,
		// announced in a toast, kept and held in memory, and Home still shows its last-read
		// button.
		waitFor(() -> StubServer.count("/V2/PointService.asmx/GetPoint") >= 1);
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("Lucky! We present you "));
		int gift = keptFreeBooks();
		assertTrue("gift " + gift, gift >= 1 && gift <= 3);
		assertEquals(gift, MarketingCommon.REMAIN_FREE_BOOKS);
		assertTrue(home.findViewById(R.id.button_last_read).isShown());
	}
}
