/*
 * Runs Html.fromHtml with a handler that sees each tag's attributes and may claim the tag. The
 * marker tag put in front by fromHtml reaches handleTag, which places this object before the
 * reader's own content handler. From then on, element events pass through startElement and
 * endElement, and text and the other callbacks go straight through. A stack of flags pairs each
 * end tag with whether its start was claimed.
 */
package ad.waterfall;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.util.ArrayDeque;

/**
 * Html.fromHtml with a tag handler that also sees each tag's attributes. A leading marker tag lets
 * this class take over the parser's element events; a tag the handler reports as handled is not
 * passed on to Html's own handling.
 */
public class HtmlParser implements Html.TagHandler, ContentHandler {

    public interface TagHandler {
        /**
         * attributes is null for a closing tag.
         */
        boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }

    private final TagHandler handler;
    /**
     * The reader's own content handler, which builds the spanned text; it is null until the marker
     * tag arrives, and that null is how the marker is told apart.
     */
    private ContentHandler wrapped;
    private Editable text;
    /**
     * One flag per open element, pushed on start and popped on end, so an end tag is passed on
     * exactly when its start tag was.
     */
    private final ArrayDeque<Boolean> handledTags = new ArrayDeque<>();

    private HtmlParser(TagHandler handler) {
        this.handler = handler;
    }

    public static Spanned fromHtml(String html, TagHandler handler) {
        // The marker is the first element, so its handleTag call makes the swap before any tag of
        // the html is read.
        return Html.fromHtml("<inject/>" + html, null, new HtmlParser(handler));
    }

    public static String getAttributeValue(Attributes attributes, String name) {
        if (attributes == null) {
            return null;
        }
        for (int i = 0; i < attributes.getLength(); i++) {
            if (name.equalsIgnoreCase(attributes.getLocalName(i))) {
                return attributes.getValue(i);
            }
        }
        return null;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Later calls come from the wrapped handler for tags it doesn't know, after they were
        // passed on unclaimed; they are ignored.
        if (wrapped == null) {
            // The marker tag: from here on the reader's events come to this class.
            text = output;
            wrapped = xmlReader.getContentHandler();
            xmlReader.setContentHandler(this);
            // Stands for the marker itself: its start went to Html before the swap, so its end
            // must reach Html too.
            handledTags.addLast(Boolean.FALSE);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        boolean handled = handler.handleTag(true, localName, text, atts);
        handledTags.addLast(handled);
        if (!handled) {
            wrapped.startElement(uri, localName, qName, atts);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (!handledTags.removeLast()) {
            wrapped.endElement(uri, localName, qName);
        }
        // Every element gets a closing call to the handler, whether it was claimed or not, the
        // marker included.
        handler.handleTag(false, localName, text, null);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        wrapped.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        wrapped.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        wrapped.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        wrapped.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        wrapped.endPrefixMapping(prefix);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        wrapped.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        wrapped.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        wrapped.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        wrapped.skippedEntity(name);
    }
}
