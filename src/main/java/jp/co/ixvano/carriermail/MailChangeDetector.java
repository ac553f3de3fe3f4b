/*
 * Tracks the last mail item seen: its ID, whether it had ALERTING, and whether it lacked VISIBLE.
 * updateFrom reports whether a new item counts as a change, and it updates the stored state only
 * when it does.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 状態変化検知クラスです。
 */
public class MailChangeDetector {

    /**
     * ログ。
     */
    private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(
    		StringResolver.valueOf("",-64));

    /**
     * 最新メールのメールID。
     */
    private String accountId = null;

    /**
     * 通知フラグ。
     */
    private boolean alerting = false;

    /**
     * 非表示フラグ。
     */
    private boolean hidden = false;

    /**
     * 変化があったかどうかを判定します。
     * 
     * @param mailItem 判定対象のメール
     * 
     * @return true; 変化あり / false; 変化なし
     * @throws IllegalArgumentException mailItem が null の場合
     */
    public boolean updateFrom(ContentWriter mailItem) {

    	if (mailItem == null) {
            throw new IllegalArgumentException();
        }

    	boolean result = false;
    	
        // A change is one of four cases: no item seen yet, a different ID, alerting turned off, or
        // a hidden item made visible. Alerting turned on, or an item becoming hidden, is neither
        // reported nor recorded.
        if (this.accountId == null
                || ! mailItem.getId().equals(this.accountId)
                || (this.alerting && ! mailItem.hasFlag(MailFlag.ALERTING))
                || (this.hidden && mailItem.hasFlag(MailFlag.VISIBLE))) {
        	
            accountId = mailItem.getId();
            alerting = mailItem.hasFlag(MailFlag.ALERTING);
            hidden = !mailItem.hasFlag(MailFlag.VISIBLE);
            log.trace(StringDecoder.lastIndexOf(87,"")+ this);
            
            result = true;
        }
        return result;
    }

    @Override
    public String toString() {
    	
    	String result = null;
    	
    	try {
    		
    		result = StringDecoder.lastIndexOf(37,"")+ this.accountId +
				StringDecoder.lastIndexOf(4,"")+ this.alerting +
				StringDecoder.lastIndexOf(1521,"")+ this.hidden;
    		
    	} catch(MailConfigException5 e) {}
        
        // Returns null when building the text throws MailConfigException5.
        return result;
    }
}
