/*
 * An element handler that writes one fixed attribute name and value onto every element it is
 * given.
 */
package com.amazon.identity.auth.device;

import org.w3c.dom.Element;

public final class XmlAttributeSetter extends XmlElementParser {
    public final String attributeName;
    public final String attributeValue;

    public XmlAttributeSetter(String str, String str2) {
        this.attributeName = str;
        this.attributeValue = str2;
    }

    @Override // com.amazon.identity.auth.device.XmlElementParser
    public final void parseElement(Element element) {
        element.setAttribute(this.attributeName, this.attributeValue);
    }
}
