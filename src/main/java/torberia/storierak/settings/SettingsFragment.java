/*
 * Shows the settings screen, a ViewFlipper whose first page holds buttons that open email, web and
 * Facebook intents, flip to a terms page or a returns page, or start restoring purchases.
 * Restoring takes two steps driven from one dialog. Input containing "@" is sent to ApiClient to
 * request a pin, and on success the address is saved under "RestoreEmail" in the "MinorPrefs"
 * preferences. Any other input is treated as the pin and submitted together with that saved
 * address; the returned purchases are parsed into BookDetails, merged without duplicates into
 * BookLibrary's purchasedBookIds, saved, and the hosting StorierakActivity then goes back and
 * shows download progress. The host must implement SettingsListener, which is cast in onAttach,
 * cleared in onDetach and told when the grey area is tapped.
 */
package torberia.storierak.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import torberia.storierak.BookLibrary;
import torberia.storierak.R;
import torberia.storierak.StorierakActivity;
import torberia.storierak.rest.ApiClient;
import torberia.storierak.rest.BookDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsFragment extends Fragment
{
    /**
     * Log tag used when recording which purchased ids were parsed from the restore response and
     * which were newly added to the library.
     */
    public static final String TAG = SettingsFragment.class.getSimpleName();

    ImageButton backButton;
    Button contactButton, returnsButton, websiteButton, termsButton, facebookButton, newsletterButton, reAddButton, unzipButton, resetButton, restoreButton;
    Context context;
    RelativeLayout greyArea;
    ViewFlipper flipper;
    ScrollView termsScroll;
    TextView settingsTitle, set1Label, set2Label, set3Label, set4Label, set5Label, set6Label, set7Label, set8Label, creditsLabel, secondReg21Label, firstSet1Label, firstSet2Label, firstSet3Label, firstSet4Label, firstSet5Label, firstSet6Label, firstSet7Label, firstSet8Label,
            set9Label, set10Label, set11Label, set12Label, reg21Label, secondSet1Label;
    ImageButton secondBackButton;
    ScrollView returnsScroll;
    /**
     * Address opened in a view intent when the credits label is tapped.
     */
    private static final String urlBlueLine = "http://www.developer.example";

    /**
     * Host activity as cast in onAttach; it is null before attach and after detach, and
     * closeSettings checks for that and then does nothing.
     */
    private SettingsListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }
    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Requests a restore pin for the given address on a background thread, then reports the
     * outcome in a dialog on the UI thread. The address is saved only when the server answers with
     * a success status, and restorePurchases depends on that saved value to pair with the pin.
     */
    final void requestRestorePin(final String email)
    {
        new AsyncTask<Void, Void, Integer>()
        {
            @Override
            protected Integer doInBackground(Void... vs)
            {
                return sendRestorePin(vs);
            }

            @Override
            protected void onPostExecute(Integer integer)
            {
                onRestorePinSent(integer);
            }

            // Any exception from the network call becomes status 400, so the UI step always
            // receives a non-null code. For example, a call that throws because there is no
            // connection yields 400 and shows the failure message.
            protected Integer sendRestorePin(Void... vs)
            {
                Integer status = 400;
                try
                {
                    status = ApiClient.requestRestorePin(email, getActivity());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    status = 400;
                }
                return status;
            }

            // Runs from onPostExecute on the UI thread, so it may show dialogs and read
            // preferences through getActivity().
            protected void onRestorePinSent(Integer statusCode)
            {
                super.onPostExecute(statusCode);
                // Status codes below 399 mean the pin was sent
                if (statusCode < 399){
                    showMessage("Ons het sopas 'n pin-kode na die e-posadres gestuur. Wanneer jy die kode ontvang het, klik asb. weer op \"Herstel vorige aankope\" en sleutel dan die kode in.");
                    // Saving the address here is what lets a later pin-only entry be matched with
                    // an address. commit() writes synchronously before the method returns.
                    SharedPreferences perfs = getActivity().getSharedPreferences("MinorPrefs", 0);
                    SharedPreferences.Editor editor = perfs.edit();
                    editor.putString("RestoreEmail", email);
                    editor.commit();
                }
                else{
                    showMessage("Die e-posadres kon nie opgespoor word nie. Maak asb. seker dat die regte adres ingesleutel word.");
                }
            }
        }.execute();
    }

    /**
     * Submits the pin together with the address saved by a successful requestRestorePin. If no
     * non-empty address was saved, no request is made, and the user is asked to start again by
     * entering an address.
     */
    final void restorePurchases(final String pin)
    {
        SharedPreferences perfs = getActivity().getSharedPreferences("MinorPrefs", 0);
        final String email = perfs.getString("RestoreEmail", null);
        if (email != null && !email.equals("")){
            new AsyncTask<Void, Void, String>()
            {
                @Override
                protected String doInBackground(Void... vs)
                {
                    return fetchPurchases(vs);
                }

                @Override
                protected void onPostExecute(String jsonStr)
                {
                    onPurchasesFetched(jsonStr);
                }

                protected String fetchPurchases(Void... vs)
                {
                    String jsonStr = null;
                    try
                    {
                        // Any exception leaves jsonStr null, which the UI step reports as no
                        // purchases found.
                        jsonStr = ApiClient.submitRestorePin(email, pin, getActivity());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return jsonStr;
                }

                protected void onPurchasesFetched(String jsonStr)
                {
                    super.onPostExecute(jsonStr);
                    // Null means the request threw or returned nothing; both cases show the short
                    // no-purchases message.
                    if (jsonStr != null)
                    {
                        try
                        {
                            JSONObject json = new JSONObject(jsonStr);
                            JSONArray purchases = null;
                            // A response without a "purchases" key and one with an empty array
                            // both reach the longer no-purchases message in the else branch below.
                            if (json != null && json.has("purchases"))
                            {
                                purchases = json.getJSONArray("purchases");
                            }
                            if (purchases != null && purchases.length() > 0 )
                            {
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                // Re-parses the org.json array's text with Gson's parser so that
                                // each element can be mapped directly onto a BookDetails object.
                                JsonArray jsonArray = parser.parse(purchases.toString()).getAsJsonArray();
                                ArrayList<BookDetails> purchasedBooks  = new ArrayList<BookDetails>();

                                for (JsonElement element : jsonArray)
                                {
                                    BookDetails currBook  = gson.fromJson(element, BookDetails.class);
                                    purchasedBooks.add(currBook);
                                    Log.d(TAG, "purchased id" + String.valueOf(currBook.getId().intValue()));
                                }
                                // Merges the fetched ids into the library list with a linear scan
                                // for each one. For example, existing [3, 7] and fetched [7, 9]
                                // give [3, 7, 9]. The == check unboxes the stored Integer, so
                                // values rather than object references are compared.
                                for (BookDetails purchase : purchasedBooks)
                                {
                                    int id = purchase.getId().intValue();
                                    boolean found = false;
                                    for (int j = 0; j < BookLibrary.getInstance().purchasedBookIds.size(); ++j)
                                    {
                                        if (BookLibrary.getInstance().purchasedBookIds.get(j) == id)
                                        {
                                            found = true;
                                        }
                                    }
                                    if (!found)
                                    {
                                        BookLibrary.getInstance().purchasedBookIds.add(new Integer(id));
                                        Log.d(TAG, "adding to purchased" + String.valueOf(id));
                                    }
                                }
                                // Persists the merged list under "PurchasedBookIDs" before the
                                // screen is left, so the restored ids are stored even if the host
                                // changes afterwards.
                                BookLibrary.getInstance().saveBookList("PurchasedBookIDs");
                                // The cast requires the host to be a StorierakActivity.
                                // onBackPressed leaves the settings screen, then
                                // showDownloadProgressIfNeeded is called on the same activity.
                                StorierakActivity activity =(StorierakActivity)getActivity();
                                activity.onBackPressed();
                                activity.showDownloadProgressIfNeeded();
                            } else{
                                showMessage("Geen vorige aankope kon gevind word nie. Hou asb. in gedagte dat slegs aankope op Android herstel kan word en dat dieselfde e-posadres wat gebruik is gedurende aankoop gebruik moet word vir herstel doeleindes.");
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }else {
                        showMessage("Geen vorige aankope kon gevind word nie");
                    }
                }
            }.execute();
        }
        else{
            // Reached when no address was saved or the saved address is empty, for example when a
            // pin is entered before any address was submitted.
            showMessage("Daar was 'n probleem met die herstel proses en 'n nuwe pin sal benodig word. Probeer asb. weer en begin deur jou e-posadres te verskaf.");
        }
    }

    /**
     * Forwards the close to the host when one is attached. The isDownload flag is passed through
     * unchanged; the grey-area tap passes false.
     */
    public void closeSettings(Boolean isDownload) {
        if (mListener != null) {
            mListener.onSettingsClosed(isDownload);
        }
    }

    /**
     * Shows a message in a Holo light panel dialog. Because it is not cancelable, only the OK
     * button dismisses it, and that button just cancels the dialog.
     */
    void showMessage(String message){
        AlertDialog alert = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Panel);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        alert = builder.create();
        alert.show();
    }

    /**
     * Binds the host as the listener; a host that is not a SettingsListener makes the cast fail,
     * and the error is rethrown with the activity named in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (SettingsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        // The application context is used for fonts, flipper animations and screen height. It is
        // not tied to this activity's lifecycle.
        context = getActivity().getApplicationContext();
    }

    /**
     * Inflates the layout, binds every view, applies fonts, sizes the grey area and wires all
     * click listeners; the fields set here are used by the listeners later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        termsScroll = (ScrollView) rootView.findViewById(R.id.sv_terme);
        returnsScroll = (ScrollView) rootView.findViewById(R.id.sv_vrae);

        flipper = (ViewFlipper)rootView.findViewById(R.id.viewFlipper);
        greyArea = (RelativeLayout) rootView.findViewById(R.id.rl_grey_area);
        reAddButton = (Button) rootView.findViewById(R.id.btnReAdd);
        resetButton = (Button) rootView.findViewById(R.id.btnReset);
        unzipButton = (Button) rootView.findViewById(R.id.btnUnzip);
        contactButton = (Button) rootView.findViewById(R.id.btn_kontak);
        returnsButton = (Button) rootView.findViewById(R.id.btn_vrae);
        websiteButton = (Button) rootView.findViewById(R.id.btn_webwerf);
        termsButton = (Button) rootView.findViewById(R.id.btn_terme);
        facebookButton = (Button) rootView.findViewById(R.id.btn_facebook);
        restoreButton  = (Button) rootView.findViewById(R.id.btn_restore_purchases);
        newsletterButton = (Button) rootView.findViewById(R.id.btn_nuusbrief);
        backButton = (ImageButton) rootView.findViewById(R.id.ib_back);
        secondBackButton = (ImageButton) rootView.findViewById(R.id.ib_1back);

        settingsTitle = (TextView) rootView.findViewById(R.id.tv_verstellings);
        set1Label = (TextView) rootView.findViewById(R.id.tv_set1b);
        set2Label = (TextView) rootView.findViewById(R.id.tv_set2);
        set3Label = (TextView) rootView.findViewById(R.id.tv_set3b);
        set4Label = (TextView) rootView.findViewById(R.id.tv_set4);
        set5Label = (TextView) rootView.findViewById(R.id.tv_set5b);
        set6Label = (TextView)rootView.findViewById(R.id.tv_set6);
        set7Label = (TextView) rootView.findViewById(R.id.tv_set7b);
        set8Label = (TextView) rootView.findViewById(R.id.tv_set8);
        creditsLabel = (TextView) rootView.findViewById(R.id.tv_kruran);
        secondReg21Label = (TextView) rootView.findViewById(R.id.tv_2reg21);
        firstSet1Label = (TextView) rootView.findViewById(R.id.tv_1set1b);
        firstSet2Label = (TextView) rootView.findViewById(R.id.tv_1set2);
        firstSet3Label = (TextView) rootView.findViewById(R.id.tv_1set3b);
        firstSet4Label = (TextView) rootView.findViewById(R.id.tv_1set4);
        firstSet5Label = (TextView) rootView.findViewById(R.id.tv_1set5b);
        firstSet6Label = (TextView) rootView.findViewById(R.id.tv_1set6);
        firstSet7Label = (TextView) rootView.findViewById(R.id.tv_1set7b);
        firstSet8Label = (TextView) rootView.findViewById(R.id.tv_1set8);

        set9Label = (TextView) rootView.findViewById(R.id.tv_set9b);
        set10Label = (TextView) rootView.findViewById(R.id.tv_set10);
        set11Label = (TextView) rootView.findViewById(R.id.tv_set11b);
        set12Label = (TextView) rootView.findViewById(R.id.tv_set12);
        reg21Label = (TextView) rootView.findViewById(R.id.tv_reg21);
        secondSet1Label = (TextView) rootView.findViewById(R.id.tv_2set1b);

        // Passes font asset names to FontUtils. Buttons and the title use the regular face, the
        // numbered labels mostly alternate between bold and regular, and the credits label uses
        // bold italic.
        FontUtils.setFont(contactButton, "Cochin_Regular.otf", context);
        FontUtils.setFont(returnsButton, "Cochin_Regular.otf", context);
        FontUtils.setFont(websiteButton, "Cochin_Regular.otf", context);
        FontUtils.setFont(termsButton, "Cochin_Regular.otf", context);
        FontUtils.setFont(facebookButton, "Cochin_Regular.otf", context);
        FontUtils.setFont(restoreButton, "Cochin_Regular.otf", context);
        FontUtils.setFont(newsletterButton, "Cochin_Regular.otf", context);
        FontUtils.setFont(settingsTitle, "Cochin_Regular.otf", context);
        FontUtils.setFont(set1Label, "Cochin_Bold.otf", context);
        FontUtils.setFont(set2Label, "Cochin_Regular.otf", context);
        FontUtils.setFont(set3Label, "Cochin_Bold.otf", context);
        FontUtils.setFont(set4Label, "Cochin_Regular.otf", context);
        FontUtils.setFont(set5Label, "Cochin_Bold.otf", context);
        FontUtils.setFont(set6Label, "Cochin_Regular.otf", context);
        FontUtils.setFont(set7Label, "Cochin_Bold.otf", context);
        FontUtils.setFont(set8Label, "Cochin_Regular.otf", context);
        FontUtils.setFont(creditsLabel, "Cochin_BoldItalic.otf", context);
        FontUtils.setFont(secondReg21Label, "Cochin_Bold.otf", context);
        FontUtils.setFont(firstSet1Label, "Cochin_Bold.otf", context);
        FontUtils.setFont(firstSet2Label, "Cochin_Regular.otf", context);
        FontUtils.setFont(firstSet3Label, "Cochin_Bold.otf", context);
        FontUtils.setFont(firstSet4Label, "Cochin_Regular.otf", context);
        FontUtils.setFont(firstSet5Label, "Cochin_Bold.otf", context);
        FontUtils.setFont(firstSet6Label, "Cochin_Regular.otf", context);
        FontUtils.setFont(firstSet7Label, "Cochin_Bold.otf", context);
        FontUtils.setFont(firstSet8Label, "Cochin_Regular.otf", context);

        FontUtils.setFont(set9Label, "Cochin_Bold.otf", context);
        FontUtils.setFont(set10Label, "Cochin_Regular.otf", context);
        FontUtils.setFont(set11Label, "Cochin_Bold.otf", context);
        FontUtils.setFont(set12Label, "Cochin_Regular.otf", context);
        FontUtils.setFont(secondReg21Label, "Cochin_Bold.otf", context);
        FontUtils.setFont(secondSet1Label, "Cochin_Regular.otf", context);
        FontUtils.setFont(reg21Label, "Cochin_Regular.otf", context);

        // Before layout getHeight() returns 0, so on first inflation this normally raises the grey
        // area's minimum height to the screen height, letting the tap-to-close region fill the
        // screen.
        if (greyArea.getHeight() < FontUtils.getScreenHeight(context)){
            FrameLayout.LayoutParams newParams = (FrameLayout.LayoutParams) greyArea.getLayoutParams();
            greyArea.setMinimumHeight(FontUtils.getScreenHeight(context));
        }


        // Clears "user_id" in the activity's own private preferences, which is a different store
        // from the "MinorPrefs" file used for the restore address.
        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SharedPreferences prefs = getActivity().getPreferences(getActivity().MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("user_id", null);
                editor.commit();
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = FontUtils.createEmailIntent("contact@publisher.example", "Storierak-Android: terugvoer", "");
                startActivity(Intent.createChooser(i, "Stuur e-pos"));
            }
        });

        // Slides forward to the next flipper page and shows only the returns scroll there, so the
        // one page shows either the terms or the returns content.
        returnsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipper.setInAnimation(context, R.anim.slide_in_right);
                flipper.setOutAnimation(context, R.anim.slide_out_left);
                termsScroll.setVisibility(View.GONE);
                returnsScroll.setVisibility(View.VISIBLE);
                flipper.showNext();
            }
        });

        websiteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = FontUtils.createViewIntent("http://www.publisher.example/stories");
                startActivity(i);
            }
        });

        // Mirror of the returns button: slides forward with the terms scroll visible and the
        // returns scroll hidden.
        termsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                flipper.setInAnimation(context, R.anim.slide_in_right);
                flipper.setOutAnimation(context, R.anim.slide_out_left);
                termsScroll.setVisibility(View.VISIBLE);
                returnsScroll.setVisibility(View.GONE);
                flipper.showNext();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = FontUtils.createFacebookIntent(context, "FACEBOOK_PAGE_ID", "Storierak");
                startActivity(i);
            }
        });

        // Opens a dialog with a single text field that accepts either an address or a pin; the
        // cancel button does nothing beyond closing the dialog.
        restoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setTitle("Herstel Aankope");
                alert.setMessage("Vorige boek aankope op Android wat verlore geraak is kan herstel word deur die e-posadres wat gebruik is gedurende aankoop hieronder in te vul. Daarna sal 'n pin-kode na die adres gestuur word. As jy reeds 'n kode ontvang het, sleutel dit asb. hieronder in.");

                final EditText input = new EditText(getActivity());
                input.setHint( "E-posadres of herstel pin");
                input.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                alert.setView(input);
                alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (input.getText() != null)
                        {
                            // Input with an "@" is an e-mail address, anything else is a restore pin
                            String entered = input.getText().toString();
                            if (entered.contains("@")){
                                requestRestorePin(entered);
                            }
                            else{
                                restorePurchases(entered);
                            }
                        }
                    }
                });
                alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {

                    }
                });
                alert.show();
            }
        });

        newsletterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = FontUtils.createEmailIntent("contact@publisher.example", "Teken my in op Storierak se nuusbrief", "");
                startActivity(Intent.createChooser(i, "Teken in op nuusbrief"));
            }
        });

        creditsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = FontUtils.createViewIntent(urlBlueLine);
                startActivity(i);
            }
        });


        // Slides back to the first page with reversed animations and hides the terms scroll so it
        // is not left visible on the next forward flip.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipper.setInAnimation(context, R.anim.slide_in_left);
                flipper.setOutAnimation(context, R.anim.slide_out_right);
                termsScroll.setVisibility(View.GONE);
                flipper.showPrevious();
            }
        });

        // Same as the first back button, but hides the returns scroll instead.
        secondBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipper.setInAnimation(context, R.anim.slide_in_left);
                flipper.setOutAnimation(context, R.anim.slide_out_right);
                returnsScroll.setVisibility(View.GONE);
                flipper.showPrevious();
            }
        });

        // Tapping the grey area outside the content closes settings with isDownload false.
        greyArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSettings(false);
            }
        });

        return rootView;
    }

    /**
     * Drops the listener reference so closeSettings does nothing after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
