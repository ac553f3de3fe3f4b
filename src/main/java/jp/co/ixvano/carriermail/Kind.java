package jp.co.ixvano.carriermail;

public enum Kind {
    ;
}
