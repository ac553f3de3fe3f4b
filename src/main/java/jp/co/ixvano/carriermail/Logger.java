package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * The app's logger as {@link LogFactory} hands it out (its plain form is
 * {@link com.fenvidex.emblend.logging.SimpleLog}, which writes to android.util.Log).
 */
public interface Logger extends DcmPrettyLog {
}
