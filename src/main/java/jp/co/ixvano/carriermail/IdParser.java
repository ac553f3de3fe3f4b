package jp.co.ixvano.carriermail;

public class IdParser {
    public static long parse(String a0) { return 0; }
}
