package jp.co.ixvano.carriermail;

/**
 * Count, kind and label come from the builder. Title, summary and version start unset and change
 * only through the MessageEditor setters.
 */
public class MailSummaryEntry extends BaseItem implements SummaryDetails, MessageEditor {
    private int count;
    private String kind;
    private String label;
    private String summary;
    private String title;
    private int version;

    /**
     * Always 0, since no revision is tracked by this class.
     */
    @Override
    public int getRevision() {
        return 0;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public String getKind() {
        return this.kind;
    }

    /**
     * Returns the builder's label. This is a different field from the one getLabel and setLabel
     * use.
     */
    @Override
    public String getLabel3() {
        return this.label;
    }

    @Override
    public String toString() {
        try {
            return MailSummaryEntry.class.getSimpleName();
        } catch (MailParseException2 e) {
            return null;
        }
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    /**
     * Reads the field written by setLabel, not the label taken from the body block.
     */
    @Override
    public String getLabel() {
        return this.summary;
    }

    /**
     * getLimit and setLimit share the version field.
     */
    @Override
    public int getLimit() {
        return this.version;
    }

    @Override
    public void setTitle(String title) {
        try {
            this.title = title;
        } catch (MailParseException2 e) {
        }
    }

    @Override
    public void setLabel(String label) {
        try {
            this.summary = label;
        } catch (MailParseException2 e) {
        }
    }

    @Override
    public void setLimit(int limit) {
        try {
            this.version = limit;
        } catch (MailParseException2 e) {
        }
    }

    public MailSummaryEntry(Builder builder) {
        super(Builder.extractSource(builder));
        this.count = Builder.extractCount(builder);
        this.kind = Builder.extractKind(builder);
        this.label = Builder.extractLabel(builder);
    }

    public static class Builder {
        private int count;
        private String kind;
        private String label;
        private MailTarget source;

        /**
         * A null source is rejected. parseSource must then find a valid SUMMARY-level body, or
         * IllegalArgumentException leaves the constructor.
         */
        public Builder(MailTarget source) {
            if (source == null) {
                throw new IllegalArgumentException();
            }
            this.source = source;
            parseSource();
        }

        // Takes the initial count, kind and label from the source's body block.
        private final void parseSource() {
            try {
                MailCodeConstants body = this.source.getBody();
                if (body.isValid()) {
                    // The cast assumes every valid body is a BodyBlock. Another type throws
                    // ClassCastException, which is not caught here.
                    BodyBlock bodyBlock = (BodyBlock) body;
                    if (bodyBlock.getLevel() == BodyBlock.BodyType.SUMMARY.getValue()) {
                        this.count = bodyBlock.getCount();
                        this.kind = bodyBlock.getKind();
                        this.label = bodyBlock.getLabel();
                        return;
                    }
                    throw new IllegalArgumentException();
                }
                throw new IllegalArgumentException();
            } catch (MailParseException2 e) {
            }
        }

        /**
         * Replaces the count taken from the body block and returns this for chaining.
         */
        public Builder withCount(int count) {
            try {
                this.count = count;
                return this;
            } catch (MailParseException2 e) {
                return null;
            }
        }

        public Builder withKind(String kind) {
            try {
                this.kind = kind;
                return this;
            } catch (MailParseException2 e) {
                return null;
            }
        }

        public Builder withLabel(String label) {
            try {
                this.label = label;
                return this;
            } catch (MailParseException2 e) {
                return null;
            }
        }

        /**
         * Each call creates a new MailSummaryEntry from the builder's current values.
         */
        public MailSummaryEntry build() {
            try {
                return new MailSummaryEntry(this);
            } catch (MailParseException2 e) {
                return null;
            }
        }

        public static MailTarget extractSource(Builder builder) {
            return builder.source;
        }

        public static int extractCount(Builder builder) {
            return builder.count;
        }

        public static String extractKind(Builder builder) {
            return builder.kind;
        }

        public static String extractLabel(Builder builder) {
            return builder.label;
        }
    }
}
