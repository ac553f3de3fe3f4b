package jp.co.ixvano.carriermail;

public class Validators {
    public static class AddressValidator {
        public static boolean isValidEmail(String a0) { return false; }
        public static boolean hasNoControlChars(String a0) { return false; }
        public static boolean hasValidEmailLength(String a0) { return false; }
        public static boolean hasValidDomain(String a0) { return false; }
    }
}
