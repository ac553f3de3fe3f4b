package jp.belsabex.android.mua;

/**
 * A multipart content: body parts between boundaries.
 */
public abstract class Multipart implements Content {

    public abstract String getContentType() throws MessagingException;

    public abstract String getSubType() throws MessagingException;

    public abstract String getBoundary() throws MessagingException;

    public abstract void addBodyPart(BodyPart part) throws MessagingException;

    public abstract void addBodyPart(BodyPart part, int index) throws MessagingException;

    public abstract BodyPart getBodyPart(int index) throws MessagingException;

    public abstract int getCount() throws MessagingException;

    public abstract boolean removeBodyPart(BodyPart part) throws MessagingException;

    public abstract void removeBodyPart(int index) throws MessagingException;
}
