package jp.co.ixvano.carriermail;

public class Validators {
    public static class AddressValidator {
        public static Object isValidEmail(String a0) { return null; }
        public static Object hasNoControlChars(String a0) { return null; }
        public static Object hasValidEmailLength(String a0) { return null; }
        public static Object hasValidDomain(String a0) { return null; }
    }
}
