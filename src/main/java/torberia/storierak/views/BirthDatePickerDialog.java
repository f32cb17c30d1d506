/*
 * Subclass of DatePickerDialog that gives the platform a null callback and routes dates to its own
 * listener through two overrides: one for each change while the dialog is showing, one for the OK
 * button.
 */
package torberia.storierak.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * A date picker dialog that hands the dates the user picks to an OnDateChangedListener: every
 * change made once the dialog has been shown, and the shown date when OK is pressed. Dates set
 * from code before it is first shown are not handed on.
 */
public class BirthDatePickerDialog extends DatePickerDialog {

    private final DatePicker.OnDateChangedListener listener;

    public BirthDatePickerDialog(Context context, DatePicker.OnDateChangedListener listener, int year, int month, int day) {
        super(context, null, year, month, day);
        this.listener = listener;
    }

    /**
     * Shows the label above the picker.
     */
    public void setLabel(String label) {
        setMessage(label);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // Calling super first keeps the platform's own handling of the change.
        super.onDateChanged(view, year, month, day);
        // Changes made through the constructor or updateDate before the dialog is shown arrive
        // while it is not showing and are dropped here.
        if (isShowing()) {
            listener.onDateChanged(view, year, month, day);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The platform callback is null, so only the code below reports. OK sends the picker's
        // current date, which the listener may already have had from the last change; cancel and
        // negative send nothing.
        super.onClick(dialog, which);
        if (which == BUTTON_POSITIVE) {
            DatePicker picker = getDatePicker();
            listener.onDateChanged(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        }
    }
}
