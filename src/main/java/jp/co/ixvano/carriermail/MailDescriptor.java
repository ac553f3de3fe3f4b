package jp.co.ixvano.carriermail;

/**
 * Settings of a single mail account, created through {@link Builder}.
 */
public class MailDescriptor {
    
    /**
     * @return the timestamp attribute for this mail configuration data.
     */
    public long getTimestamp() {
        return timestamp;
    }
    
    /**
     * @return the name associated with this mail configuration data.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the query order given to the builder.
     */
    public MailOptions.MailQueryOrder getCodec() {
        return codec;
    }

    /**
     * @return the folder given to the builder.
     */
    public MailOptions.FolderId getTransport() {
        return transport;
    }

    /**
     * @return the protocol given to the builder.
     */
    public MailOptions.MailKey getProtocol() {
        return protocol;
    }
    
    /**
     * @return the host attribute for this mail configuration data.
     */
    public String getHost() {
        return host;
    }

    /**
     * @return the user name attribute for this mail configuration data.
     */
    public String getUser() {
        return user;
    }

    /**
     * @return the password attribute for this mail configuration data.
     */
    public String getPassword() {
        return password;
    }
    
    /**
     * @return the token attribute for this mail configuration data.
     */
    public String getToken() {
        return token;
    }
        
    /**
     * @return the port attribute for this mail configuration data.
     */
    public int getPort() {
        return port;
    }

    /**
     * @return the retries attribute for this mail configuration data.
     */
    public int getRetries() {
        return retries;
    }

    /**
     * @return the timeout in seconds for this mail configuration data.
     */    
    public int getTimeoutSecs() {
        return timeoutSecs;
    }

    /**
     * @return the mode for this mail configuration data.
     * 
     * @see jp.co.ixvano.carriermail.MailOptions.MailKind
     */
    public MailOptions.MailKind getMode() {
        return mode;
    }
    
    /**
     * @return the value given together with the mode.
     */
    public int getSent() {
        return sent;
    }

    /**
     * @return the number of failures.
     */
    public int getFailures() {
        return failures;
    }

    /**
     * @return the number of bytes.
     */
    public int getBytes() {
        return bytes;
    }

    /**
     * @return the number of attempts.
     */
    public int getAttempts() {
        return attempts;
    }
    
    /**
     * Set the number of failures.
     */
    public void setFailures(final int failures) {
        try {
            this.failures = failures;
        }
        catch (FieldAccessException fae) {
        }
    }
    
    /**
     * Set the port attribute for this mail configuration data.
     */
    public void setPort(final int port) {
        try {
            this.port = port;
        }
        catch (FieldAccessException fae) {
            
        }
    }
        
    private MailDescriptor() {
        
    }
    
    /**
     * The name associated with this mail configuration data.
     */
    private String name;
    
    /**
     * The host attribute for this mail configuration data.
     */
    private String host;
    
    /**
     * The user name attribute for this mail configuration data.
     */
    private String user;

    /**
     * The password attribute for this mail configuration data.
     */
    private String password;
    
    /**
     * The token attribute for this mail configuration data.
     */
    private String token;

    /**
     * The port attribute for this mail configuration data.
     */
    private int port;
    
    /**
     * The retries attribute for this mail configuration data.
     */
    private int retries;

    /**
     * The timeout in seconds for this mail configuration data.
     */
    private int timeoutSecs;
    
    /**
     * The mode for this mail configuration data.
     * 
     * @see jp.co.ixvano.carriermail.MailOptions.MailKind
     */
    private MailOptions.MailKind mode;

    /**
     * The value given together with the mode.
     */
    private int sent;

    /**
     * The number of failures.
     */
    private int failures;

    /**
     * The number of bytes.
     */
    private int bytes;
    
    /**
     * The number of attempts.
     */
    private int attempts;
    
    /**
     * The timestamp attribute for this mail configuration data.
     */
    private long timestamp;
    
    /**
     * The query order for this mail configuration data.
     */
    private MailOptions.MailQueryOrder codec;
    
