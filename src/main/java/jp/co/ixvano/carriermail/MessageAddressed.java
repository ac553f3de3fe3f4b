package jp.co.ixvano.carriermail;

/**
 * An interface used to access the address of a message or of an individual component thereof.
 */
public interface MessageAddressed extends MessageMarker {
    
    /**
     * Set the address of this message or item.
     * @param address the address of this message or item in text format.
     */
    public void setAddress(String address);
    
    /**
     * Get the address of this message or item in text format.
     * @return the address of this message or item in text format
     */
    public String getAddress();
}
