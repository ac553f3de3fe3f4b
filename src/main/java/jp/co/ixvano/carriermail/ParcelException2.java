/*
 * Unchecked exception that MessagePacket catches and silently discards in toString and parceling.
 */
package jp.co.ixvano.carriermail;

public class ParcelException2 extends RuntimeException
{

}
