package jp.co.ixvano.carriermail;

public class FolderException2 extends Exception {
    public FolderException2() { super(); }
    public FolderException2(String message) { super(message); }
}
