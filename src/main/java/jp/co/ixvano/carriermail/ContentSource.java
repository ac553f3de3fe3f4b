/*
 * Describes a folder in one of two ways: by wrapping a MessageEntry, or by a name and type given
 * directly. When an entry is set, getType and getName read the entry and ignore the stored fields.
 * Any type other than 100 or 101 counts as custom.
 */
package jp.co.ixvano.carriermail;

/**
 * Provides a MessageEntry instance and its double initialize function.<br/>
 */
public class ContentSource {

    /** The folder-code(100). */
    public static final int TYPE_DEFAULT = 100;

    /** The folder-code(101). */
    public static final int TYPE_ALTERNATE = 101;

    private MessageEntry source;

    private int type;

    private String name;

    public ContentSource(final String name, final int type) {
        this.name = name;
        this.type = type;
    }

    public ContentSource(final MessageEntry source) {
        this.source = source;
    }

    public MessageEntry getSource() {
        return source;
    }

    public int getType() {
        return source != null ? source.getFolderCode() : type;
    }

    public String getName() {
        String nameOfFolder = null;
        try {
            // If reading the name from the entry throws SourceReadException, the exception is
            // swallowed and null is returned.
            nameOfFolder = source != null ? source.getFolderName() : name;
        } catch (SourceReadException e) {
        }
        return nameOfFolder;
    }

    public boolean isCustomType() {
        return !(getType() == TYPE_DEFAULT || getType() == TYPE_ALTERNATE);
    }

}
