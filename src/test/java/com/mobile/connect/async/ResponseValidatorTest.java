/*
 * Checks how ResponseValidator judges the gateway's two answers about an asynchronous transaction:
 * the reply that creates it, and the page that ends its payment. Each test uses the fresh
 * transaction and TransactionStep from setUp. The created and paid helpers turn a thrown
 * PWException into a value a test can compare. They also assert that every refusal leaves the
 * transaction in INITIALIZED_NOT_PROCESSED.
 */
package com.mobile.connect.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mobile.connect.error.PWException;
import com.mobile.connect.payment.DefaultPaymentParamsFactory;
import com.mobile.connect.payment.PWCurrency;
import com.mobile.connect.transaction.DefaultTransaction;
import com.mobile.connect.transaction.TransactionState;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;

public class ResponseValidatorTest {

    private static final String TOKEN = "0123456789abcdef0123456789abcdef";
    /**
     * The token sits in the path between async/ and /result/; tests append success or failure and
     * then QUERY.
     */
    private static final String RESULT = "https://api.gateway.example/transactions/async/" + TOKEN + "/result/";
    /**
     * processorUniqueIdentifier becomes the order id and processorCustomIdentifier the params'
     * custom identifier. A failure's message is the return code plus the form-decoded
     * processorReturnMessage, whose value tests append at the end.
     */
    private static final String QUERY = "?processorReturnCode=800.100.151&processorUniqueIdentifier=8a82944a"
            + "&processorShortIdentifier=1234.5678&processorTimestamp=2015-04-01+12%3A00%3A00"
            + "&processorCustomIdentifier=book14&processorReturnMessage=";

    private DefaultTransaction transaction;
    private TransactionStep step;

    @Before
    public void setUp() throws PWException {
        transaction = new DefaultTransaction(new DefaultPaymentParamsFactory().createGenericParams(19.99,
                PWCurrency.SOUTH_AFRICAN_RAND, null), "merchant", null) { };
        // The state is set to UNKNOWN after the step is built. A refusal that brings back
        // INITIALIZED_NOT_PROCESSED therefore shows the step restores the state from its
        // construction, not the current one.
        step = new TransactionStep(transaction, TransactionType.DEBIT);
        // every refusal puts back the state the step recorded
        transaction.setState(TransactionState.UNKNOWN);
    }

    private static HttpResponse response(int status, String body) throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
        response.setEntity(new StringEntity(body, "UTF-8"));
        return response;
    }

    /** The error code of the refusal, 0 when accepted. */
    private int created(int status, String body) throws Exception {
        try {
            ResponseValidator.checkCreatedResponse(response(status, body), transaction, step);
            return 0;
        } catch (PWException e) {
            assertEquals(TransactionState.INITIALIZED_NOT_PROCESSED, transaction.getState());
            return e.getError().getCode();
        }
    }

    /**
     * Returns "paid" on acceptance, else the error code and message joined by a space, such as
     * "8000 800.100.151: Card declined!".
     */
    private String paid(int status, String body) throws Exception {
        try {
            ResponseValidator.checkPaymentResponse(response(status, body), transaction, step);
            return "paid";
        } catch (PWException e) {
            assertEquals(TransactionState.INITIALIZED_NOT_PROCESSED, transaction.getState());
            return e.getError().getCode() + " " + e.getError().getMessage();
        }
    }

    private static String session(String group) {
        return "{\"status\":\"ok\",\"data\":{\"transactionGroupIdentifier\":\"" + group + "\","
                + "\"processorSessionIdentifier\":\"5E55\",\"processorSessionDate\":\"2015-04-01\","
                + "\"processingType\":\"DB\"}}";
    }

    @Test
    public void createdTransactionTakesItsTokenAndReferenceFromA201Session() throws Exception {
        // Only status 201 is accepted: the same valid session under 200 gives 4201, as does a 201
        // body without a status, while a status of error gives 5100.
        assertEquals(4201, created(200, session(TOKEN)));
        assertEquals(4201, created(201, "{\"data\":{}}"));
        assertEquals(5100, created(201, "{\"status\":\"error\"}"));
        // A blank transactionGroupIdentifier is refused, and that refusal stores no reference on
        // the transaction.
        assertEquals(4201, created(201, session(" ")));
        assertNull(transaction.getReference());
        // On acceptance the token comes from transactionGroupIdentifier and the reference from
        // processorSessionIdentifier.
        assertEquals(0, created(201, session(TOKEN)));
        assertEquals(TOKEN, transaction.getToken());
        assertEquals("5E55", transaction.getReference());
    }

    @Test
    public void paymentIsAcceptedOnlyFromASuccessRedirect() throws Exception {
        assertEquals("paid", paid(200, "<script>document.location.href=\"" + RESULT + "success" + QUERY + "\"</script>"));
        assertEquals(TOKEN, transaction.getToken());
        assertEquals("8a82944a", transaction.getOrderId());
        assertEquals("book14", transaction.getParams().getCustomIdentifier());
        // A meta refresh redirect is accepted just as a script redirect is.
        assertEquals("paid", paid(200, "<meta http-equiv=\"refresh\" content=\"0; URL=" + RESULT + "success" + QUERY + "\">"));
        // A failure redirect gives 8000 with the return code, a colon and the decoded message:
        // "Card+declined%21" decodes to "Card declined!", and an undecodable "%zz" leaves the
        // message empty.
        assertEquals("8000 800.100.151: Card declined!",
                paid(200, "document.location.href=\"" + RESULT + "failure" + QUERY + "Card+declined%21\""));
        assertEquals("8000 800.100.151: ", paid(200, "document.location.href=\"" + RESULT + "failure" + QUERY + "%zz\""));
        // Each of these gives 4200: a result path naming transactionnotfound, a non-200 status
        // even with a success redirect, a body without a redirect, and POST.VALIDATION ahead of a
        // success redirect.
        assertTrue(paid(200, "document.location.href=\"https://api.gateway.example/"
                + "transactions/async/transactionnotfound/result/failure/?\"").startsWith("4200 "));
        assertTrue(paid(500, "document.location.href=\"" + RESULT + "success" + QUERY + "\"").startsWith("4200 "));
        assertTrue(paid(200, "<html>no redirect</html>").startsWith("4200 "));
        assertTrue(paid(200, "<html>\n<p>POST.VALIDATION</p>\n<script>document.location.href=\"" + RESULT + "success"
                + QUERY + "\"</script>\n</html>").startsWith("4200 "));
    }
}
