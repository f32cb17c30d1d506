/*
 * Turns a JSON response string into a session holding four string fields. parse checks that status
 * exists and equals "ok", then reads each field from the data object through the setters. Any JSON
 * failure is turned into a PWException, so callers handle a single exception type.
 */
package com.mobile.connect.utils.transaction;

import com.mobile.connect.error.PWError;
import com.mobile.connect.error.PWException;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionSession
{
    private String processorSessionIdentifier;
    private String processorSessionDate;

    private String transactionGroupIdentifier;
    private String processingType;

    /**
     * Parse a transaction session from the API JSON response packet
     *
     * @param response
     *         JSON string.
     *
     * @return a {@link TransactionSession} instance.
     *
     * @throws PWException
     *         see {@link PWException}.
     */
    public static TransactionSession parse(String response) throws PWException
    {

        JSONObject jsonResponse;
        try
        {
            jsonResponse = new JSONObject(response);
            if (!jsonResponse.has("status"))
            {
                // This PWException is not a JSONException, so the catch below lets it pass through
                // unchanged.
                throw new PWException(PWError.malformedResponse());
            }
            // The comparison is exact and case-sensitive, so a status of "OK" or "error" both
            // throw malformedParameter with an empty string.
            if (!jsonResponse.getString("status").equals("ok"))
            {
                throw new PWException(PWError.malformedParameter(""));
            }
            // A data key that is missing or not an object, or any missing field below, throws
            // JSONException, so no half-filled session is ever returned.
            JSONObject transactionSession = jsonResponse.getJSONObject("data");
            TransactionSession session = new TransactionSession();
            session.setTransactionGroupIdentifier(transactionSession.getString("transactionGroupIdentifier"));
            session.setProcessorSessionIdentifier(transactionSession.getString("processorSessionIdentifier"));
            session.setProcessorSessionDate(transactionSession.getString("processorSessionDate"));
            session.setProcessingType(transactionSession.getString("processingType"));
            return session;
        }
        catch (JSONException ex)
        {
            // Unparseable text, a missing data object and missing fields all end here as
            // malformedResponse, the same error as a missing status, so callers cannot tell these
            // cases apart.
            throw new PWException(PWError.malformedResponse());
        }

    }

    public String getTransactionGroupIdentifier()
    {
        return transactionGroupIdentifier;
    }

    public void setTransactionGroupIdentifier(String transactionGroupIdentifier)
    {
        this.transactionGroupIdentifier = transactionGroupIdentifier;
    }

    public String getProcessorSessionIdentifier()
    {
        return processorSessionIdentifier;
    }

    public void setProcessorSessionIdentifier(String processorSessionIdentifier)
    {
        this.processorSessionIdentifier = processorSessionIdentifier;
    }

    public void setProcessorSessionDate(String processorSessionDate)
    {
        this.processorSessionDate = processorSessionDate;
    }

    public void setProcessingType(String processingType)
    {
        this.processingType = processingType;
    }
}
