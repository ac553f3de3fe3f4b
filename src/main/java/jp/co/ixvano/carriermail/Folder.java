package jp.co.ixvano.carriermail;

public enum Folder {
    ;
}
