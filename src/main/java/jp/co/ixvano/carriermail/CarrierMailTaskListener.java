package jp.co.ixvano.carriermail;

/** Hears the steps of a cloud receive (the cloud client's execute), each as one {@link CarrierEvent}. */
public interface CarrierMailTaskListener {
    void dispatchCommand(CarrierEvent event);
}
