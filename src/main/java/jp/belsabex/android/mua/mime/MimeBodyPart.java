/*
 * Implements one MIME body part: a header store (MimeHeader) plus an optional Content that may be
 * plain data, a MimeMultipart of nested parts or an embedded MimeMessage. Most public methods read
 * or write named header fields, directly or through MimeBodyPartHelper and MailHeaderCodec, and
 * turn any RuntimeException into a MessagingException (or an IOException for the write methods)
 * whose message holds the exception's simple class name and its text. Content changes always go
 * through setContent, which validates and runs the change hook before storing the new value.
 * Defect and refetch state live in two private header fields, and canFetchMore, isDefective and
 * copyTo walk down into nested MimeMultipart content. Java serialization is customised so that
 * embedded messages can be left out while storing and so that the depth of nesting can be limited.
 */
package jp.belsabex.android.mua.mime;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import jp.belsabex.android.internal.mua.util.MailHeaderCodec;
import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.internal.mua.mime.MimeHeader;
import jp.belsabex.android.internal.mua.sharedutil.NullOutputStream;
import jp.belsabex.android.mua.BodyPart;
import jp.belsabex.android.mua.Configuration;
import jp.belsabex.android.mua.Content;
import jp.belsabex.android.mua.Message;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.Multipart;
import jp.belsabex.android.mua.Part;

/**
 * A serializable body part whose content keeps a back-link to it and whose own link to its
 * enclosing Multipart is not serialized.
 */
