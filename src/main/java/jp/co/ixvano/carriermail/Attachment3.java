package jp.co.ixvano.carriermail;

/**
 * One address of a mail (a recipient or sender): the address itself and the name shown for it. The screens read
 * the address as getAddress/getValue and the name as getName/getDisplayName/getLabel/getFileName.
 */
public class Attachment3 {

    private final String address;
    private final String name;

    public Attachment3(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getValue() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name != null && name.length() > 0 ? name : address;
    }

    public String getLabel() {
        return name;
    }

    public String getFileName() {
        return name;
    }

    /** The address part of a bare address (local part and domain, both present); "" when it is none. */
    public static String parseName(String address) {
        if (address == null) {
            return "";
        }
        String a = address.trim();
        int at = a.indexOf('@');
        return at > 0 && at < a.length() - 1 && a.indexOf('@', at + 1) < 0 ? a : "";
    }
}
