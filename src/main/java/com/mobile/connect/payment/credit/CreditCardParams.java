/*
 * Validates raw credit card input, stores it under cc_ keys in a PWPaymentParams value map, and
 * can read it back or mask it. The static fill method checks every field, then wraps the params
 * and writes through private setters. Instances made by of read the same keys through getters.
 * isLuhnValid checks the card number checksum, and maskSensitiveData rewrites the stored cvv and
 * number in place.
 */
package com.mobile.connect.payment.credit;

import com.mobile.connect.error.PWError;
import com.mobile.connect.error.PWException;
import com.mobile.connect.payment.PWPaymentParams;

public class CreditCardParams {

    private PWPaymentParams params;
    /**
     * Entry d is the digit sum of 2*d, so index 7 gives 14 and then 1+4 = 5; isLuhnValid applies
     * it to every second digit from the right.
     */
    private static int[] doubledDigits = new int[]{0, 2, 4, 6, 8, 1, 3, 5, 7, 9};

    private CreditCardParams(PWPaymentParams params) {
        this.params = params;
    }

    public static CreditCardParams of(PWPaymentParams params) {
        return new CreditCardParams(params);
    }

    /**
     * All checks run before the first write into params, and their order decides which PWError is
     * reported when several fields are bad.
     */
    public static void fill(PWPaymentParams params, String cardHolderName, PWCreditCardType type, String number, String expiryYear, String expiryMonth, String cvv) throws PWException {
        PWException.requireNonNull(cardHolderName, PWError.emptyAccountHolder());
        PWException.require(cardHolderName.length() > 0, PWError.emptyAccountHolder());

        PWException.requireNonNull(number, PWError.invalidAccountNumber());
        PWException.require(number.matches("[0-9-]+"), PWError.invalidAccountNumber());
        // Dashes act only as separators and are dropped before the length and checksum checks, so
        // 4111-1111-1111-1111 counts as 16 digits and is stored without dashes.
        String strippedNumber = number.replace("-", "");
        PWException.require(strippedNumber.length() >= 12 && strippedNumber.length() <= 19, PWError.invalidAccountNumber());
        PWException.require(CreditCardParams.isLuhnValid(strippedNumber), PWError.invalidAccountNumber());

        PWException.requireNonNull(expiryMonth, PWError.invalidExpiryMonth());
        // Month and year are checked only for length, not for digits or range.
        PWException.require(expiryMonth.length() == 2, PWError.invalidExpiryMonth());

        PWException.requireNonNull(expiryYear, PWError.invalidExpiryYear());
        PWException.require(expiryYear.length() == 4, PWError.invalidExpiryYear());

        if (cvv != null) {
            PWException.require(cvv.matches("[0-9]+"), PWError.invalidCvv());
            PWException.require(cvv.length() >= 3 && cvv.length() <= 4, PWError.invalidCvv());
        }

        PWException.requireNonNull(type, PWError.invalidCardBrand());

        CreditCardParams accountParams = CreditCardParams.of(params);
        // A missing cvv is stored as an empty string rather than left out.
        if (cvv == null) {
            accountParams.setCvv("");
        } else {
            accountParams.setCvv(cvv);
        }
        accountParams.setMonth(expiryMonth);
        accountParams.setType(type);
        accountParams.setYear(expiryYear);
        accountParams.setNumber(strippedNumber);
        accountParams.setName(cardHolderName);
    }

    private void setType(PWCreditCardType type) {
        params.getValues().put("cc_type", type.getValue());
    }

    /* Returns true if the passed string is valid under Luhn Algorithm */
    public static boolean isLuhnValid(String cardNumber) {
        boolean isValid = false;
        // Non-digits are removed first, so a string with no digits ends up empty and returns
        // false; a null argument throws NullPointerException here.
        cardNumber = cardNumber.replaceAll("[^0-9]", "");

        if (cardNumber.length() != 0) {
            StringBuffer cardNumberBuff = new StringBuffer(cardNumber);
            String reversedCardNumber = cardNumberBuff.reverse().toString();
            int sum = 0;
            for (int i = 0; i < reversedCardNumber.length(); i++) {
                int digit = Character.digit(reversedCardNumber.charAt(i), 10);
                // Odd indices of the reversed string are every second digit from the right; for
                // 18, the reversed 81 gives 8 + doubledDigits[1] = 10, which passes.
                if (i % 2 == 1) {
                    digit = doubledDigits[digit];
                }
                sum += digit;
            }
            isValid = (sum % 10 == 0);
        }
        return isValid;
    }

    private void setName(String name) {
        params.getValues().put("cc_name", name);
    }

    private void setNumber(String number) {
        params.getValues().put("cc_number", number);
    }

    private void setYear(String year) {
        params.getValues().put("cc_year", year);
    }

    private void setMonth(String month) {
        params.getValues().put("cc_month", month);
    }

    private void setCvv(String cvv) {
        params.getValues().put("cc_cvv", cvv);
    }

    public void maskSensitiveData() {
        setCvv("");
        if (getNumber() != null) {
            String number = getNumber();
            // Keeps the last four characters, so 4111111111111111 becomes 1111; a number of four
            // or fewer characters is kept whole.
            int startIndex = number.length() > 4 ? number.length() - 4 : 0;
            setNumber(number.substring(startIndex));
        }
    }

    public String getName() {
        return (String) params.getValues().get("cc_name");
    }

    public PWCreditCardType getType() {
        // Returns null when cc_type is absent or matches no PWCreditCardType value.
        return PWCreditCardType.fromValue((String) params.getValues().get("cc_type"));
    }

    public String getNumber() {
        return (String) params.getValues().get("cc_number");
    }

    public String getYear() {
        return (String) params.getValues().get("cc_year");
    }

    public String getMonth() {
        return (String) params.getValues().get("cc_month");
    }

    public String getCvv() {
        return (String) params.getValues().get("cc_cvv");
    }
}
