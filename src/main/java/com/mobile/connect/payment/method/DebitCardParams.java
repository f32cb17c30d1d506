/*
 * Reads debit card fields stored under dc_ keys in a PWPaymentParams value map. Its only writes
 * are the private number and cvv setters, which maskSensitiveData uses.
 */
package com.mobile.connect.payment.method;

import com.mobile.connect.payment.PWPaymentParams;

public class DebitCardParams {

    private PWPaymentParams params;

    private DebitCardParams(PWPaymentParams params) {
        this.params = params;
    }

    public static DebitCardParams of(PWPaymentParams params) {
        return new DebitCardParams(params);
    }

    private void setNumber(String number) {
        params.getValues().put("dc_number", number);
    }

    private void setCvv(String cvv) {
        params.getValues().put("dc_cvv", cvv);
    }

    public String getName() {
        return (String) params.getValues().get("dc_name");
    }

    public String getNumber() {
        return (String) params.getValues().get("dc_number");
    }

    public String getYear() {
        return (String) params.getValues().get("dc_year");
    }

    public String getMonth() {
        return (String) params.getValues().get("dc_month");
    }

    public String getCvv() {
        return (String) params.getValues().get("dc_cvv");
    }

    public DebitCardType getType() {
        // Returns null when dc_type is absent or is not a DebitCardType code.
        return DebitCardType.fromCode((String) params.getValues().get("dc_type"));
    }

    public String getStartYear() {
        return (String) params.getValues().get("dc_start_year");
    }

    public String getStartMonth() {
        return (String) params.getValues().get("dc_start_month");
    }

    public String getIssueNumber() {
        return (String) params.getValues().get("dc_issuenumber");
    }

    public void maskSensitiveData() {
        // The cvv is overwritten with an empty string even when none was stored. The number is
        // then cut to its last four characters, so 1234567812345678 becomes 5678.
        setCvv("");
        if (getNumber() != null) {
            String number = getNumber();
            int startIndex = number.length() > 4 ? number.length() - 4 : 0;
            setNumber(number.substring(startIndex));
        }
    }
}
