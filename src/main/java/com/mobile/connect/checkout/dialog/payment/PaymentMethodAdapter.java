/*
 * Builds the rows of the payment selection list by joining the payment methods and the stored
 * accounts into one array, so a list position is simply an index into that array. Each row gets
 * one of two view types, and getView picks a layout and fills it to match. The owning fragment is
 * used only to resolve string resources, and onItemClick in that fragment reads rows back through
 * getItem.
 */
package com.mobile.connect.checkout.dialog.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.connect.checkout.CheckoutDrawables;
import com.mobile.connect.checkout.CheckoutIds;
import com.mobile.connect.checkout.CheckoutLayouts;
import com.mobile.connect.checkout.CheckoutStrings;
import com.mobile.connect.checkout.meta.PWConnectCheckoutPaymentMethod;
import com.mobile.connect.payment.Account;
import com.mobile.connect.payment.AccountType;
import com.mobile.connect.payment.PWAccount;

import java.util.List;

/**
 * The adapter which feeds the checkout payment method selection dialog.
 *
 */
class PaymentMethodAdapter extends BaseAdapter {

	/**
	 * The objects to be displayed.
	 */
	private Object[] items;

	/**
	 * The payment method selection fragment.
	 */
	final ChoosePaymentFragment fragment;

	/**
	 * The layout inflater used to inflate the table cells.
	 */
	private LayoutInflater inflater;

	/**
	 * Constructor.
	 * 
	 * @param fragment
	 *            The payment method selection fragment.
	 * @param c
	 *            The view context.
	 * @param methods
	 *            The payment methods.
	 * @param accounts
	 *            The stored account informations.
	 */
	public PaymentMethodAdapter(ChoosePaymentFragment fragment, Context c, PWConnectCheckoutPaymentMethod[] methods, List accounts) {

		this.fragment = fragment;
		
		// Methods come first and accounts after them. For example, 3 methods and 2 accounts give 5
		// rows, with the accounts at positions 3 and 4. Neither argument may be null.
		Object[] rows = new Object[methods.length + accounts.size()];

		for (int i = 0; i < methods.length; i++) {
			rows[i] = methods[i];
		}

		for (int i = 0; i < accounts.size(); i++) {
			rows[methods.length + i] = accounts.get(i);
		}

		this.items = rows;
		
		this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		
		return this.items.length;
	}

	public Object getItem(int position) {
		
		return this.items[position];
	}

	public long getItemId(int position) {
		
		// Rows are never reordered after construction, so the position itself serves as the id.
		return position;
	}
	
	public int getViewTypeCount() {

	    // Must agree with getItemViewType below. The ListView then only passes in a convertView
	    // inflated for the same row kind, which is why getView can reuse it without checking its
	    // layout.
	    return 2;
	}
	
	public int getItemViewType(int position) {
	    
		// Any item that is not a payment method gets type 1 and is treated as a stored account.
		return items[position] instanceof PWConnectCheckoutPaymentMethod ? 0 : 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (this.getItem(position) instanceof PWConnectCheckoutPaymentMethod) {
			
			View v = convertView;
	
			if (v == null) {
				v = this.inflater.inflate(CheckoutLayouts.connect_checkout_choose_payment_item, null);
			}
	
			ImageView iconView = (ImageView) v.findViewById(CheckoutIds.connect_checkout_choose_payment_item_icon);
			TextView descriptionView = (TextView) v.findViewById(CheckoutIds.connect_checkout_choose_payment_item_description);
			PWConnectCheckoutPaymentMethod item = (PWConnectCheckoutPaymentMethod) this.getItem(position);
			
			int icon = item.getIconResource();
			// A zero resource id means the method has no icon. INVISIBLE keeps the icon's space so
			// the text stays aligned, and the else branch restores visibility on a recycled view.
			if (icon == 0) {
				
				iconView.setVisibility(View.INVISIBLE);
	
			} else {
				
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageResource(icon);
			}
			
			descriptionView.setText(this.fragment.getString(item.getDescriptionResource()));
			
			return v;
			
		} else {
			
			View v = convertView;
	
			if (v == null) {
				v = this.inflater.inflate(CheckoutLayouts.connect_checkout_choose_payment_stored_account, null);
			}
	
			PWAccount item = (PWAccount) getItem(position);
			TextView titleView = (TextView) v.findViewById(CheckoutIds.connect_checkout_choose_payment_stored_account_title);
			TextView descriptionView = (TextView) v.findViewById(CheckoutIds.connect_checkout_choose_payment_stored_account_description);
			ImageView imageView = (ImageView) v.findViewById(CheckoutIds.connect_checkout_choose_payment_stored_account_icon);
			
			// Stored accounts must be Account instances, otherwise this cast throws.
			Account account = (Account) item;
			
			// An alias is used only if it is non-null and non-empty. Otherwise any type other than
			// CREDIT_CARD falls back to the direct debit title.
			if (account.getAlias() != null && !account.getAlias().isEmpty()) {
				
				titleView.setText(account.getAlias());
				
			} else if (account.getAccountType() == AccountType.CREDIT_CARD) {
				
				titleView.setText(this.fragment.getString(CheckoutStrings.connect_checkout_layout_text_stored_account_credit_card));
				
			} else {
				
				titleView.setText(this.fragment.getString(CheckoutStrings.connect_checkout_layout_text_stored_account_direct_debit_card));
			}
			
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(CheckoutDrawables.connect_checkout_payment_account);
			
			// Produces "<type description>, <ending-with text> <last digits>". With last digits
			// "1234", the text ends in " 1234".
			descriptionView.setText(String.format("%s, %s %s", 
					account.getAccountType() == AccountType.CREDIT_CARD ? this.fragment.getString(CheckoutStrings.connect_checkout_layout_text_stored_account_credit_card_description) : this.fragment.getString(CheckoutStrings.connect_checkout_layout_text_stored_account_direct_debit_card_description), 
					this.fragment.getString(CheckoutStrings.connect_checkout_layout_text_stored_account_ending_with), account.getLastDigits()));
			
			return v;
		}
	}
}
