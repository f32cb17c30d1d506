/*
 * Runs a multi-page registration screen for a new user. A ViewFlipper holds the steps, and curPage
 * tracks which one is shown, counting from 1, so page n is flipper child n-1. showPage moves
 * forward with right-to-left slides, and goBack moves backward with the reverse slides and reports
 * whether it handled the step. onCreateView finds the views, sets fonts, builds a hidden
 * birth-date dialog and hands every click and toggle to listener objects that receive this
 * fragment. RegistrationTask reads birthDate, firstName, email, packageId and child_gender, writes
 * userId and progressDialog back, and reports success through mListener, the RegistrationListener
 * the host activity must implement.
 */
package torberia.storierak.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import torberia.storierak.BookLibrary;
import torberia.storierak.R;
import torberia.storierak.settings.FontUtils;
import torberia.storierak.views.BirthDatePickerDialog;

/**
 * This fragment is used for gathering information about a new user and then calling the relevant methods to register the user.
 */
public class RegistrationFragment extends Fragment {
    public static final String TAG = RegistrationFragment.class.getSimpleName();
    ImageButton backButton, backButton3;
    Button finishButton;
    Button continueButton;
    ViewFlipper pageFlipper;
    Button nextButton;
    RelativeLayout stepLayout1;
    RelativeLayout stepLayout2;
    RelativeLayout stepLayout3;
    RelativeLayout stepLayout4;
    RelativeLayout ohondLayout;
    RelativeLayout grietjieLayout;
    RelativeLayout sisiLayout;
    ProgressDialog progressDialog;

