/*
 * Callback the settings host implements to learn the settings screen closed.
 */
package torberia.storierak.settings;

public interface SettingsListener {
    public void onSettingsClosed(Boolean isDownload);
}
