package jp.co.ixvano.carriermail;

public abstract class ContentHolder implements MailPart {
    public MultiPart target;
    public MultiPart getTarget() {
        return target;
    }
    public final void setTarget(MultiPart target){
        try {
            this.target = target;
        } catch (CarrierMailFault05 e){
        }
    }
}
