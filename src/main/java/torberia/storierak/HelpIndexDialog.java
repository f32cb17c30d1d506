/*
 * Builds an alert dialog whose only content is a padded text view showing the index help string in
 * the Cochin font. The activity and context come from newInstance and are used only in
 * onCreateDialog.
 */
package torberia.storierak;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import torberia.storierak.settings.FontUtils;

/**
 * Tells what the buttons and thumbnails of the book index do. BookActivity shows it on the first
 * reads.
 */
public class HelpIndexDialog extends DialogFragment {
    private Activity activity;
    private Context context;

    /**
     * The activity builds the dialog and the context gives the font.
     */
    public static HelpIndexDialog newInstance(Activity activity, Context context) {
        HelpIndexDialog dialog = new HelpIndexDialog();
        dialog.activity = activity;
        dialog.context = context;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TextView help = new TextView(activity);
        // Sixteen dp is turned into pixels for this screen by the library, so the padding looks
        // the same at every density.
        int padding = BookLibrary.getInstance().dpToPx(16);

        help.setPadding(padding, padding, padding, padding);
        help.setText(R.string.index_help);
        FontUtils.setFont(help, "Cochin_Regular.otf", context);

        // The button has no listener, so tapping it just dismisses the dialog.
        return new AlertDialog.Builder(activity).setView(help)
                .setPositiveButton("Okay", null).create();
    }
}
