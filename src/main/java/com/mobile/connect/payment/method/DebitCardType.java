/*
 * Lists debit card brands, each keyed by the code stored under dc_type; fromCode maps a code back
 * and returns null for an unknown or null code.
 */
package com.mobile.connect.payment.method;

public enum DebitCardType {

    MAESTRO("maestro");

    ;

    private String code;

    DebitCardType(String code) {
        this.code = code;
    }

    public static DebitCardType fromCode(String code) {
        for (DebitCardType cardType : values()) {
            if (cardType.getCode().equals(code)) {
                return cardType;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }
}
