package jp.co.ixvano.carriermail;

/** Turns text into the form that it is sent in, to count its bytes in the mail's charset. */
public interface TextConverter {
    CharSequence convert(CharSequence text);
}
