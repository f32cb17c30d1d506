/*
 * Turns entered payment data into a one-element list of PWAccount. An Account gets its account
 * type and card type from the arguments and its number and holder from the params value map.
 */
package com.mobile.connect.payment;

import com.mobile.connect.payment.credit.PWCreditCardType;

import java.util.ArrayList;

public class AccountBuilder implements AccountProvider {

    public static ArrayList<PWAccount> build(AccountType accountType, PWCreditCardType creditCardType, PWPaymentParams paymentParams, String brand) {

        Account account = new Account();
        account.setAccountType(accountType).setCreditCardType(creditCardType);

        // Only CREDIT_CARD reads the cc_ keys written by CreditCardParams.fill; any other account
        // type reads the dd_ keys written by DirectDebitAccountParams.fill.
        if (accountType == AccountType.CREDIT_CARD) {
            account.setNumber((String) paymentParams.getValues().get("cc_number"));
            account.setHolder((String) paymentParams.getValues().get("cc_name"));
        } else {
            account.setNumber((String) paymentParams.getValues().get("dd_account_number"));
            account.setHolder((String) paymentParams.getValues().get("dd_name"));
        }

        account.setBrand(brand);

        ArrayList<PWAccount> accounts = new ArrayList<>();
        accounts.add(account);

        return accounts;
    }
}
