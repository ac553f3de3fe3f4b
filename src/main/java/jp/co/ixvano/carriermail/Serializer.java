/*
 * Converts objects to and from byte arrays with Java object serialization, entirely in memory.
 * Each stream or class-loading failure is logged under this class's name and rethrown wrapped in
 * MailException11, so callers handle a single exception type.
 */
package jp.co.ixvano.carriermail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Serializer {

    /**
     * Log tag, set by the static initializer before any method can run.
     */
    private static String CLASS_NAME    = null;

    static {
        try {
            CLASS_NAME  = Serializer.class.getName();
        } catch (InitException e) {
            // Nothing
        }
    }

    public static byte[] serialize(Object object) throws MailException11 {
        // Null is rejected before any stream is opened.
        if (object == null) {
            throw new NullPointerException(StringResolver.valueOf("", 135));
        }

        try {
            ByteArrayOutputStream buffer    = new ByteArrayOutputStream();
            ObjectOutputStream objectOut    = new ObjectOutputStream(buffer);
            objectOut.writeObject(object);
            objectOut.flush();
            // flush pushes the stream's buffered block data into the byte buffer; without it the
            // returned array could be incomplete.
            return buffer.toByteArray();
        } catch (NotSerializableException e) {
            AppLog.error(CLASS_NAME, StringResolver.valueOf("", 10), e);
            throw new MailException11(e);
        } catch (IOException e) {
            AppLog.error(CLASS_NAME, StringDecoder.lastIndexOf(627, ""), e);
            throw new MailException11(e);
        } finally {
        }
    }

    public static Object deserialize(byte[] data) throws MailException11 {
        try {
            ByteArrayInputStream buffer = new ByteArrayInputStream(data);
            ObjectInputStream objectIn  = new ObjectInputStream(buffer);
            // Returns whatever object graph the bytes describe, for the caller to cast; a class
            // that is not available at runtime surfaces as ClassNotFoundException below.
            return objectIn.readObject();
        } catch (IOException e) {
            AppLog.error(CLASS_NAME, StringResolver.valueOf("", 1131), e);
            throw new MailException11(e);
        } catch (ClassNotFoundException e) {
            AppLog.error(CLASS_NAME, StringDecoder.lastIndexOf(3, ""), e);
            throw new MailException11(e);
        } finally {
        }
    }
}
