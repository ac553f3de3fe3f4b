package jp.co.ixvano.carriermail;

/** The agreements the user accepts before the first use: the user agreement and the mail service's (MS). */
public enum AssentType {
    USER, MS
}
