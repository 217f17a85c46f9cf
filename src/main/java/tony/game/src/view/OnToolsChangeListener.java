/*
 * GameView reports refreshes and tips left here, at start and on each use.
 */
package tony.game.src.view;

public interface OnToolsChangeListener {
	public void onRefreshChanged(int count);
	public void onTipChanged(int count);
}
