/*
 * Holds a stored account as plain fields, set through chained setters or restored from a parcel.
 * writeToParcel and the private parcel constructor must agree on the order of six strings. The
 * activity reads the type, card type, holder, last digits and token to pay the account by its
 * token.
 */
package com.mobile.connect.payment;

import android.os.Parcel;

import com.mobile.connect.payment.credit.PWCreditCardType;

/**
 * A stored credit card or bank account. AccountBuilder fills it from payment params; the token is
 * the registration token the gateway gave for it, with which it is paid.
 */
public class Account implements PWAccount {

    /**
     * Required for parcelling: writeToParcel calls name() on it.
     */
    private AccountType accountType;

    private PWCreditCardType creditCardType;

    /**
     * The full number, of which only the tail is shown.
     */
    private String number;

    private String holder;

    private String brand;

    /**
     * Has no setter here, so only the parcel constructor fills it; an Account built with the
     * public constructor keeps a null token.
     */
    private String token;

    public Account() {
    }

    /**
     * Each setter returns this so calls can be chained.
     */
    public Account setAccountType(AccountType accountType) {
        this.accountType = accountType;
        return this;
    }

    public Account setCreditCardType(PWCreditCardType creditCardType) {
        this.creditCardType = creditCardType;
        return this;
    }

    public Account setNumber(String number) {
        this.number = number;
        return this;
    }

    public Account setHolder(String holder) {
        this.holder = holder;
        return this;
    }

    public Account setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    /**
     * Null for a bank account.
     */
    public PWCreditCardType getCreditCardType() {
        return creditCardType;
    }

    public String getHolder() {
        return holder;
    }

    /**
     * The name the list shows for the account: the brand it was stored with, or null.
     */
    public String getAlias() {
        return brand;
    }

    /**
     * The last four characters of the number, or the whole number when it is shorter.
     */
    public String getLastDigits() {
        // Example: "4111111111111111" gives "1111". A null number throws NullPointerException.
        return number.substring(Math.max(0, number.length() - 4));
    }

    public String getToken() {
        return token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written in the order the parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(accountType.name());
        // A bank account has no card type, so null is written and read back as null.
        parcel.writeString(creditCardType == null ? null : creditCardType.name());
        parcel.writeString(number);
        parcel.writeString(holder);
        parcel.writeString(brand);
        parcel.writeString(token);
    }

    private Account(Parcel parcel) {
        // Throws IllegalArgumentException when the string names no AccountType.
        this.accountType = AccountType.valueOf(parcel.readString());
        String creditCardType = parcel.readString();
        this.creditCardType = creditCardType == null ? null : PWCreditCardType.valueOf(creditCardType);
        this.number = parcel.readString();
        this.holder = parcel.readString();
        this.brand = parcel.readString();
        this.token = parcel.readString();
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel parcel) {
            return new Account(parcel);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
