package jp.co.ixvano.carriermail;

/**
 * Contains {@link Attachment2} and the path of the file (when attachment is decoded and saved
 * on the device).
 */
public class AttachmentInfo {

    /** Attachment2 object of this AttachmentInfo. */
    private Attachment2 source;
    /** File path where decoded file of this AttachmentInfo is saved. */
    private String path;
    /** Indicate whether this AttachmentInfo is 'Range Supported' type. */
    private boolean ranged;
    /** Partial data encoding for a Range Supported attachment. */
    private String encoding;
    /** Complete or Partial data range for a Range Supported attachment. */
    private int[] ranges;

    /**
     * Constructor provides required data for a non-ranged (regular) attachment.
     * 
     * @param source
     *            {@link Attachment2} object of this AttachmentInfo.
     * @param path
     *            Path where the decoded file is saved.
     */
    public AttachmentInfo(Attachment2 source, String path) {
        this.source = source;
        this.path = path;
        this.ranged = false;
        this.encoding = null;
        this.ranges = null;
    }

    /**
     * Constructor provides required data for 'Range Supported' attachment.
     * 
     * @param source
     *            {@link Attachment2} object of this AttachmentInfo.
     * @param path
     *            Path where the decoded file is saved.
     * @param encoding
     *            Partial data encoding for a Range Supported attachment.
     * @param ranges
     *            Complete or Partial data range for a Range Supported attachment.
     */
    public AttachmentInfo(Attachment2 source, String path, String encoding, int[] ranges) {
        this.source = source;
        this.path = path;
        this.ranged = true;
        this.encoding = encoding;
        this.ranges = ranges;
    }

    /**
     * Gets the {@link Attachment2} object.
     * 
     * @return the {@link Attachment2} object.
     */
    public Attachment2 getSource() {
        return source;
    }

    /**
     * Gets the path of decoded file.
     * 
     * @return the path of decoded file.
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns true if attachment type is 'Range Supprted'.
     * 
     * @return true if attachment type is 'Range Supprted'.
     */
    public boolean isRanged() {
        return ranged;
    }

    /**
     * Gets the encoding for a 'Range Supportd' attachment.
     * 
     * @return the encoding for a 'Range Supportd' attachment.
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Gets the array of ranges for a 'Range Supportd' attachment.
     * 
     * @return the array of ranges for a 'Range Supportd' attachment.
     */
    public int[] getRanges() {
        return ranges;
    }
}
