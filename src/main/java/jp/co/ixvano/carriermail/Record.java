package jp.co.ixvano.carriermail;

/**
 * Holds a number, a name and a value.
 */
public class Record {

    private long number;
    private String name;
    private String value;

    public Record(long number, String name, String value) {
        this.number = number;
        this.name = name;
        this.value = value;
    }

    public long getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns true if the number is negative and no name is set.
     */
    public boolean isEmpty() {
        try {
            return number < 0 && name == null;
        } catch (KeyException pae) {

        }
        return false;
    }

}
