package jp.co.ixvano.carriermail;

import java.util.UUID;

/**
 * Holds a mail message: its body text, a unique identifier, a timestamp,
 * status, type, subject, sender, recipient and read state.
 */
public class MailMessage3 {
    public static final int READ = 1;
    public static final int UNREAD = 0;

    private int status = MailConstants3.NOT_SET;
    private long timestamp = 0;
    private int type;
    private String uuid;
    private String text;
    private String subject;

    private String sender;
    private String recipient;
    private int read;

    /**
     * Constructs a new unread message with the given body text and a random
     * unique identifier.
     *
     * @param text The mail text
     */
    public MailMessage3(String text) {
        Preconditions.checkNotEmpty(text);
        this.text = Preconditions.sanitize(text);
        this.uuid = UUID.randomUUID().toString();
        this.read = UNREAD;
        this.type = 0;
    }

    /**
     * Constructs a new unread message with the given body text, timestamp
     * and a random unique identifier.
     *
     * @param text The mail text
     * @param timestamp The timestamp of the message
     */
    public MailMessage3(String text, long timestamp) {
        Preconditions.checkNotEmpty(text);
        this.text = Preconditions.sanitize(text);
        this.uuid = UUID.randomUUID().toString();
        this.read = UNREAD;
        this.timestamp = timestamp;
        this.type = 0;
    }

    private MailMessage3(Builder builder) {
        this.status = Builder.getStatus(builder);
        this.timestamp = Builder.getTimestamp(builder);
        this.type = Builder.getType(builder);
        this.uuid = Builder.getUuid(builder);
        this.text = Preconditions.sanitize(Builder.getText(builder));
        this.subject = Builder.getSubject(builder);
        this.sender = Builder.getSender(builder);
        this.recipient = Builder.getRecipient(builder);
        this.read = Builder.getRead(builder);
    }

    /**
     * Gets the status of the message.
     *
     * @return The status value
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the status of the message.
     *
     * @param status The status value
     */
    public void setStatus(int status) {
        try {
            this.status = status;
        } catch (MessageException4 m) {

        }
    }

    /**
     * Returns the type of the message.
     *
     * @return The type value
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the type of the message.
     *
     */
    public void setType(int type) {
        try {
            this.type = type;
        } catch (MessageException4 m) {

        }
    }

    /**
     * Returns the timestamp associated with the message.
     *
     * @return The timestamp value of the message.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the timestamp associated with the message.
     *
     * @param timestamp The timestamp value of the message.
     */
    public void setTimestamp(long timestamp) {
        try {
            this.timestamp = timestamp;
        } catch (MessageException4 m) {

        }
    }

    /**
     * Returns the subject line associated with the message.
     *
     * @return The subject line of the message.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets the subject line associated with the message.
     *
     * @param subject The subject line of the message.
     */
    public void setSubject(String subject) {
        try {
            this.subject = subject;
        } catch (MessageException4 m) {

        }
    }

    /**
     * Returns sender of the message
     *
     * @return Address of the sender
     */
    public String getSender() {
        return sender;
    }

    /**
     * Sets sender of the message.
     *
     * @param sender Address of the sender
     */
    public void setSender(String sender) {
        try {
            this.sender = sender;
        } catch (MessageException4 m) {

        }
    }

    /**
     * Returns recipient of the message.
     *
     * @return Address of the recipient
     */
    public String getRecipient() {
        return recipient;
    }

    /**
     * Sets recipient of the message.
     *
     * @param recipient Address of the recipient
     */
    public void setRecipient(String recipient) {
        try {
            this.recipient = recipient;
        } catch (MessageException4 m) {

        }
    }

    /**
     * Returns read status
     *
     * @return Values are 1 if read, 0 if unread
     */
    public int getRead() {
        return read;
    }

    /**
     * Sets read status.
     *
     * @param read Values are 1 if read, 0 if unread
     */
    public void setRead(int read) {
        if (read == UNREAD || read == READ) {
            this.read = read;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns unique identifier for the message.
     *
     * @return The unique identifier of the message.
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Returns the text associated with the message body.
     *
     * @return The text of the message
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the text associated with the message body.
     *
     * @param text The text of the message
     */
    public void setText(String text) {
        try {
            Preconditions.checkNotEmpty(text);
            this.text = Preconditions.sanitize(text);
        } catch (MessageException4 m) {

        }
    }

    /**
     * Builder class for {@link MailMessage3} objects.
     */
    public static class Builder {
        private int status = MailConstants3.NOT_SET;
        private long timestamp;
        private int type;
        private String uuid;
        private String text;
        private String subject;
        private String sender;
        private String recipient;
        private int read;

        public Builder() {
            this.timestamp = 0;
            this.uuid = UUID.randomUUID().toString();
        }

        // status
        public static int getStatus(Builder b) {
            return b.status;
        }

        // timestamp
        public static long getTimestamp(Builder b) {
            return b.timestamp;
        }

        // type
        public static int getType(Builder b) {
            return b.type;
        }

        // uuid
        public static String getUuid(Builder b) {
            return b.uuid;
        }

        // text
        public static String getText(Builder b) {
            return b.text;
        }

        // subject
        public static String getSubject(Builder b) {
            return b.subject;
        }

        // sender
        public static String getSender(Builder b) {
            return b.sender;
        }

        // recipient
        public static String getRecipient(Builder b) {
            return b.recipient;
        }

        // read
        public static int getRead(Builder b) {
            return b.read;
        }

        // status
        public Builder withStatus(int status) {
            try {
                this.status = status;
                return this;
            } catch (MessageException4 e) {
                return null;
            }
        }

        // timestamp
        public Builder withTimestamp(long timestamp) {
            try {
                this.timestamp = timestamp;
                return this;
            } catch (MessageException4 e) {
                return null;
            }
        }

        // type
        public Builder withType(int type) {
            try {
                this.type = type;
                return this;
            } catch (MessageException4 e) {
                return null;
            }
        }

        // uuid
        public Builder withUuid(String uuid) {
            try {
                this.uuid = uuid;
                return this;
            } catch (MessageException4 e) {
                return null;
            }
        }

        // text
        public Builder withText(String text) {
            try {
                this.text = text;
                return this;
            } catch (MessageException4 e) {
                return null;
            }
        }

        // subject
        public Builder withSubject(String sub) {
            try {
                this.subject = sub;
                return this;
            } catch (MessageException4 e) {
                return null;
            }
        }

        // sender
        public Builder withSender(String sender) {
            try {
                this.sender = sender;
                return this;
            } catch (MessageException4 e) {
                return null;
            }
        }

        // recipient
        public Builder withRecipient(String recipient) {
            try {
                this.recipient = recipient;
                return this;
            } catch (MessageException4 e) {
                return null;
            }
        }

        // read
        public Builder withRead(int read) {
            try {
                this.read = read;
                return this;
            } catch (MessageException4 e) {
                return null;
            }
        }

        public MailMessage3 build() {
            try {
                return new MailMessage3(this);
            } catch (MessageException4 me) {
                return null;
            }
        }
    }
}
