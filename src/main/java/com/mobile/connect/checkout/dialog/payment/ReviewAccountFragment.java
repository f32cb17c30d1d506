package com.mobile.connect.checkout.dialog.payment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.connect.checkout.CheckoutIds;
import com.mobile.connect.checkout.CheckoutLayouts;
import com.mobile.connect.checkout.dialog.CheckoutPaymentListener;
import com.mobile.connect.checkout.meta.PWConnectCheckoutPaymentMethod;

/**
 * The account data review fragment. Displays the selected account data to the
 * user.
 *
 */
@SuppressLint("ValidFragment")
public class ReviewAccountFragment extends Fragment implements View.OnClickListener {

	/**
	 * The listener which receives the event when the pay button is pressed.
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
	 * The payment method icon.
	 */
	private ImageView iconView;

	/**
	 * The pay button.
	 */
	private Button button;

	/**
	 * The card holder name.
	 */
	private String name;

	/**
	 * The account number.
	 */
	private String ccNumber;

	/**
	 * The payment method.
	 */
	private PWConnectCheckoutPaymentMethod method;

	/**
	 * Constructor.
	 * 
	 * @param listener
	 *            The listener which receives the event when the pay button is
	 *            pressed.
	 * @param name
	 *            The card holder's name.
	 * @param ccNumber
	 *            The account number.
	 * @param method
	 *            The payment method.
	 */
	public ReviewAccountFragment(CheckoutPaymentListener listener, String name, String ccNumber, PWConnectCheckoutPaymentMethod method) {

		this.listener = listener;
		this.name = name;
		this.ccNumber = ccNumber;
		this.method = method;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(CheckoutLayouts.connect_checkout_review_account, container, false);

		this.nameView = (TextView) v.findViewById(CheckoutIds.connect_checkout_review_account_name);
		// Shown exactly as passed, with no formatting.
		this.nameView.setText(this.name);

		this.button = (Button) v.findViewById(CheckoutIds.connect_checkout_review_account_button);
		this.button.setOnClickListener(this);

		this.ccNumberView = (TextView) v.findViewById(CheckoutIds.connect_checkout_review_account_ccnumber);
		// The number is shown after a "*-" prefix exactly as passed. For example, "1234" displays
		// as "*-1234".
		this.ccNumberView.setText("*-" + this.ccNumber);

		this.iconView = (ImageView) v.findViewById(CheckoutIds.connect_checkout_review_account_payment_method_icon);
		// With a resource id of 0, the layout's own image stays in place.
		if (this.method.getIconResource() != 0) {

			this.iconView.setImageResource(this.method.getIconResource());
		}

		return v;
	}

	public void onClick(View v) {

		// The id check ensures only the pay button fires the confirmation, even if this listener
		// gets attached to other views.
		if (v.getId() == CheckoutIds.connect_checkout_review_account_button) {
			this.listener.onAccountReviewConfirmed();
		}
	}
}
