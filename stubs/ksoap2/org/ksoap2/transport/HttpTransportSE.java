/*
 * Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE (see org.ksoap2.SoapEnvelope): POSTs
 * the envelope over HTTP and reads the answer into it.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {

    /** When true, requestDump and responseDump keep the XML sent and received. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    private final String url;
    private final int timeout;

    /**
     * @param timeout connect and read timeout in milliseconds
     */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Sends the envelope's request and reads the answer into envelope.bodyIn. SOAP 1.2 answers a
     * fault with status 400 or 500, so those bodies are read too; any other status but 200 throws.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = envelope.write();
        if (debug) {
            requestDump = new String(request, StandardCharsets.UTF_8);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            if (status != 200 && status != 400 && status != 500) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            byte[] response;
            try (InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream()) {
                response = in.readAllBytes();
            }
            if (debug) {
                responseDump = new String(response, StandardCharsets.UTF_8);
            }
            envelope.parse(new ByteArrayInputStream(response));
        } finally {
            connection.disconnect();
        }
    }
}
