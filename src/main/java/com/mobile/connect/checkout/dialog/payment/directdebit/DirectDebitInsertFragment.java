/*
 * Collects a direct-debit holder name, account, bank and country and hands them to the
 * CheckoutPaymentListener when the submit button is clicked. The same countries.length > 1 test
 * runs in onCreate, onCreateView and onClick. With several countries an adapter is built, a
 * spinner is shown and its selection is read. With one, a fixed label shows countries[0] and that
 * entry is sent. onDestroyView empties the three text inputs.
 */
package com.mobile.connect.checkout.dialog.payment.directdebit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.connect.checkout.CheckoutIds;
import com.mobile.connect.checkout.CheckoutLayouts;
import com.mobile.connect.checkout.dialog.CheckoutPaymentListener;
import com.mobile.connect.checkout.meta.PWConnectCheckoutPaymentMethod;

public class DirectDebitInsertFragment extends Fragment implements View.OnClickListener {

    private CheckoutPaymentListener listener;

    private Button submitButton;

    private EditText nameInput;
    private EditText accountInput;
    private EditText bankInput;
    private Spinner countrySpinner;
    private TextView countryFixed;
    /**
     * Built in onCreate only when more than one country is offered, so it stays null for a single
     * country.
     */
    ArrayAdapter<String> countryAdapter;

    /**
     * Must hold at least one entry: with zero, countries[0] in onCreateView and onClick throws
     * ArrayIndexOutOfBoundsException. The array is used as passed, not copied.
     */
    private String[] countries;

    /**
     * Keeps references to the listener and the countries array that every later step reads.
     */
    public DirectDebitInsertFragment(CheckoutPaymentListener listener, PWConnectCheckoutPaymentMethod paymentMethod, String[] countries) {
        this.listener = listener;
        this.countries = countries;
    }

    // Builds the view; a spinner is shown only when more than one country can be chosen
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(CheckoutLayouts.connect_checkout_insert_dd_payment_data, container, false);

        nameInput = (EditText) v.findViewById(CheckoutIds.connect_checkout_insert_dd_payment_data_name);
        accountInput = (EditText) v.findViewById(CheckoutIds.connect_checkout_insert_dd_payment_data_account);
        bankInput = (EditText) v.findViewById(CheckoutIds.connect_checkout_insert_dd_payment_data_bank);
        countryFixed = (TextView) v.findViewById(CheckoutIds.connect_checkout_insert_dd_payment_data_country_fixed);
        countrySpinner = (Spinner) v.findViewById(CheckoutIds.connect_checkout_insert_dd_payment_data_country_spinner);

        // Example: {"AT", "DE"} has length 2, so the spinner is shown with both entries; {"DE"}
        // takes the else branch and the label reads DE.
        if (countries.length>1) {
            countryFixed.setVisibility(View.GONE);
            countrySpinner.setVisibility(View.VISIBLE);
            // countryAdapter is created in onCreate, which must therefore have run before this line, or the
            // spinner gets a null adapter.
            countrySpinner.setAdapter(countryAdapter);
        }
        else {
            countrySpinner.setVisibility(View.GONE);
            countryFixed.setVisibility(View.VISIBLE);
            countryFixed.setText(countries[0]);
        }

        // The button is the only view given this click listener, and onClick reacts only to its
        // id.
        this.submitButton = (Button) v.findViewById(CheckoutIds.connect_checkout_insert_dd_payment_data_button);
        this.submitButton.setOnClickListener(this);

        return v;
    }

    // Prepares the country adapter used by the spinner
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (countries.length>1) {
            countryAdapter =
                    new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_spinner_item, countries);
            countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
    }

    // Clears the entered account data
    @Override
    public void onDestroyView() {
        // The inputs are emptied before super.onDestroyView() runs.
        nameInput.setText("");
        accountInput.setText("");
        bankInput.setText("");
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == CheckoutIds.connect_checkout_insert_dd_payment_data_button) {
            String country;
            if (countries.length > 1) {
                // The cast holds because the adapter was built from the String array, so the
                // selected item is one of the countries entries.
                country = (String) countrySpinner.getSelectedItem();
            }
            else {
                country = countries[0];
            }
            // Sends the text exactly as typed; no check runs here, so an empty field arrives as an
            // empty string.
            listener.onDirectDebitDataEntered(nameInput.getText().toString(), accountInput.getText().toString(), bankInput.getText().toString(), country);
        }
    }

}
