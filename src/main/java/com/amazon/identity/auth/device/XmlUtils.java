/*
 * Static helpers for DOM lookups and for hex-encoding the SHA-256 digest of an Android package
 * signature. getFirstElementByTagName and hasElementByTagName search all descendants, while
 * getChildElementByTagName checks only direct children and compares names ignoring case. A null
 * element yields null in getFirstElementByTagName and getTextContent, but the other two lookups
 * need a non-null element.
 */
package com.amazon.identity.auth.device;

import android.content.pm.Signature;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlUtils {

    public static Element getFirstElementByTagName(Element parent, String tagName) {
         Element ret;
        if (parent == null) {
            ret = null;
        } else {
            // getElementsByTagName lists matches in document order, so item 0 is the first
            // matching descendant.
            NodeList nodeList = parent.getElementsByTagName(tagName);
            if (nodeList.getLength() == 0) {
                ret = null;
            } else {
                ret = (Element) nodeList.item(0);
            }
        }
         return ret;
    }

    public static Element getChildElementByTagName(Element element, String tagName) {
        NodeList children = element.getChildNodes();
        int i = 0;
        while (i < children.getLength()) {
            Node child = children.item(i);
            // Text, comment and other non-element nodes are skipped. The first matching child
            // wins, and null means no direct child matched.
            if (child.getNodeType() == Node.ELEMENT_NODE && tagName.equalsIgnoreCase(((Element)child).getTagName())) {
                return (Element)child;
            }
            ++i;
        }
        return null;
    }

    public static boolean hasElementByTagName(Element element, String tagName) {
        boolean found;
        if (element.getElementsByTagName(tagName).getLength() <= 0) {
            found = false;
        } else {
            found = true;
        }
        return found;
    }

    public static String getTextContent(Element element) {
         String text;
        if (element == null) {
            text = null;
        } else {
            // DOM getTextContent joins the text of every descendant, not just the element's own
            // text nodes.
            text = element.getTextContent();
        }
        return text;
    }

    public static String getSignatureSha256(Signature sig) throws GeneralSecurityException {
        String ret = null;
        // A null signature yields null.
        if (sig != null) {
            byte[] sigArr = sig.toByteArray();
            byte[] sigArrSha256 = MessageDigest.getInstance("SHA-256").digest(sigArr);
            if (sigArrSha256 != null) {
                StringBuffer sigStrSha256 = new StringBuffer();
                for (int i = 0; i < sigArrSha256.length; ++i) {
                    // Masking with 255 treats the byte as unsigned, so a byte of -1 becomes "ff"
                    // rather than "ffffffff".
                    String byteHexString = Integer.toHexString(sigArrSha256[i] & 255);
                    // Values below 16 give one hex digit, for example 0x0a gives "a", so a leading
                    // "0" is added. This keeps the result at 64 lowercase hex characters.
                    if (byteHexString.length() == 1) {
                        sigStrSha256.append("0");
                    }
                    sigStrSha256.append(byteHexString);
                }
                ret = sigStrSha256.toString();
            }
        }
        return ret;
    }
}
