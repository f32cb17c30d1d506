/*
 * Keeps the two gender toggles exclusive and records the choice as the number 2 on the fragment.
 */
package torberia.storierak.fragments;

import android.widget.CompoundButton;

/**
 * Checking the girl toggle sets child_gender to 2 and unchecks the boy toggle.
 */
class FemaleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final RegistrationFragment fragment;

    FemaleCheckedListener(RegistrationFragment frag) {
        fragment = frag;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            fragment.child_gender = 2;
            // Unchecking the boy toggle calls its listener with isChecked false, which does
            // nothing, so the two listeners never loop.
            fragment.maleToggle.setChecked(false);
        }
    }
}
