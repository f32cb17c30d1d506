package com.mobile.connect.checkout.dialog.payment.card;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mobile.connect.checkout.CheckoutIds;
import com.mobile.connect.checkout.CheckoutLayouts;
import com.mobile.connect.checkout.dialog.CheckoutPaymentListener;
import com.mobile.connect.checkout.meta.PWConnectCheckoutPaymentMethod;

/**
 * The card data input fragment.
 *
 */
@SuppressLint("ValidFragment")
public class InsertCardDataFragment extends Fragment implements TextWatcher, View.OnClickListener {

	/**
	 * The root view.
	 */
	private View rootView;

	/**
	 * The name input view.
	 */
	private EditText nameEdit;

	/**
	 * The credit card number input view.
	 */
	private EditText ccNumberEdit;

	/**
	 * The expiry month view.
	 */
	private EditText expiryMonthEdit;

	/**
	 * The expiry year view.
	 */
	private EditText expiryYearEdit;

	/**
	 * The CVV2 view.
	 */
	private EditText cvvEdit;

	/**
	 * The submit button.
	 */
	private Button submitButton;

	/**
	 * The payment icon view.
	 */
	private ImageView iconView;

	/**
	 * The payment method.
	 */
	private PWConnectCheckoutPaymentMethod method;

	/**
	 * The listener which receives the form submission event.
	 */
	private CheckoutPaymentListener listener;

	/**
	 * Constructor.
	 * 
	 * @param listener
	 *            The listener which receives the form submission event.
	 * @param method
	 *            The payment method.
	 */
	public InsertCardDataFragment(CheckoutPaymentListener listener, PWConnectCheckoutPaymentMethod method) {

		this.listener = listener;
		this.method = method;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.rootView = inflater.inflate(CheckoutLayouts.connect_checkout_insert_cc_payment_data, container, false);

		this.nameEdit = (EditText) this.rootView.findViewById(CheckoutIds.connect_checkout_insert_cc_payment_data_name);

		this.ccNumberEdit = (EditText) this.rootView.findViewById(CheckoutIds.connect_checkout_insert_cc_payment_data_ccnumber);

		this.expiryMonthEdit = (EditText) this.rootView.findViewById(CheckoutIds.connect_checkout_insert_cc_payment_data_expiry_month);
		// One watcher serves both expiry fields. afterTextChanged uses focus to tell which one
		// changed.
		this.expiryMonthEdit.addTextChangedListener(this);
		this.expiryYearEdit = (EditText) this.rootView.findViewById(CheckoutIds.connect_checkout_insert_cc_payment_data_expiry_year);
		this.expiryYearEdit.addTextChangedListener(this);

		this.cvvEdit = (EditText) this.rootView.findViewById(CheckoutIds.connect_checkout_insert_cc_payment_data_cvv);

		this.submitButton = (Button) this.rootView.findViewById(CheckoutIds.connect_checkout_insert_cc_payment_data_button);
		this.submitButton.setOnClickListener(this);

		this.iconView = (ImageView) this.rootView.findViewById(CheckoutIds.connect_checkout_insert_cc_payment_data_payment_method_icon);
		// Unlike the other fragments, this sets the icon even when the id is 0.
		this.iconView.setImageResource(this.method.getIconResource());

		return this.rootView;
	}

	// Clears the entered card data before the view goes away.
	@Override
	public void onDestroyView() {

		// Needs the fields assigned in onCreateView. The fields are emptied before super.onDestroyView() is called.
		this.nameEdit.setText("");
		this.ccNumberEdit.setText("");
		this.cvvEdit.setText("");
		this.expiryMonthEdit.setText("");
		this.expiryYearEdit.setText("");

		super.onDestroyView();
	}

	public void onClick(View v) {

		if (v.getId() == CheckoutIds.connect_checkout_insert_cc_payment_data_button) {

			// Passes the texts exactly as typed. Nothing in this class checks their format or
			// length.
			this.listener.onCardDataSubmitted(
					this.nameEdit.getText().toString(),
					this.ccNumberEdit.getText().toString(),
					this.expiryMonthEdit.getText().toString(),
					this.expiryYearEdit.getText().toString(),
					this.cvvEdit.getText().toString());
		}
	}

	// TextWatcher

	public void afterTextChanged(Editable s) {

		// Focus identifies the field being edited. Text set while neither expiry field has focus
		// never moves focus.
		View focused = this.rootView.findFocus();
		if (focused == this.expiryMonthEdit) {

			// After two month characters, focus jumps to the year. For example, typing "0" then
			// "3" jumps on the second key.
			if (s.length() == 2) {
				this.expiryYearEdit.requestFocus();
			}

		} else if (focused == this.expiryYearEdit) {
			// Four year characters move focus on to the CVV field.
			if (s.length() == 4) {
				this.cvvEdit.requestFocus();
			}
		}
	}

	/**
	 * Required by TextWatcher. Only afterTextChanged does any work.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
