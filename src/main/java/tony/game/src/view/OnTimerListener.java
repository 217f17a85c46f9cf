/*
 * GameView calls initTimer at round start, then onTimer each second.
 */
package tony.game.src.view;

public interface OnTimerListener {
	public void onTimer(int leftTime);
	public void initTimer();
}
