package jp.co.ixvano.carriermail;

/** Gives the converter of the text that is sent: the device forms back to the JIS forms of the mail charsets. */
public final class TextConverterFactory {

    private static final TextConverterFactory INSTANCE = new TextConverterFactory();

    private final TextConverter converter = new TextConverter() {
        @Override
        public CharSequence convert(CharSequence text) {
            return TextNormalizer.decode(text);
        }
    };

    private TextConverterFactory() {
    }

    public static TextConverterFactory getInstance() {
        return INSTANCE;
    }

    public TextConverter getConverter() {
        return converter;
    }
}
