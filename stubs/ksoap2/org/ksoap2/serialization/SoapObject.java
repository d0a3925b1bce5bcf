/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (see org.ksoap2.SoapEnvelope): an
 * element of a request or an answer, with its properties (child elements, in order, names may
 * repeat) and attributes.
 */
package org.ksoap2.serialization;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SoapObject {

    final String namespace;
    final String name;
    final List<Map.Entry<String, Object>> properties = new ArrayList<>();
    final Map<String, Object> attributes = new LinkedHashMap<>();

    /**
     * A nested object: its element takes the name of the property that holds it.
     */
    public SoapObject() {
        this(null, null);
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.add(new AbstractMap.SimpleEntry<>(name, value));
        return this;
    }

    public SoapObject addAttribute(String name, Object value) {
        attributes.put(name, value);
        return this;
    }

    /**
     * The text of the first property of that name.
     *
     * @throws RuntimeException when there is none
     */
    public String getPropertyAsString(String name) {
        for (Map.Entry<String, Object> property : properties) {
            if (property.getKey().equals(name)) {
                return String.valueOf(property.getValue());
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }
}
