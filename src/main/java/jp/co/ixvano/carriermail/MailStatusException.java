/*
 * Checked exception carrying an int code, with two named code constants, 1 and 2.
 */
package jp.co.ixvano.carriermail;

public final class MailStatusException extends Exception {

    public static final long serialVersionUID = 1L;

    public static final int TYPE_TRANSIENT = 1;
    public static final int TYPE_PERMANENT = 2;

    private int code;

    public MailStatusException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
