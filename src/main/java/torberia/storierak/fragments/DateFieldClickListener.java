/*
 * Opens the fragment's shared date picker each time the birth date field is tapped.
 */
package torberia.storierak.fragments;

import android.view.View;

/**
 * Tapping the birth date field opens the date picker.
 */
class DateFieldClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;

    DateFieldClickListener(RegistrationFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        fragment.datePickerDialog.show();
    }
}
