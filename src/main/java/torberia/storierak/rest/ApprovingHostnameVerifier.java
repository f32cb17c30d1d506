package torberia.storierak.rest;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname checks are delegated entirely to the platform verifier. This class only logs the
 * outcome, so acceptance is unchanged.
 */
public class ApprovingHostnameVerifier  implements HostnameVerifier {

    /**
     * The verifier is captured once at class load. Later changes to the default verifier do not
     * affect it.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        // The host name is checked by the platform verifier and the result is logged.
        boolean approved = PLATFORM_VERIFIER.verify(hostname, sslSession);
        Log.i("RestUtilImpl", (approved ? "Approving" : "Rejecting") + " certificate for " + hostname);
        return approved;
    }
}
