package jp.co.ixvano.carriermail;

import android.content.Context;

/**
 * Opens the mail store of an account by its name.
 */
public final class MailAccountFactory {
    private static final MailAccountFactory INSTANCE = new MailAccountFactory();

    private MailAccountFactory() {
    }

    public static MailAccountFactory getInstance() {
        return INSTANCE;
    }

    public MailStore create(Context context, String name, Object options) {
        return new MailStore(context, name);
    }
}
