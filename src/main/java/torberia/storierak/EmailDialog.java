/*
 * Asks for an email in a small dialog, sends it to the server on a background task, and then saves
 * it locally with the rest of the profile. The book, profile, activity and context are handed in
 * through newInstance and read again when the answer comes. Only a successful answer reaches the
 * target fragment's onActivityResult, and anything else shows a toast. The target and its request
 * code are read before the task starts, and onPostExecute uses those saved values.
 */
package torberia.storierak;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import torberia.storierak.rest.ApiClient;
import torberia.storierak.rest.Book;
import torberia.storierak.rest.Profile;
import torberia.storierak.rest.ProfileStore;

/**
 * Asks for the buyer's email before a purchase. The address is sent to the profile on the server
 * and then stored with the profile, and only then does the target fragment hear of it, under its
 * request code with "Storierak.SUCCESS" set.
 */
public class EmailDialog extends DialogFragment {
    /**
     * These four fields are set only by newInstance; book gives the title in the prompt and
     * profile supplies the id and the stored values.
     */
    Book book;
    Profile profile;
    Activity activity;
    Context context;

    public static EmailDialog newInstance(Book book, Profile profile, Activity activity, Context context) {
        EmailDialog dialog = new EmailDialog();
        dialog.book = book;
        dialog.profile = profile;
        dialog.activity = activity;
        dialog.context = context;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText emailET = new EditText(activity);
        emailET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailET.setHint("E-posadres");
        return new AlertDialog.Builder(activity)
                .setMessage("Sleutel asb. jou e-posadres in om \"" + book.title + "\" te koop.")
                .setView(emailET)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed before it is sent, so surrounding spaces never reach
                        // the server or the stored profile.
                        saveEmail(emailET.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * The target is taken now, because the dialog is gone by the time the server answers.
     */
    final void saveEmail(final String email) {
        final Fragment target = getTargetFragment();
        final int requestCode = getTargetRequestCode();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... vs) {
                try {
                    // The int this call returns is treated as an HTTP status by onPostExecute.
                    return ApiClient.patchProfileEmail(profile.getId().intValue(), email, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception becomes 400, so a thrown error takes the same failure branch
                    // as a rejected request.
                    return 400;
                }
            }

            @Override
            protected void onPostExecute(Integer status) {
                // For example, 200 or 204 saves and reports success, while 400, 404 or 500 only
                // shows the toast.
                if (status < 400) {
                    // Rewrites the stored profile with its current fields and the new email in
                    // place of the old one.
                    ProfileStore.saveProfile(String.valueOf(profile.getId()), profile.getChildName(), profile.getChildGender(),
                            profile.getChildDob(), email, profile.getPurchases(), activity);
                    target.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("Storierak.SUCCESS", true));
                } else {
                    Toast.makeText(context, "Die e-posadres kon nie gestoor word nie. Maak seker jy is aan die internet gekoppel en probeer weer.", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
