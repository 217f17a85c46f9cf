/*
 * Runs the main screen of a tile-matching game. It starts as a title screen with free-play and
 * level-mode buttons; pressing one swaps in the GameView board with its timer bar, refresh and tip
 * buttons. GameView reports back through timer, state and tool-count callbacks, and timer and
 * win/lose events are posted to a Handler built with the activity, so labels and result dialogs
 * are handled on its thread. The current level lives in shared preferences: it is read on resume
 * and by the level button, and written on pause and destroy only in level mode. A looping
 * MediaPlayer plays title music until a game starts, after which GameView owns the background
 * sound.
 */
package tony.game.src.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import tony.game.src.view.GameView;
import tony.game.src.view.OnStateListener;
import tony.game.src.view.OnTimerListener;
import tony.game.src.view.OnToolsChangeListener;

public class WelActivity extends Activity implements View.OnClickListener,OnTimerListener,OnStateListener,OnToolsChangeListener{
	private ImageButton m_freeBtnPlay;
	private ImageButton m_tollBtnPlay;
	private ImageButton m_tollBtnBeginPlay;
	private ImageButton btnRefresh;
	private ImageButton m_moreBtn;
	
	private TextView textRefreshNum;
	private TextView textTipNum;
	private ImageButton btnTip;
	private GameView m_gameView;
	private TextView m_timeLeftSec;
	private SeekBar progress;
	private ImageButton m_soundSwitchBtn;
	/**
	 * Stays false until a play button is pressed. After that, onResume restarts GameView's timer
	 * and sound, and back opens the quit dialog instead of finishing at once.
	 */
	private boolean m_playBtnClicked;
	private ImageView m_icon;
	private ImageView imgTitle;
	
	private MediaPlayer player;
	/**
	 * Keeps the user's sound-switch choice so the back dialog's retry button restarts background
	 * sound only if it was on.
	 */
	private boolean m_isBackgroundSoundPlay = true;
    public static final int SHOW_MORE_MY_SW = 0;
	public static final int FEEDBACK_ID = Menu.FIRST;
    /** Show about */
	public static final int ABOUT_ID = Menu.FIRST+1;
	
	private MyDialog dialog;
	
	
	/**
	 * Key in the "Tony_LianLianKan" preferences. The level is stored as a string and parsed back
	 * with Integer.parseInt.
	 */
	private static final String PLAY_LEVEL = "play_level";
	
