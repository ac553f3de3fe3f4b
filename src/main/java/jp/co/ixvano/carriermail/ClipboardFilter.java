package jp.co.ixvano.carriermail;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The carrier's text rules for mail text: limits, link finding, pictogram codes, entity and space handling.
 * CarrierTextFormatter is the one implementation; the settings ({@link MailSettings4#getConfig()}) hand it on.
 */
public abstract class ClipboardFilter {
    /** Notice appended to a text cut to the carrier's limit (none unless set). */
    public static String truncationNotice;

    /** The forms of white space that normalizeSpaces trims and collapses (those its loop collapses). */
    public final String spacePrefixA = " ", spacePrefixB = "\r", spacePrefixC = "\n", spacePrefixD = "\t",
            spacePrefixE = "&#32;";
    /** The longest character reference that decodeCharRefs replaces (the other version's Dependent.MAX_CHARREF_LEN). */
    public int maxEntityLength = 9;
    /** Named character references and their text. */
    public HashMap<String, String> entityMap = new HashMap<String, String>();
    /** The carrier's limits (lengths in characters, counts), set by the implementation. */
    public int subjectMax, bodyMax, recipientMax, attachmentMax, imageMax;
    public String emptyText = "";
    /** Encrypts and decrypts what the carrier's rules keep secret. */
    public Codec codec;
    /** Text added after a closing tag (MailTextStyle, FlashElement); none by default. */
    public String suffix;
    /** Pixel sizes of the composer's large and medium text (MailTextStyle). */
    public int largeSize, mediumSize;
    /** The one kind of embedded element that HtmlSpanParser renders; none by default. */
    public String embedKind;
    /** HTML font levels; used only when 0 < min < normal < max (HtmlSpanParser). */
    public int minFontLevel, normalFontLevel, maxFontLevel;

    /** The type of the parts that count as the carrier's movie type (MailMessage2); none by default. */
    public String mimeType;
    /** The charset that byte counts of link addresses use (MailTextStyle); none means the platform's. */
    public String charset;

    /**
     * How MailComposer writes the parts: the transfer encodings of the text and HTML bodies (MailContent's) and of
     * attachments (FileContent's; null: their own), the multipart subtype and the type of an attachment of unknown
     * type (null: the composer's own), the line lengths the bodies are split at (0: not split) and the headers that name attachments' types.
     */
    public String textMediaType, mimeMediaType, fileEncoding, multipartType, defaultMimeType;
    public int textSplitLength, bodySplitLength;
    public HashMap<String, String> headerMap = new HashMap<String, String>();

    public String getTextMediaType() {
        return textMediaType;
    }

    public String getMimeMediaType() {
        return mimeMediaType;
    }

    public String getFileEncoding() {
        return fileEncoding;
    }

    public HashMap<String, String> getHeaderMap() {
        return headerMap;
    }

    /** Text as HTML character data: the markup characters written as references (unescapeEntities reads them back). */
    public String escapeMarkup(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /** The charsets of a composed mail's plain-text part (primary) and HTML part (secondary); UTF-8 unless set. */
    public String primaryCharset = "UTF-8", secondaryCharset = "UTF-8";
    /** The composer's large and small text as ratios of its normal size: scaleLarge / scaleBase, scaleSmall / scaleBase. */
    public int scaleLarge = 1, scaleSmall = 1, scaleBase = 1;

    /** Raw resources of the pictures that a shown deco-mail's title and group decorations use (PageLoader); 0: none. */
    public int titleResource, groupResource;

    public int getTitleResource() {
        return titleResource;
    }

    public int getGroupResource() {
        return groupResource;
    }

    /**
     * The carrier's sizes of large and medium text before HtmlCompose scales them into largeSize and mediumSize
     * (TextRun2.setSizes); the rules in the tree give none (0).
     */
    public int getPrimarySize() {
        return 0;
    }

    public int getSecondarySize() {
        return 0;
    }

    public String getPrimaryCharset() {
        return primaryCharset;
    }

    public String getSecondaryCharset() {
        return secondaryCharset;
    }

    public String getCharset() {
        return charset;
    }

    /** Java's name for the given charset name, or null if Java has no such charset. */
    public String normalizeCharset(String name) {
        try {
            return java.nio.charset.Charset.forName(name).name();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Icons drawn in the composer for control marks. */
    public enum IconType { NEWLINE, EOC, SCROLL, SWING }

    public abstract String normalizeCarrier(String carrierName);
    public abstract String normalizeSpaces(String html, boolean trim);
    public abstract String unescapeEntities(String html);
    public abstract String normalizeSymbols(String str);
    public abstract String generateUniqueName(String extensionName, HashSet<String> nameSet, int minIndex, String[] prefixes, String[] suffixes);
    public abstract String decodeCharRefs(String html);
    public abstract int getMaxSubjectLength();
    public abstract int getMaxBodyLength();
    public abstract int getMaxRecipients();
    public abstract int getMaxAttachments();
    public abstract int getMaxImages();
    public abstract int getIconResource(IconType type);
    public abstract String checkText(String text, int maxLength);
    public abstract String checkAddress(String addr);
    public abstract String getSubject();
    public abstract String getBody();
    public abstract String getRecipient();
    public abstract String getSender();
    public abstract String getFooter();
    public abstract String getDefaultSender();
    public abstract void findLinks(CharSequence text, int start, int end, TextInputHandler handler, int flags);
    public abstract void fillSignature(String[] args);
    public abstract String describe(Object arg);
    public abstract String toPictogramString(int code, int[] operation);
    public abstract int lookupCode(int ch);
    public abstract CharSequence mergeSurrogates(CharSequence cs);
    public abstract CharSequence splitSurrogates(CharSequence cs);
    public abstract String decodeMailBody(byte[] bytes, String bodyString);
    public abstract boolean isSupported();
}
