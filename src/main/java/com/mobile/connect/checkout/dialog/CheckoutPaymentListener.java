/*
 * Receives each step the checkout screens report, in the order the activity expects. Either a
 * method choice leads to a data entry and then its confirmation, or an account choice leads to its
 * review confirmation.
 */
package com.mobile.connect.checkout.dialog;

import com.mobile.connect.checkout.meta.PWConnectCheckoutPaymentMethod;
import com.mobile.connect.payment.PWAccount;

/**
 * Receives the steps of the checkout screens: the choice of a payment method or stored account,
 * the entered data, and the confirmations on the review screens. PWConnectCheckoutActivity
 * implements it.
 */
public interface CheckoutPaymentListener {

    /**
     * Must come before onCardDataSubmitted or onDirectDebitDataEntered, whose handling reads the
     * method stored here.
     */
    void onPaymentMethodSelected(PWConnectCheckoutPaymentMethod method);

    /**
     * An alternative to choosing a method: the stored account is paid by its token, with no data
     * entry.
     */
    void onAccountSelected(PWAccount account);

    /**
     * Pays the params built in onAccountSelected.
     */
    void onAccountReviewConfirmed();

    /**
     * The texts exactly as typed.
     */
    void onCardDataSubmitted(String name, String number, String expiryMonth, String expiryYear, String cvv);

    /**
     * @param storeAccount whether the box to store the account data was checked
     */
    void onCardDataConfirmed(boolean storeAccount);

    /**
     * The texts exactly as typed; country is the chosen country code.
     */
    void onDirectDebitDataEntered(String name, String account, String bank, String country);

    /**
     * @param storeAccount whether the box to store the account data was checked
     */
    void onDirectDebitDataConfirmed(boolean storeAccount);
}
