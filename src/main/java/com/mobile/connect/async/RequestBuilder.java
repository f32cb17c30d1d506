/*
 * Builds the HTTP POST requests for the payment flow, each with a UTF-8 form body.
 * buildTransactionRequest targets the transactions resource. It creates a transaction for
 * preauthorization, debit or registration, and for capture it names an existing one by the
 * transaction's token. buildExecutePaymentRequest targets the execute-payment path under the
 * session held in the transaction's reference. It sends the account fields from addPaymentFields
 * together with criteria, customer and location fields. If the form cannot be encoded, both
 * builders set the transaction to the state the TransactionStep captured and then throw
 * PWException.
 */
package com.mobile.connect.async;

import com.mobile.connect.error.PWError;
import com.mobile.connect.error.PWException;
import com.mobile.connect.payment.PWPaymentScheme;
import com.mobile.connect.payment.credit.CreditCardParams;
import com.mobile.connect.payment.directdebit.DirectDebitAccountParams;
import com.mobile.connect.payment.directdebit.DirectDebitIbanParams;
import com.mobile.connect.payment.method.DebitCardParams;
import com.mobile.connect.payment.token.TokenParams;
import com.mobile.connect.transaction.TokenType;
import com.mobile.connect.transaction.Transaction;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class RequestBuilder {

    /**
     * Maps the payment scheme to the two-letter code sent as transactionPaymentMethod. Credit card
     * schemes give CC, debit card schemes give DC, and all four direct debit schemes give DD, with
     * each blank variant mapped like its full form. Any scheme not listed, including one resolved
     * from a token, keeps the initial value.
     */
    private static String paymentMethodCode(final Transaction transaction) {
        String method = "##";
        PWPaymentScheme scheme = transaction.getParams().getPaymentScheme();
        // a token stands for the scheme it was registered with
        if (scheme == PWPaymentScheme.TOKEN) {
            // Without this swap a TOKEN payment would reach no case below and keep the initial
            // code, whatever card or account the token was made from.
            scheme = TokenType.schemeOf(TokenParams.of(transaction.getParams()).getToken());
        }
        switch (scheme) {
            case CREDIT_CARD:
            case BLANK_CREDIT_CARD:
                method = "CC";
                break;
            case DEBIT_CARD:
            case BLANK_DEBIT_CARD:
                method = "DC";
                break;
            case DIRECT_DEBIT_INTERNATIONAL:
            case DIRECT_DEBIT_NATIONAL:
            case BLANK_DIRECT_DEBIT_INTERNATIONAL:
            case BLANK_DIRECT_DEBIT_NATIONAL:
                method = "DD";
                break;
        }
        return method;
    }

    /**
     * Builds the request that creates or captures a transaction. The fields are added in a fixed
     * order: identifiers, profile token, currency, amount, type code, method code and custom
     * identifier.
     */
    public static final HttpPost buildTransactionRequest(final Transaction transaction, final TransactionType type,
                                                   final String applicationIdentifier, final String deviceIdentifier, final String profileToken,
                                                   final TransactionStep step) throws PWException {
        HttpPost post = null;
        // Every TransactionType value has a case here, so post is set before setEntity below runs.
        // A new type needs its own case, or post stays null when setEntity is called.
        switch (type) {
            case PREAUTHORIZATION:
            case DEBIT:
            case REGISTRATION:
                post = new HttpPost("/transactions");
                break;
            case CAPTURE:
                // String.replace inserts the token text as it is, so a token abc gives the path
                // /transactions/abc. TransactionStep.validate only allows a capture when the
                // trimmed token is 32 characters long.
                post = new HttpPost("/transactions/{mobileIdentifier}"
                        .replace("{mobileIdentifier}", transaction.getToken())
                );
                break;
        }
        // The list keeps insertion order, so the encoded body lists the fields in the order they
        // are added below.
        List<NameValuePair> requestParams = new LinkedList<NameValuePair>();
        requestParams.add(new BasicNameValuePair("applicationIdentifier", applicationIdentifier));
        requestParams.add(new BasicNameValuePair("deviceIdentifier", deviceIdentifier));
        requestParams.add(new BasicNameValuePair("profileToken", profileToken));
        requestParams.add(
                new BasicNameValuePair("transactionCurrency", transaction.getParams().getCurrency().getCode())
        );
        requestParams.add(
                new BasicNameValuePair(
                        "transactionAmount",
                        PaymentUtils.formatAmount(transaction.getParams().getAmount())
                )
        );
        requestParams.add(new BasicNameValuePair("transactionType", type.getCode()));
        requestParams.add(
                new BasicNameValuePair(
                        "transactionPaymentMethod",
                        paymentMethodCode(transaction)
                )
        );
        // The same params field is overwritten by checkPaymentResponse with the
        // processorCustomIdentifier that the gateway returns.
        requestParams.add(
                new BasicNameValuePair("customIdentifier", transaction.getParams().getCustomIdentifier())
        );
        UrlEncodedFormEntity formEntity;
        try {
            // Every Java platform must support UTF-8, so this catch only handles the checked
            // exception that the constructor declares.
            formEntity = new UrlEncodedFormEntity(requestParams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Puts the transaction back in the state recorded when the TransactionStep was built,
            // before the error is raised.
            transaction.setState(step.getState());
            throw new PWException(PWError.internalError(e.getLocalizedMessage()));
        }
        post.setEntity(formEntity);
        post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return post;
    }

    /**
     * Appends account fields based on the transaction's own scheme, not on a scheme resolved from
     * a token. The two full card schemes and two direct debit schemes send holder and account
     * data, and TOKEN sends only the registration value. Blank schemes and any other scheme add
     * nothing.
     */
    private static void addPaymentFields(final Transaction transaction, final List<NameValuePair> requestParams) {
        switch (transaction.getParams().getPaymentScheme()) {
            case CREDIT_CARD:
                CreditCardParams creditCardParams = CreditCardParams.of(transaction.getParams());
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.HOLDER", creditCardParams.getName())
                );
                // Credit cards get their brand text from getCardBrandName, while the debit card
                // branch uses getPaymentMethodName.
                requestParams.add(
                        new BasicNameValuePair(
                                "ACCOUNT.BRAND",
                                PaymentUtils.getCardBrandName(creditCardParams.getType())
                        )
                );
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.NUMBER", creditCardParams.getNumber())
                );
                requestParams.add(
                        new BasicNameValuePair(
                                "ACCOUNT.EXPIRY_MONTH",
                                creditCardParams.getMonth()
                        )
                );
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.EXPIRY_YEAR", creditCardParams.getYear())
                );
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.VERIFICATION", creditCardParams.getCvv())
                );
                break;
            case DIRECT_DEBIT_INTERNATIONAL:
                DirectDebitIbanParams ibanParams = DirectDebitIbanParams.of(transaction.getParams());
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.HOLDER", ibanParams.getName())
                );
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.IBAN", ibanParams.getIban())
                );
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.BIC", ibanParams.getBic())
                );
                // For IBAN accounts the country is fixed to SEPA, whereas the national branch
                // sends getBankCountry from the params.
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.COUNTRY", "SEPA")
                );
                requestParams.add(
                        new BasicNameValuePair("PRESENTATION.MANDATEID", ibanParams.getMandateId())
                );
                requestParams.add(
                        new BasicNameValuePair(
                                "PRESENTATION.MANDATEDATEOFSIGNATURE",
                                ibanParams.getDateOfSignature()
                        )
                );
                requestParams.add(
                        new BasicNameValuePair("PRESENTATION.DUEDATE", ibanParams.getDueDate())
                );
                break;
            case DIRECT_DEBIT_NATIONAL:
                DirectDebitAccountParams directDebitAccountParams =
                        DirectDebitAccountParams.of(transaction.getParams());
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.HOLDER", directDebitAccountParams.getName())
                );
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.NUMBER", directDebitAccountParams.getAccountNumber())
                );
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.BANK", directDebitAccountParams.getBankIdentifier())
                );
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.COUNTRY", directDebitAccountParams.getBankCountry())
                );
                break;
            case DEBIT_CARD:
                final DebitCardParams debitCardParams =
                        DebitCardParams.of(transaction.getParams());
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.HOLDER", debitCardParams.getName())
                );
                requestParams.add(
                        new BasicNameValuePair(
                                "ACCOUNT.BRAND",
                                PaymentUtils.getPaymentMethodName(debitCardParams.getType())
                        )
                );
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.NUMBER", debitCardParams.getNumber())
                );
                // Debit cards also send issue number and start month and year, none of which the
                // credit card branch sends.
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.CARDISSUENUMBER", debitCardParams.getIssueNumber())
                );
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.START_MONTH", debitCardParams.getStartMonth())
                );
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.START_YEAR", debitCardParams.getStartYear())
                );
                requestParams.add(
                        new BasicNameValuePair(
                                "ACCOUNT.EXPIRY_MONTH",
                                debitCardParams.getMonth()
                        )
                );
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.EXPIRY_YEAR", debitCardParams.getYear())
                );
                requestParams.add(
                        new BasicNameValuePair("ACCOUNT.VERIFICATION", debitCardParams.getCvv())
                );
                break;
            case TOKEN:
                final TokenParams tokenParams = TokenParams.of(transaction.getParams());
                // The token is sent after TokenType.stripPrefix, while paymentMethodCode reads the
                // unstripped token to find its scheme.
                requestParams.add(
                        new BasicNameValuePair(
                                "ACCOUNT.REGISTRATION",
                                TokenType.stripPrefix(tokenParams.getToken())
                        )
                );
                break;
        }
    }

    /**
     * Posts the payment data to the session opened when the transaction was created. Both the
     * jsessionid in the path and the processorSessionIdentifier criterion come from the reference
     * that checkCreatedResponse stores. The body order is account fields, custom criteria, shopper
     * id, then the fixed customer and location fields.
     */
    public static HttpPost buildExecutePaymentRequest(final Transaction transaction, final TransactionType type,
                                                      final String applicationIdentifier, final String shopperId, final String profileToken,
                                                      final TransactionStep step) throws PWException {
        // The reference is inserted as it is, so a reference xyz gives
        // /frontend/ExecutePayment;jsessionid=xyz.
        final HttpPost post = new HttpPost(
                "/frontend/ExecutePayment;jsessionid={sessionIdentifier}"
                        .replace("{sessionIdentifier}", transaction.getReference())
        );
        final List<NameValuePair> requestParams = new LinkedList<NameValuePair>();
        addPaymentFields(transaction, requestParams);
        // Each custom criterion gets the CRITERION. prefix, so key channel with value app becomes
        // CRITERION.channel=app. A key named processorSessionIdentifier or captureMethod adds a
        // second field with the same name as one added later, because duplicates are not removed
        // here.
        for (final Map.Entry<String, String> entry : transaction.getParams().getCriteria().entrySet()) {
            requestParams.add(
                    new BasicNameValuePair("CRITERION." + entry.getKey(), entry.getValue())
            );
        }
        requestParams.add(new BasicNameValuePair("IDENTIFICATION.SHOPPERID", shopperId));
        requestParams.add(
                new BasicNameValuePair(
                        "CRITERION.processorSessionIdentifier",
                        transaction.getReference()
                )
        );
        // Usage is the only optional customer field. The name, address and contact fields after it
        // are added whatever their values are.
        if (transaction.getParams().getUsage() != null) {
            requestParams.add(
                    new BasicNameValuePair("PRESENTATION.USAGE", transaction.getParams().getUsage())
            );
        }
        requestParams.add(
                new BasicNameValuePair("NAME.GIVEN", transaction.getParams().getGivenName())
        );
        requestParams.add(
                new BasicNameValuePair("NAME.FAMILY", transaction.getParams().getFamilyName())
        );
        requestParams.add(
                new BasicNameValuePair("ADDRESS.STREET", transaction.getParams().getStreet())
        );
        requestParams.add(
                new BasicNameValuePair("ADDRESS.ZIP", transaction.getParams().getZip())
        );
        requestParams.add(
                new BasicNameValuePair("ADDRESS.CITY", transaction.getParams().getCity())
        );
        requestParams.add(
                new BasicNameValuePair("ADDRESS.STATE", transaction.getParams().getState())
        );
        requestParams.add(
                new BasicNameValuePair("ADDRESS.COUNTRY", transaction.getParams().getCountry())
        );
        requestParams.add(
                new BasicNameValuePair("CONTACT.EMAIL", transaction.getParams().getEmail())
        );
        requestParams.add(
                new BasicNameValuePair("CONTACT.IP", transaction.getParams().getIp())
        );
        // A capture method is sent only for debit and preauthorization, and is left out for
        // capture and registration even when set.
        if ((type == TransactionType.DEBIT || type == TransactionType.PREAUTHORIZATION)
                && transaction.getParams().getCaptureMethod() != null) {
            requestParams.add(
                    new BasicNameValuePair(
                            "CRITERION.captureMethod",
                            transaction.getParams().getCaptureMethod().getCode()
                    )
            );
        }
        // The location adds all three coordinate criteria together or none of them.
        if (transaction.getParams().getLocation() != null) {
            requestParams.add(
                    new BasicNameValuePair(
                            "CRITERION.latitude",
                            transaction.getParams().getLocation().getLatitude()
                    )
            );
            requestParams.add(
                    new BasicNameValuePair(
                            "CRITERION.longitude",
                            transaction.getParams().getLocation().getLongitude()
                    )
            );
            requestParams.add(
                    new BasicNameValuePair(
                            "CRITERION.horizontalAccuracy",
                            transaction.getParams().getLocation().getHorizontalAccuracy()
                    )
            );
        }
        UrlEncodedFormEntity formEntity;
        try {
            formEntity = new UrlEncodedFormEntity(requestParams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // As in buildTransactionRequest, the step's captured state is restored before the
            // exception is thrown.
            transaction.setState(step.getState());
            throw new PWException(PWError.internalError(e.getLocalizedMessage()));
        }
        post.setEntity(formEntity);
        post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return post;
    }
}
