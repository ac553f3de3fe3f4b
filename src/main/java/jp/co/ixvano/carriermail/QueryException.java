package jp.co.ixvano.carriermail;

public class QueryException extends RuntimeException {
}
