package jp.co.ixvano.carriermail;

/** Told of each object that {@link BeanJsonCodec} has read. */
public interface ReadListener {
    void onRead(Object value);
}
