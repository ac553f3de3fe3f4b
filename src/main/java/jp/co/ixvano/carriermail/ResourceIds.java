package jp.co.ixvano.carriermail;

/** Attribute sets that the app's own views and preferences read from their XML. */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class Styleable {
        /** A list preference's starting value (DisabledTextStyler.parseValue reads index 0). */
        public static final int[] ATTRS = { android.R.attr.defaultValue };

        private Styleable() {
        }
    }
}
