package com.mobile.connect.async;

import android.content.Context;
import android.provider.Settings;

import com.mobile.connect.PaymentProvider;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.payment.method.DebitCardType;

import java.util.Locale;

public class PaymentUtils
{

    /**
     * Format a double amount to a String with 2 decimals
     *
     * @param amount
     *         double value that shall be formatted
     *
     * @return double value as formatted String
     */
    public static String formatAmount(double amount)
    {
        // Locale.US keeps the decimal separator a '.' whatever the device locale is, and no
        // grouping is added. For example, 1234.5 gives "1234.50" and 3.456 gives "3.46".
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * Build a client id string to identify the library/device user
     *
     * @param context
     *         current context
     *
     * @return client id as String
     */
    public static String buildClientId(Context context)
    {
        // The result is the prefix, then the version, a '.', then ANDROID_ID. For example, version
        // 2 and id "abc" give "mobile.connect.android.v2.abc". If ANDROID_ID is unset, the text
        // "null" is appended.
        return "mobile.connect.android.v" + PaymentProvider.version + "." +
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Get ID used by the backend from {@link DebitCardType} object
     *
     * @param type
     *         debit card type object
     *
     * @return String id used by the payment system to identify the item
     */
    public static String getPaymentMethodName(DebitCardType type)
    {
        // Only MAESTRO has a name. Any other value returns this empty string, and a null type
        // throws NullPointerException at the switch.
        String paymentMethodName = "";
        switch (type)
        {
            case MAESTRO:
                paymentMethodName = "MAESTRO";
                break;
        }
        return paymentMethodName;
    }

    /**
     * Get ID used by the backend from {@link PWCreditCardType} object
     *
     * @param type
     *         credit card type object
     *
     * @return String id used by the payment system to identify the item
     */
    public static String getCardBrandName(PWCreditCardType type)
    {
        String paymentCardName = "";

        switch (type)
        {
            // The backend name for MASTERCARD is "MASTER", not the enum name. Types not listed
            // return "".
            case MASTERCARD:
                paymentCardName = "MASTER";
                break;
            case VISA:
                paymentCardName = "VISA";
                break;
            case DINERS:
                paymentCardName = "DINERS";
                break;
            case JCB:
                paymentCardName = "JCB";
                break;
            case AMEX:
                paymentCardName = "AMEX";
                break;
        }
        return paymentCardName;
    }

}
