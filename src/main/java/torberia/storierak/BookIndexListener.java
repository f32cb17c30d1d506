/*
 * Callbacks the host activity implements to receive index page, games and reading-mode choices.
 */
package torberia.storierak;

public interface BookIndexListener {

    public void onIndexPageSelected(int page);

    public void onGamesSelected();

    public void onReadingAndPlayingChanged(boolean state);

    public void onReadingChanged(boolean state);
}
