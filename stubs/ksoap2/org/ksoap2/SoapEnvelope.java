/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope. ksoap2 is served by no registry reached here, so
 * this folder holds the members that the app calls, written from its callers: it frames a SOAP 1.2
 * request and reads the body of the answer (a SoapFault when the body is a Fault).
 */
package org.ksoap2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public abstract class SoapEnvelope {

    public static final int VER12 = 120;
    /** The namespace of SOAP 1.2 envelopes, the only version written here. */
    public static final String ENV = "http://www.w3.org/2003/05/soap-envelope";

    /** The body of the answer: what the subclass reads, or a SoapFault. */
    public Object bodyIn;
    /** The body of the request. */
    public Object bodyOut;

    protected SoapEnvelope(int version) {
    }

    /**
     * The request: an Envelope with an empty Header and bodyOut written into the Body, as UTF-8.
     */
    public byte[] write() throws IOException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element envelope = document.createElementNS(ENV, "v:Envelope");
            document.appendChild(envelope);
            envelope.appendChild(document.createElementNS(ENV, "v:Header"));
            Element body = document.createElementNS(ENV, "v:Body");
            envelope.appendChild(body);
            writeBody(body);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
            return out.toByteArray();
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads an answer into bodyIn.
     */
    public void parse(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
            if (body == null) {
                throw new IOException("The answer has no SOAP 1.2 Body");
            }
            Element content = firstElement(body);
            if (content != null && ENV.equals(content.getNamespaceURI()) && "Fault".equals(content.getLocalName())) {
                bodyIn = new SoapFault(content);
            } else {
                bodyIn = readBody(content);
            }
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }

    protected abstract void writeBody(Element body);

    /**
     * @param content the first element of the Body, null when it is empty
     */
    protected abstract Object readBody(Element content);

    protected static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) child;
            }
        }
        return null;
    }
}
