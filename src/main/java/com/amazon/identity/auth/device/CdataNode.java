package com.amazon.identity.auth.device;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

//Helper XmlElementParser for copying a CDATA Node
//This will add the CDATA node to the current element
public final class CdataNode extends XmlElementParser {
    public final String text;

    public CdataNode(final String text) {
        this.text = text;
    }

    /**
     * The CDATA node is created by the element's own document, because DOM nodes can only be
     * appended within their owner document.
     */
    @Override
    public final void parseElement(final Element current) {
        final Document owner = current.getOwnerDocument();
        final CDATASection cdata = owner.createCDATASection(text);
        current.appendChild(cdata);
    }
}
