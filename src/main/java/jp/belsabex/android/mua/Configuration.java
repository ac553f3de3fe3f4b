package jp.belsabex.android.mua;

/**
 * The library's settings, one shared instance.
 */
public class Configuration {

    private static Configuration instance;

    /** The deepest MIME layer that a part outside a store is serialized at; negative for no limit. */
    private int serializableMimeLayerDepth = 30;

    /** The domain of generated Message-IDs; null to take the sender's. */
    private String messageIdDomain;

    private Configuration() {
    }

    public static synchronized Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    public int getSerializableMimeLayerDepth() {
        return serializableMimeLayerDepth;
    }

    public String getMessageIdDomain() {
        return messageIdDomain;
    }
}
