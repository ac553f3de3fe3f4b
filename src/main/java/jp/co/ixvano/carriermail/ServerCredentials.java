package jp.co.ixvano.carriermail;

/**
 * An interface used to access server, user name and password connection information.
 */
public interface ServerCredentials extends MessageMarker {

    /**
     * Store the server to be used for the connection in the current instance.
     * 
     * @param server  the server to be used for the connection.
     */
    public void setServer(String server);
    
    /**
     * Store the user name.
     * 
     * @param user  the user name.
     */
    public void setUser(String user);

    /**
     * Store the password.
     * 
     * @param password  the password.
     */
    public void setPassword(String password);

    /**
     * Retrieve the server associated with this connection.
     * 
     * @return the server associated with this connection. 
     */
    public String getServer();
    
    /**
     * Retrieve the user name.
     * 
     * @return the user name.
     */
    public String getUser();

    /**
     * Retrieve the password.
     * 
     * @return the password.
     */
    public String getPassword();
}