    ToggleButton maleToggle, femaleToggle;
    /**
     * RegistrationTask sends this as String.valueOf(child_gender), both in the registration call
     * and in the saved profile, so a value of 1 travels as "1".
     */
    int child_gender;
    EditText nameEdit;
    EditText birthDateEdit;
    EditText emailEdit;
    TextView labelStep1, labelStep2, labelStep21, labelStep22, labelStep31, labelStep32, labelStep41, labelStep42,
            labelHansieGrietjie, labelOHond, labelSisi;
    BirthDatePickerDialog datePickerDialog;
    LinearLayout messageLayout;
    /**
     * Set in onAttach and cleared in onDetach; RegistrationTask calls onRegistered on it only
     * after a successful registration.
     */
    RegistrationListener mListener;
    /**
     * The date picker's change listener below is the only code here that sets it, so it stays null
     * until a date is picked.
     */
    public Date birthDate;
    public String firstName;
    public String email;
    /**
     * Sent with the registration and saved in the profile. After success, RegistrationTask may
     * replace it with "5" or "14", then parses it as an integer and adds it to the purchased book
     * ids.
     */
    public String packageId;
    /**
     * Filled by RegistrationTask from the reply's "id" value, or set to null when the reply is an
     * error.
     */
    public String userId;
    Context context;
    /**
     * Page number counted from 1, kept in step with the flipper's displayed child, which is always
     * curPage - 1.
     */
    int curPage = 1;

    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }

    public RegistrationFragment() {
    }

    /**
     * Changes the page being displayed by the fragment by changing the view after an animation is played.
     * @param page the page number, from 1 to 4
     */
    void showPage(int page) {
        // The forward animations are set even when page is outside 1 to 4; in that case neither
        // curPage nor the shown child changes.
        pageFlipper.setInAnimation(context, R.anim.slide_in_right);
        pageFlipper.setOutAnimation(context, R.anim.slide_out_left);
        // Each case maps the page to its child index, so showPage(3) sets curPage to 3 and
        // displays child 2.
        switch (page) {
            case 1:
                curPage = 1;
                pageFlipper.setDisplayedChild(curPage - 1);
                break;
            case 2:
                curPage = 2;
                pageFlipper.setDisplayedChild(curPage - 1);
                break;
            case 3:
                curPage = 3;
                pageFlipper.setDisplayedChild(curPage - 1);
                break;
            case 4:
                curPage = 4;
                pageFlipper.setDisplayedChild(curPage - 1);
                break;
        }
    }

    void showMessage(String message) {
        // The builder takes the activity rather than the stored application context, because a
        // dialog needs an activity window.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Panel);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new OkClickListener(this));
        // Because the dialog cannot be cancelled, back presses and outside touches leave it open,
        // and only the OK button, handled by an OkClickListener given this fragment, closes it.
        alertDialogBuilder.setCancelable(false);
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Method that depending on what step the user is on goes back to a previous step and plays an animation
     */
    public boolean goBack() {
        // Returns true when this method handles the back press, which happens on pages 2 to 4. On
        // page 1 it returns false and leaves the press to the caller.
        boolean overridden = false;
        // These are the reverse of the slide directions that showPage uses.
        pageFlipper.setInAnimation(context, R.anim.slide_in_left);
        pageFlipper.setOutAnimation(context, R.anim.slide_out_right);
        switch (curPage) {
            case 2:
                curPage = 1;
                // Moves one child back, from index 1 to index 0.
                pageFlipper.showPrevious();
                overridden = true;
                break;
            case 3:
                curPage = 2;
                // With either audio flag set, page 2 (the free book) is skipped, so going back from
                // page 3 returns to page 1.
                if (BookLibrary.getInstance().hasOHondAudio || BookLibrary.getInstance().hasDrieVarkiesAudio) {
                    curPage = 1;
                    pageFlipper.setDisplayedChild(0);
                } else {
                    pageFlipper.showPrevious();
                }
                overridden = true;
                break;
            // On page 4 the press is consumed, but the page and curPage stay as they are.
            case 4:
                overridden = true;
                break;
        }
        return overridden;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement RegistrationListener. If it does not, the cast fails
        // and a new ClassCastException naming the activity is thrown.
        try {
            mListener = (RegistrationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Default creation event before creating the view for the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        // Fetched here, before onCreateView runs, because that method needs it for the fonts and
        // the flipper animations use it later.
        context = getActivity().getApplicationContext();
    }

    /**
     * This method is used to create the view of the fragment. It also contains a reference to helper methods for setting the
     * different button click listeners used by the fragment.
     *
     * @param inflater inflater used to inflate the XML of the view
     * @param container group that sets different attributes of the view
     * @return the inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_registration, container, false);
        nextButton = (Button)view.findViewById(R.id.btn_volgende);
        finishButton = (Button)view.findViewById(R.id.btn_voltooi);
        continueButton = (Button)view.findViewById(R.id.btn_gaan_voort);
        stepLayout1 = (RelativeLayout)view.findViewById(R.id.rl_reg1);
        stepLayout2 = (RelativeLayout)view.findViewById(R.id.rl_reg2);
        stepLayout3 = (RelativeLayout)view.findViewById(R.id.rl_reg3);
        stepLayout4 = (RelativeLayout)view.findViewById(R.id.rl_reg4);
        grietjieLayout = (RelativeLayout)view.findViewById(R.id.rl_hansie_grietjie);
        sisiLayout = (RelativeLayout)view.findViewById(R.id.rl_sisi);
        ohondLayout = (RelativeLayout)view.findViewById(R.id.rl_o_hond);
        pageFlipper = (ViewFlipper)view.findViewById(R.id.ll_registration_pages);
        maleToggle = (ToggleButton)view.findViewById(R.id.ib_manlik);
        femaleToggle = (ToggleButton)view.findViewById(R.id.ib_vroulik);
        birthDateEdit = (EditText)view.findViewById(R.id.et_geboortedatum);
        nameEdit = (EditText)view.findViewById(R.id.et_naam);
        emailEdit = (EditText)view.findViewById(R.id.et_email);
        backButton = (ImageButton)view.findViewById(R.id.ib_back);
        backButton3 = (ImageButton)view.findViewById(R.id.ib_back3);
        labelStep1 = (TextView)view.findViewById(R.id.tv_reg1);
        labelStep2 = (TextView)view.findViewById(R.id.tv_reg2);
        labelStep21 = (TextView)view.findViewById(R.id.tv_reg21);
        labelStep22 = (TextView)view.findViewById(R.id.tv_reg22);
        labelStep31 = (TextView)view.findViewById(R.id.tv_reg31);
        labelStep32 = (TextView)view.findViewById(R.id.tv_reg32);
        labelStep41 = (TextView)view.findViewById(R.id.tv_reg41);
        labelStep42 = (TextView)view.findViewById(R.id.tv_reg42);
        labelHansieGrietjie = (TextView)view.findViewById(R.id.tv_hansie_grietjie);
        labelOHond = (TextView)view.findViewById(R.id.tv_o_hond);
        labelSisi = (TextView)view.findViewById(R.id.tv_sisi);
        messageLayout = (LinearLayout)view.findViewById(R.id.ll_message);

        // FontUtils applies the same font asset, with the application context, to each of the
        // views listed below.
        FontUtils.setFont(labelStep1, "Cochin_Regular.otf", context);
        FontUtils.setFont(labelStep2, "Cochin_Regular.otf", context);
        FontUtils.setFont(labelStep21, "Cochin_Regular.otf", context);
        FontUtils.setFont(labelStep22, "Cochin_Regular.otf", context);
        FontUtils.setFont(labelStep31, "Cochin_Regular.otf", context);
        FontUtils.setFont(labelStep32, "Cochin_Regular.otf", context);
        FontUtils.setFont(labelHansieGrietjie, "Cochin_Regular.otf", context);
        FontUtils.setFont(nextButton, "Cochin_Regular.otf", context);
        FontUtils.setFont(finishButton, "Cochin_Regular.otf", context);
        FontUtils.setFont(birthDateEdit, "Cochin_Regular.otf", context);
        FontUtils.setFont(nameEdit, "Cochin_Regular.otf", context);
        FontUtils.setFont(emailEdit, "Cochin_Regular.otf", context);
        FontUtils.setFont(labelOHond, "Cochin_Regular.otf", context);
        FontUtils.setFont(labelSisi, "Cochin_Regular.otf", context);

        // The picked date goes to the birthDate field, which RegistrationTask reads.
        datePickerDialog = new BirthDatePickerDialog(this.getActivity(),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // getInstance starts at the current moment, so set keeps today's time of
                        // day. monthOfYear counts from zero, so (2010, 0, 1) gives 1 January 2010,
                        // shown as text such as "01 January 2010" with the month name in the
                        // default locale.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth);
                        birthDate = calendar.getTime();
                        DateFormat format = new SimpleDateFormat("dd MMMM yyyy");
                        birthDateEdit.setText(format.format(calendar.getTime()));
                    }
                }, 0, 0, 0);
        datePickerDialog.setTitle("Geboortedatum");
        datePickerDialog.setLabel("Geboortedatum");
        datePickerDialog.setCancelable(false);
        // Selectable range runs from 1 January 1900 to now. The picker starts at 1 January 2010.
        datePickerDialog.getDatePicker().setMinDate(new GregorianCalendar(1900, Calendar.JANUARY, 1).getTime().getTime());
        // Replaces the 0, 0, 0 date that was passed to the constructor.
        datePickerDialog.getDatePicker().updateDate(2010, Calendar.JANUARY, 1);
        Date currentDate = new Date();
        // The maximum is the moment this view is built, so no later birth date can be picked.
        datePickerDialog.getDatePicker().setMaxDate(currentDate.getTime());
        // Calling show() and then hide() builds the dialog's window without leaving it on screen.
        datePickerDialog.show();
        datePickerDialog.hide();

        //Set custom function listeners
        birthDateEdit.setOnClickListener(new DateFieldClickListener(this));
        // A click and a focus change on the date field are each routed to their own listener, and
        // each listener gets this fragment, which holds datePickerDialog.
        birthDateEdit.setOnFocusChangeListener(new DateFieldFocusListener(this));

        // Each listener gets this fragment, which gives it access to the fields and package-level
        // methods such as showPage and showMessage.
        nextButton.setOnClickListener(new NextClickListener(this));
        maleToggle.setOnCheckedChangeListener(new MaleCheckedListener(this));
        femaleToggle.setOnCheckedChangeListener(new FemaleCheckedListener(this));
        grietjieLayout.setOnClickListener(new GrietjieClickListener(this));
        ohondLayout.setOnClickListener(new OHondClickListener(this));
        sisiLayout.setOnClickListener(new SisiClickListener(this));
        finishButton.setOnClickListener(new FinishClickListener(this));
        backButton3.setOnClickListener(new BackClickListener3(this));
        backButton.setOnClickListener(new BackClickListener(this));
        continueButton.setOnClickListener(new ContinueClickListener(this));
        return view;
    }

    /**
     * The date dialog, only hidden until now, goes with the view, so its window does not outlive the activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        datePickerDialog.dismiss();
    }

    /**
     * Method that is called when the fragment is no longer attached to a context
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached activity is no longer held; RegistrationTask reads this field
        // when a registration succeeds.
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
