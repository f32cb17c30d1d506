/*
 * Builds the error values the framework reports: each static factory returns a new PWError with a
 * fixed type, numeric code, message and details, and PWException wraps one for throwing. Callers
 * such as PaymentProvider.createTransaction and DefaultTransaction.create pick the factory that
 * matches the failed check, and PWException's constructor reads getType, getCode and getMessage to
 * form its own text. Fields are set only in the constructors and there are no setters, so an
 * instance does not change after creation.
 */
package com.mobile.connect.error;

/**
 * Errors that can occur on usage of the framework.
 *
 * Most of the errors come with error codes that can be used to identify them.
 */

public class PWError {

    private PWErrorType type;

    /**
     * Numeric code, distinct for every factory in this class, so it identifies the error more
     * narrowly than the type does.
     */
    private int code;

    private String message;

    /**
     * Hint for resolving the error; many factories pass an empty string here rather than null, and
     * toString leaves it out.
     */
    private String details;

    // filled only for processor errors
    private String processorCode;

    /**
     * Paired with processorCode; both stay null unless the six-argument constructor is used, which
     * only processorError does here.
     */
    private String processorMessage;

    /**
     * Four-argument form used by most factories; the processor fields keep their default null.
     */
    public PWError(PWErrorType type, int code, String message, String details) {
        this.type = type;
        this.code = code;
        this.message = message;
        this.details = details;
    }

    /**
     * Delegates to the four-argument constructor first, then adds the processor's own code and
     * message.
     */
    public PWError(PWErrorType type, int code, String message, String details, String processorCode,
            String processorMessage) {
        this(type, code, message, details);
        this.processorCode = processorCode;
        this.processorMessage = processorMessage;
    }

    /**
     * Code 4301 sits next to connectionLostUnknownState's 4300; this variant tells the caller to
     * register again, while the other tells it to check the status.
     */
    public static PWError connectionLost() {
        return new PWError(PWErrorType.PWSytemError, 4301,
                "Connection to server lost, try registering again",
                "Transaction is in unknown execution state.");
    }

    public static PWError internalError(String details) {
        return new PWError(PWErrorType.PWSytemError, 1010, "An internal error ocured", details);
    }

    /**
     * Folds the processor's code and message into one text while keeping both raw values in the
     * processor fields. For example, code "05" and message "Declined" give the message "05:
     * Declined". Every processor error shares code 8000, so the processor code is what tells them
     * apart.
     */
    public static PWError processorError(String code, String message) {
        return new PWError(PWErrorType.PWProcessorError, 8000, code + ": " + message,
                "For detailed information check the codes provided by the processor.", code, message);
    }

    /**
     * String.format inserts the parameter name, so the call invalidPaymentParameter("currency")
     * made by DefaultTransaction.create reads "Invalid payment parameter currency.".
     */
    public static PWError invalidPaymentParameter(String parameter) {
        return new PWError(PWErrorType.PWPaymentParamsError, 1199, String.format("Invalid payment parameter %s.", parameter), "");
    }

    /**
     * Unlike invalidPaymentParameter, this is typed as a system error and puts the name at the
     * start of the message.
     */
    public static PWError malformedParameter(String parameterName) {
		return new PWError(PWErrorType.PWSytemError, 5100, parameterName + " is malformed or missing",
			"Check your provided data and execute again");
	}

    /**
     * Raised by PaymentProvider.createTransaction when the merchant identifier is null or blank,
     * or the first API key is missing or not 32 characters long after trimming.
     */
    public static PWError invalidIdentifiers() {
        return new PWError(PWErrorType.PWSytemError, 1001,
                "The provided identifiers and applicationIdentifier are not valid.",
                "Check that they are not null and not empty.");
    }

    public static PWError providerNotInitialized() {
        return new PWError(PWErrorType.PWSytemError, 1005,
                "The provider must be initialized prior to using any methods. Please intitialize the provider via initializeProvider()",
                "");
    }

    public static PWError unsupportedOperation() {
        return new PWError(PWErrorType.PWSytemError, 1011, "The operation is not supported", "");
    }

    /**
     * Raised by DefaultTransaction.create when it receives null params, before any field of them
     * is read.
     */
    public static PWError nullPaymentParams() {
        return new PWError(PWErrorType.PWPaymentParamsError, 1100, "Payment params are null", "");
    }

