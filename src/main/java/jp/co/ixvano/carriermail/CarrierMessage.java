package jp.co.ixvano.carriermail;

/**
 * A header block representing an individual message in a carrier mailbox.
 */
public class CarrierMessage extends BaseItem implements MailHeaderInfo, MessageAddressed {

    /**
     * @return the timestamp of this message.
     */
    public long getTimestamp() {
        long lTmp = 0L;
        try {
            lTmp = this.timestamp;
        }
        catch (MessageFieldException e) {
            lTmp = 0L;
        }
        return lTmp;
    }

    /**
     * @see jp.co.ixvano.carriermail.MessageAddressed#getAddress()
     */
    @Override
    public String getAddress() {
        String sTmp = null;
        try {
            sTmp = this.address;
        }
        catch (MessageFieldException e) {
            sTmp = null;
        }
        return sTmp;
    }

    /**
     * @see jp.co.ixvano.carriermail.MessageAddressed#setAddress(java.lang.String)
     */
    @Override
    public void setAddress(String address) {
        try {
            this.address = address;
        }
        catch (MessageFieldException e) {
        }
    }

    /**
     * @return the recipient taken over from the builder.
     */
    @Override
    public String getId() {
        String sTmp = null;
        try {
            sTmp = this.body;
        }
        catch (MessageFieldException e) {
            sTmp = null;
        }
        return sTmp;
    }

    /**
     * @param body  the value returned by {@link #getId()}.
     */
    public void setBody(String body) {
        try {
            this.body = body;
        }
        catch (MessageFieldException e) {
        }
    }

    @Override
    public int getWidth() {
        return this.priority;
    }

    @Override
    public int getHeight() {
        return this.status;
    }

    @Override
    public int getDepth() {
        return this.kind;
    }

    @Override
    public int getOffset() {
        return this.size;
    }

    @Override
    public int getLength() {
        return this.flags;
    }

    /**
     * @return the simple name of this class.
     */
    @Override
    public String toString() {
        String sTmp = null;
        try {
            sTmp = CarrierMessage.class.getSimpleName();
        }
        catch (MessageFieldException e) {
            sTmp = null;
        }
        return sTmp;
    }

    private long timestamp;

    private String address;

    private String body;

    private int priority;

    private int status;

    private int kind;

    private int flags;

    private int size;

    /**
     * Create a message from the values collected by a builder.
     * @param builder  the builder holding the values.
     */
    public CarrierMessage (Builder builder) {
        super(Builder.getSession(builder));
        timestamp = Builder.getTimestamp(builder);
        body = Builder.getRecipient(builder);
        priority = Builder.getPriority(builder);
        status = Builder.getStatus(builder);
        kind = Builder.getKind(builder);
        flags = Builder.getFlags(builder);
        size = Builder.getSize(builder);
    }

    /**
     * A builder used to fill out the property set for a {@link CarrierMessage} object.
     */
    public static class Builder {

        /**
         * Create a new instance of this builder object. After the new instance has been created, use the set methods to
         * set property values.
         * 
         * @param session the mail session associated with this instance.
         * @param timestamp the timestamp of the message associated with this instance.
         */
        public Builder (MailTarget session, long timestamp) {
            if (session == null) {
                throw new IllegalArgumentException();
            }
            this.session = session;
            this.timestamp = timestamp;
            validate();
        }

        /**
         * Set the value of the recipient address associated with this item.
         * 
         * @param recipient  the value of the recipient address to be set.
         * @return the carrier message builder that includes the recipient address information.
         */
        public Builder setRecipient(String recipient) {
            Builder bTmp = this;
            try {
                this.recipient = recipient;
            }
            catch (MessageFieldException e) {
                bTmp = null;
            }
            return bTmp;
        }

        /**
         * Set the value of the priority.
         * 
         * @param priority  the value of the priority to be set.
         * @return the carrier message builder that includes the priority information.
         */
        public Builder setPriority(int priority) {
            Builder bTmp = this;
            try {
                this.priority = priority;
            }
            catch (MessageFieldException e) {
                bTmp = null;
            }
            return bTmp;
        }

