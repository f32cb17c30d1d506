/*
 * Opens the fragment's shared date picker when the birth date field gains focus.
 */
package torberia.storierak.fragments;

import android.view.View;

/**
 * The birth date field opens the date picker when it gains focus.
 */
class DateFieldFocusListener implements View.OnFocusChangeListener {
    final RegistrationFragment fragment;

    DateFieldFocusListener(RegistrationFragment frag) {
        fragment = frag;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus is ignored, so the picker opens once for each time the field gains focus.
        if (hasFocus) {
            fragment.datePickerDialog.show();
        }
    }
}
