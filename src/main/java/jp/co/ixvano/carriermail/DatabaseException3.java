package jp.co.ixvano.carriermail;

public class DatabaseException3 extends RuntimeException {
}
