/*
 * Base for handlers that each receive one DOM element to parse.
 */
package com.amazon.identity.auth.device;

import org.w3c.dom.Element;

public abstract class XmlElementParser
{
    public abstract void parseElement(final Element element);
}
