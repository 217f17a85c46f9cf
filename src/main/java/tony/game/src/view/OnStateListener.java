/*
 * GameView calls this when a round ends and from setMode.
 */
package tony.game.src.view;

public interface OnStateListener {
	public void OnStateChanged(int StateMode);
}