	/**
	 * what 0 shows the win dialog, 1 the loss dialog, and 2 writes arg1 into the seconds label.
	 * The dialog's time is total time minus progress, and progress holds seconds left, so a total
	 * of 300 with 120 left passes 180.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{			
			switch (msg.what)
			{
				case 0:
					// Play mode 0 is free play and passes false as the dialog's last flag; level
					// mode passes true.
					if(m_gameView.getPlayMode() == 0)
					{
						dialog = new MyDialog(WelActivity.this,m_gameView, "你赢了 :)",(m_gameView.getTotalTime()-progress.getProgress()),false);
						dialog.show();
					}
					else
					{
						dialog = new MyDialog(WelActivity.this,m_gameView, "闯过成功",(m_gameView.getTotalTime()-progress.getProgress()),true);
						dialog.show();
					}

					break;
				case 1:
					dialog = new MyDialog(WelActivity.this,m_gameView, "你输了 :(",(m_gameView.getTotalTime()-progress.getProgress()),false);
					dialog.show();
					break;
				case 2:
					m_timeLeftSec.setText(""+msg.arg1);
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		m_freeBtnPlay = (ImageButton)findViewById(R.id.ziyou_btn);
		m_tollBtnPlay = (ImageButton)findViewById(R.id.chuangguan_btn);
		m_tollBtnBeginPlay = (ImageButton)findViewById(R.id.chuangguan_begin_btn);
		btnRefresh = (ImageButton)findViewById(R.id.refresh_btn);
		m_moreBtn = (ImageButton)findViewById(R.id.more_btn);
		btnTip = (ImageButton)findViewById(R.id.tip_btn);
		m_soundSwitchBtn = (ImageButton)findViewById(R.id.sound_switch_btn);
		imgTitle = (ImageView)findViewById(R.id.title_img);
		m_icon = (ImageView)findViewById(R.id.start_icon);
				
		
		m_gameView = (GameView)findViewById(R.id.game_view);
		m_timeLeftSec = (TextView)findViewById(R.id.time_left_sec);
		progress = (SeekBar)findViewById(R.id.timer);
		
		textRefreshNum = (TextView)findViewById(R.id.text_refresh_num);
		textTipNum = (TextView)findViewById(R.id.text_tip_num);
		
		// Matching the bar's max to GameView's total time lets onTimer's left-time values map
		// straight onto it; initTimer resets it when the total changes.
		progress.setMax(m_gameView.getTotalTime());
		
		m_freeBtnPlay.setOnClickListener(this);
		m_tollBtnPlay.setOnClickListener(this);
		m_tollBtnBeginPlay.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		m_moreBtn.setOnClickListener(this);
		btnTip.setOnClickListener(this);
		
		//初始化GameView的接口
        m_gameView.setOnTimerListener(this);
        m_gameView.setOnStateListener(this);
        m_gameView.setOnToolsChangedListener(this);
		
		//初始化
		GameView.initSound(this);
		
		m_soundSwitchBtn.setOnClickListener(this);
		
		//加载动画
		Animation scale = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
		imgTitle.startAnimation(scale);
		m_icon.startAnimation(scale);		
		m_freeBtnPlay.startAnimation(scale);
		m_tollBtnPlay.startAnimation(scale);
		m_tollBtnBeginPlay.startAnimation(scale);
		
		UpdateManager updateManager = new UpdateManager(this, "LianLianKan_ZhiWu.apk", "LianLianKan_ZhiWu", "http://game-host.example/LianLianKan_ZhiWu.xml");
		updateManager.checkUpdate();

        // Title music loops until a play button pauses it, and is released on state 5.
        player = MediaPlayer.create(this, R.raw.bg_start);
        player.setLooping(true);
        player.start();

        m_playBtnClicked = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On the title screen there is no game timer or sound to restart.
		if(m_playBtnClicked)
		{
			m_gameView.restartTimerThread();
			m_gameView.startBackgroundSound();
		}
		// The saved level is re-applied on every resume.
		int play_level = getPlayLevel();
		m_gameView.setPlayLevel(play_level);
	}
	
	/**
	 * 是否需要更新
	 */
	private Boolean isToUpdate()
	{
    	// On first run this stores the current millis under install_time and returns false. Later
    	// it returns true once more than one day (86,400,000 ms) has passed. For example, stored
    	// 1000 and now 86,401,001 gives a difference of 86,400,001, so true; exactly one day still
    	// returns false.
    	String	INSTALL_TIME   = "install_time";	// 软件第一次运行的时间
		final long DIFF_TIME_MILLIS   = 1*24*60*60*1000;
    	SharedPreferences install_time ;  //安装的时间
	    String time_str = "first";    	
		install_time = getSharedPreferences("LianLianKan_ZhiWu", 0);	
		time_str = install_time.getString(INSTALL_TIME, time_str);
		
		// The "first" default means the key has not been stored yet.
		if(time_str.compareToIgnoreCase("first") == 0)   //第一次安装
		{
			SharedPreferences.Editor editor = getSharedPreferences("LianLianKan_ZhiWu", 0).edit();
			time_str = ""+System.currentTimeMillis();
			editor.putString(INSTALL_TIME, ""+time_str);
			editor.commit();
			
			return false;
		}
		else
		{
			long current_time_l = System.currentTimeMillis();
			long install_time_l = Long.parseLong(time_str);
			if( (current_time_l-install_time_l) > DIFF_TIME_MILLIS)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}	
	
	private void savePlayLevel(int level)
	{
		// Only level mode (1) persists, so free play never overwrites the saved level.
		if(m_gameView.getPlayMode() == 1)
		{
			SharedPreferences.Editor editor = getSharedPreferences("Tony_LianLianKan", 0).edit();
			editor.putString(PLAY_LEVEL, ""+level);
			editor.commit();
		}
	}
	
	public int getPlayLevel()
	{
		SharedPreferences play_level;
		play_level = getSharedPreferences("Tony_LianLianKan", 0);
		// The default "1" makes a fresh install start at level 1.
		return Integer.parseInt(play_level.getString(PLAY_LEVEL, "1"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Mode 3 is the pause mode; OnStateChanged's state 3 pauses sounds and stops the timer.
		// The level is read from GameView after the mode change and saved.
		m_gameView.setMode(3);
		int play_level = m_gameView.getPlayLevel();
		savePlayLevel(play_level);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mode 5 is the teardown mode; OnStateChanged's state 5 releases the players.
		m_gameView.setMode(5);
		int play_level = m_gameView.getPlayLevel();
		savePlayLevel(play_level);
	}
	
	@Override
	public void onClick(View v) {
		// The three play buttons share one branch that sets mode and level, then runs the common
		// screen swap below.
		switch (v.getId()) {
		case R.id.ziyou_btn:
		case R.id.chuangguan_btn:
		case R.id.chuangguan_begin_btn:
			// chuangguan_btn resumes the saved level, chuangguan_begin_btn forces level 1, and
			// ziyou_btn picks free play and leaves the tool counters hidden.
			if(v.getId() == R.id.chuangguan_btn)
			{
				m_gameView.setPlayMode(1);
				textRefreshNum.setVisibility(View.VISIBLE);
				textTipNum.setVisibility(View.VISIBLE);
				int play_level = getPlayLevel();
				m_gameView.setPlayLevel(play_level);
				Toast t = Toast.makeText(this,"第"+play_level+"关",Toast.LENGTH_SHORT);
				t.show();
			}
			else if(v.getId() == R.id.chuangguan_begin_btn)
			{
				m_gameView.setPlayMode(1);
				textRefreshNum.setVisibility(View.VISIBLE);
				textTipNum.setVisibility(View.VISIBLE);
				int play_level = 1;
				m_gameView.setPlayLevel(play_level);
				Toast t = Toast.makeText(this,"第"+play_level+"关",Toast.LENGTH_SHORT);
				t.show();
			}
			else
			{
				//默认为自由模式
				m_gameView.setPlayMode(0);
			}
			// This is set before the game starts so onResume and onBackPressed treat the activity
			// as in a game.
			m_playBtnClicked = true;

			Animation scaleOut = AnimationUtils.loadAnimation(this, R.anim.scale_anim_out);
			Animation transIn = AnimationUtils.loadAnimation(this, R.anim.trans_in);
			
			m_freeBtnPlay.startAnimation(scaleOut);
			m_freeBtnPlay.setVisibility(View.GONE);
			m_tollBtnPlay.startAnimation(scaleOut);
			m_tollBtnPlay.setVisibility(View.GONE);
			m_tollBtnBeginPlay.startAnimation(scaleOut);
			m_tollBtnBeginPlay.setVisibility(View.GONE);
			imgTitle.setVisibility(View.GONE);
			m_icon.setVisibility(View.GONE);
			
			m_gameView.setVisibility(View.VISIBLE);
			btnRefresh.setVisibility(View.VISIBLE);
			btnTip.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
			m_timeLeftSec.setVisibility(View.VISIBLE);
			m_soundSwitchBtn.setVisibility(View.VISIBLE);
			
			btnRefresh.startAnimation(transIn);
			btnTip.startAnimation(transIn);
			m_gameView.startAnimation(transIn);
			// Title music is paused rather than released, since GameView starts its own background
			// sound next.
			player.pause();
			m_gameView.startPlay();
			m_gameView.startBackgroundSound();
			break;
		case R.id.sound_switch_btn:
			// The toggle follows GameView's actual playing state; the flag is only recorded for
			// the back dialog.
			boolean is_background_sound_playing = m_gameView.isBackgroundSoundPlaying();
			if(is_background_sound_playing)
			{
				m_soundSwitchBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sound_off));
				m_gameView.pauseBackgroundSound();
				m_isBackgroundSoundPlay = false;
			}
			else
			{
				m_soundSwitchBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sound_on));
				m_gameView.startBackgroundSound();
				m_isBackgroundSoundPlay = true;
			}
			break;
		case R.id.refresh_btn: {
			Animation shake01 = AnimationUtils.loadAnimation(this, R.anim.shake);
			btnRefresh.startAnimation(shake01);
			// The new refresh count comes back through onRefreshChanged, not from this call.
			m_gameView.refreshChange();
		}
			break;
			
		case R.id.tip_btn: {
			Animation shake02 = AnimationUtils.loadAnimation(this,R.anim.shake);
			btnTip.startAnimation(shake02);
			m_gameView.autoClear();
		}
			break;
		}
	}

	@Override
	public void onTimer(int leftTime) {
		
		Log.i("onTimer", ""+leftTime);	
		// The bar holds seconds left, which the handler subtracts from the total for the result
		// dialog.
		progress.setProgress(leftTime);
		Message message = new Message();
		message.what = 2;
		message.arg1 = leftTime;
		handler.sendMessage(message);
	}
	
	/**
	 * 重载这个函数，要清楚该状态的意义
	 */
	@Override
	public void OnStateChanged(int StateMode) 
	{
		// States 1 (win) and 2 (lose) are posted to the handler; 3 and 5 act directly on sound and
		// timer. Any other value is ignored.
		switch(StateMode)
		{
		case 1:
			handler.sendEmptyMessage(0);
			Log.v("llk", "win");
			break;
		case 2:
			handler.sendEmptyMessage(1);
			Log.v("llk", "win");
			break;
		case 3:
			player.pause();
			m_gameView.pauseBackgroundSound();
			m_gameView.stopTimer();
			break;
		case 5:
			player.release();
			m_gameView.releaseBackgroundSound();
			m_gameView.stopTimer();
			break;
		}

	}
	
	@Override
	public void onRefreshChanged(int count) 
	{
		// The count argument is unused; the label shows GameView's current refresh number.
		textRefreshNum.setText(m_gameView.getRefreshNum()+"");
	}
	
	@Override
	public void onTipChanged(int count) 
	{
		// Like onRefreshChanged, this reads the tip number from GameView and ignores count.
		textTipNum.setText(m_gameView.getTipNum()+"");
	}
	
	
    public void quit ( ){
		this.finish();//退出
    }

	@Override
	public void initTimer() {
		progress.setMax(m_gameView.getTotalTime());
	}

	@Override
	public void onBackPressed() {
		// On the title screen back leaves at once.
		if(!m_playBtnClicked)
		{
			quit();
		}
		else
		{
			// The game is paused before the dialog shows; retry resumes with startPlay and
			// restores sound only if the switch was on.
			m_gameView.setMode(3);
			m_gameView.stopRefreshTimerThread();

			Dialog dialog = new AlertDialog.Builder(this).setIcon(
					R.drawable.buttons_bg20).setTitle(R.string.quit).setMessage(
					R.string.sure_quit).setPositiveButton(
					R.string.alert_dialog_quit,new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton)
						{
							quit();
						}
					}).setNegativeButton(R.string.alert_dialog_retry,new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton)
						{
							m_gameView.startPlay();
							if(m_isBackgroundSoundPlay)
							m_gameView.startBackgroundSound();
						}
					}).create();

			dialog.show();
		}
	}
	
	@Override  
	public boolean onCreateOptionsMenu(Menu menu)  
	{  
	   // Only the help item is added, with ABOUT_ID as both its id and order.
	   menu.add(0, ABOUT_ID, ABOUT_ID, "帮助");//帮助的子菜单  
	   return super.onCreateOptionsMenu(menu);  
	}
	
	@Override  
	public boolean onOptionsItemSelected(MenuItem item)  
	{  
	   switch(item.getItemId())  
	   {  
	   case ABOUT_ID:
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setTitle("帮助").setIcon(R.drawable.buttons_bg20)
		   .setCancelable(false) 
		   .setMessage("把相同的植物或者僵尸连起来，消掉即可。随便玩玩，每级设定为50分钟，闯关模式，每级设定一定的时间，第9关，你能闯的过吗？。版本1.5")
		   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				   dialog.cancel();
			   }	   
		   });  
		   AlertDialog dlg = builder.create();    
           dlg.show();
		   break;
	   }  
	   // True is returned for every item, so unmatched ids are consumed too.
	   return true;  
	}
}