public class MimeBodyPart
    extends BodyPart implements Serializable
{

    /**
     * Fixed stream identifier; readObject also checks an explicit format version written after the
     * default fields.
     */
    private static final long serialVersionUID = 5873706568969609411L;

    private static final String TAG =
            MimeBodyPart.class.getSimpleName();

    /**
     * Header fields of this part; set by the constructor and replaced with a copy in dup, and
     * every header accessor assumes it is non-null.
     */
    private MimeHeader mHeader;

    /**
     * May be null, meaning the part has no body; getBodySize then reports 0 and writeTo writes
     * only the header block.
     */
    private Content mContent;

    /**
     * Not serialized, so after deserialization it stays null until the owning Multipart calls
     * setParent again.
     */
    transient
    private Multipart parent;

    private void readObject( final ObjectInputStream aInputStream )
        throws IOException, ClassNotFoundException
    {
        Log.v(TAG, "readObject() begin");

        // Reads mHeader and mContent first, in the same order that writeObject wrote them with
        // defaultWriteObject.
        aInputStream.defaultReadObject();

        // The format version follows the default fields because writeObject writes it last; only
        // version 1 is accepted, and any other value fails the whole read.
        final int formatVersion = aInputStream.readInt();
        switch (formatVersion) {
        case 1:
            break;
        default:
            throw new IOException("format version: " + formatVersion + " is illegal");
        }

        // The content's back-link to this part is restored by hand; a failure here is wrapped in a
        // RuntimeException because readObject may not throw MessagingException.
        if (mContent != null) {
            try {
                this.mContent.setParent(this);
            } catch (final MessagingException e) {
                Log.e(TAG, "", e);
                throw new RuntimeException(e);
            }
        }

        Log.v(TAG, "readObject()   end");
    }

    private void writeObject(final ObjectOutputStream aOutputStream)
        throws IOException
    {
        // Nesting depth of this part, used both for logging and for the depth limit below.
        final int depth = MimeBodyPartHelper.getLayerDepth(this);
        Log.v(TAG, "writeObject() begin ; " + depth);

        // While storing, embedded Message content is set to null for the length of
        // defaultWriteObject, and the finally block puts it back so the live object is unchanged
        // even if writing fails.
        if (MimeStoreUtil.isStoring()) {
            // embedded messages are not stored together with this part
            final Content existingContent = mContent;
            try {
                if (mContent != null
                        && mContent instanceof Message) {
                    mContent = null;
                }

                aOutputStream.defaultWriteObject();
            } finally {
                mContent = existingContent;
            }
        } else {
            // A negative configured limit turns the check off. For example, with a limit of 3 a
            // part at depth 3 whose content is a Multipart or Message makes serialization fail,
            // while the same part at depth 2, or one holding plain content, is written.
            final int maxDepth =
                    Configuration.getInstance().getSerializableMimeLayerDepth();
            if (maxDepth >= 0
                    && depth >= maxDepth
                    && mContent != null
                    && (mContent instanceof Multipart
                            || mContent instanceof Message)) {
                throw new IOException("MIME layer is too deep to serialize");
            }

            aOutputStream.defaultWriteObject();
        }

        // Version marker read back by readObject; it must stay after the default fields so the two
        // methods agree on order.
        aOutputStream.writeInt(1);

        Log.v(TAG, "writeObject()   end ; " + depth);
    }

    public MimeBodyPart(final Content aContent)
        throws MessagingException
    {
        // The header is created before setContent runs, since setContent hands this part to helper
        // methods.
        mHeader = new MimeHeader();

        try {
            setContent(aContent);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    public MimeBodyPart()
        throws MessagingException
    {
        this(null);
    }


    /**
     * Builds a new object of the runtime class through its no-argument constructor, so a subclass
     * needs an accessible one. Content is duplicated and re-linked to the copy, the header is
     * copied, and the parent link is not carried over.
     */
    @Override
    public BodyPart dup() throws MessagingException
    {
        BodyPart r;
        try {
            r = getClass().newInstance();
        } catch (final InstantiationException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        } catch (final IllegalAccessException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }

        final MimeBodyPart bp = (MimeBodyPart)r;

        if (mContent != null) {
            // The duplicate content must point back to the new part, not to this one.
            bp.mContent = mContent.dup();
            bp.mContent.setParent(bp);
        }

        if (mHeader != null) {
            // Replaces the header that the new instance's constructor made.
            bp.mHeader = mHeader.copy();
        }

        return r;
    }

    @Override
    public String getFirstHeader(final String aName)
        throws MessagingException
    {
        try {
            // Returns the value of the first field with this name, as given by
            // MimeHeader.getHeader.
            return mHeader.getHeader(aName);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public void addHeader(final String aName, final String aValue)
        throws MessagingException
    {
        try {
            // Appends a field and keeps any existing ones with the same name; setHeader is the
            // method for replacing.
            mHeader.addHeader(aName, aValue);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public void setHeader(final String aName, final String aValue)
        throws MessagingException
    {
        try {
            mHeader.setHeader(aName, aValue);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public String[] getHeader(final String aName)
        throws MessagingException
    {
        try {
            // All values stored for the name, as returned by MimeHeader.getHeaders.
            return mHeader.getHeaders(aName);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public void removeHeader(final String aName)
        throws MessagingException
    {
        try {
            mHeader.removeHeader(aName);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public Content getContent()
        throws MessagingException
    {
        return mContent;
    }

    @Override
    public void setContent(final Content aContent)
        throws MessagingException
    {
        try {
            // The new content is checked first and the change hook runs next; mContent is replaced
            // only if both return normally, so a rejected content leaves the old one in place.
            MimeBodyPartHelper.checkContent(this, aContent);
            onContentChanged(aContent, mContent, this);

            mContent = aContent;
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /**
     * Overridable hook called by setContent with the new and current content before the field
     * changes; this version hands both to MimeBodyPartHelper.applyContentChange.
     */
    protected void onContentChanged(
            final Content aNewContent, final Content aOldContent, final Part aPart)
                    throws MessagingException
    {
        try {
            MimeBodyPartHelper.applyContentChange(aPart, aNewContent, aOldContent);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public String getContentType()
        throws MessagingException
    {
        try {
            // Raw Content-Type field value, or null when the field is absent.
            final String contentType = getFirstHeader("Content-Type");
            return (contentType == null ? null : contentType);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public String getDisposition()
        throws MessagingException
    {
        try {
            // Raw Content-Disposition field value, or null when absent.
            final String disposition = getFirstHeader("Content-Disposition");
            return (disposition == null ? null : disposition);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public String getContentId()
        throws MessagingException
    {
        try {
            return MimeBodyPartHelper.getContentId(this);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public String getMimeType()
        throws MessagingException
    {
        try {
            // With no Content-Type field the type defaults to "text/plain"; otherwise
            // MailHeaderCodec.getParameter is called with a null name and its result is returned.
            final String contentType = getContentType();
            return contentType == null
                    ? "text/plain"
                    : MailHeaderCodec.getParameter(contentType, null);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public boolean isMimeType(final String aMimeType)
        throws MessagingException
    {
        try {
            // Case-insensitive, so for a part whose type is "text/html" a query of "TEXT/HTML"
            // gives true.
            return getMimeType().equalsIgnoreCase(aMimeType);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /**
     * Writes the header block, a blank CRLF line and then the body, and returns the byte count
     * built from the header writer's count, the 2 bytes of CRLF and the content's own count.
     */
    @Override
    public int writeTo(final OutputStream aOutputStream)
        throws IOException, MessagingException
    {
        try {
            int r = 0;

            // The values from MimeBodyPartHelper.getHeaderCharset and getHeaderEncoding go to
            // MimeHeader.writeTo in that order; getHeaderSize passes the same pair so that its
            // measurement matches this output.
            final String contentTypeHeader =
                MimeBodyPartHelper.getHeaderCharset(this);
            final String contentDispositionHeader =
                MimeBodyPartHelper.getHeaderEncoding(this);

            r += mHeader.writeTo(aOutputStream, null,
                    contentTypeHeader, contentDispositionHeader);
            aOutputStream.write("\r\n".getBytes());
            r += 2;

            // The header bytes are flushed before the content writes to the same stream.
            aOutputStream.flush();

            if (mContent != null) {
                // An embedded MimeMessage is written through writeEncodedTo; any other content
                // uses its own writeTo.
                if (mContent instanceof MimeMessage) {
                    r += ((MimeMessage)mContent).writeEncodedTo(aOutputStream, null);
                } else {
                    r += mContent.writeTo(aOutputStream);
                }
            }

            return r;
        } catch (final RuntimeException e) {
            // Unlike the other methods, a runtime failure here comes out as an IOException.
            throw new IOException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public void setDisposition(final String aDisposition)
        throws MessagingException
    {
        try {
            setHeader("Content-Disposition", aDisposition);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public void setContentId(final String aContentID)
        throws MessagingException
    {
        try {
            MimeBodyPartHelper.setContentId(this, aContentID);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public void setMimeType(final String aMimeType)
        throws MessagingException
    {
        try {
            MimeBodyPartHelper.setMimeType(this, aMimeType);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    @Deprecated
    public boolean isEmpty()
        throws MessagingException
    {
        try {
            // True only when there is no content and the header holds no fields.
            return (mContent == null
                    && mHeader.size() <= 0);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /**
     * Decides whether more data should be fetched for this part or for any part nested in it.
     */
    @Override
    public boolean canFetchMore()
        throws MessagingException
    {
        try {
            boolean r;

            // For a part flagged defective, the ShouldFetchAgain header decides;
            // Boolean.parseBoolean gives true only for "true" in any case, and a missing field
            // gives false. For a part not flagged defective, a missing body is what calls for a
            // fetch.
            if (hasDefectiveHeader()) {
                final String value = getFirstHeader("X-BelsabexLibmua-ShouldFetchAgain");
                r = value != null
                        ? Boolean.parseBoolean(value)
                        : false;
            } else {
                r = (mContent == null);
            }
            // When this part alone needs nothing, MimeMultipart content is asked about its parts;
            // for example, a part not flagged defective whose multipart has one part that can
            // fetch more returns true.
            if (!r) {
                if (mContent != null
                        && mContent instanceof MimeMultipart) {
                    r = ((MimeMultipart)mContent).anyPartCanFetchMore();
                } else {
                    r = false;
                }
            }

            return r;
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    protected void setShouldFetchAgain(final boolean aShouldFetchAgain)
        throws MessagingException
    {
        // Stored as "true" or "false" so canFetchMore can parse it back.
        setHeader("X-BelsabexLibmua-ShouldFetchAgain", Boolean.toString(aShouldFetchAgain));
    }

    @Override
    public int getSize()
        throws MessagingException
    {
        // Stays -1 when either the header size or the body size is negative, so callers see -1
        // rather than a partial sum.
        int r = -1;

        try {
            final int s1 = getHeaderSize();
            if (s1 < 0) {
                assert (false);
            } else {
                final int s2 = getBodySize();
                if (s2 < 0) {
                    assert (false);
                } else {
                    // For example, a cached header length of 120 gives a header size of 122, and a
                    // 300-byte body makes the result 422.
                    r = s1 + s2;
                }
            }

            return r;
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /**
     * Returns the header block length including the closing CRLF, or -1 if measuring throws any
     * exception.
     */
    private int getHeaderSize()
    {
        final int r;

        try {
            // A non-negative cached length skips writing; 2 is added for the blank CRLF line that
            // writeTo puts after the header fields.
            final int cl = mHeader.getCachedLength();
            if (cl >= 0) {
                r = cl + 2;
            } else {
                final String contentType =
                        MimeBodyPartHelper.getHeaderCharset(this);
                final String transferEncoding =
                        MimeBodyPartHelper.getHeaderEncoding(this);

                // measure the header by writing it to a discarding stream
                final OutputStream nullOutputStream = new NullOutputStream();
                int hs = -1;
                try {
                    hs = mHeader.writeTo(
                            nullOutputStream,
                            null, contentType, transferEncoding);
                } catch (final UnsupportedEncodingException e) {
                    Log.w(TAG, "", e);
                    hs = mHeader.writeTo(
                            nullOutputStream,
                            null, "UTF-8", transferEncoding);
                } catch (final UnsupportedCharsetException e) {
                    Log.w(TAG, "", e);
                    hs = mHeader.writeTo(
                            nullOutputStream,
                            null, "UTF-8", transferEncoding);
                } catch (final IllegalCharsetNameException e) {
                    Log.w(TAG, "", e);
                    hs = mHeader.writeTo(
                            nullOutputStream,
                            null, "UTF-8", transferEncoding);
                }
                assert (hs >= 0);
                r = hs + 2;
            }
        } catch (final Exception e) {
            Log.e(TAG, "", e);
            return -1;
        }

        return r;
    }

    @Override
    public int getBodySize()
        throws MessagingException
    {
        try {
            int s = 0;
            // A part with no content has a body size of 0.
            if (mContent != null) {
                s = mContent.getSize();
            }
            return s;
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public boolean isDefective()
        throws MessagingException
    {
        try {
            boolean r;

            // The part's own flag wins; otherwise a multipart body is defective when any of its
            // parts is.
            if (hasDefectiveHeader()) {
                r = true;
            } else {
                r = false;

                if (mContent != null
                        && mContent instanceof MimeMultipart) {
                    r = ((MimeMultipart)mContent).anyPartDefective();
                }
            }

            return r;
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /**
     * Reads the private defect flag; a missing field or any value other than "true" (in any case)
     * counts as not defective.
     */
    private boolean hasDefectiveHeader()
        throws MessagingException
    {
        try {
            final String value = getFirstHeader("X-BelsabexLibmua-Defective");
            return value != null
                    ? Boolean.parseBoolean(value)
                    : false;
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public void setDefective(final boolean aDefective)
        throws MessagingException
    {
        try {
            // Clearing the flag also clears ShouldFetchAgain, while setting it leaves that field
            // as it is.
            setHeader("X-BelsabexLibmua-Defective", Boolean.toString(aDefective));

            if (!aDefective) {
                setShouldFetchAgain(false);
            }
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public String getTransferEncoding()
        throws MessagingException
    {
        try {
            // Raw Content-Transfer-Encoding value, or null when absent.
            return getFirstHeader("Content-Transfer-Encoding");
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public void setTransferEncoding(final String aContentTransferEncding)
        throws MessagingException
    {
        try {
            MimeBodyPartHelper.setTransferEncoding(this, aContentTransferEncding);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public String getContentLocation()
        throws MessagingException
    {
        try {
            // The Content-Location value goes through MailHeaderCodec.decodeLocation before it is
            // returned.
            return MailHeaderCodec.decodeLocation(getFirstHeader("Content-Location"));
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public void setContentLocation(final String aContentLocation)
        throws MessagingException
    {
        try {
            setHeader("Content-Location", aContentLocation);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public String getCharset()
        throws MessagingException
    {
        try {
            // Takes the charset parameter from the Content-Type value.
            return MailHeaderCodec.getParameter(getContentType(), "charset");
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public void setCharset(final String aCharset)
        throws MessagingException
    {
        try {
            // Same as the two-argument form with aSolidMIMEType set to false.
            setCharset(aCharset, false);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public void setCharset(
            final String aCharset,
            final boolean aSolidMIMEType)
                throws MessagingException
    {
        try {
            MimeBodyPartHelper.setCharset(this, aCharset, aSolidMIMEType);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public String getFilename()
        throws MessagingException
    {
        try {
            String r;
            // A filename from Content-Disposition is preferred; only when that gives null is the
            // "name" parameter of Content-Type used.
            final String conDisp = getDisposition();
            final String conDispFilename = MailHeaderCodec.getFilename(conDisp);
            if (conDispFilename == null) {
                final String conType = getContentType();
                r = MailHeaderCodec.getParameter(conType, "name");
            } else {
                r = conDispFilename;
            }

            return r;
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public void setFilename(final String aFileName)
        throws MessagingException
    {
        try {
            MimeBodyPartHelper.setFilename(this, aFileName);
        } catch (final RuntimeException e) {
            throw new MessagingException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    @Deprecated
    public void saveTo(
            final OutputStream aOutputStream)
        throws IOException, MessagingException
    {
        try {
            // Header fields go straight to aOutputStream through writeHeaders, while the blank
            // line goes through this writer and is flushed at once so that it lands after the
            // fields and before the body bytes.
            final BufferedWriter bw =
                    new BufferedWriter(
                            new OutputStreamWriter(aOutputStream),
                            8192);
            mHeader.writeHeaders(aOutputStream);
            bw.write("\r\n");
            bw.flush();

            if (mContent != null) {
                mContent.writeTo(aOutputStream);
            }
        } catch (final RuntimeException e) {
            throw new IOException(
                    e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    @Override
    public Multipart getParent()
    {
        return parent;
    }

    @Override
    public void setParent(final Multipart aParent)
    {
        parent = aParent;
    }

    /**
     * Copies this part's header fields onto aDest and then merges or moves the content, recursing
     * into multipart structures part by part.
     */
    void copyTo(final MimeBodyPart aDest)
        throws MessagingException
    {
        // Fields of aDest with the same names are removed first, then every header field is
        // added to aDest in index order, so repeated fields are all kept.
        for (int i = 0; i < mHeader.size(); i++) {
            aDest.removeHeader(mHeader.getName(i));
        }
        for (int i = 0; i < mHeader.size(); i++) {
            aDest.addHeader(mHeader.getName(i), mHeader.getValue(i));
        }

        final Content myContent = mContent;
        final Content destContent = aDest.getContent();

        // Both sides must hold Multipart content for a part-by-part merge, and both are then cast
        // to MimeMultipart. In this case this part keeps its own content.
        if (myContent != null && myContent instanceof Multipart
                && destContent != null && destContent instanceof Multipart) {
            final MimeMultipart myMultiPart = (MimeMultipart)myContent;
            final MimeMultipart destMultiPart = (MimeMultipart)destContent;

            for (int i = 0; i < myMultiPart.getCount(); i++) {
                final MimeBodyPart myBp = (MimeBodyPart)myMultiPart.getBodyPart(i);
                final MimeBodyPart destBp;
                // Parts are matched by index. For example, a source with 3 parts and a destination
                // with 2 fills the first two in place and appends a new part for the third, while
                // destination parts beyond the source count are left as they are.
                if (i < destMultiPart.getCount()) {
                    destBp = (MimeBodyPart)destMultiPart.getBodyPart(i);
                } else {
                    destBp = new MimeBodyPart();
                    destMultiPart.addBodyPart(destBp);
                }
                myBp.copyTo(destBp);
            }
        } else {
            // the content is moved from this part to the destination
            setContent(null);
            aDest.setContent(myContent);
        }
    }
}
