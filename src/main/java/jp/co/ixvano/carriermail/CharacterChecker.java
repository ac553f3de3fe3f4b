package jp.co.ixvano.carriermail;

public class CharacterChecker {
    public static boolean isPrintableAscii(String a0) { return false; }
}