    /**
     * The folder for this mail configuration data.
     */
    private MailOptions.FolderId transport;
 
    /**
     * The protocol for this mail configuration data.
     */
    private MailOptions.MailKey protocol;
    
    /**
     * Used to build a {@link MailDescriptor}.
     */
    public static class Builder {
        
        /**
         * Create a new instance of this builder object. After the new instance has been created, use the set methods to
         * set property values.
         * @param name  the name associated with this mail configuration data.
         * @param encoder  the query order.
         * @param transport  the folder.
         * @param protocol  the protocol.
         * @param timestamp  the timestamp of this mail configuration data.
         */
        public Builder (final String name, final MailOptions.MailQueryOrder encoder, final MailOptions.FolderId transport, 
                final MailOptions.MailKey protocol, final long timestamp) {
            if ((name == null) || (encoder == null) || (transport == null) || (protocol == null)) {
                throw new IllegalArgumentException();
            }
            /*
             * Initialize all required fields.    
             */
            descriptor = new MailDescriptor();
            setTimestamp(descriptor, timestamp);
            MailDescriptor.setName(descriptor, name);
            MailDescriptor.setCodec(descriptor, encoder);
            MailDescriptor.setTransport(descriptor, transport);
            MailDescriptor.setProtocol(descriptor, protocol);            
            MailDescriptor.setMode(descriptor, MailOptions.MailKind.DEFAULT);
            MailDescriptor.setSent(descriptor, 0);
            MailDescriptor.setFailures(descriptor, 0);            
            MailDescriptor.setBytes(descriptor, 0);
            MailDescriptor.setAttempts(descriptor, 0);
        }
        
        /**
         * Return the built mail settings object; the builder gives it up.
         * @return the mail descriptor object.
         */
        public MailDescriptor build() {
            MailDescriptor mdBuild = null;
            try {
                mdBuild = this.descriptor;
                this.descriptor = null;
            }
            catch (FieldAccessException fae) {
                mdBuild = null;
            }
            return mdBuild;
        }
        
        /**
         * Set the timestamp value for the builder's mail settings object. 
         * @param timestamp  the timestamp of the mail settings object.
         * @return this settings builder object.
         */
        public Builder withTimestamp(final long timestamp) {
            Builder build = this;
            try {
                MailDescriptor.setTimestamp(descriptor, timestamp);
            }
            catch (FieldAccessException fae) {
                build = null;
            }
            return build;
        }

        /**
         * Set the host of the mail settings object. 
         * @param host the host.
         * @return this settings builder object.
         */
        public Builder withHost(final String host) {
            Builder build = this;
            try {
                MailDescriptor.setHost(descriptor, host);
            }
            catch (FieldAccessException fae) {
                build = null;
            }
            return build;
        }

        /**
         * Set the user name of the mail settings object. 
         * @param user  the user name.
         * @return this settings builder object.
         */
        public Builder withUser(final String user) {
            Builder build = this;
            try {
                MailDescriptor.setUser(descriptor, user);
            }
            catch (FieldAccessException fae) {
                build = null;
            }
            return build;
        }

        /**
         * Set the password of the mail settings object. 
         * @param password the password.
         * @return this settings builder object.
         */
        public Builder withPassword(final String password) {
            Builder build = this;
            try {
                MailDescriptor.setPassword(descriptor, password);
            }
            catch (FieldAccessException fae) {
                build = null;
            }
            return build;
        }

        /**
         * Set the token of the mail settings object. 
         * @param token the token.
         * @return this settings builder object.
         */
        public Builder withToken(final String token) {
            Builder build = this;
            try {
                MailDescriptor.setToken(descriptor, token);
            }
            catch (FieldAccessException fae) {
                build = null;
            }
            return build;
        }

        /**
         * Set the mode and the value stored with it; a null mode becomes the default mode.  
         * @param mode  the mode.
         * @param sent  the value stored with the mode.
         * @return this settings builder object.
         * 
         * @see jp.co.ixvano.carriermail.MailOptions.MailKind
         */
        public Builder withMode(final MailOptions.MailKind mode, final int sent) {
            final MailOptions.MailKind kind = (mode == null) ? MailOptions.MailKind.DEFAULT : mode;
            MailDescriptor.setMode(descriptor, kind);
            MailDescriptor.setSent(descriptor, sent);
            return this;
        }

