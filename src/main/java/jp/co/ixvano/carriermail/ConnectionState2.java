/*
 * Mutable holder for a connected flag, a registered flag and an associated MessageEntry session,
 * with setters, getters and an equality check. isActive treats the state as active when either
 * flag is set. isSameState compares two holders: the connected flags always, and the registered
 * flags and session titles only when asked.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class ConnectionState2 {
	private static final boolean DEBUG = false;
    private final DcmPrettyLog LOG = LogFactory.getLogger(StringResolver.valueOf("", 4));
    
    private boolean connected = false;
    
    private boolean registered = false;

    private MessageEntry session = null;
    
    public MessageEntry getSession() {
        return session;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * true when either flag is set; it is false only when both connected and registered are false.
     */
    public boolean isActive() {
    	try {
    		return (connected == true || registered == true);
    	} catch (MailSilentException e) {
    	}
    	return false;
    }

    public void setConnected(boolean state) {
    	try {
    		this.connected = state;
    	} catch (MailSilentException e) {
    	}
    }

    public void setRegistered(boolean state) {
    	try {
    		this.registered = state;
    	} catch (MailSilentException e) {
    	}
    }

    public void setSession(MessageEntry session) {
    	try {
    		this.session = session;
    	} catch (MailSilentException e) {
    	}
    }
    
    public void reset() {
        
    }
    
    /**
     * Identity is a match and null is not. The connected flags must always agree. With
     * checkSession, the registered flags must also agree, and two registered states with non-null
     * sessions whose non-null titles differ do not match. For example, two connected, registered
     * states titled "A" and "B" give false with checkSession and true without it. A missing
     * session or title skips the title test.
     */
    public boolean isSameState(ConnectionState2 another, boolean checkSession) {
    	try {
	        if (this == another) {
	            return true;
	        }
	        
	        if (another == null) {
	            return false;
	        }
	        
	        if (this.connected != another.connected) {
	            return false;
	        }
	        
	        if (checkSession) {
	            if (this.registered != another.registered) {
	                return false;
	            }
	            
	            if (this.registered == true && this.session != null && another.session != null) {
	                String sessionTitle = this.session.getMessageTitle();
	                String anotherTitle = another.session.getMessageTitle();
	                if (sessionTitle != null && anotherTitle != null && !sessionTitle.equals(anotherTitle)) {
	                    return false;
	                }
	            }
	        }
    	} catch (MailSilentException e) {
    		return false;
    	}
    	return true;
    }   
}