    /**
     * Raised by DefaultTransaction.create when its amount check fails.
     */
    public static PWError invalidAmount() {
        return new PWError(PWErrorType.PWPaymentParamsError, 1101,
                "The amount must be greater than 0.0", "");
    }

    public static PWError invalidAccountNumber() {
        return new PWError(PWErrorType.PWPaymentParamsError, 1111, "The account number is not valid",
                "");
    }

    public static PWError emptyAccountHolder() {
        return new PWError(PWErrorType.PWPaymentParamsError, 1112,
                "The account holder name must not be empty", "");
    }

    public static PWError invalidCountryCode() {
        return new PWError(PWErrorType.PWPaymentParamsError, 1113,
                "Country code is expected to be in ISO 3166-1 format (two capital letters).", "");
    }

    public static PWError invalidBankNumber() {
        return new PWError(PWErrorType.PWPaymentParamsError, 1114,
                "The bank number is not valid", "");
    }

    public static PWError invalidExpiryMonth() {
        return new PWError(PWErrorType.PWPaymentParamsError, 1122,
                "The expiry month is invalid (MM expected)", "");
    }

    public static PWError invalidExpiryYear() {
        return new PWError(PWErrorType.PWPaymentParamsError, 1123,
                "The expiry year is invalid (YYYY expected)", "");
    }

    public static PWError invalidCvv() {
        return new PWError(PWErrorType.PWPaymentParamsError, 1124,
                "The CVV code is invalid (3 to 4 digits expected)", "");
    }

    public static PWError invalidCardBrand() {
        return new PWError(PWErrorType.PWPaymentParamsError, 1125, "Invalid credit card brand.", "");
    }

    public static PWError invalidPaymentMethod() {
        return new PWError(PWErrorType.PWPaymentParamsError, 1132, "Invalid payment method.",
                "Only credit card and direct debit are supported.");
    }

    public static PWError invalidCurrency() {
        return new PWError(PWErrorType.PWPaymentParamsError, 1133,
                "The provided currency is not valid.",
                "Check that you are using a valid currency and do not pass null.");
    }

    public static PWError transactionNotSubmittable() {
        return new PWError(PWErrorType.PWTransactionStateError, 1204,
                "The transaction is in the wrong state to be submitted.",
                "Did you get the transaction from the PWPaymentProvider?");
    }

    public static PWError captureNotAllowed() {
        return new PWError(PWErrorType.PWTransactionStateError, 1205,
                "The transaction cannot be captured, it needs to be preauthorized first.",
                "Has it been authorized before?");
    }

    public static PWError doublePreauthorization() {
        return new PWError(PWErrorType.PWTransactionStateError, 1206,
                "The Transaction cannot be successfully preauthorized twice.", "");
    }

    public static PWError invalidChecksum() {
        return new PWError(PWErrorType.PWSecurityError, 1301,
                "File loaded from resources does not have valid checksum.",
                "Make sure you installed the framework correctly and no one has been tampering with the application");
    }

    public static PWError invalidSslCertificate() {
        return new PWError(PWErrorType.PWSecurityError, 1302,
                "Can't validate the SSL certificate of the remote server, aborting transaction.",
                "The SSL certificate offered by the remote peer is not signed by the expected CA.");
    }

    /**
     * 4200 tells the caller to query the transaction status, whereas 4201 below tells it to
     * register again.
     */
    public static PWError malformedResponseUnknownState() {
        return new PWError(PWErrorType.PWSytemError, 4200,
                "Malformed server response, transaction state is unknown. Use queryTransactionStatus to get the current status",
                "");
    }

    public static PWError malformedResponse() {
        return new PWError(PWErrorType.PWSytemError, 4201,
                "Malformed server response, try registering again.",
                "Transaction is in unknown execution state.");
    }

    public static PWError connectionLostUnknownState() {
        return new PWError(PWErrorType.PWSytemError, 4300,
                "Connection to server lost, transaction state is unknown. Use the checkStatus method of the framework.",
                "Transaction is in unknown execution state.");
    }

    public PWErrorType getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Shows type, code and message only; details and the processor fields are not included.
     */
    @Override
    public String toString() {
        return "PWError[" + "type:" + type + ", code:" + code + ", msg:" + message + "]";
    }

}
