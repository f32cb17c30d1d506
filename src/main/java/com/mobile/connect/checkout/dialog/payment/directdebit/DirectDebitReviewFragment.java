/*
 * Shows the holder name, masked account, bank and country from an earlier step as read-only text,
 * with a checkbox for keeping the account data. The constructor stores the values and onCreateView
 * copies them into the views. A click on the submit button reports only the checkbox state to the
 * CheckoutPaymentListener.
 */
package com.mobile.connect.checkout.dialog.payment.directdebit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mobile.connect.checkout.CheckoutIds;
import com.mobile.connect.checkout.CheckoutLayouts;
import com.mobile.connect.checkout.dialog.CheckoutPaymentListener;
import com.mobile.connect.checkout.meta.PWConnectCheckoutPaymentMethod;

public class DirectDebitReviewFragment extends Fragment implements View.OnClickListener {

    private CheckoutPaymentListener listener;

    private Button submitButton;

    private TextView nameView;
    private TextView accountView;
    private TextView bankView;
    private CheckBox storeAccountCheckBox;
    private TextView countryView;

    private String name;
    private String account;
    private String bank;
    private String country;
    /**
     * Controls only whether the checkbox is visible; the value reported on confirm is the
     * checkbox's checked state, not this flag.
     */
    private boolean storeAccountData;

    /**
     * Suppresses Android lint's ValidFragment check, which flags fragment constructors that take
     * arguments.
     */
    @SuppressLint("ValidFragment")
    public DirectDebitReviewFragment(CheckoutPaymentListener listener, PWConnectCheckoutPaymentMethod paymentMethod, String name, String account, String bank, String country, boolean storeAccountData) {

        this.listener = listener;
        this.name = name;
        this.account = account;
        this.bank = bank;
        this.country = country;
        this.storeAccountData = storeAccountData;
    }

    // Builds the view showing the entered account data for review
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(CheckoutLayouts.connect_checkout_review_dd_payment_data, container, false);

        nameView = (TextView) v.findViewById(CheckoutIds.connect_checkout_review_dd_payment_data_name);
        nameView.setText(name);
        accountView = (TextView) v.findViewById(CheckoutIds.connect_checkout_review_dd_payment_data_account);
        // The account is shown after a leading asterisk, so "1234" is displayed as "*1234"; the
        // string itself is not shortened here.
        accountView.setText("*" + account);
        bankView = (TextView) v.findViewById(CheckoutIds.connect_checkout_review_dd_payment_data_bank);
        bankView.setText(bank);
        countryView = (TextView) v.findViewById(CheckoutIds.connect_checkout_review_dd_payment_data_country);
        countryView.setText(country);

        storeAccountCheckBox = (CheckBox) v.findViewById(CheckoutIds.connect_checkout_review_dd_payment_data_store_account_data);

        submitButton = (Button) v.findViewById(CheckoutIds.connect_checkout_review_dd_payment_data_button);
        submitButton.setOnClickListener(this);
        if (storeAccountData){
            storeAccountCheckBox.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the checkbox's space in the layout. The user cannot tick it, yet
            // onClick still reads its checked state, which stays as the layout sets it.
            storeAccountCheckBox.setVisibility(View.INVISIBLE);
        }
        return v;
    }



    @Override
    public void onClick(View view) {
        if (view.getId() == CheckoutIds.connect_checkout_review_dd_payment_data_button) {
            // Only the checkbox state is passed; the reviewed values are not sent again from here.
            listener.onDirectDebitDataConfirmed(storeAccountCheckBox.isChecked());
        }

    }
}
