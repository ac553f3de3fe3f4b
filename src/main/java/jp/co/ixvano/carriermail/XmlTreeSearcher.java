/*
 * Walks a MIME part tree to pick out reserved parts, then splits the remaining leaf parts by
 * whether their Content-ID header value appears as a link inside one HTML body. findAllWithOptions
 * chains the steps: findFirst and collectTopLevel choose the reserved parts, and
 * findAllExcludingWithOptions parses the first reserved part's body with TagSoup. XmlLinkCollector
 * gathers attribute values that follow a fixed prefix pattern, and collectMatches sorts every
 * other leaf into matched and unmatched lists. Each search is depth-first and keeps the first hit
 * in child order. Several methods swallow ContentException8 and return null or partial results.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlTreeSearcher {
    private static final AppLogger LOG = LoggerProvider.getLogger(StringPool.lastIndexOf(-36, ""));

    /**
     * Same as findAllWithOptions with link parsing enabled; returns null if ContentException8
     * escapes.
     */
    public static MailPart[][] findAll(final MailPart item) throws MailException10 {
        MailPart[][] result = null;

        try {
            result = findAllWithOptions(item, false);
        } catch (ContentException8 err) {
        }

        return result;
    }

    public static MailPart[][] findAllWithOptions(final MailPart item, final boolean ignoreAll) throws MailException10 {
        MailPart[][] result = null;

        try {
            final MailPart[] parts = findFirst(item);
            final MailPart[] urned = collectTopLevel(item);
            // Always starts with findFirst's two slots, which may be null, followed by
            // collectTopLevel's parts. For example, {A, null} plus {C} gives {A, null, C}. The
            // null entries never match a leaf, because the exclusion test compares by reference.
            final MailPart[] allPart = new MailPart[parts.length + urned.length];
            System.arraycopy(parts, 0, allPart, 0, parts.length);
            System.arraycopy(urned, 0, allPart, parts.length, urned.length);
            // Slot 0 of findFirst's result is the body whose links are parsed; if it is null, no
            // parsing happens.
            final MailPart[][] split = findAllExcludingWithOptions(item, parts[0], allPart, ignoreAll);
            // Row 0 is the two reserved slots, row 1 the leaves whose Content-ID matched a link,
            // and row 2 the other leaves.
            result = new MailPart[][] {
                  parts, split[0], split[1]
            };
        } catch (ContentException8 err) {
        }

        return result;
    }
    
    /**
     * Returns two slots; either slot may be null.
     */
    public static MailPart [] findFirst (final MailPart item ) throws MailException10 {
        MailPart[] result = null;

        try
        {
            final Attachment2 item8 = item.getBody();
        
        	// A multipart whose part does not have the given type is searched one child at a time;
        	// anything else is searched as a whole.
        	if ( item8 != null && item8 instanceof MultiPart && ! item.isMimeType( TextPool.valueOf("", 6) ) )
        	{
        		final MultiPart item9 = (MultiPart) item8;
            
        		// Stays the result when the multipart has no children.
        		result = new MailPart[] { null, null };
            
        		for ( int i=0; i < item9.getCount(); i ++ ) {
        			result = findFirstTarget(item9.getPart( i ));
            
        			// Stops at the first child that fills either slot. If none does, the result is
        			// the last child's {null, null}.
        			if ( result[0] != null )
        				break;
        			else if ( result[1] != null )
        				break;
        		}
        	}
        	else {
        		result = findFirstTarget ( item );
        	}
        }
        catch ( ContentException8 e )
        {
        	result = null;
        }
                    
        return result; 
   
    }

    /**
     * Priority: a nested container match first, then the first part of one type into slot 0, then
     * the first part of a second type into slot 1, and otherwise both slots null.
     */
    private static MailPart[] findFirstTarget(final MailPart item10) throws MailException10 {
        final MailPart[] result;

        final MailPart[] parts = findNestedTarget(item10);

        if (parts != null) {
            // Swaps the order: the deep descendant match (index 2) goes to slot 0 and the direct
            // child match (index 1) to slot 1.
            result = new MailPart[] {parts[2], parts[1]};
        } else {
            final MailPart metaPart = findNodeNamed(item10, TextPool.valueOf("", 205));

            if (metaPart != null) {
                result = new MailPart[] {metaPart, null};
            } else {
                final MailPart hdfPart = findNodeNamed(item10, StringPool.lastIndexOf(-5, ""));

                if (hdfPart != null) {
                    result = new MailPart[] {null, hdfPart};
                } else {
                    result = new MailPart[] {null, null};
                }
            }
        }

        return result; 
    }

    /**
     * Finds the first part of each of two types in a fixed order, giving an array of length 0, 1
     * or 2.
     */
    private static MailPart[] collectTopLevel(final MailPart item) throws MailException10 {
        final ArrayList parts = new ArrayList();
        final MailPart first = findNodeNamed(item, TextPool.valueOf("", 112));
        if (first != null) {
            parts.add(first);
        }
        final MailPart second = findNodeNamed(item, TextPool.valueOf("", 133));
        if (second != null) {
            parts.add(second);
        }
        return (MailPart[])parts.toArray(new MailPart[parts.size()]);
    }

    /**
     * Returns {container, direct child match, deep match}, or null when no qualifying container
     * exists in this subtree; a part that is not multipart always gives null.
     */
    private static MailPart[] findNestedTarget(final MailPart item11) throws MailException10 {
        final Attachment2 item8 = item11.getBody();
        MailPart[] result = null;

        if (item8 != null && item8 instanceof MultiPart) {
            final MultiPart item9 = (MultiPart) item8;

            // A container qualifies only if it has the given type and at least one of the two
            // child searches finds something; the other entry may then be null.
            if (item11.isMimeType(TextPool.valueOf("", 4))) {
                final MailPart filePart = findDirectChildFlagged(item9);
                final MailPart forwardPart = findDeepFlagged(item9);

                if (filePart != null || forwardPart != null) {
                    result = new MailPart[] {item11, filePart, forwardPart};
                }
            }
            // If this part does not qualify, the children are searched depth-first and the first
            // non-null result wins.
            if (result == null) {
                final int item10 = item9.getCount();

                for ( int i=0; i < item10; i++ ) {
                    final MailPart[] holder = findNestedTarget(item9.getPart(i));

                    if (holder != null) {
                        result = holder;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Checks only direct children, using the same type lookup as the container test, and returns
     * the first match in order.
     */
    private static MailPart findDirectChildFlagged(final MultiPart item9) throws MailException10 {
        MailPart result = null;

        try {
            final int item10 = item9.getCount();
            for ( int i=0; i < item10; i++ ) {
                final MailPart part = item9.getPart(i);
                if (part.isMimeType(TextPool.valueOf("", 4))) {
                    result = part;
                    break;
                }
            }
        } catch (ContentException8 err) {
        }

        return result;
    }

    /**
     * Pre-order search. A child that matches is returned without searching inside it; only
     * non-matching multipart children are descended into.
     */
    private static MailPart findDeepFlagged(final MultiPart item9) throws MailException10 {
        MailPart result = null;
        final int item10 = item9.getCount();
        for ( int i=0; i < item10; i++ ) {
            final MailPart part = item9.getPart(i);
            final Attachment2 item8 = part.getBody();
            if (part.isMimeType(StringPool.lastIndexOf(3111, ""))) {
                result = part;
                break;
            }
            if (item8 != null && item8 instanceof MultiPart) {
                final MailPart sub = findDeepFlagged((MultiPart) item8);
                if (sub != null) {
                    result = sub;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Pre-order search: returns the part itself if it has the type, otherwise the first matching
     * descendant, or null.
     */
    public static MailPart findNodeNamed(final MailPart target0, final String name)
        throws MailException10 {

        MailPart result = null;

        try {
            if (target0.isMimeType(name)) {
                result = target0;
            } else {
                final Attachment2 item8 = target0.getBody();

                if (item8 != null && item8 instanceof MultiPart) {
                    final MultiPart item9 = (MultiPart) item8;
                    final int item10 = item9.getCount();
                    for ( int i=0; i < item10; i++ ) {
                        final MailPart target0Child = item9.getPart(i);
                        final MailPart holder = 
                            findNodeNamed(target0Child, name);
                        if (holder != null) {
                            result = holder;
                            break;
                        }
                    }
                }
            }
        } catch (ContentException8 err) {
        }
        return result;
    }

    /**
     * Same as findAllExcludingWithOptions with link parsing enabled; returns null if
     * ContentException8 escapes.
     */
    public static MailPart[][] findAllExcluding(
        final MailPart item11, final MailPart itemwithparts,
        final MailPart[] parts
    ) throws MailException10 {
        MailPart[][] result = null;

        try {
            result = findAllExcludingWithOptions(item11, itemwithparts, parts, false);
        } catch (ContentException8 err) {
        }

        return result;
    }

    public static MailPart[][] findAllExcludingWithOptions(
        final MailPart item11, final MailPart itemwithparts,
        final MailPart[] parts,
        final boolean ignoreAll
    ) throws MailException10 {
        // A null root or a link source of the wrong type is rejected with
        // IllegalArgumentException. A link source that is missing from parts is only logged.
        if (item11 == null) {
            throw new IllegalArgumentException(StringPool.lastIndexOf(6, ""));
        }
        if (itemwithparts != null) {
            if (!itemwithparts.isMimeType(TextPool.valueOf("", 675))) {
                throw new IllegalArgumentException(TextPool.valueOf("", 20) + 
                                                   itemwithparts.getContentType() +
                                                   TextPool.valueOf("", 627));
            }
            if (parts != null) {
                boolean retainFlag = false;
                for (final MailPart item8 : parts) {
                    if (item8 == itemwithparts) {
                        retainFlag = true;
                        break;
                    }
                }
                if (!retainFlag) {
                    LOG.debug(TextPool.valueOf("", 221));
                }
            }
        }

        // With no links, every leaf with a header lands in the unmatched row unless ignoreAll is
        // set.
        String[] urnList = new String[0];

        if (!ignoreAll) {
            if (itemwithparts != null && itemwithparts.getBody() != null) {
                final Attachment2 target = itemwithparts.getBody();
                final XmlLinkCollector collector = new XmlLinkCollector();
                // TagSoup's Parser produces SAX events even from ill-formed HTML, which are sent
                // to the collector.
                final XMLReader loader = new Parser();
                try {
                    // Sets a parser property to the shared HTMLSchema. A rejected property is
                    // rethrown unchecked, which stops the whole search.
                    loader.setProperty(StringPool.lastIndexOf(95, ""),
                                       XmlFeatureHolder.FEATURES);
                } catch (final SAXNotRecognizedException err) {
                    err.printStackTrace();
                    throw new RuntimeException(err);
                } catch (final SAXNotSupportedException err) {
                    err.printStackTrace();
                    throw new RuntimeException(err);
                }
                loader.setContentHandler(collector);

                try {
                    // Reads through a 32 KiB buffer. SAX and I/O failures are rethrown as
                    // RuntimeException, and both streams are closed in finally.
                    final InputStream in = target.openStream();
                    final BufferedInputStream strm =
                        new BufferedInputStream(in, 32 * 1024);

                    try {
                        loader.parse(new InputSource(strm));
                    } catch (final SAXException e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    } finally {
                        in.close();
                        strm.close();
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }

                // Links come back in document order, duplicates included.
                urnList = collector.getLinks();
            }
        }

        LOG.debug(TextPool.valueOf("", 435) + urnList.length);
        LOG.debug(StringPool.lastIndexOf(10, "") +
                      Arrays.toString(urnList));

        final ArrayList existsList = new ArrayList();
        final ArrayList anonList = new ArrayList();

        collectMatches(item11, urnList, parts,
                       existsList, anonList, ignoreAll);

        LOG.debug(TextPool.valueOf("", 55) +
                      existsList.size());
        LOG.debug(StringPool.lastIndexOf(-91, "") +
                      anonList.size());

        final MailPart[][] result = new MailPart[][] {
            (MailPart[])existsList
            .toArray(new MailPart[existsList.size()]),
            (MailPart[])anonList.toArray(new MailPart[anonList.size()]),
        };

        return result;
    }

    // Sorts the leaf parts into those whose value appears in urnList (or, when ignoreAll, has any value) and the rest.
    private static void collectMatches(
        final MailPart item11, final String[] urnList,
        final MailPart[] parts,
        final ArrayList existsList, final ArrayList anonList,
        final boolean ignoreAll
    ) throws MailException10 {
        try {
            final Attachment2 item8 = item11.getBody();

            if (item8 != null && item8 instanceof MultiPart) {
                final MultiPart item9 = (MultiPart) item8;
                final int item10 = item9.getCount();
                for ( int i=0; i < item10; i++ ) {
                    collectMatches(item9.getPart(i), urnList,
                                   parts, existsList, anonList, ignoreAll);
                }
            } else {
                // Reserved leaves are skipped by reference, so they appear in neither row.
                if (parts != null) {
                    for (final MailPart part : parts) {
                        if (part == item11) {
                            return;
                        }
                    }
                }
                // Trimming means a header of "  abc@host  " is compared as "abc@host".
                String headerValue = item11.getContentIdHeader();
                if (headerValue != null) {
                    headerValue = headerValue.trim();
                }
                boolean exists = false;

                // With ignoreAll, any header at all counts as matched and the link list is not
                // consulted.
                if (ignoreAll) {
                    exists = (headerValue != null);
                } else {

                    // Exact, case-sensitive comparison; a null header never matches, because
                    // equals(null) is false.
                    for (final String urn : urnList) {
                        if (urn != null &&
                            urn.equals(headerValue)) {
                            exists = true;
                            break;
                        }
                    }
                }

                if (exists) {
                    existsList.add(item11);
                } else {
                    anonList.add(item11);
                }
            }
        } catch (ContentException8 err) {
        }
    }

    /**
     * The schema is built once, when this holder class is first used, and shared by every parse.
     */
    private static final class XmlFeatureHolder {
        public static final HTMLSchema FEATURES;

        static {
            HTMLSchema t = null;

            try
            {
            	t = new HTMLSchema();
            }
            catch ( ContentException8 e )
            {
            	t = null;
            }
            
            FEATURES = t;
        }
    }

    /**
     * SAX handler that keeps, in order, the link values taken from selected attributes of selected
     * elements.
     */
    private static final class XmlLinkCollector extends DefaultHandler {
        private static final boolean DEBUG = false;
        private static final AppLogger LOG = LoggerProvider.getLogger(XmlLinkCollector.class);

        /**
         * Compiled once and used for every attribute value the collector checks.
         */
        private static final Pattern VALUE_PATTERN;

        static {
        	Pattern t = null;
        	
        	try
        	{
            	t = Pattern.compile(StringPool.lastIndexOf(3, ""));
        	}
        	catch ( ContentException8 e )
        	{}
        	
        	VALUE_PATTERN = t;
        }

        private final ArrayList collected = new ArrayList();

        public XmlLinkCollector() {
        }

        /**
         * Returns a fresh array in the order the values were found, with duplicates kept.
         */
        public String[] getLinks() {
        	String[] result = null;
        	
        	try
        	{
            	result = (String[])collected.toArray(new String[collected.size()]);
        	}
        	catch ( ContentException8 e )
        	{
        		result = null;
        	}
        	
            return result;
        }

        @Override
        public void startElement(
            final String uri, final String localName,
            final String qName,
            final Attributes attrs
        ) throws SAXException {
        	try
        	{
            	super.startElement(uri, localName, qName, attrs);

                // Lowercasing makes the element-name tests case-insensitive.
                final String name = localName.trim().toLowerCase();

                // Each of the three branches picks one attribute name for a group of element
                // names; all other elements are ignored.
                if (name.equals(StringPool.lastIndexOf(50, ""))) {
                	
                    collectAttributes(TextPool.valueOf("", 4), attrs);
                }
                else
                if ( name.equals ( TextPool.valueOf("", 49) ) || name.equals ( TextPool.valueOf("", 130) ) )
                {
                	collectAttributes ( TextPool.valueOf("", 72), attrs );
                }
                else
                if ( name.equals ( StringPool.lastIndexOf(-83, "") ) ) {
                    collectAttributes ( StringPool.lastIndexOf(-101, "") , attrs );
                }
        	}
        	catch ( ContentException8 e )
        	{}
        }

        // Collects the remainder after the pattern's prefix from every attribute named key.
        private final void collectAttributes(
                final String key,
                final Attributes attrs
            ) {
            	try
            	{
                    final int length = attrs.getLength();

                    for (int i=0; i < length; i++) {        	
                        final String qName = attrs.getQName(i);
        	
                        if (qName != null) {
                            final String uriText = qName.trim();
                            // The value is looked up by the trimmed attribute name.
                            final String strVal = attrs.getValue(uriText);
                            if (strVal != null) {
                                final String value =
                                    strVal.trim();

                                // Attribute names are matched ignoring case.
                                if (uriText.equalsIgnoreCase(key)) {
                                    final Matcher m =
                                        VALUE_PATTERN.matcher(value);
                                    // lookingAt anchors the pattern at the start but not at the
                                    // end. If it matches the first 4 characters of a 10-character
                                    // value, substring(4) keeps the last 6 characters before
                                    // trimming.
                                    if (m.lookingAt()) {
                                        final int end = m.end();
                                        final String append =
                                            value.substring(end).trim();
                                        // Values with nothing after the prefix are dropped.
                                        if (append.length() > 0) {
                                            collected.add(append);
                                        }
                                    }
                                }
                            }
                        }
                    }
            	}
            	catch ( ContentException8 e )
            	{}
            }
        
        
    }

    /**
     * A failure while reading the headers is logged at debug level instead of being thrown.
     */
    private static final void logNode(final MailPart part, final String message) {
        try {
            LOG.debug(message + TextPool.valueOf("", -7) + part + StringPool.lastIndexOf(10, "") + part.getContentIdHeader()
                    + StringPool.lastIndexOf(5, "") + part.getDisposition());
        } catch (MailException10 err) {
            LOG.debug(TextPool.valueOf("", 108), err);
        }
    }
}
