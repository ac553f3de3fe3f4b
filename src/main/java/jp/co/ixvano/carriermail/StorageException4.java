/*
 * Unchecked exception type with no members of its own.
 */
package jp.co.ixvano.carriermail;

public class StorageException4 extends RuntimeException{

}
