/*
 * Lets a listener be registered that reports the current, pending and fallback session modes when
 * asked.
 */
package jp.co.ixvano.carriermail;

public interface MailEventSource {
    
    public void registerListener(Listener listener);

    public interface Listener {
        public SessionModeManager.State getCurrentMode();
        public SessionModeManager.Request getPendingMode();
        public SessionModeManager.Request getFallbackMode();
    }
    
}
