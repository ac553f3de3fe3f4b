/*
 * Keeps the MultiPart that a mail part belongs to, and requires each subclass to report the
 * charset of its content.
 */
package jp.co.ixvano.carriermail;

public abstract class ContentHolder implements MailPart {
    public MultiPart target;
    public MultiPart getTarget() {
        return target;
    }
    /** The charset of the part's content. */
    public abstract String getEncoding();
    public final void setTarget(MultiPart target){
        try {
            this.target = target;
        } catch (CarrierMailFault05 e){
        }
    }
}
