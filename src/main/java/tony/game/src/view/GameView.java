/*
 * Holds a pair-matching tile board in map, draws it, turns taps into selections and matches, and
 * runs a one-second countdown. It reports everything through three listeners, which the host must
 * set before startPlay. startPlay fills and shuffles the board, resets the tool counts and the
 * time, and schedules timer on the main-looper handler; timer then re-posts itself each second. A
 * tap selects a tile or, when link finds a path from the selected tile, calls remove. remove
 * clears both cells, shows the path for 300 ms through clearPath and declares a win once no tile
 * is left. Sounds and music are static and need initSound to run first.
 */
package tony.game.src.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import tony.game.src.android.R;

/**
 * The board: pairs of the pictures p_1 to p_19 inside an empty frame. Two tiles of one picture that a path of at
 * most three straight segments through empty cells links are removed; the round is won when none is left and lost
 * when the time runs out.
 * Play mode 0 is free play, 1 level play; states told to the OnStateListener: 1 win, 2 lose, or what setMode gets.
 */
public class GameView extends View {
	/** Time limits of levels 1 to 9, in seconds. */
	public static int[] m_tollTime = {20, 30, 55, 72, 115, 140, 130, 123, 120};
	/** Free play gives each round 50 minutes. */
	private static final int FREE_TIME = 50*60;
	/** Refreshes and tips a level gives. */
	private static final int TOOL_NUM = 3;

	/**
	 * Static, so every GameView shares it; play and the music methods dereference these fields, so
	 * initSound must have run before them.
	 */
	private static SoundPool soundPool;
	/**
	 * Maps each raw resource id to the sound id soundPool.load returned, so play can take R.raw
	 * ids.
	 */
	private static SparseIntArray sounds = new SparseIntArray();
	private static MediaPlayer backMusic;

	/** [row][column]: 0 empty, else the picture's number; the outer rows and columns are the frame. */
	int[][] map;
	private int playMode = 0;
	private int playLevel = 1;
	/**
	 * Seconds left in the round; it falls by one on each tick and each value goes to the timer
	 * listener.
	 */
	private int leftTime;
	private int refreshNum;
	private int tipNum;
	private boolean playing;
	/**
	 * The first tile tapped, in map coordinates (x column, y row), or null.
	 */
	private Point selected;
	/**
	 * Corners a, c1, c2, b of the last removed pair's link; onDraw shows them until clearPath sets
	 * this to null.
	 */
	private Point[] path;
	private Paint paint = new Paint();
	private OnTimerListener timerListener;
	private OnStateListener stateListener;
	private OnToolsChangeListener toolsListener;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable timer = new Runnable() {
		public void run() {
			// The decrement comes first, so the listener gets total-1 one second after the start
			// and 0 on the tick that ends the round.
			leftTime--;
			timerListener.onTimer(leftTime);
			if(leftTime <= 0)
			{
				// playing false stops touches and keeps restartTimerThread from posting; this
				// branch does not re-post, so the countdown ends here.
				playing = false;
				play(R.raw.lose);
				stateListener.OnStateChanged(2);
			}
			else
			{
				// The alarm sounds on the last five ticks, leftTime 5 down to 1.
				if(leftTime <= 5)
					play(R.raw.alarm);
				handler.postDelayed(this, 1000);
			}
		}
	};

	private Runnable clearPath = new Runnable() {
		public void run() {
			path = null;
			invalidate();
		}
	};

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	public static void initSound(Context context) {
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// Each clip is loaded once; the value stored is the pool's sound id, not the resource id.
		for(int id : new int[] {R.raw.choose, R.raw.disappear, R.raw.win, R.raw.lose, R.raw.refresh, R.raw.tip, R.raw.alarm})
			sounds.put(id, soundPool.load(context, id, 1));
		backMusic = MediaPlayer.create(context, R.raw.back_music);
		backMusic.setLooping(true);
	}

	private static void play(int id) {
		soundPool.play(sounds.get(id), 1, 1, 0, 0, 1);
	}

	public void startBackgroundSound() {
		backMusic.start();
	}

	public void pauseBackgroundSound() {
		if(backMusic.isPlaying())
			backMusic.pause();
	}

	public boolean isBackgroundSoundPlaying() {
		return backMusic.isPlaying();
	}

	public void releaseBackgroundSound() {
		backMusic.release();
	}

	public void setOnTimerListener(OnTimerListener listener) {
		timerListener = listener;
	}

	public void setOnStateListener(OnStateListener listener) {
		stateListener = listener;
	}

	public void setOnToolsChangedListener(OnToolsChangeListener listener) {
		toolsListener = listener;
	}

