package com.mobile.connect.checkout.dialog.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mobile.connect.checkout.CheckoutIds;
import com.mobile.connect.checkout.CheckoutLayouts;
import com.mobile.connect.checkout.dialog.CheckoutPaymentListener;

/**
 * A fragment used to display a progress bar when a transaction is executed.
 *
 */
public class TransactionProgressFragment extends Fragment {

	/**
	 * The checkout payment listener.
	 */
	private CheckoutPaymentListener listener;

	/**
	 * The progress bar.
	 */
	private ProgressBar progressBar;

	/**
	 * Constructor.
	 * 
	 * @param listener
	 *            The checkout payment listener.
	 */
	public TransactionProgressFragment(CheckoutPaymentListener listener) {

		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With false, the container supplies only layout parameters. The returned view is not
		// added to it here.
		View v = inflater.inflate(CheckoutLayouts.connect_checkout_transaction_execute, container, false);

		// Only kept as a field. Nothing in this class changes it.
		this.progressBar = (ProgressBar) v.findViewById(CheckoutIds.connect_checkout_transaction_execute_indicator);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
}
