package jp.co.ixvano.carriermail;

/**
 * Runtime exception caught by the object pool.
 */
public class PoolException extends RuntimeException{
    
}
