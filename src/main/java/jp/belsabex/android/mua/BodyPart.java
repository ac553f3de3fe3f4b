package jp.belsabex.android.mua;

/**
 * A part of a multipart.
 */
public abstract class BodyPart implements Part {

    /** A copy without its parent. */
    public abstract BodyPart dup() throws MessagingException;

    public abstract Multipart getParent();

    public abstract void setParent(Multipart parent);
}
