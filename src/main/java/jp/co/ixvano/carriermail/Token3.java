/*
 * Holds one lexer token: its type id, its text, its begin line and column, two more position
 * fields filled by MailTokenizer, and references to adjacent tokens.
 */
package jp.co.ixvano.carriermail;

/**
 * Token class for mail text lexer.
 */
public class Token3 {
    public String text;
    public int tokenType;
    public Token3 next;
    public Token3 prev;
    public int line;
    public int column;
    public int offset;
    public int length;

    @Override
    public String toString() {
        return text;
    }

    /**
     * Returns a new empty token; makeToken sets tokenType and the other fields afterwards.
     */
    public static final Token3 create(int type) {
        try {
            return new Token3();
        } catch (InitException e) {
            return null;
        }
    }
}
