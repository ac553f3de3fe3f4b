package jp.co.ixvano.carriermail;

public class StorageException14 extends RuntimeException {

}
