/*
 * Stand-in for ksoap2's org.ksoap2.SoapFault (see SoapEnvelope): a SOAP 1.2 Fault of an answer.
 */
package org.ksoap2;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapFault extends IOException {

    /** The innermost Value of the fault's Code: its Subcode's when it has one. */
    public String faultcode;
    /** The first Text of the fault's Reason. */
    public String faultstring;

    SoapFault(Element fault) {
        NodeList values = fault.getElementsByTagNameNS(SoapEnvelope.ENV, "Value");
        if (values.getLength() > 0) {
            faultcode = values.item(values.getLength() - 1).getTextContent().trim();
        }
        Node text = fault.getElementsByTagNameNS(SoapEnvelope.ENV, "Text").item(0);
        if (text != null) {
            faultstring = text.getTextContent().trim();
        }
    }

    @Override
    public String getMessage() {
        return faultstring;
    }
}