        /**
         * Set the port of the mail settings object. 
         * @param port the port.
         * @return this settings builder object.
         */
        public Builder withPort(final int port) {
            Builder build = this;
            try {
                MailDescriptor.setPort(descriptor, port);
            }
            catch(FieldAccessException fae) {
                build = null;
            }
            return build;
        }

        /**
         * Set the number of retries.
         * @param retries  the number of retries.
         * @return this settings builder object.
         */
        public Builder withRetries(final int retries) {
            Builder build = this;
            try {
                MailDescriptor.setRetries(descriptor, retries);
            }
            catch (FieldAccessException fae) {
                build = null;
            }
            return build;
        }
        
        /**
         * Set the timeout in seconds.
         * @param timeoutSecs the timeout in seconds.
         * @return this settings builder object.
         */
        public Builder withTimeoutSecs(final int timeoutSecs) {
            Builder build = this;
            try {
                MailDescriptor.setTimeoutSecs(descriptor, timeoutSecs);
            }
            catch (FieldAccessException fae) {
                build = null;
            }
            return build;
        }
        
        /**
         * Set the number of failures.
         * @param failures the number of failures.
         * @return this settings builder object.
         */
        public Builder withFailures(final int failures) {
            Builder build = this;
            try {
                MailDescriptor.setFailures(descriptor, failures);
            }
            catch (FieldAccessException fae) {
                build = null;
            }
            return build;
        }
        
        /**
         * Set the number of bytes.
         * @param bytes the number of bytes.
         * @return this settings builder object.
         */
        public Builder withBytes(final int bytes) {
            Builder build = this;
            try {
                MailDescriptor.setBytes(descriptor, bytes);
            }
            catch (FieldAccessException fae) {
                build = null;
            }
            return build;
        }

        /**
         * Set the number of attempts.
         * @param attempts  the number of attempts.
         * @return this settings builder object.
         */
        public Builder withAttempts(final int attempts) {
            Builder build = this;
            try {
                MailDescriptor.setAttempts(descriptor, attempts);
            }
            catch (FieldAccessException fae) {
                build = null;
            }
            return build;
        }
         
        private MailDescriptor descriptor;

    }
    
    /**
     * @param timestamp  the timestamp to be set.
     */
    public static long setTimestamp(MailDescriptor mdThis, long timestamp) {
        long lTmp  = timestamp;
        try {
            mdThis.timestamp = timestamp;
        }
        catch (FieldAccessException fae) {
            lTmp = 0L;
        }
        return lTmp ;
    }
    
    /**
     * @param name  the name associated with this mail configuration data.
     */
    public static String setName(MailDescriptor mdThis, String name) {
        String sTmp = name;
        try {
            mdThis.name = name;
        }
        catch (FieldAccessException fae) {
            sTmp = null;
        }        
        return sTmp;
    }

    /**
     * @param mode the mode to be set.
     * 
     * @see jp.co.ixvano.carriermail.MailOptions.MailKind
     */
    public static MailOptions.MailKind setMode(MailDescriptor mdThis, MailOptions.MailKind mode) {
        MailOptions.MailKind kTmp = mode;
        try {
            mdThis.mode = mode;
        }
        catch (FieldAccessException fae) {
            kTmp = null;
        }        
        return kTmp;
    }

    /**
     * @param protocol  the protocol to be set.
     */
    public static MailOptions.MailKey setProtocol(MailDescriptor mdThis, MailOptions.MailKey protocol) {
        MailOptions.MailKey kTmp = protocol;
    	try {
            mdThis.protocol = protocol;
        }
        catch (FieldAccessException fae) {
            kTmp = null;
        }
    	return kTmp;
    }

