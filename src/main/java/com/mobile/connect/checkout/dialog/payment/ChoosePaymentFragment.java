package com.mobile.connect.checkout.dialog.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mobile.connect.checkout.CheckoutIds;
import com.mobile.connect.checkout.CheckoutLayouts;
import com.mobile.connect.checkout.dialog.CheckoutPaymentListener;
import com.mobile.connect.checkout.meta.PWConnectCheckoutPaymentMethod;
import com.mobile.connect.payment.PWAccount;

import java.util.List;

/**
 * A fragment displaying the available payment methods to the user. It asks the
 * user to select one of them. The fragment also displays the available stored
 * account informations.
 *
 */
public class ChoosePaymentFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * The listener which receives the selection event.
	 */
	private CheckoutPaymentListener listener;

	/**
	 * The array of payment methods to display.
	 */
	private PWConnectCheckoutPaymentMethod[] methods;

	/**
	 * The list of available stored account informations.
	 */
	private List<PWAccount> accounts;

	/**
	 * The adapter which feeds the list view.
	 */
	private PaymentMethodAdapter adapter;

	/**
	 * The list view which displays the payment methods and stored account
	 * informations.
	 */
	private ListView listView;

	/**
	 * Constructor.
	 * 
	 * @param listener
	 *            The listener which receives the payment method selection
	 *            event.
	 * @param methods
	 *            The payment methods to be displayed.
	 * @param accounts
	 *            The stored account informations.
	 */
	public ChoosePaymentFragment(CheckoutPaymentListener listener, PWConnectCheckoutPaymentMethod[] methods, List<PWAccount> accounts) {

		// Only references are kept. The array and list reach the adapter once onCreate builds it, and
		// nothing rebuilds it afterwards.
		this.listener = listener;
		this.methods = methods;
		this.accounts = accounts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(CheckoutLayouts.connect_checkout_choose_payment, container, false);

		this.listView = (ListView) v.findViewById(CheckoutIds.connect_checkout_choose_payment_list);
		// Relies on onCreate having already assigned this.adapter, since it is set nowhere else in this
		// class.
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The adapter is built only here, so onCreateView must not run before this point.
		this.adapter = new PaymentMethodAdapter(this, getActivity(), this.methods, this.accounts);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The adapter lists all payment methods first, then all stored accounts, so position
		// indexes straight into that combined order.
		Object item = this.adapter.getItem(position);

		if (item instanceof PWConnectCheckoutPaymentMethod) {
			this.listener.onPaymentMethodSelected((PWConnectCheckoutPaymentMethod) item);
		} else {
			// Anything that is not a payment method is taken to be a PWAccount. Any other item
			// type would throw a ClassCastException here.
			this.listener.onAccountSelected((PWAccount) item);
		}
	}
}
