package jp.co.ixvano.carriermail;

public class CacheException extends RuntimeException
{
}