    /**
     * @param codec  the value of the codec parameter to be set.
     */
    public static MailOptions.MailQueryOrder setCodec(MailDescriptor mdThis, MailOptions.MailQueryOrder codec) {
        MailOptions.MailQueryOrder qTmp = codec;
    	try {
            mdThis.codec = codec;
        }
        catch (FieldAccessException fae) {
            qTmp = null;
        }
    	return qTmp;
    }

    /**
     * @param transport  the value of the transport parameter to be set.
     */
    public static MailOptions.FolderId setTransport(MailDescriptor mdThis, MailOptions.FolderId transport) {
        MailOptions.FolderId fTmp = transport;
        try {
            mdThis.transport = transport;
        }
        catch (FieldAccessException fae) {
            fTmp = null;
        }
        return fTmp;
    }

    /**
     * @param sent the value stored with the mode.
     */
    public static int setSent(MailDescriptor mdThis, int sent) {
        int iTmp = sent;
    	try {
            mdThis.sent = sent;
        }
        catch (FieldAccessException fae) {
            iTmp = 0;
        }
    	return iTmp;
    }

    /**
     * @param failures the number of failures.
     */
    public static int setFailures(MailDescriptor mdThis, int failures) {
        int iTmp = failures;
    	try {
            mdThis.failures = failures;
        }
        catch (FieldAccessException fae) {
            iTmp = 0;
        }
    	return iTmp;
    }

    /**
     * @param host  the value of the host parameter to be set.
     */
    public static String setHost(MailDescriptor mdThis, String host) {
        String sTmp = host;
        try {
            mdThis.host = host;
        }
        catch (FieldAccessException fae) {
            sTmp = null;
        }
        return sTmp;
    }

    /**
     * @param bytes  the number of bytes.
     */
    public static int setBytes(MailDescriptor mdThis, int bytes) {
        int iTmp = bytes;
    	try {
            mdThis.bytes = bytes;
        }
        catch (FieldAccessException fae) {
            iTmp = 0;
        }
    	return iTmp;
    }

    /**
     * @param user  the user name.
     */
    public static String setUser(MailDescriptor mdThis, String user) {
        String sTmp = user;
    	try {
            mdThis.user = user;
        }
        catch (FieldAccessException fae) {
            sTmp = null;
        }
    	return sTmp;
    }

    /**
     * @param attempts  the number of attempts.
     */
    public static int setAttempts(MailDescriptor mdThis, int attempts) {
        int iTmp = attempts;
    	try {
            mdThis.attempts = attempts;
        }
        catch (FieldAccessException fae) {
            iTmp = 0;
        }
    	return iTmp;
    }

    /**
     * @param password the password.
     */
    public static String setPassword(MailDescriptor mdThis, String password) {
        String sTmp = password;
    	try {
            mdThis.password = password;
        }
        catch (FieldAccessException fae) {
            sTmp = null;
        }
    	return sTmp;
    }

    /**
     * @param port the port.
     */
    public static int setPort(MailDescriptor mdThis, int port) {
        int iTmp = port;
    	try {
            mdThis.port = port;
        }
        catch (FieldAccessException fae) {
            iTmp = 0;
        }
    	return iTmp;
    }

    /**
     * @param token the token.
     */
    public static String setToken(MailDescriptor mdThis, String token) {
        String sTmp = token;
    	try {
            mdThis.token = token;
        }
        catch (FieldAccessException fae) {
            sTmp = null;
        }
    	return sTmp;
    }

    /**
     * @param retries  the number of retries.
     */
    public static int setRetries(MailDescriptor mdThis, int retries) {
        int iTmp = retries;
    	try {
            mdThis.retries = retries;
        }
        catch (FieldAccessException fae) {
            iTmp = 0;
        }
    	return iTmp;
    }    
    
    /**
     * @param timeoutSecs the timeout in seconds.
     */
    public static int setTimeoutSecs(MailDescriptor mdThis, int timeoutSecs) {
        int iTmp = timeoutSecs;
    	try {
            mdThis.timeoutSecs = timeoutSecs;
        }
        catch (FieldAccessException fae) {
            iTmp = 0;
        }
    	return iTmp;
    }
}