        /**
         * Set the value of the kind of contents.
         * 
         * @param kind  the value of the kind to be set.
         * @return the carrier message builder that includes the kind information.
         */
        public Builder setKind(int kind) {
            Builder bTmp = this;
            try {
                this.kind = kind;
            }
            catch (MessageFieldException e) {
                bTmp = null;
            }
            return bTmp;
        }

        /**
         * Set the value of the flags.
         * 
         * @param flags  the value of the flags to be set.
         * @return the carrier message builder that includes the flags information.
         */
        public Builder setFlags(int flags) {
            Builder bTmp = this;
            try {
                this.flags = flags;
            }
            catch (MessageFieldException e) {
                bTmp = null;
            }
            return bTmp;
        }

        /**
         * Set the size of the message.
         * 
         * @param size  the size of the message.
         * @return the carrier message builder that includes the size of the message.
         */
        public Builder setSize(int size) {
            Builder bTmp = this;
            try {
                this.size = size;
            }
            catch (MessageFieldException e) {
                bTmp = null;
            }
            return bTmp;
        }

        /**
         * Set the value of the status.
         * 
         * @param status  the value of the status to be set.
         * @return the carrier message builder that includes the status information.
         */
        public Builder setStatus(int status) {
            Builder bTmp = this;
            try {
                this.status = status;
            }
            catch (MessageFieldException e) {
                bTmp = null;
            }
            return bTmp;
        }

        /**
         * Build the content for this item.
         * 
         * @return the carrier message object.
         */
        public CarrierMessage build() {
            CarrierMessage cmTmp = null;
            try {
                cmTmp = new CarrierMessage(this);
            }
            catch (MessageFieldException e) {
                cmTmp = null;
            }
            return cmTmp;
        }

        /**
         * @param builder  the builder from which information is to be gotten.
         * @return the session information from the builder.
         */
        public static MailTarget getSession(Builder builder) {
            return builder.session;
        }

        /**
         * @param builder  the builder from which information is to be gotten.
         * @return the timestamp information from the builder.
         */
        public static long getTimestamp(Builder builder) {
            return builder.timestamp;
        }

        /**
         * @param builder  the builder from which information is to be gotten.
         * @return the recipient information from the builder.
         */
        public static String getRecipient(Builder builder) {
            return builder.recipient;
        }

        /**
         * @param builder  the builder from which information is to be gotten.
         * @return the priority information from the builder.
         */
        public static int getPriority(Builder builder) {
            return builder.priority;
        }

        /**
         * @param builder  the builder from which information is to be gotten.
         * @return the kind information from the builder.
         */
        public static int getKind(Builder builder) {
            return builder.kind;
        }

        /**
         * @param builder  the builder from which information is to be gotten.
         * @return the flags information from the builder.
         */
        public static int getFlags(Builder builder) {
            return builder.flags;
        }

        /**
         * @param builder  the builder from which information is to be gotten.
         * @return the size information from the builder.
         */
        public static int getSize(Builder builder) {
            return builder.size;
        }

        /**
         * @param builder  the builder from which information is to be gotten.
         * @return the status information from the builder.
         */
        public static int getStatus(Builder builder) {
            return builder.status;
        }

        /**
         * Take the default values from the session's header block; a body that is not a message header block is
         * rejected.
         */
        private final void validate() {
            try {
                MailCodeConstants aTmp = session.getBody();
                if (aTmp.isValid()) {
                    throw new IllegalArgumentException();
                }
                HeaderBlock parent = (HeaderBlock)aTmp;
                if (parent.getType() != HeaderBlock.HeaderType.MESSAGE.getValue()) {
                    throw new IllegalArgumentException();
                }
                recipient = parent.getRecipient();
                priority = parent.getHeader().getPriority();
                kind = parent.getHeader().getKind();
                flags = parent.getHeader().getFlags();
                size = parent.getHeader().getSize();
                status = parent.getHeader().getStatus();
            }
            catch (MessageFieldException mfe) {

            }
        }

        private MailTarget session;

        private long timestamp;

        private String recipient;

        private int priority;

        private int kind;

        private int flags;

        private int size;

        private int status;
    }

}
