/*
 * Keeps the two gender toggles exclusive and records the choice as the number 1 on the fragment.
 */
package torberia.storierak.fragments;

import android.widget.CompoundButton;

/**
 * Checking the boy toggle sets child_gender to 1 and unchecks the girl toggle.
 */
class MaleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final RegistrationFragment fragment;

    MaleCheckedListener(RegistrationFragment frag) {
        fragment = frag;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            fragment.child_gender = 1;
            // Unchecking the girl toggle calls its listener with isChecked false, which does
            // nothing, so the two listeners never loop.
            fragment.femaleToggle.setChecked(false);
        }
    }
}
