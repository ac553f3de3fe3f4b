package jp.co.ixvano.carriermail;

public interface StringMatcher {
    /**
     * Returns whether the given value matches.
     * 
     * @param mailParam the input string
     * @return true if it matches, otherwise false
     */
    boolean matches(String mailParam);
}
