/*
 * Callback receiving a transition object that exposes both the previous and the new
 * MailFolderType.State.
 */
package jp.co.ixvano.carriermail;

public abstract interface StateListener2
{
    public static abstract interface StateTransition
    {

        public abstract MailFolderType.State getOldState();

        public abstract MailFolderType.State getNewState();
    }

    public abstract void onStateChanged(StateTransition stateTransition);
}
