package jp.co.ixvano.carriermail.activity;

import jp.co.ixvano.carriermail.TrustedActivityTwo;

/**
 * The mail list with its detail beside it, the screen the welcome screens open on a device that rotates (the
 * multi-pane, MP, form): TrustedActivityTwo holds the whole screen; this is the name the other screens start it by.
 */
public class MailListMPActivity extends TrustedActivityTwo {
}
