/*
 * Holds a MailFlag together with an enabled flag; neither changes after construction, and toString
 * joins both into one line of text.
 */
package jp.co.ixvano.carriermail;

public class FlaggedHandle {
    private MailFlag handle;
    private boolean enabled;

    /**
     * A null flag is rejected with IllegalArgumentException, so getHandle never returns null.
     */
    public FlaggedHandle(MailFlag param, boolean param2) {

        if (param == null) {
            throw new IllegalArgumentException();
        }
        this.handle = param;
        this.enabled = param2;
    }

    public MailFlag getHandle() {
        return this.handle;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public String toString() {
        String result = null;
        try {
            result = StringDecoder.decode(-43, "") + this.handle + StringResolver.resolve("", 26) + this.enabled + "";
        } catch (ConfigException e2) {
            result = null;
        }
        return result;
    }
}
