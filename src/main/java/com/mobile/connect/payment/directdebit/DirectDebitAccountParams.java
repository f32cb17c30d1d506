/*
 * Validates national bank account input and stores it under dd_ keys in a PWPaymentParams value
 * map. The static fill method runs every check, then writes through private setters on a wrapper
 * made by of. The getters read the same keys, and maskSensitiveData shortens the stored account
 * number in place. AccountBuilder later reads dd_account_number and dd_name from the same map.
 */
package com.mobile.connect.payment.directdebit;

import com.mobile.connect.error.PWError;
import com.mobile.connect.error.PWException;
import com.mobile.connect.payment.PWPaymentParams;

public final class DirectDebitAccountParams {

    private PWPaymentParams params;

    private DirectDebitAccountParams(PWPaymentParams params) {
        this.params = params;
    }

    public static DirectDebitAccountParams of(PWPaymentParams params) {
        return new DirectDebitAccountParams(params);
    }

    /**
     * Bank name is the only optional argument; every other argument must be non-null.
     */
    public static void fill(PWPaymentParams params, String accountHolderName, String accountNumber, String bankIdentifier, String bankCountry, String bankName) throws PWException {
        PWException.requireNonNull(accountHolderName, PWError.emptyAccountHolder());
        PWException.require(accountHolderName.length() > 0, PWError.emptyAccountHolder());

        PWException.requireNonNull(accountNumber, PWError.invalidAccountNumber());
        PWException.require(accountNumber.matches("[0-9-]+"), PWError.invalidAccountNumber());
        // Dashes are dropped before the emptiness check, so input made only of dashes, such as --,
        // matches the pattern but is rejected as empty.
        String strippedAccountNumber = accountNumber.replace("-", "");
        PWException.require(strippedAccountNumber.length() > 0, PWError.invalidAccountNumber());

        PWException.requireNonNull(bankIdentifier, PWError.invalidBankNumber());
        PWException.require(bankIdentifier.matches("[0-9-]+"), PWError.invalidBankNumber());
        String strippedBankIdentifier = bankIdentifier.replace("-", "");
        PWException.require(strippedBankIdentifier.length() > 0, PWError.invalidBankNumber());

        PWException.requireNonNull(bankCountry, PWError.invalidCountryCode());
        // The country code is checked only for a length of two, not for letters or case.
        PWException.require(bankCountry.length() == 2, PWError.invalidCountryCode());

        // No value reaches the map before every check above has run.
        DirectDebitAccountParams accountParams = DirectDebitAccountParams.of(params);
        accountParams.setName(accountHolderName);
        accountParams.setBankIdentifier(strippedBankIdentifier);
        accountParams.setAccountNumber(strippedAccountNumber);
        accountParams.setBankCountry(bankCountry);

        //optional bank name
        if (bankName != null) {
            // A null bank name is stored as an empty string, so dd_bank_name is set after every
            // fill that completes.
            accountParams.setBankName(bankName);
        } else {
            accountParams.setBankName("");
        }
    }

    private void setBankIdentifier(String bankIdentifier) {
        params.getValues().put("dd_bank_identifier", bankIdentifier);
    }

    private void setAccountNumber(String accountNumber) {
        params.getValues().put("dd_account_number", accountNumber);
    }

    private void setBankCountry(String bankCountry) {
        params.getValues().put("dd_bank_country", bankCountry);
    }

    private void setName(String name) {
        params.getValues().put("dd_name", name);
    }

    private void setBankName(String bankName) {
        params.getValues().put("dd_bank_name", bankName);
    }

    public void maskSensitiveData() {
        if (getAccountNumber() != null) {
            String accountNumber = getAccountNumber();
            // Keeps the last four characters, so 1234567890 becomes 7890; four or fewer characters
            // stay whole.
            int startIndex = accountNumber.length() > 4 ? accountNumber.length() - 4 : 0;
            setAccountNumber(accountNumber.substring(startIndex));
        }
    }

    public String getBankIdentifier() {
        return (String) params.getValues().get("dd_bank_identifier");
    }

    public String getAccountNumber() {
        return (String) params.getValues().get("dd_account_number");
    }

    public String getBankCountry() {
        return (String) params.getValues().get("dd_bank_country");
    }

    public String getName() {
        return (String) params.getValues().get("dd_name");
    }
}
