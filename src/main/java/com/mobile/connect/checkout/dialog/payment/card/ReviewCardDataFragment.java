package com.mobile.connect.checkout.dialog.payment.card;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.connect.checkout.CheckoutIds;
import com.mobile.connect.checkout.CheckoutLayouts;
import com.mobile.connect.checkout.dialog.CheckoutPaymentListener;
import com.mobile.connect.checkout.meta.PWConnectCheckoutPaymentMethod;

/**
 * The credit card input review view.
 *
 */
@SuppressLint("ValidFragment")
public class ReviewCardDataFragment extends Fragment implements View.OnClickListener {

	/**
	 * The listener.
	 */
	private CheckoutPaymentListener listener;

	/**
	 * The name view.
	 */
	private TextView nameView;

	/**
	 * The credit card number view.
	 */
	private TextView ccNumberView;

	/**
	 * The expiry date view.
	 */
	private TextView expiryView;

	/**
	 * The cvv view.
	 */
	private TextView cvvView;

	/**
	 * The pay button.
	 */
	private Button button;

	/**
	 * The payment method icon.
	 */
	private ImageView iconView;

	/**
	 * The card holder's name.
	 */
	private String name;

	/**
	 * The credit card number.
	 */
	private String ccNumber;

	/**
	 * The card's expiry date.
	 */
	private String expiry;

	/**
	 * The cvv code's length.
	 */
	private int cvvLength;

	/**
	 * The payment method.
	 */
	private PWConnectCheckoutPaymentMethod method;

	/**
	 * If the check box to store the account data is shown.
	 */
	private boolean storeAccountData;

	/**
	 * The store account data check box.
	 */
	private CheckBox storeCheckBox;

	/**
	 * Constructor.
	 * 
	 * @param listener
	 *            The listener which receives the pay button event.
	 * @param method
	 *            The payment method.
	 * @param name
	 *            The card holder's name.
	 * @param ccNumber
	 *            The credit card number.
	 * @param expiryMonth
	 *            The expiry month.
	 * @param expiryYear
	 *            The expiry year.
	 * @param cvvLength
	 *            The cvv code's length.
	 * @param storeAccountData
	 *            If the check box must be shown to allow saving the account
	 *            data.
	 */
	public ReviewCardDataFragment(CheckoutPaymentListener listener, PWConnectCheckoutPaymentMethod method, String name, String ccNumber, String expiryMonth, String expiryYear, int cvvLength, boolean storeAccountData) {

		this.listener = listener;
		this.method = method;
		this.name = name;
		this.ccNumber = ccNumber;
		this.storeAccountData = storeAccountData;
		// Joined with a slash as given, so a two-digit month and a four-digit year give the
		// "MM/YYYY" shape. No padding or checking is done.
		this.expiry = expiryMonth + "/" + expiryYear;
		// Only the CVV's length reaches this fragment, never its digits.
		this.cvvLength = cvvLength;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(CheckoutLayouts.connect_checkout_review_cc_payment_data, container, false);

		this.nameView = (TextView) v.findViewById(CheckoutIds.connect_checkout_review_cc_payment_data_name);
		this.nameView.setText(this.name);

		this.ccNumberView = (TextView) v.findViewById(CheckoutIds.connect_checkout_review_cc_payment_data_ccnumber);
		this.ccNumberView.setText("*-" + this.ccNumber);

		this.expiryView = (TextView) v.findViewById(CheckoutIds.connect_checkout_review_cc_payment_data_expiry);
		this.expiryView.setText(this.expiry);

		this.button = (Button) v.findViewById(CheckoutIds.connect_checkout_review_cc_payment_data_button);
		this.button.setOnClickListener(this);

		this.iconView = (ImageView) v.findViewById(CheckoutIds.connect_checkout_review_cc_payment_data_payment_method_icon);
		this.iconView.setImageResource(this.method.getIconResource());

		this.cvvView = (TextView) v.findViewById(CheckoutIds.connect_checkout_review_cc_payment_data_cvv);

		this.storeCheckBox = (CheckBox) v.findViewById(CheckoutIds.connect_checkout_review_cc_payment_data_store_account_data);
		// INVISIBLE rather than GONE keeps the box's space, so the layout does not shift between
		// the two cases.
		if (this.storeAccountData) {

			this.storeCheckBox.setVisibility(View.VISIBLE);

		} else {

			this.storeCheckBox.setVisibility(View.INVISIBLE);
		}

		// The CVV is masked as one "x" per digit, so a length of 3 shows "xxx". A length of 0 or
		// below shows an empty text.
		String cvvString = "";

		for (int i = 0; i < this.cvvLength; i++) {
			cvvString += "x";
		}

		this.cvvView.setText(cvvString);

		return v;
	}

	public void onClick(View v) {

		if (v.getId() == CheckoutIds.connect_checkout_review_cc_payment_data_button) {

			// The box's state is passed even when the box was hidden.
			this.listener.onCardDataConfirmed(this.storeCheckBox.isChecked());
		}
	}
}
