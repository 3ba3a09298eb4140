/*
 * Pulls the text content out of the element that a pull parser currently stands on. The caller
 * must leave the parser on that element's start tag. getTextValue consumes events up to the
 * matching end tag, so the caller's own parse loop goes on from there.
 */
package com.xz.base.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class XmlResourceParserHelper {

    /**
     * The parser stands on the start tag of tag. Reads up to its end tag and returns the text
     * inside, trimmed ("" for an empty element). The parser is left on that end tag.
     */
    public static String getTextValue(XmlPullParser parser, String tag)
            throws XmlPullParserException, IOException {
        StringBuilder sb = new StringBuilder();
        // The first next() moves off the start tag into the element's content.
        int eventType = parser.next();
        // Text inside nested child elements is gathered too, e.g. <a>x<b>y</b>z</a> gives "xyz". A
        // nested element whose name matches tag, in any case, ends the read early at its own end
        // tag. A missing end tag reads on to the end of the document.
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase(parser.getName()))) {
            if (eventType == XmlPullParser.TEXT) {
                sb.append(parser.getText());
            }
            eventType = parser.next();
        }
        return sb.toString().trim();
    }
}
