/*
 * Sends profile and PIN-restore requests to a remote HTTPS API, and keeps dedications and a read
 * count in app preferences. Each network method builds a fresh SSL context, opens its own
 * connection with 7-second timeouts, and sends fields either as a form body from encodeForm or in
 * a GET query string. It then turns the status code and response text into its return value. The
 * static URI fields are the only state the network methods share, and they are read on each call.
 */
package torberia.storierak.rest;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import lombok.SneakyThrows;

import torberia.storierak.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiClient {

	private static final String BOOKS_STATUS_PREF = "torberia.BOOKS_STATUS_PREF";

    /** The API's addresses; settable so that a stand-in on this machine can take the host's place. */
    public static String profilesURI = "https://www.service.example/api/profiles/";
    private static String booksURI = "https://www.service.example/api/books/";

    /**
     * Base address for the two PIN endpoints; requestRestorePin and submitRestorePin append a path
     * and query string directly, so it needs its trailing slash.
     */
    public static String CMSURL = "https://www.service.example/api/";


    /*
     * Updates the profile's email with a POST that the server treats as a PATCH,
     * and returns the HTTP response code.
     */
    @SneakyThrows
    static public int patchProfileEmail(int user_id, String email, Context context) {
        InputStreamReader in = null;
        BufferedReader bReader = null;

        URL u = null;

        try {

            // A new SSL context is built on every call, re-reading the bundled certificate.
            SSLContext sslContext = buildTrustedSslContext(context);

            List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

            parameters.add(new BasicNameValuePair("email", email));

            // The id and a trailing slash are appended, so user 42 targets profilesURI + "42/".
            u = new URL(profilesURI + user_id + "/");

            // The cast assumes an https address; pointing profilesURI at plain http makes it throw
            // ClassCastException, which the catch rethrows.
            HttpsURLConnection uc = (HttpsURLConnection) u.openConnection();
            // The verifier defers to the platform hostname check and logs its verdict, while the
            // socket factory limits trusted certificates to the bundled one.
            uc.setHostnameVerifier(new ApprovingHostnameVerifier());
            uc.setSSLSocketFactory(sslContext.getSocketFactory());


            // Both limits are 7000 ms; running past either throws SocketTimeoutException, which
            // this method rethrows.
            uc.setReadTimeout(7000);
            uc.setConnectTimeout(7000);

            uc.setDoOutput(true);
            uc.setRequestMethod("POST");
            // HttpURLConnection rejects PATCH as a request method, so the request goes out as POST
            // and this header asks the server to handle it as PATCH.
            uc.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            OutputStream os = uc.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeForm(parameters));

            writer.flush();
            writer.close();
            os.close();

            uc.connect();

            // Only the status is returned; the body is never read, so a rejected update shows up
            // only as a 4xx or 5xx code.
            int responseCode = uc.getResponseCode();
            return responseCode;

        } catch (Exception e) {
            e.printStackTrace();
            // @SneakyThrows lets this checked exception leave a method that declares none, so
            // callers see it only if they catch Exception.
            throw e;
        }
        finally {
            if(null != in) {
                try {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                if(null != bReader) {
                    try {
                        bReader.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @SneakyThrows
    static public int requestRestorePin(String email, Context context) {
        InputStreamReader in = null;
        BufferedReader bReader = null;
        int resCode = HttpURLConnection.HTTP_BAD_REQUEST;

        URL u = null;

        try {

            SSLContext sslContext = buildTrustedSslContext(context);

            List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

            parameters.add(new BasicNameValuePair("email", email));

            u = new URL(CMSURL + "request_restore_pin/?email=" + URLEncoder.encode(email, "UTF-8"));

            HttpsURLConnection uc = (HttpsURLConnection) u.openConnection();
            uc.setHostnameVerifier(new ApprovingHostnameVerifier());
            uc.setSSLSocketFactory(sslContext.getSocketFactory());


            uc.setReadTimeout(7000);
            uc.setConnectTimeout(7000);

            uc.setRequestMethod("GET");

            uc.connect();

            resCode = uc.getResponseCode();

            // Codes up to 398 are read from the normal stream and 399 upward from the error
            // stream; with no error body the reader constructor throws a NullPointerException.
            if(resCode < 399)
                in = new InputStreamReader(uc.getInputStream());
            else
                in = new InputStreamReader(uc.getErrorStream());

            bReader = new BufferedReader(in);
            StringBuilder b = null;
            String line = "";


            b = new StringBuilder();
            while ((line = bReader.readLine()) != null)
            {
                b.append(line).append("\n");
            }

            Log.d("Request pin response", b.toString());
            // Any occurrence of false in the body overrides the status, so a 200 with {"sent":
            // false} still returns 400; a body without it keeps the real code.
            if(b.toString().contains("false")) {
                resCode = HttpURLConnection.HTTP_BAD_REQUEST;
            }
            return resCode;

        } catch (Exception e) {
            // Exceptions, including timeouts and a missing error stream, are logged and swallowed
            // here, so control reaches the final return of 400.
            e.printStackTrace();
        }
        finally {
            if(in != null) {
                try {
                    in.close();
                    if (bReader != null)
                        bReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return HttpURLConnection.HTTP_BAD_REQUEST;
    }

    /*
    A quick and dirty function that parses JSON-ish text and returns the value
    that belongs to a particular key.
     */
    public static String extractJsonValue(String body, String key) throws Exception {
        //match the key case-insensitively so we avoid fails from case-mismatches
        int idx = body.toLowerCase().indexOf(key.toLowerCase());

        // The key is found by substring search, so it can hit part of a longer key: looking up id
        // in {"user_id": 7, "id": 3} returns 7.
        if (idx < 0) {
            //key not found
            throw new Exception("Field not found, check your spelling");
        }
        //move the index position past the colon to arrive a the start of the value
        int startIdx = body.indexOf(':', idx) + 1;
        //skip any spaces after the colon, so {"a":"xy"} and {"a": "xy"} read alike
        while (Character.isWhitespace(body.charAt(startIdx)))
            startIdx++;

        String returnStr = "";
        int endIdx;

        if (body.charAt(startIdx) == '\"') {
            //value is the string data type - notice it is inside quatation marks
            endIdx = body.indexOf('\"', startIdx + 1);
            //skip the opening quotation mark
            returnStr = body.substring(startIdx + 1, endIdx);
        } else {
            //value is NOT the string data type it must be an integer or float.

            //the end of this key-value group is indicated either by a comma
            //or, for the last key-value in the JSON data structure, by the
            //closing brace of the JSON structure
            endIdx = body.indexOf(',', startIdx);
            // With no comma after the value, the field is the last one and runs up to the closing
            // brace. For {"n": 5}, this yields "5".
            if (endIdx == -1) {
                //with no comma we need to find the closing brace.
                endIdx = body.indexOf('}', startIdx);
                // If neither a comma nor a closing brace follows, indexOf returns -1 and substring
                // throws StringIndexOutOfBoundsException.
                returnStr = body.substring(startIdx, endIdx);
            } else {
                //there is a comma
                returnStr = body.substring(startIdx, endIdx);
            }
        }
        //extracted value
        return returnStr;
    }

    @SneakyThrows
    static public String submitRestorePin(String email, String pin, Context context) {
        InputStreamReader in = null;
        BufferedReader bReader = null;
        int resCode = HttpURLConnection.HTTP_BAD_REQUEST;

        URL u = null;

        try {

            SSLContext sslContext = buildTrustedSslContext(context);

            List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

            parameters.add(new BasicNameValuePair("email", email));

            // Encoding the PIN as well lets one with spaces or symbols arrive intact.
            u = new URL(CMSURL + "submit_restore_pin/?email=" + URLEncoder.encode(email, "UTF-8")
                    + "&pin=" + URLEncoder.encode(pin, "UTF-8"));

            HttpsURLConnection uc = (HttpsURLConnection) u.openConnection();
            uc.setHostnameVerifier(new ApprovingHostnameVerifier());
            uc.setSSLSocketFactory(sslContext.getSocketFactory());


            uc.setReadTimeout(7000);
            uc.setConnectTimeout(7000);

            uc.setRequestMethod("GET");

            uc.connect();

            resCode = uc.getResponseCode();

            // A status of 399 or above returns null at once without reading the error body; in is
            // still null, so the finally block closes nothing.
            if(resCode < 399)
                in = new InputStreamReader(uc.getInputStream());
            else
                return null;

            bReader = new BufferedReader(in);
            StringBuilder b = null;
            String line = "";


            b = new StringBuilder();
            while ((line = bReader.readLine()) != null)
            {
                b.append(line).append("\n");
            }

            Log.d("Submit pin response", b.toString());
            // The raw body comes back with a newline after each line; null from this method means
            // an error status or an exception.
            return b.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(in != null) {
                try {
                    in.close();
                    if (bReader != null)
                        bReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    @SneakyThrows
    static public String registerProfile(String childName, String childDOB, String childGender, String freeBookDbId, String email, Context context) {
        InputStreamReader in = null;
        BufferedReader bReader = null;

        URL u = null;

        try {

            SSLContext sslContext = buildTrustedSslContext(context);

            List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);

            parameters.add(new BasicNameValuePair("child_name", childName));
            parameters.add(new BasicNameValuePair("child_dob", childDOB));
            parameters.add(new BasicNameValuePair("child_gender", childGender));
            // Leaving purchases out when freeBookDbId is null keeps encodeForm from URL-encoding a
            // null value, which would throw NullPointerException.
            if(freeBookDbId != null) {

                        parameters.add(new BasicNameValuePair("purchases", freeBookDbId));
            }
            parameters.add(new BasicNameValuePair("email", email));

            u = new URL(profilesURI);
            HttpsURLConnection uc = (HttpsURLConnection) u.openConnection();
            uc.setHostnameVerifier(new ApprovingHostnameVerifier());
            uc.setSSLSocketFactory(sslContext.getSocketFactory());

            uc.setReadTimeout(7000);
            uc.setConnectTimeout(7000);

            uc.setDoOutput(true);
            uc.setRequestMethod("POST");
            OutputStream os = uc.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
            writer.write(encodeForm(parameters));

            writer.flush();
            writer.close();
            os.close();

            uc.connect();

            int responseCode = uc.getResponseCode();
            // Success bodies come from the input stream; for 399 and above the error stream is
            // used, and a missing one short-circuits to the generic ERROR:: marker.
            if(responseCode < 399)
                in = new InputStreamReader(uc.getInputStream());
            else if(uc.getErrorStream() == null)
                return "ERROR::";
            else
                in = new InputStreamReader(uc.getErrorStream());

            bReader = new BufferedReader(in);
            StringBuilder b = null;
            String line = "";


            b = new StringBuilder();
            while ((line = bReader.readLine()) != null)
            {
                b.append(line).append("\n");
            }

            Log.d("Web Service", b.toString());
            String ret = b.toString();

            // A status of exactly 399 read the error stream above but fails this test, so its raw
            // body is returned like a success.
            if(responseCode > 399) {
                // check if the response contains `duplicate email`
                if(ret.contains("duplicate email")) {
                    // Errors are reduced to two markers, e.g. a 400 whose body mentions duplicate
                    // email gives ERROR::DUP_EMAIL, while any other error body gives ERROR::.
                    ret = "ERROR::DUP_EMAIL";
                } else {
                    // anything else, return user an unknown error occurred
                    ret = "ERROR::";
                }
                return ret;
            }
            return ret;

        } catch (Exception e) {
            Log.d("Web Service","exception - registration");
            e.printStackTrace();
            // Unlike the PIN methods, failures here are rethrown rather than turned into a return
            // value.
            throw e;
        }
        finally {
            if(in != null)
                in.close();
            if (bReader != null)
                bReader.close();
        }
    }


    @SneakyThrows
    private static String encodeForm(List<NameValuePair> parameters) {
        StringBuilder b = new StringBuilder();
        boolean first = true;
	    for (NameValuePair n : parameters) {
	    	if (first) {
	    		first = false;
			} else {
				b.append("&");
			}
			b.append(URLEncoder.encode(n.getName(), "UTF-8"))
				.append("=")
				.append(URLEncoder.encode(n.getValue(), "UTF-8"));
	    }
        return b.toString();
    }

    
	public static List<Dedication> loadDedications(Activity activity) {
		List<Dedication> dedications = new ArrayList<>();

		// Dedications share the STORIERAK_STORED_PREF_DB file with the read count, stored under
		// DEDICATIONS_PREF as one JSON array written by saveDedications.
		SharedPreferences preferences = activity.getSharedPreferences("STORIERAK_STORED_PREF_DB", Context.MODE_PRIVATE);
		String dedicationsRawData = preferences.getString("DEDICATIONS_PREF", "");
		// An absent key reads as the empty default, which yields an empty list rather than a parse
		// error.
		if (!dedicationsRawData.isEmpty()) {
			Gson gson = new Gson();
			// Each array element is converted separately with Gson; stored text that is not a JSON
			// array makes getAsJsonArray throw IllegalStateException.
			for (JsonElement dedicationElement : new JsonParser().parse(dedicationsRawData).getAsJsonArray()) {
				dedications.add(gson.fromJson(dedicationElement, Dedication.class));
			}
		}
		
		return dedications;
	}

	/**
	 * Builds a TLS context whose trust store holds only the certificate from the raw resource, so
	 * a server is accepted only when its chain leads to that certificate, not to the platform's
	 * default authorities.
	 */
	private static SSLContext buildTrustedSslContext(Context context) throws IOException,
			KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		try {
			// Load CAs from an InputStream
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			Certificate ca;

			Resources res = context.getResources();
			InputStream caInput = res.openRawResource(R.raw.kruran);
			ca = cf.generateCertificate(caInput);
			caInput.close();
			System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());

			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// Loading with null input creates an empty keystore; without it setCertificateEntry
			// would throw KeyStoreException.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);

			// Create a TrustManager that trusts the CAs in our KeyStore
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keyStore);

			// Create an SSLContext that uses our TrustManager
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered, and a null random source
			// lets the platform pick its default.
			sslContext.init(null, tmf.getTrustManagers(), null);

	    return sslContext;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Replaces the whole stored list with Gson's JSON array of dedications, the format
	 * loadDedications parses back.
	 */
	public static void saveDedications(Activity activity, List<Dedication> dedications) {
		SharedPreferences.Editor editor = activity.getSharedPreferences("STORIERAK_STORED_PREF_DB", Context.MODE_PRIVATE).edit();
		Gson gson = new Gson();
		editor.putString("DEDICATIONS_PREF", gson.toJson(dedications));
		// commit writes synchronously, so a loadDedications call right after sees the new list.
		editor.commit();
	}

	public static void incrementBookReadCount(Activity activity) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences("STORIERAK_STORED_PREF_DB", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		// A missing count reads as 0, so the first call stores 1.
		int bookReadCount = sharedPreferences.getInt("STORIERAK_STORED_PREF_BOOK_READ_COUNT", 0);
		editor.putInt("STORIERAK_STORED_PREF_BOOK_READ_COUNT", bookReadCount + 1);
		editor.commit();
	}

	public static int getBookReadCount(Activity activity) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences("STORIERAK_STORED_PREF_DB", Context.MODE_PRIVATE);

		return sharedPreferences.getInt("STORIERAK_STORED_PREF_BOOK_READ_COUNT", 0);
	}
}
