package jp.co.ixvano.carriermail;

//捕捉して無視される例外
public class IgnoredException extends RuntimeException {

}
