/*
 * Robolectric tests that drive GameView through WelActivity's buttons, dialogs and touches, and
 * test link directly on hand-built boards. The helpers use package-private members: map is
 * overwritten to set up boards, cell locates taps and findPair picks a matching pair. Time moves
 * only through idleFor on the main looper, so countdown ticks, posted dialogs and the
 * path-clearing delay all run in fake time. Each test starts from a fresh activity whose update
 * check goes to port 1 and does nothing.
 */
package tony.game.src.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import tony.game.src.android.MyDialog;
import tony.game.src.android.R;
import tony.game.src.android.WelActivity;
import tony.game.src.android.WelActivityTest;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
	private ActivityController<WelActivity> controller;
	private WelActivity activity;
	private GameView view;

	@Before
	public void setUp() {
		controller = WelActivityTest.start();
		activity = controller.get();
		view = (GameView)activity.findViewById(R.id.game_view);
	}

	private void idle(int seconds) {
		// The extra 10 ms lets a tick due exactly at the boundary run, so idle(3) covers the ticks
		// at 1, 2 and 3 seconds; idle(0) runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds*1000+10));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	/** A button of the latest alert dialog; its listener runs from the looper. */
	private void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(0);
	}

	private String text(int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	private int tiles() {
		int count = 0;
		for(int[] row : view.map)
			for(int v : row)
				count += v == 0 ? 0 : 1;
		return count;
	}

	private void tap(Point p) {
		Rect r = view.cell(p.x, p.y);
		// onTouchEvent acts only on a down event, so no up event is sent.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
	}

	/** Leaves the last pair on the board and matches it. */
	private void clearBoard() {
		// Replaces map with a 3 by 4 board whose single row holds two tiles of picture 1 at (1,1)
		// and (2,1); tapping both empties it.
		links("11");
		tap(new Point(1, 1));
		tap(new Point(2, 1));
		// Runs what the win posted to the looper, such as the end dialog.
		idle(0);
	}

	private MyDialog endDialog(String message) {
		MyDialog dialog = (MyDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, ((TextView)dialog.findViewById(R.id.text_message)).getText().toString());
		return dialog;
	}

	private int[][] copy() {
		return Arrays.stream(view.map).map(int[]::clone).toArray(int[][]::new);
	}

	/** Whether the two cells of odd pictures link on this board, where 0 is empty and 2 a wall. */
	private boolean links(String... rows) {
		// The first two odd cells in reading order are the ends; every board used here has exactly
		// two.
		view.map = new int[rows.length+2][rows[0].length()+2];
		List<Point> ends = new ArrayList<Point>();
		for(int y = 0; y < rows.length; y++)
			for(int x = 0; x < rows[y].length(); x++)
			{
				view.map[y+1][x+1] = rows[y].charAt(x)-'0';
				if(view.map[y+1][x+1]%2 == 1)
					ends.add(new Point(x+1, y+1));
			}
		// The built board stays in view.map, which clearBoard and the tip test rely on.
		return view.link(ends.get(0), ends.get(1)) != null;
	}

	@Test
	public void freePlayMatchesPairsUntilWon() {
		click(R.id.ziyou_btn);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.timer).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ziyou_btn).getVisibility());
		// Free play is 10 by 8 tiles.
		assertEquals(80, tiles());
		assertEquals("3000", text(R.id.time_left_sec));
		Point[] pair = view.findPair();
		tap(pair[0]);
		tap(pair[1]);
		assertEquals(78, tiles());
		idle(3);
		// Three ticks of the 3000-second free-play clock.
		assertEquals("2997", text(R.id.time_left_sec));
		clearBoard();
		MyDialog dialog = endDialog("你赢了 :)");
		assertEquals(View.GONE, dialog.findViewById(R.id.next_imgbtn).getVisibility());
		assertEquals("用时 3 秒", ((TextView)dialog.findViewById(R.id.text_time)).getText().toString());
		idle(5);
		// The clock stays put after the win because remove stopped the timer.
		assertEquals("2997", text(R.id.time_left_sec));
		dialog.findViewById(R.id.replay_imgbtn).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertEquals(80, tiles());
		// Replay gives a fresh full board and clock.
		assertEquals("3000", text(R.id.time_left_sec));
	}

	@Test
	public void levelWonOffersNextAndTheLevelIsKept() {
		click(R.id.chuangguan_begin_btn);
		assertEquals("第1关", ShadowToast.getTextOfLatestToast());
		// Level 1: a 4 by 4 board, 20 seconds and three tips.
		assertEquals(16, tiles());
		assertEquals("20", text(R.id.time_left_sec));
		assertEquals("3", text(R.id.text_tip_num));
		clearBoard();
		MyDialog dialog = endDialog("闯过成功");
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.next_imgbtn).getVisibility());
		assertTrue(((TextView)dialog.findViewById(R.id.text_win_hint)).getText().toString().startsWith("恭喜你战胜了所有2049位对手"));
		dialog.findViewById(R.id.next_imgbtn).performClick();
		assertEquals("第2关", ShadowToast.getTextOfLatestToast());
		// Level 2 is 5 by 4, 20 tiles; its 30 seconds are checked after the looper has run.
		assertEquals(20, tiles());
		idle(0);
		assertEquals("30", text(R.id.time_left_sec));
		// Won at once, faster than level 2's best time, every opponent is beaten.
		clearBoard();
		assertTrue(((TextView)endDialog("闯过成功").findViewById(R.id.text_win_hint)).getText().toString().endsWith("你战胜了100.0%的对手!"));
		// Left, the level is saved; level play goes on from it.
		controller.pause().stop().destroy();
		setUp();
		click(R.id.chuangguan_btn);
		assertEquals("第2关", ShadowToast.getTextOfLatestToast());
		assertEquals("30", text(R.id.time_left_sec));
	}

	@Test
	public void timeRunningOutLosesAndTheDialogReplaysOrQuits() {
		click(R.id.chuangguan_begin_btn);
		// After 19 of the 20 ticks, one second is left and no dialog exists yet.
		idle(19);
		assertEquals("1", text(R.id.time_left_sec));
		assertNull(ShadowDialog.getLatestDialog());
		// The twentieth tick brings leftTime to 0 and reports a loss.
		idle(1);
		MyDialog dialog = endDialog("你输了 :(");
		assertEquals(View.GONE, dialog.findViewById(R.id.next_imgbtn).getVisibility());
		dialog.findViewById(R.id.replay_imgbtn).performClick();
		idle(0);
		assertEquals("20", text(R.id.time_left_sec));
		idle(20);
		dialog = endDialog("你输了 :(");
		dialog.findViewById(R.id.quit_imgbtn).performClick();
		// Quit asks for confirmation; the negative answer restarts the level at 20 seconds.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("20", text(R.id.time_left_sec));
		idle(20);
		endDialog("你输了 :(").findViewById(R.id.quit_imgbtn).performClick();
		// The positive answer finishes the activity.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refreshAndTipAreCountedInLevelPlay() {
		click(R.id.chuangguan_begin_btn);
		// The first three refreshes change the board; the fourth (refresh -1) leaves it as it was,
		// and the count stays at 0.
		for(int refresh = 2; refresh >= -1; refresh--)
		{
			int[][] before = copy();
			click(R.id.refresh_btn);
			assertEquals(refresh < 0, Arrays.deepEquals(before, view.map));
			assertEquals(""+Math.max(refresh, 0), text(R.id.text_refresh_num));
		}
		// Eight pairs, each side by side in one row, so a tip always finds a pair: 16 tiles.
		links("1122", "3344", "5566", "7788");
		for(int tip = 2; tip >= -1; tip--)
		{
			click(R.id.tip_btn);
			// E.g. the first press (tip 2) leaves 16-2*1 = 14 tiles; the fourth (tip -1) stays at
			// 16-2*3 = 10.
			assertEquals(16-2*(3-Math.max(tip, 0)), tiles());
			assertEquals(""+Math.max(tip, 0), text(R.id.text_tip_num));
		}
	}

	@Test
	public void soundSwitchPausesAndRestartsTheMusic() {
		click(R.id.ziyou_btn);
		assertTrue(view.isBackgroundSoundPlaying());
		click(R.id.sound_switch_btn);
		assertFalse(view.isBackgroundSoundPlaying());
		// getCreatedFromResId tells which drawable the button background was loaded from.
		assertEquals(R.drawable.sound_off, shadowOf(activity.findViewById(R.id.sound_switch_btn).getBackground()).getCreatedFromResId());
		click(R.id.sound_switch_btn);
		assertTrue(view.isBackgroundSoundPlaying());
		assertEquals(R.drawable.sound_on, shadowOf(activity.findViewById(R.id.sound_switch_btn).getBackground()).getCreatedFromResId());
	}

	@Test
	public void backDuringPlayPausesAndOffersQuitOrRetry() {
		click(R.id.ziyou_btn);
		idle(2);
		activity.onBackPressed();
		idle(5);
		// Two ticks and then back pauses, so the five idle seconds do not count and 2998 remains.
		assertEquals("2998", text(R.id.time_left_sec));
		assertFalse(view.isBackgroundSoundPlaying());
		press(DialogInterface.BUTTON_NEGATIVE);
		idle(1);
		// The negative answer retries: a new round from 3000, so one tick later it shows 2999,
		// with the music playing again.
		assertEquals("2999", text(R.id.time_left_sec));
		assertTrue(view.isBackgroundSoundPlaying());
		activity.onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void helpMenuOpensTheHelp() {
		shadowOf(activity).clickMenuItem(WelActivity.ABOUT_ID);
		Dialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertTrue(shadowOf((AlertDialog)help).getMessage().toString().contains("版本1.5"));
	}

	@Test
	public void linkRule() {
		// On these boards 2 is a wall, 0 is empty and the two 1s are the ends; a path can get
		// round walls only through the added frame.
		assertTrue("straight", links("22222", "21012", "22222"));
		assertTrue("one turn", links("22222", "21022", "22122", "22222"));
		assertTrue("two turns", links("22222", "21022", "22022", "22012", "22222"));
		// Both ends are on the top row with a wall between them, so the only path rises into the
		// frame row and comes back down: two turns.
		assertTrue("round the frame", links("12122", "22222"));
		assertFalse("blocked", links("22222", "21212", "22222"));
		// The ends are joined through empty cells, but only along right, down, right, down, which
		// takes three turns.
		assertFalse("three turns", links("22222", "21022", "22002", "22212", "22222"));
		assertFalse("different pictures", links("22222", "21032", "22222"));
		// The same cell at both ends is rejected before any path is searched.
		assertNull("itself", view.link(new Point(2, 2), new Point(2, 2)));
	}
}
