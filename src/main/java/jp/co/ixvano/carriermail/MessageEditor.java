package jp.co.ixvano.carriermail;

/**
 * An interface used to access the title, label and size limit properties of a message part. 
 */
public interface MessageEditor extends MessageMarker {
    
    /**
     * Set the message title for this message.
     * @param title the title of this message in text format.
     */
    public void setTitle(String title);
    
    /**
     * Set the label for this message.
     * @param label the label to be set.
     */
    public void setLabel(String label);

    /**
     * Set the size limit for this object.
     * @param limit the size limit.
     */
    public void setLimit(int limit);

    /**
     * Get the message title in text format for this message instance.
     * @return the message title in text format for this message instance.
     */
    public String getTitle();
    
    /**
     * Get the label for this object in text format.
     * @return the label for this object in text format.
     */
    public String getLabel();

    /**
     * Get the size limit for this object.
     * @return the size limit for this object.
     */
    public int getLimit();
}
