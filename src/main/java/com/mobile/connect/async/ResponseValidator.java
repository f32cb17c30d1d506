/*
 * Checks gateway replies and copies their results into the transaction. checkCreatedResponse
 * expects status 201 and a session body. It stores the group identifier as the token and the
 * processor session identifier as the reference. checkPaymentResponse expects status 200 and a
 * page that redirects, and reads the token, identifiers, message and result from the redirect
 * address. Each failure sets the transaction to the TransactionStep's captured state before
 * throwing PWException: malformedResponseUnknownState or processorError for payment replies, and
 * malformedResponse for created replies.
 */
package com.mobile.connect.async;

import com.mobile.connect.error.PWError;
import com.mobile.connect.error.PWException;
import com.mobile.connect.transaction.DefaultTransaction;
import com.mobile.connect.transaction.Transaction;
import com.mobile.connect.utils.transaction.TransactionSession;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.url.UrlDecoder;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ResponseValidator {

    public static void checkPaymentResponse(final HttpResponse response, final Transaction transaction,
                                            final TransactionStep step) throws PWException {
        final int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != 200) {
            transaction.setState(step.getState());
            throw new PWException(PWError.malformedResponseUnknownState());
        }
        final HttpEntity entity = response.getEntity();
        if (entity == null) {
            transaction.setState(step.getState());
            throw new PWException(PWError.malformedResponseUnknownState());
        }
        String content;
        try {
            content = EntityUtils.toString(entity);
        } catch (IOException ioException) {
            transaction.setState(step.getState());
            throw new PWException(PWError.malformedResponseUnknownState());
        }
        // DOTALL together with matches() finds the marker anywhere, even across line breaks. A
        // page containing POST.VALIDATION is rejected before any redirect is looked for.
        if (Pattern.compile(".*POST\\.VALIDATION.*", Pattern.DOTALL).matcher(content).matches()) {
            transaction.setState(step.getState());
            throw new PWException(PWError.malformedResponseUnknownState());
        }
        // the result URL is taken from a script or meta redirect in the returned page
        final Pattern pattern1 = Pattern.compile(".*document\\.location\\.href=\"(.*?)\".*");
        // Without DOTALL the dot stops at line breaks, so each address must sit on one line, and
        // the lazy group ends at the first closing quote. The script form is tried first, so it
        // wins when both forms are present.
        final Pattern pattern2 = Pattern.compile(".*URL=(.*?)\".*");
        Matcher matcher1 = pattern1.matcher(content);
        final Matcher matcher2 = pattern2.matcher(content);
        String location;
        if (matcher1.find()) {
            location = matcher1.group(1);
        } else {
            if (matcher2.find()) {
                location = matcher2.group(1);
            } else {
                transaction.setState(step.getState());
                throw new PWException(PWError.malformedResponseUnknownState());
            }
        }
        // The not-found failure address is compared without regard to case and is reported as a
        // malformed reply, not as a processor error.
        if (location.equalsIgnoreCase(
                "https://api.gateway.example/transactions/async/transactionnotfound/result/failure/?")
                ) {
            transaction.setState(step.getState());
            throw new PWException(PWError.malformedResponseUnknownState());
        } else {
            // The groups are, in order: token, result word, return code, unique identifier, short
            // identifier, timestamp, custom identifier and return message; only the last two may
            // be empty. For example, async segment A1 with result failure stores token A1 and then
            // throws processorError.
            matcher1 = Pattern.compile(
                    "https://api.gateway.example/transactions/async/(\\w+)"
                            + "/result/(\\w+)"
                            + "\\?processorReturnCode=(.+)"
                            + "&processorUniqueIdentifier=(.+)"
                            + "&processorShortIdentifier=(.+)"
                            + "&processorTimestamp=(.+)"
                            + "&processorCustomIdentifier=(.*)"
                            + "&processorReturnMessage=(.*)"
            ).matcher(location);
            if (matcher1.find()) {
                transaction.setToken(matcher1.group(1));
                final String result = matcher1.group(2);
                final String returnCode = matcher1.group(3);
                // Group 4 becomes the order id and group 5 the redirect URL. Group 6 becomes the
                // description with only two escapes undone, so a+b%3Ac reads a b:c.
                transaction.setOrderId(matcher1.group(4));
                transaction.setRedirectUrl(matcher1.group(5));
                transaction.setDescription(matcher1.group(6).replace("+", " ").replace("%3A", ":"));
                final String customIdentifier = matcher1.group(7);
                transaction.getParams().setCustomIdentifier(customIdentifier);
                String returnMessage = "";
                try {
                    // Both getBytes and the String constructor use the platform default charset.
                    returnMessage = new String(
                            UrlDecoder.decode(matcher1.group(8).getBytes())
                    );
                } catch (DecoderException e) {
                    // an undecodable return message is left empty
                }
                // The token, identifiers and custom identifier are already stored when a
                // non-success result throws, so they remain on the transaction.
                if (!result.equals("success")) {
                    transaction.setState(step.getState());
                    throw new PWException(PWError.processorError(returnCode, returnMessage));
                }
            } else {
                transaction.setState(step.getState());
                throw new PWException(PWError.malformedResponseUnknownState());
            }
        }
    }

    public static void checkCreatedResponse(final HttpResponse response, final DefaultTransaction transaction,
                                            final TransactionStep step) throws PWException {
        final int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != 201) {
            transaction.setState(step.getState());
            throw new PWException(PWError.malformedResponse());
        }
        final HttpEntity entity = response.getEntity();
        if (entity == null) {
            transaction.setState(step.getState());
            throw new PWException(PWError.malformedResponse());
        }
        String content;
        try {
            content = EntityUtils.toString(entity);
        } catch (IOException ioException) {
            transaction.setState(step.getState());
            throw new PWException(PWError.malformedResponse());
        }
        final TransactionSession session = TransactionSession.parse(content);
        // An identifier that is only whitespace counts as missing.
        if (session.getTransactionGroupIdentifier() == null
                || session.getTransactionGroupIdentifier().trim().length() == 0) {
            transaction.setState(step.getState());
            throw new PWException(PWError.malformedResponse());
        }
        if (session.getProcessorSessionIdentifier() == null
                || session.getProcessorSessionIdentifier().trim().length() == 0) {
            transaction.setState(step.getState());
            throw new PWException(PWError.malformedResponse());
        }
        // The token later fills the capture path, and the reference later fills the
        // execute-payment jsessionid.
        transaction.setToken(session.getTransactionGroupIdentifier());
        transaction.setReference(session.getProcessorSessionIdentifier());
    }
}
