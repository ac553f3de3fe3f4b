package jp.co.ixvano.carriermail;

/** Constants the dialog fragments share. */
public final class DialogConstants {

    /** Which button a cancel of the dialog stands for (the builder's transfer type). */
    public enum ButtonStyle {
        NONE, POSITIVE, NEGATIVE;

        public String getCode() {
            return name();
        }

        /** The style a stored code names; NONE for a missing or unknown code. */
        public static ButtonStyle fromValue(String code) {
            for (ButtonStyle style : values()) {
                if (style.name().equals(code)) {
                    return style;
                }
            }
            return NONE;
        }
    }

    private DialogConstants() {
    }
}
