package jp.co.ixvano.carriermail;

/**
 * Priority, title and timestamp are fixed from the builder. The three ServerCredentials strings
 * start null and change only through their setters.
 */
public class MailEntry extends BaseItem implements PrioritizedTitled, ServerCredentials {
    private String subject;
    private String sender;
    private String body;
    private long timestamp;
    private int priority;
    private String title;

    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    /**
     * Returns only the simple class name, so no field values reach logs.
     */
    @Override
    public String toString() {
        try {
            return MailEntry.class.getSimpleName();
        } catch (ConfigurationException e) {
            return null;
        }
    }

    /**
     * Values are copied from the builder once. Later builder calls do not alter this entry.
     */
    public MailEntry(Builder builder) {
        super(Builder.extractSource(builder));
        this.timestamp = Builder.extractTimestamp(builder);
        this.priority = Builder.extractPriority(builder);
        this.title = Builder.extractTitle(builder);
    }

    @Override
    public String getServer() {
        return this.subject;
    }

    @Override
    public String getUser() {
        return this.sender;
    }

    @Override
    public String getPassword() {
        return this.body;
    }

    @Override
    public void setServer(String server) {
        try {
            this.subject = server;
        } catch (ConfigurationException e) {
        }
    }

    @Override
    public void setUser(String user) {
        try {
            this.sender = user;
        } catch (ConfigurationException e) {
        }
    }

    @Override
    public void setPassword(String password) {
        try {
            this.body = password;
        } catch (ConfigurationException e) {
        }
    }

    public static class Builder {
        private int priority;
        private String title;
        private MailTarget source;
        private long timestamp;

        /**
         * A null source is rejected before parseSource runs. IllegalArgumentException escapes the
         * constructor because only ConfigurationException is caught there.
         */
        public Builder(MailTarget source, long timestamp) {
            if (source == null) {
                throw new IllegalArgumentException();
            }
            this.source = source;
            this.timestamp = timestamp;
            parseSource();
        }

        // Takes the initial title and priority from the source's header block.
        private final void parseSource() {
            try {
                MailCodeConstants body = this.source.getBody();
                if (body.isValid()) {
                    throw new IllegalArgumentException();
                }
                HeaderBlock headerBlock = (HeaderBlock) body;
                // Only header blocks at ENTRY level are accepted. Any other level fails
                // construction with IllegalArgumentException.
                if (headerBlock.getLevel() != HeaderBlock.HeaderType.ENTRY.getValue()) {
                    throw new IllegalArgumentException();
                }
                // These seed values can be replaced by withTitle and withPriority before build.
                this.title = headerBlock.getTitle();
                this.priority = headerBlock.getAttributes().getPriority();
            } catch (ConfigurationException e) {
            }
        }

        public Builder withPriority(int priority) {
            try {
                this.priority = priority;
                return this;
            } catch (ConfigurationException e) {
                return null;
            }
        }

        public Builder withTitle(String title) {
            try {
                this.title = title;
                return this;
            } catch (ConfigurationException e) {
                return null;
            }
        }

        /**
         * Each call creates a new MailEntry from the builder's current values.
         */
        public MailEntry build() {
            try {
                return new MailEntry(this);
            } catch (ConfigurationException e) {
                return null;
            }
        }

        public static MailTarget extractSource(Builder builder) {
            return builder.source;
        }

        public static long extractTimestamp(Builder builder) {
            return builder.timestamp;
        }

        public static int extractPriority(Builder builder) {
            return builder.priority;
        }

        public static String extractTitle(Builder builder) {
            return builder.title;
        }
    }
}