	public void setMode(int stateMode) {
		stateListener.OnStateChanged(stateMode);
	}

	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int mode) {
		playMode = mode;
	}

	public int getPlayLevel() {
		return playLevel;
	}

	public void setPlayLevel(int level) {
		playLevel = level;
	}

	public int getTotalTime() {
		// Levels index the table from 1: level 1 reads m_tollTime[0] = 20 seconds.
		return playMode == 0 ? FREE_TIME : m_tollTime[playLevel-1];
	}

	public int getRefreshNum() {
		return refreshNum;
	}

	public int getTipNum() {
		return tipNum;
	}

	/** A new board for the mode and level, growing with the level, and the countdown from the full time. */
	public void startPlay() {
		// Level 1 gives 4 rows and 4+1/3*2 = 4 columns, 16 tiles; level 2 gives 5 rows by 4 (2/3
		// is 0 in integer division), 20 tiles. Columns reach 8 at level 6, and rows reach 10 at
		// level 7.
		int rows = playMode == 0 ? 10 : Math.min(10, 3+playLevel);
		int cols = playMode == 0 ? 8 : Math.min(8, 4+playLevel/3*2);
		// The extra outer rows and columns stay 0 and form the frame, so paths can run round the
		// outside of the tiles.
		map = new int[rows+2][cols+2];
		for(int i = 0; i < rows*cols; i++)
			map[i/cols+1][i%cols+1] = i/2%19+1;
		shuffle();
		selected = null;
		refreshNum = TOOL_NUM;
		tipNum = TOOL_NUM;
		toolsListener.onRefreshChanged(refreshNum);
		toolsListener.onTipChanged(tipNum);
		timerListener.initTimer();
		leftTime = getTotalTime();
		timerListener.onTimer(leftTime);
		playing = true;
		restartTimerThread();
	}

	public void startNextPlay() {
		// Past the last level, playLevel stays at the table length and that level is played again.
		if(playLevel < m_tollTime.length)
			playLevel++;
		startPlay();
	}

	public void stopTimer() {
		handler.removeCallbacks(timer);
	}

	public void stopRefreshTimerThread() {
		stopTimer();
	}

	/** Goes on counting down from the time left, while a round is being played. */
	public void restartTimerThread() {
		stopTimer();
		// Only the first, delayed tick is posted here and timer re-posts itself after that;
		// removing any pending tick first prevents two chains of ticks.
		if(playing)
			handler.postDelayed(timer, 1000);
	}

	/** Shuffles the tiles left among their cells; level play has TOOL_NUM of these. */
	public void refreshChange() {
		// Free play never counts refreshes down, so they are unlimited there; in level play a
		// count of 0 makes this do nothing.
		if(playMode == 1)
		{
			if(refreshNum == 0)
				return;
			toolsListener.onRefreshChanged(--refreshNum);
		}
		selected = null;
		shuffle();
		play(R.raw.refresh);
	}

	/** Removes a pair that links, as the player would; level play has TOOL_NUM of these. */
	public void autoClear() {
		Point[] pair = findPair();
		// With no linking pair nothing happens and no tip is spent; in level play a count of 0
		// also stops it.
		if(pair == null || playMode == 1 && tipNum == 0)
			return;
		if(playMode == 1)
			toolsListener.onTipChanged(--tipNum);
		play(R.raw.tip);
		remove(pair[0], pair[1]);
	}

	private void shuffle() {
		List<Integer> left = new ArrayList<Integer>();
		for(int[] row : map)
			for(int v : row)
				if(v != 0)
					left.add(v);
		Collections.shuffle(left);
		// Visits the cells in the same order, touching only non-empty ones, so empty cells and the
		// frame stay empty and each tile value is placed once.
		for(int[] row : map)
			for(int x = 0; x < row.length; x++)
				if(row[x] != 0)
					row[x] = left.remove(0);
		invalidate();
	}

	Point[] findPair() {
		int w = map[0].length;
		// Tries every unordered pair of cells by flat index i = y*w+x, frame included, since link
		// rejects empty or unequal cells. Returns the first pair in reading order, or null when
		// nothing links.
		for(int i = 0; i < map.length*w; i++)
			for(int j = i+1; j < map.length*w; j++)
			{
				Point a = new Point(i%w, i/w), b = new Point(j%w, j/w);
				if(link(a, b) != null)
					return new Point[] {a, b};
			}
		return null;
	}

	/** The shortest path from a to b of at most three straight segments through empty cells, as its four corners; or null. */
	Point[] link(Point a, Point b) {
		// An empty b also fails here, because its 0 differs from a's non-zero picture.
		if(a.equals(b) || map[a.y][a.x] == 0 || map[a.y][a.x] != map[b.y][b.x])
			return null;
		Point[] best = null;
		int w = map[0].length, bestLength = Integer.MAX_VALUE;
		// For i < w the route runs along a's row to column i, down column i and along b's row to
		// b; for larger i the two turns are at row i-w. Straight and one-turn paths appear where a
		// corner equals an end; e.g. i = a.x gives c1 = a.
		for(int i = 0; i < w+map.length; i++)
		{
			// The middle segment runs down column i, or along row i-w.
			Point c1 = i < w ? new Point(i, a.y) : new Point(a.x, i-w);
			Point c2 = i < w ? new Point(i, b.y) : new Point(b.x, i-w);
			// Manhattan length of the three legs. The strict < keeps the first of equally short
			// paths. E.g. a=(1,1) and b=(3,1): i=w+1 gives c1=a and c2=b, length 2.
			int length = Math.abs(c1.x-a.x)+Math.abs(c1.y-a.y)+Math.abs(c2.x-c1.x)+Math.abs(c2.y-c1.y)+Math.abs(b.x-c2.x)+Math.abs(b.y-c2.y);
			// Both ends are allowed to be occupied on every leg, since a and b hold the tiles
			// themselves.
			if(length < bestLength && clear(a, c1, a, b) && clear(c1, c2, a, b) && clear(c2, b, a, b))
			{
				best = new Point[] {a, c1, c2, b};
				bestLength = length;
			}
		}
		return best;
	}

	/** Whether every cell of the straight line from one to two is empty or one of the pair a, b. */
	private boolean clear(Point one, Point two, Point a, Point b) {
		// Every leg shares a row or column, and signum moves each axis at most one cell per step,
		// so this walks the leg cell by cell. A leg whose ends are equal checks just that one
		// cell.
		for(int x = one.x, y = one.y; ; x += Integer.signum(two.x-x), y += Integer.signum(two.y-y))
		{
			if(map[y][x] != 0 && !a.equals(x, y) && !b.equals(x, y))
				return false;
			if(x == two.x && y == two.y)
				return true;
		}
	}

	private void remove(Point a, Point b) {
		// The path is found before the cells are cleared, because link needs both tiles present
		// and equal.
		path = link(a, b);
		map[a.y][a.x] = 0;
		map[b.y][b.x] = 0;
		selected = null;
		play(R.raw.disappear);
		// Dropping a pending clearPath gives a quick second match the full 300 ms for its own
		// path.
		handler.removeCallbacks(clearPath);
		handler.postDelayed(clearPath, 300);
		invalidate();
		// Any tile left returns early with the timer still running; only an empty board reaches
		// the win.
		for(int[] row : map)
			for(int v : row)
				if(v != 0)
					return;
		playing = false;
		stopTimer();
		play(R.raw.win);
		stateListener.OnStateChanged(1);
	}

	/** Where cell (x, y) is drawn: square cells, the board centred in the view. */
	Rect cell(int x, int y) {
		// E.g. a 400 by 600 view with 10 columns and 12 rows of map gives min(40, 50) = 40 px
		// cells, a left margin of 0 and a top margin of (600-480)/2 = 60.
		int size = Math.min(getWidth()/map[0].length, getHeight()/map.length);
		int left = (getWidth()-size*map[0].length)/2+x*size, top = (getHeight()-size*map.length)/2+y*size;
		return new Rect(left, top, left+size, top+size);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() != MotionEvent.ACTION_DOWN || !playing)
			return true;
		Rect first = cell(0, 0);
		// Reverses cell: the offset from cell (0, 0)'s corner divided by the cell size. A small
		// negative offset truncates to 0, which the x < 1 and y < 1 tests then reject.
		int x = ((int)event.getX()-first.left)/first.width(), y = ((int)event.getY()-first.top)/first.height();
		// Frame and empty cells are ignored, so only tiles can be selected.
		if(x < 1 || y < 1 || x >= map[0].length-1 || y >= map.length-1 || map[y][x] == 0)
			return true;
		Point p = new Point(x, y);
		// Tapping a tile that does not link with the selection, including the selected tile again,
		// just moves the selection there.
		if(selected != null && link(selected, p) != null)
		{
			remove(selected, p);
		}
		else
		{
			selected = p;
			play(R.raw.choose);
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(map == null)
			return;
		for(int y = 0; y < map.length; y++)
			for(int x = 0; x < map[0].length; x++)
				if(map[y][x] != 0)
				{
					// The drawable is looked up by the name p_ plus the picture number on every
					// draw, so picture n needs a resource p_n.
					Drawable d = getResources().getDrawable(getResources().getIdentifier("p_"+map[y][x], "drawable", getContext().getPackageName()));
					d.setBounds(cell(x, y));
					d.draw(canvas);
					if(selected != null && selected.equals(x, y))
						canvas.drawRect(cell(x, y), paint);
				}
		if(path != null)
			for(int i = 0; i < 3; i++)
			{
				Rect one = cell(path[i].x, path[i].y), two = cell(path[i+1].x, path[i+1].y);
				canvas.drawLine(one.exactCenterX(), one.exactCenterY(), two.exactCenterX(), two.exactCenterY(), paint);
			}
	}
}
