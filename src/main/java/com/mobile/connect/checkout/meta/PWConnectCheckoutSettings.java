/*
 * Holds the settings for a checkout, such as mode, reference, payment methods, amount, currency
 * and accounts, and carries them across Android Parcels. Chaining setters and putToken fill the
 * fields, and getToken answers per payment method, falling back to the default token.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. The token map
 * travels as two parallel arrays.
 */
package com.mobile.connect.checkout.meta;

import android.os.Parcel;
import android.os.Parcelable;

import com.mobile.connect.payment.Account;
import com.mobile.connect.payment.PWAccount;
import com.mobile.connect.payment.PWCurrency;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PWConnectCheckoutSettings implements Parcelable {

    public static final Creator<PWConnectCheckoutSettings> CREATOR = new Creator<PWConnectCheckoutSettings>() {
        @Override
        public PWConnectCheckoutSettings createFromParcel(Parcel parcel) {
            return new PWConnectCheckoutSettings(parcel);
        }

        @Override
        public PWConnectCheckoutSettings[] newArray(int i) {
            return new PWConnectCheckoutSettings[i];
        }
    };

    private int mode = 0;
    private String reference = null;
    private String[] currencyCodes = new String[0];
    private PWConnectCheckoutPaymentMethod[] paymentMethods = new PWConnectCheckoutPaymentMethod[0];

    private List<PWAccount> accounts = new LinkedList<PWAccount>();

    private PWConnectCheckoutTransactionType transactionType = PWConnectCheckoutTransactionType.DEBIT;
    private PWConnectCheckoutCreateToken defaultToken = PWConnectCheckoutCreateToken.NEVER;

    /**
     * Per-method overrides of defaultToken; getToken consults this map first.
     */
    private Map<PWConnectCheckoutPaymentMethod, PWConnectCheckoutCreateToken> tokens = new HashMap<PWConnectCheckoutPaymentMethod, PWConnectCheckoutCreateToken>();

    /**
     * This class has no setter for limit, description, transactionType, defaultToken or
     * currencyCodes, so they keep their initial values unless read from a parcel.
     */
    private double limit = -1;

    private PWCurrency currency = null;
    private double amount = -1;

    private String description = null;

    public PWConnectCheckoutSettings() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later read onto the wrong data.
     */
    PWConnectCheckoutSettings(Parcel parcel) {
        this.mode = parcel.readInt();

        this.reference = parcel.readString();
        this.currencyCodes = parcel.createStringArray();
        this.paymentMethods = parcel.createTypedArray(PWConnectCheckoutPaymentMethod.CREATOR);

        this.transactionType = parcel.readParcelable(PWConnectCheckoutTransactionType.class.getClassLoader());
        this.defaultToken = parcel.readParcelable(PWConnectCheckoutCreateToken.class.getClassLoader());
        this.limit = parcel.readDouble();
        this.currency = parcel.readParcelable(PWCurrency.class.getClassLoader());
        this.amount = parcel.readDouble();
        this.description = parcel.readString();

        // The token map's keys, separate from the payment methods array read above.
        PWConnectCheckoutPaymentMethod[] tokenMethods = parcel.createTypedArray(PWConnectCheckoutPaymentMethod.CREATOR);
        // Entry k of createTokens belongs to entry k of tokenMethods. The loop indexes
        // createTokens up to tokenMethods.length, so both arrays must have the same length, as
        // they do when written from one map.
        PWConnectCheckoutCreateToken[] createTokens = parcel.createTypedArray(PWConnectCheckoutCreateToken.CREATOR);

        tokens = new HashMap<PWConnectCheckoutPaymentMethod, PWConnectCheckoutCreateToken>();
        for (int index = 0; index < tokenMethods.length; index++) {
            tokens.put(tokenMethods[index], createTokens[index]);
        }

        accounts = new LinkedList<PWAccount>();
        // Items written as PWAccount are rebuilt through Account.CREATOR and copied into a
        // LinkedList, the same list type a new instance starts with.
        accounts.addAll(parcel.createTypedArrayList(Account.CREATOR));
    }

    public int getMode() {
        return mode;
    }

    public PWConnectCheckoutCreateToken getToken(PWConnectCheckoutPaymentMethod paymentMethod) {
        // containsKey is checked instead of a null result, so a method explicitly mapped to null
        // returns null. A method with no entry gets defaultToken, which is NEVER unless read
        // otherwise from a parcel.
        return (this.tokens.containsKey(paymentMethod)) ? this.tokens.get(paymentMethod) : this.getDefaultToken();
    }

    public PWConnectCheckoutSettings setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public PWConnectCheckoutSettings setCurrency(PWCurrency currency) {
        this.currency = currency;
        return this;
    }

    public PWConnectCheckoutSettings setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public PWConnectCheckoutSettings setReference(String reference) {
        this.reference = reference;
        return this;
    }

    /**
     * Stores the caller's array itself, so later changes to it show through getPaymentMethods and
     * in writeToParcel.
     */
    public PWConnectCheckoutSettings setPaymentMethods(PWConnectCheckoutPaymentMethod[] paymentMethods) {
        this.paymentMethods = paymentMethods;
        return this;
    }

    /**
     * Replaces any earlier token for the same method; unlike the setters it returns nothing, so it
     * cannot be chained.
     */
    public void putToken(PWConnectCheckoutPaymentMethod paymentMethod, PWConnectCheckoutCreateToken createToken) {
        this.tokens.put(paymentMethod, createToken);
    }

    public String getReference() {
        return this.reference;
    }

    public String[] getCurrencyCodes() {
        return this.currencyCodes;
    }

    public PWConnectCheckoutPaymentMethod[] getPaymentMethods() {
        return this.paymentMethods;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PWConnectCheckoutTransactionType getTransactionType() {
        return transactionType;
    }

    public double getLimit() {
        return limit;
    }

    public PWCurrency getCurrency() {
        return currency;
    }

    public double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public PWConnectCheckoutCreateToken getDefaultToken() {
        return defaultToken;
    }

    /**
     * Returns the live list, so accounts added by a caller are the ones writeToParcel sends.
     */
    public List<PWAccount> getAccounts() {
        return accounts;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mode);

        parcel.writeString(reference);
        parcel.writeStringArray(currencyCodes);
        parcel.writeTypedArray(paymentMethods, 0);

        parcel.writeParcelable(transactionType, 0);
        parcel.writeParcelable(defaultToken, 0);
        parcel.writeDouble(limit);
        parcel.writeParcelable(currency, 0);
        parcel.writeDouble(amount);
        parcel.writeString(description);

        // Keys and values are written as separate arrays. An unmodified HashMap iterates keySet
        // and values in the same order, which keeps entry k of one matched to entry k of the
        // other.
        parcel.writeTypedArray(tokens.keySet().toArray(new PWConnectCheckoutPaymentMethod[0]), 0);
        parcel.writeTypedArray(tokens.values().toArray(new PWConnectCheckoutCreateToken[0]), 0);

        parcel.writeTypedList(accounts);
    }
}
