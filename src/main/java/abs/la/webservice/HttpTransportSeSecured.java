package abs.la.webservice;

import org.ksoap2.transport.HttpTransportSE;

/**
 * The SOAP transport of the app's web service calls.
 */
public class HttpTransportSeSecured extends HttpTransportSE {

    public HttpTransportSeSecured(String url, int timeout) {
        super(url, timeout);
    }
}
