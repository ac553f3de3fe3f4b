package jp.co.ixvano.carriermail;

/**
 * 連絡先 1 件（キー、表示名、メールアドレス）
 */
public class ContactEntry {
    private final String key;
    private final String name;
    private final String address;

    public ContactEntry(String name, String address) {
        this(null, name, address);
    }

    private ContactEntry(String key, String name, String address) {
        this.key = key;
        this.name = name;
        this.address = address;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public static class ContactEntryBuilder {
        private final String key;
        private String name;
        private String address;

        public ContactEntryBuilder(String key) {
            this.key = key;
        }

        public ContactEntryBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public ContactEntryBuilder withAddress(String address) {
            this.address = address;
            return this;
        }

        public ContactEntry build() {
            return new ContactEntry(key, name, address);
        }
    }
}
