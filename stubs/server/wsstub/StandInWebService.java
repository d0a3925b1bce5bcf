/*
 * Stand-in for the app's web service, which can't be reached here; the tests and the start example
 * run it on a free port of this machine. GET on the web service path answers one word (what the
 * connection test reads), any other path 404. POST on the path takes the SOAP 1.2 uploads: it checks
 * every transaction (arg2) for the attributes that its operation sends, and the arguments beside
 * them, and answers an error code computed from that request: OK, or MISSING_ and the name of the
 * first one absent. An unknown operation gets a SOAP 1.2 Sender fault.
 */
package wsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StandInWebService {

    private static final String ENV = "http://www.w3.org/2003/05/soap-envelope";
    private static final String SOAP = "application/soap+xml; charset=utf-8";

    /** Per operation: the arguments that it sends, then the attributes of each transaction. */
    private static final Map<String, String[][]> OPERATIONS = Map.of(
            "uploadCountsLAv2", new String[][]{{"arg1", "arg3", "arg4"},
                    {"CU", "CI", "CP", "FCI", "EQ", "SQ", "OS", "NS", "SD", "RD", "TT", "TS", "RI"}},
            "uploadScansLAv2", new String[][]{{"arg1"}, {"CU", "ID", "CI", "TT", "TS"}},
            "uploadOccLevelsLAv2", new String[][]{{"arg1"}, {"CU", "DI", "OL", "TS"}},
            "uploadProdSeqChgsLAv2", new String[][]{{"arg1"}, {"CU", "CI", "PI", "SI", "FI", "TS"}});

    private final HttpServer server;
    private final String wsPath;
    private volatile String lastRequest;

    /**
     * Starts the server on a free port of the loopback address.
     *
     * @param wsPath the web service path, relative to the server URL
     */
    public StandInWebService(String wsPath) throws IOException {
        this.wsPath = "/" + wsPath;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server URL for the app's settings, ending with "/". */
    public String getServerURL() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The XML of the last upload received. */
    public String getLastRequest() {
        return lastRequest;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals(wsPath)) {
            send(exchange, 404, "text/plain", "Not found");
        } else if ("GET".equals(exchange.getRequestMethod())) {
            send(exchange, 200, "text/plain", "OK");
        } else {
            byte[] request = exchange.getRequestBody().readAllBytes();
            lastRequest = new String(request, StandardCharsets.UTF_8);
            Element operation = operation(request);
            String name = operation.getLocalName();
            String[][] expected = OPERATIONS.get(name);
            if (expected == null) {
                send(exchange, 400, SOAP, envelope("<env:Fault><env:Code><env:Value>env:Sender</env:Value>"
                        + "<env:Subcode><env:Value>UNKNOWNOPERATION</env:Value></env:Subcode></env:Code>"
                        + "<env:Reason><env:Text xml:lang=\"en\">Unknown operation " + name
                        + "</env:Text></env:Reason></env:Fault>"));
            } else {
                send(exchange, 200, SOAP, envelope("<ns:" + name + "Response xmlns:ns=\"" + operation.getNamespaceURI()
                        + "\"><errorCode>" + check(operation, expected) + "</errorCode></ns:" + name + "Response>"));
            }
        }
    }

    private static String check(Element operation, String[][] expected) {
        for (String argument : expected[0]) {
            if (operation.getElementsByTagName(argument).getLength() == 0) {
                return "MISSING_" + argument;
            }
        }
        NodeList transactions = operation.getElementsByTagName("arg2");
        for (int i = 0; i < transactions.getLength(); i++) {
            Element transaction = (Element) transactions.item(i);
            for (String attribute : expected[1]) {
                if (transaction.getAttribute(attribute).isEmpty()) {
                    return "MISSING_" + attribute;
                }
            }
        }
        return "OK";
    }

    private static Element operation(byte[] request) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node body = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request))
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            Node child = body.getFirstChild();
            while (child.getNodeType() != Node.ELEMENT_NODE) {
                child = child.getNextSibling();
            }
            return (Element) child;
        } catch (Exception e) {
            throw new IOException("Not a SOAP 1.2 request", e);
        }
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><env:Envelope xmlns:env=\"" + ENV + "\"><env:Body>"
                + body + "</env:Body></env:Envelope>";
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
