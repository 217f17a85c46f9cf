/*
 * Robolectric tests of the update flow that WelActivity starts. A local HttpServer answers both
 * the XML check and the APK download, reached through the proxy settings that
 * WelActivityTest.start sets. One test follows a newer version through both dialogs to the install
 * intent. The other checks the up-to-date toast, silence when no server listens, and that
 * cancelling a download partway through starts nothing. The network work runs on background
 * threads, so the tests poll the main looper with waitFor, or sleep before idling it.
 */
package tony.game.src.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tony.game.src.android.WelActivityTest.start;
import static tony.game.src.android.WelActivityTest.waitFor;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; tests read it back with getAddress.
		server = UpdateServer.start(0, new File("stubs"));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Waits for the update offer and presses its update button; gives the download dialog. */
	private AlertDialog update(WelActivity activity) throws Exception {
		AlertDialog offer = waitFor(ShadowAlertDialog::getLatestAlertDialog);
		assertEquals(activity.getString(R.string.soft_update_title), shadowOf(offer).getTitle());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The offer stays the latest dialog until the click has built the download dialog, so this
		// waits for a different one.
		AlertDialog download = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() == offer ? null : ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.soft_updating), shadowOf(download).getTitle());
		return download;
	}

	/** Gives the update thread the time it takes on this machine, then runs what it posted. */
	private void settle() throws InterruptedException {
		// A fixed sleep rather than waitFor, because the cases using this expect nothing to
		// appear.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		WelActivity activity = start(server.getAddress().getPort()).get();
		AlertDialog download = update(activity);
		Intent install = waitFor(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file must equal the served APK byte for byte, showing the copy loop wrote all
		// of it.
		assertArrayEquals(Files.readAllBytes(new File("stubs/LianLianKan_ZhiWu.apk").toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The posted install step dismisses the dialog before startActivity.
		assertEquals(false, download.isShowing());
	}

	@Test
	public void upToDateUnreachableAndCancelled() throws Exception {
		File folder = Files.createTempDirectory("update").toFile();
		// The toast check below needs this code to be no greater than the installed version code,
		// since checkUpdate compares with >.
		Files.writeString(new File(folder, "LianLianKan_ZhiWu.xml").toPath(), "<update><versionCode>5</versionCode><url>http://game-host.example/x.apk</url></update>");
		HttpServer upToDate = UpdateServer.start(0, folder);
		try {
			WelActivity activity = start(upToDate.getAddress().getPort()).get();
			assertEquals(activity.getString(R.string.soft_update_no), waitFor(ShadowToast::getTextOfLatestToast));
		} finally {
			upToDate.stop(0);
		}
		// Cleared so it can be shown that the unreachable check adds no toast of its own.
		ShadowToast.reset();
		// Port 1 has no listener, so the check fails and only logs.
		start();
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getTextOfLatestToast());

		// The APK's second byte comes only once cancel is pressed.
		CountDownLatch cancelled = new CountDownLatch(1);
		server.createContext("/LianLianKan_ZhiWu.apk", exchange -> {
			// Two bytes are announced but only one is sent at first, so the download thread blocks
			// in its second read until the latch opens.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write('P');
			exchange.getResponseBody().flush();
			try {
				cancelled.await();
			} catch (InterruptedException e) {
			}
			exchange.getResponseBody().write('K');
			exchange.close();
		});
		WelActivity activity = start(server.getAddress().getPort()).get();
		update(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Opened only after the cancel click has run, so when the last byte arrives the loop sees
		// cancel and the posted install step returns early.
		cancelled.countDown();
		settle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
