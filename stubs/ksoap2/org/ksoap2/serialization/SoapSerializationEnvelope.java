/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (see
 * org.ksoap2.SoapEnvelope): writes a SoapObject request into the Body and reads the answer's body
 * element back as a SoapObject whose properties are texts or nested SoapObjects.
 */
package org.ksoap2.serialization;

import java.util.Map;

import javax.xml.XMLConstants;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String XSI = XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI;

    /** When true, no xsi:type is written on the properties. */
    public boolean implicitTypes;

    /**
     * The version is only passed on: this stub's SoapEnvelope ignores it and always writes SOAP
     * 1.2, unlike ksoap2, which frames the envelope in the version given.
     */
    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(Element body) {
        SoapObject request = (SoapObject) bodyOut;
        Element element = body.getOwnerDocument().createElementNS(request.namespace, "n0:" + request.name);
        body.appendChild(element);
        write(element, request);
    }

    private void write(Element element, SoapObject object) {
        for (Map.Entry<String, Object> attribute : object.attributes.entrySet()) {
            element.setAttribute(attribute.getKey(), String.valueOf(attribute.getValue()));
        }
        Document document = element.getOwnerDocument();
        for (Map.Entry<String, Object> property : object.properties) {
            Element child = document.createElement(property.getKey());
            Object value = property.getValue();
            if (value instanceof SoapObject) {
                write(child, (SoapObject) value);
            } else {
                if (!implicitTypes) {
                    child.setAttributeNS(XSI, "i:type", "xsd:" + value.getClass().getSimpleName().toLowerCase());
                    child.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xsd", XMLConstants.W3C_XML_SCHEMA_NS_URI);
                }
                child.setTextContent(String.valueOf(value));
            }
            element.appendChild(child);
        }
    }

    @Override
    protected Object readBody(Element content) {
        return content == null ? null : read(content);
    }

    private static SoapObject read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                // Simple elements come back as plain Strings here, whereas ksoap2 gives
                // SoapPrimitive objects.
                object.addProperty(child.getLocalName(), firstElement(child) != null ? read((Element) child) : child.getTextContent());
            }
        }
        return object;
    }
}
