package jp.co.ixvano.carriermail;

/**
 * 宛先 1 件（メールアドレスと表示名）
 */
public class AddressEntry {
    private final String address;
    private final String label;

    public AddressEntry(String address, String label) {
        this.address = address;
        this.label = label;
    }

    public String getAddress() {
        return address;
    }

    /** 表示名（無ければ null） */
    public String getLabel() {
        return label;
    }

    public String getName() {
        return label;
    }

    @Override
    public String toString() {
        return (label == null || label.length() == 0) ? String.valueOf(address) : label + " <" + address + ">";
    }
}
