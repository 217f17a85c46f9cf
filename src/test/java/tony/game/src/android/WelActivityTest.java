/*
 * Launch helpers shared by the Robolectric tests, plus two checks of the app shell. One checks
 * that the launcher intent resolves to WelActivity, which shows the welcome controls and hides the
 * game controls. The other checks that every R constant names the resource it points to. start
 * sets the HTTP proxy before building the activity so that its update check reaches a local test
 * server. waitFor polls the main looper while other threads finish.
 */
package tony.game.src.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class WelActivityTest {
	/** Starts the launcher activity with the update check sent through a proxy at this port of this machine. */
	public static ActivityController<WelActivity> start(int updateProxyPort) {
		// The host's part: MediaPlayer only plays what it knows.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// System properties are JVM-wide, so every later HTTP connection in the run uses this
		// proxy until start is called again.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + updateProxyPort);
		// setPackage limits resolution to this app's package.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("tony.game.src.android");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		// Confirms that the manifest makes WelActivity the launcher entry, not only that it can be
		// built.
		assertEquals(WelActivity.class.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(WelActivity.class, launcher).setup();
	}

	/** Nothing listens on port 1, so the update check finds no server. */
	public static ActivityController<WelActivity> start() {
		return start(1);
	}

	/** Runs the main looper until the supplier gives something, for at most five seconds. */
	public static <T> T waitFor(Supplier<T> supplier) throws InterruptedException {
		// 100 tries with a 50 ms sleep make the five seconds; a timeout returns null rather than
		// throwing.
		for(int i = 0; i < 100; i++)
		{
			// Idling before each try runs whatever a background thread has posted to the main
			// looper.
			shadowOf(Looper.getMainLooper()).idle();
			T t = supplier.get();
			if(t != null)
				return t;
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void launcherStartsTheWelcomeScreen() {
		WelActivity activity = start().get();
		for(int id : new int[] {R.id.title_img, R.id.start_icon, R.id.ziyou_btn, R.id.chuangguan_btn, R.id.chuangguan_begin_btn})
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		for(int id : new int[] {R.id.game_view, R.id.timer, R.id.time_left_sec, R.id.refresh_btn, R.id.tip_btn, R.id.sound_switch_btn, R.id.more_btn})
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
	}

	@Test
	public void everyRFieldNamesItsResource() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		for(Class<?> type : R.class.getClasses())
			for(Field field : type.getFields())
			{
				// Each constant must resolve back to an entry of its own name and of its nested
				// class's type, e.g. R.raw.win to entry win of type raw.
				assertEquals(field.getName(), resources.getResourceEntryName(field.getInt(null)));
				assertEquals(type.getSimpleName(), resources.getResourceTypeName(field.getInt(null)));
			}
	}
}
