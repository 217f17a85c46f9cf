/*
 * Shows a non-cancelable end-of-round dialog with a message and the elapsed time; on a win it also
 * shows the next button and a ranking line built from the time and the GameView's current level.
 * Each button first dismisses the dialog and then drives the GameView: replay restarts, next
 * advances and toasts the new level, and quit sets mode 3 and asks for confirmation, which either
 * quits through the WelActivity context or restarts play.
 */
package tony.game.src.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import tony.game.src.view.GameView;

public class MyDialog extends Dialog implements android.view.View.OnClickListener {

	private GameView gameview;
	private Context context;
	public MyDialog(Context context, GameView view,String msg,int time,boolean iswin) {
		super(context,R.style.dialog);
		gameview = view;
		this.context = context;
		setContentView(R.layout.dialog_view);

		TextView text_msg = (TextView)findViewById(R.id.text_message);
		TextView text_time = (TextView)findViewById(R.id.text_time);
		TextView text_win_hint = (TextView)findViewById(R.id.text_win_hint);
		ImageButton btn_menu = (ImageButton)findViewById(R.id.quit_imgbtn);
		ImageButton btn_next = (ImageButton)findViewById(R.id.next_imgbtn);
		ImageButton btn_replay = (ImageButton)findViewById(R.id.replay_imgbtn);
		
		// On a loss the win hint is never set and the next button keeps the visibility the layout
		// gives it.
		if(iswin){
			btn_next.setVisibility(View.VISIBLE);
			String win_hint = infoToShow(time);
			text_win_hint.setText(win_hint);
		}
		text_msg.setText(msg);
		// Replaces every "$" in the layout's time text with the time, so "$" with time 42 reads
		// "42".
		text_time.setText(text_time.getText().toString().replace("$",String.valueOf(time)));

		btn_menu.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_replay.setOnClickListener(this);

		// The back key cannot close the dialog, so the player must pick a button.
		setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		// Dismissing first keeps this dialog from staying open over the restarted game or the quit
		// confirmation.
		this.dismiss();
		Dialog dialog;
		switch(v.getId()){
			case R.id.quit_imgbtn:
				gameview.setMode(3);
				dialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.buttons_bg20)
				.setTitle(R.string.quit)
				.setMessage(R.string.sure_quit)
				.setPositiveButton(R.string.alert_dialog_quit, new DialogInterface.OnClickListener() {
					// Casts context to WelActivity, so the dialog must be built with that activity
					// or quitting throws ClassCastException.
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						((WelActivity)context).quit();
					}
				})
				.setNegativeButton(R.string.alert_dialog_retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						gameview.startPlay();
					}
				}).create();
				dialog.show();
				break;
			case R.id.replay_imgbtn:
				gameview.startPlay();
				break;
			case R.id.next_imgbtn:
				gameview.startNextPlay();
				// The level is read after startNextPlay, so the toast names the level just
				// started.
				Toast t = Toast.makeText(context, "第"+gameview.getPlayLevel()+"关", Toast.LENGTH_SHORT);
				t.show();
				break;
		}


	}
	
	/**
	 * Levels outside 1 to 9 return an empty string.
	 */
	private String infoToShow(int user_play_time){
		String info = "";
		int level = gameview.getPlayLevel(),user_count = 2049;
		float rate;
		switch(level){
			case 1:
				// Turns level 1 into index 0 of m_tollTime.
				level-=1;
				// Fixed tiers by seconds under the level's toll time, e.g. toll 20 and time 14
				// gives the first line, time 15 the 95.61% line, and time 21 matches no branch,
				// leaving info empty.
				if(user_play_time<=GameView.m_tollTime[level]-6){
					info = "恭喜你战胜了所有"+user_count+"位对手!";
				}else if(user_play_time<=GameView.m_tollTime[level]-5){
					info = "在所有的"+user_count+"位玩家中，你战胜了 95.61% 的对手!";
				}else if(user_play_time<=GameView.m_tollTime[level]-4){
					info = "在所有的"+user_count+"位玩家中，你战胜了 87.82% 的对手!";
				}else if(user_play_time<=GameView.m_tollTime[level]-3){
					info = "在所有的"+user_count+"位玩家中，你战胜了79.33% 的对手!";
				}else if(user_play_time<=GameView.m_tollTime[level]-2){
					info = "在所有的"+user_count+"位玩家中，你战胜了 64.63% 的对手!";
				}else if(user_play_time<=GameView.m_tollTime[level]-1){
					info = "在所有的"+user_count+"位玩家中，你战胜了 32.62% 的对手!";
				}else if(user_play_time<=GameView.m_tollTime[level]+0){
					info = "在所有的"+user_count+"位玩家中，你战胜了 12.13% 的对手!";
				}
				break;
			case 2:
				user_count -= 23;
				// At most 100, with two decimals kept by truncation, e.g. time 24 gives 54.5454…,
				// then 5454 / 100 shows 54.54.
				rate = (int)(Math.min(100,100-(float)((user_play_time-19)*(100.0/11)))*100)/100f;
				// The shown player count is the reduced count scaled down and truncated, e.g. 2026
				// * 0.9 gives 1823.
				info = "在所有的"+(int)(user_count*0.9)+ "位玩家中，你战胜了" + rate + "%的对手!";
				break;
			case 3:
				user_count -= 38;
				// Same formula with base 40 and span 15, e.g. time 43 gives 100 - 3 * 6.667 =
				// 80.0. Times past base plus span give negative rates, and earlier times are
				// capped at 100.
				rate = (int)(Math.min(100,100-(float)((user_play_time-40)*(100.0/15)))*100)/100f;
				// The count here is 2011 * 0.8 = 1608.8, shown as 1608.
				info = "在所有的"+(int)(user_count*0.8)+ "位玩家中，你战胜了" + rate + "%的对手!";
				break;
			case 4:
				user_count -= 159;
				rate = (int)(Math.min(100,100-(float)((user_play_time-60)*(100.0/12)))*100)/100f;
				info = "在所有的"+(int)(user_count*0.7)+ "位玩家中，你战胜了" + rate + "%的对手!";
				break;
			case 5:
				user_count -= 323;
				rate = (int)(Math.min(100,100-(float)((user_play_time-104)*(100.0/11)))*100)/100f;
				info = "在所有的"+(int)(user_count*0.6)+ "位玩家中，你战胜了" + rate + "%的对手!";
				break;
			case 6:
				user_count -= 421;
				rate = (int)(Math.min(100,100-(float)((user_play_time-119)*(100.0/21)))*100)/100f;
				info = "在所有的"+(int)(user_count*0.5)+ "位玩家中，你战胜了" + rate + "%的对手!";
				break;
			case 7:
				user_count -= 603;
				rate = (int)(Math.min(100,100-(float)((user_play_time-118)*(100.0/12)))*100)/100f;
				info = "在所有的"+(int)(user_count*0.4)+ "位玩家中，你战胜了" + rate + "%的对手!";
				break;
			case 8:
				user_count -= 801;
				rate = (int)(Math.min(100,100-(float)((user_play_time-113)*(100.0/10)))*100)/100f;
				info = "在所有的"+(int)(user_count*0.3)+ "位玩家中，你战胜了" + rate + "%的对手!";
				break;
			case 9:
				user_count -= 938;
				rate = (int)(Math.min(100,100-(float)((user_play_time-109)*(100.0/11)))*100)/100f;
				info = "在所有的"+(int)(user_count*0.1)+ "位玩家中，你战胜了" + rate + "%的对手!";
				break;
			// Unknown levels leave info empty.
			default:
				break;
		}
		return info;
	}
    

}
