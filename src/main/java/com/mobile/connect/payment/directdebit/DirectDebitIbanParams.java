/*
 * Wraps a PWPaymentParams value map to read IBAN-based direct debit fields under dd_ keys. Its
 * only write, the private setIban, serves maskSensitiveData.
 */
package com.mobile.connect.payment.directdebit;

import com.mobile.connect.payment.PWPaymentParams;

public final class DirectDebitIbanParams {

    private PWPaymentParams params;

    private DirectDebitIbanParams(PWPaymentParams params) {
        this.params = params;
    }

    public static DirectDebitIbanParams of(PWPaymentParams params) {
        return new DirectDebitIbanParams(params);
    }

    private void setIban(String iban) {
        params.getValues().put("dd_iban", iban);
    }

    public void maskSensitiveData() {
        if (getIban() != null) {
            String iban = getIban();
            // Only the last four IBAN characters are kept; dd_bic, dd_name and the mandate fields
            // are left as they are.
            int startIndex = iban.length() > 4 ? iban.length() - 4 : 0;
            setIban(iban.substring(startIndex));
        }
    }

    public String getIban() {
        return (String) params.getValues().get("dd_iban");
    }

    public String getBic() {
        return (String) params.getValues().get("dd_bic");
    }

    /**
     * dd_name is the same key that DirectDebitAccountParams writes and AccountBuilder reads for
     * the holder.
     */
    public String getName() {
        return (String) params.getValues().get("dd_name");
    }

    public String getMandateId() {
        return (String) params.getValues().get("dd_mandate_id");
    }

    public String getDateOfSignature() {
        return (String) params.getValues().get("dd_date_of_signature");
    }

    public String getDueDate() {
        return (String) params.getValues().get("dd_due_date");
    }


}
