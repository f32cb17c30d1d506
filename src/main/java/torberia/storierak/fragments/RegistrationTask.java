/*
 * Sends the registration on a background thread and applies the server's reply on the UI thread.
 * doInBackground calls sendRegistration, which reads the fragment's entered fields, formats the
 * birth date as yyyy-MM-dd and returns the reply, or null if anything throws. onPostExecute passes
 * that result to handleResult. handleResult dismisses the progress dialog, then either shows an
 * error message or, on success, saves the profile, stores the user id in preferences, records
 * purchased book ids in BookLibrary and calls the fragment's listener.
 */
package torberia.storierak.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import torberia.storierak.BookLibrary;
import torberia.storierak.R;
import torberia.storierak.StorierakActivity;
import torberia.storierak.rest.ApiClient;
import torberia.storierak.rest.ProfileStore;

/**
 * Task responsible for handling the register user API calls to the server and then the responses from the server
 */
class RegistrationTask extends AsyncTask<String, Void, String> {

    /**
     * The task reads the entered data from this fragment and also writes userId, packageId and
     * progressDialog back to it.
     */
    final RegistrationFragment fragment;

    RegistrationTask(RegistrationFragment frag) {
        fragment = frag;
    }

    protected String sendRegistration(String... params) {
        String returnedStuff = null;
        try {
            ((StorierakActivity)fragment.getActivity()).refreshBooks();
            /* Register the user via the api call */
            Calendar birthCal = Calendar.getInstance();
            // If birthDate is still null, setTime throws. The catch below turns that into a null
            // result, which handleResult shows as the generic registration error.
            birthCal.setTime(fragment.birthDate);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            returnedStuff = ApiClient.registerProfile(fragment.firstName, format.format(birthCal.getTime()),
                String.valueOf(fragment.child_gender), fragment.packageId, fragment.email, fragment.context);
        } catch (Exception ex) {
            // Any failure in this block, including refreshBooks or the API call, ends up here, and
            // the method then returns null.
            ex.printStackTrace();
        }
        return returnedStuff;
    }

    protected void handleProgress(Void... values) {
    }

    protected void handleResult(String result) {
        try {
            if (result != null) {
                if (fragment.progressDialog != null) {
                    fragment.progressDialog.dismiss();
                    fragment.progressDialog = null;
                }
                /* get the newly assigned id; an error reply has none, and extractJsonValue throws on it */
                fragment.userId = result.contains("ERROR::") ? null : ApiClient.extractJsonValue(result, "id");
                // The reply counts as an error when it contains "ERROR::" or yields no id. A reply
                // that also contains "DUP_EMAIL" gets the duplicate-email message instead of the
                // generic one.
                if (result.contains("ERROR::") || fragment.userId == null || fragment.userId.isEmpty()) {
                    String defaultErrorMessage = fragment.getString(R.string.registration_error);
                    if (result.contains("DUP_EMAIL"))
                        defaultErrorMessage = fragment.getString(R.string.duplicate_email);
                    fragment.showMessage(defaultErrorMessage);
                } else {
                    /* Saving the profile locally */
                    Calendar birthCal = Calendar.getInstance();
                    // Uses the same yyyy-MM-dd format as the request, so the stored birth date
                    // matches the one that was sent.
                    birthCal.setTime(fragment.birthDate);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    ProfileStore.saveProfile(fragment.userId, fragment.firstName,
                            String.valueOf(fragment.child_gender),
                            format.format(birthCal.getTime()),
                            fragment.email, fragment.packageId, fragment.getActivity());
                    /* Saving the id to app preferences */
                    SharedPreferences prefs = fragment.getActivity().getSharedPreferences("STORIERAK_STORED_PREF_DB", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = prefs.edit();
                    /* trim the userId in case there are any line breaks in this string */
                    prefEditor.putString("user_id", fragment.userId.trim());
                    // commit writes the preference synchronously before the method goes on.
                    prefEditor.commit();
                    /* Saving OHond or Drie Varkies book to local libary */
                    if (BookLibrary.getInstance().hasOHondAudio) {
                        ((RegistrationFragment) fragment).packageId = "5";
                        // A set audio flag replaces packageId, with OHond checked first. With both
                        // flags set, only ids 25 and 5 are added, and the profile saved above
                        // keeps the earlier packageId.
                        BookLibrary.getInstance().purchasedBookIds.add(new Integer(25));
                    } else if (BookLibrary.getInstance().hasDrieVarkiesAudio) {
                        ((RegistrationFragment) fragment).packageId = "14";
                        BookLibrary.getInstance().purchasedBookIds.add(new Integer(24));
                    }
                    if (((RegistrationFragment) fragment).packageId != null) {
                        // new Integer parses the string, so "14" adds 14. A packageId that is not
                        // numeric throws here, and the outer catch then skips saving the list and
                        // calling onRegistered.
                        BookLibrary.getInstance().purchasedBookIds.add(new Integer(((RegistrationFragment) fragment).packageId));
                    }
                    // The updated list of purchased ids is saved before the listener is told that
                    // registration succeeded.
                    BookLibrary.getInstance().saveBookList("PurchasedBookIDs");
                    fragment.mListener.onRegistered(fragment.userId);
                }
            } else {
                // A null result means sendRegistration failed, so only the generic error is shown.
                fragment.showMessage(fragment.getString(R.string.registration_error));
                if (fragment.progressDialog != null) {
                    fragment.progressDialog.dismiss();
                    fragment.progressDialog = null;
                }
            }
        } catch (Exception ex) {
            // Errors are only printed here; if one happens before onRegistered, the listener is
            // never called.
            ex.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Runs on a worker thread, away from the UI.
        return sendRegistration(params);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread, so handleResult can touch the dialog, show messages and call the
        // listener.
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        handleProgress(values);
    }

}
