/*
 * Callback the hosting activity implements to hear the fragment's choice.
 */
package torberia.storierak.games;

public interface GameSetupListener {
	public void onChoice(Boolean choice);
}
