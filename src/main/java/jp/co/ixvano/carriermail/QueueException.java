/*
 * Unchecked exception with no members of its own; TaskQueue.enqueue catches and ignores it.
 */
package jp.co.ixvano.carriermail;

public class QueueException extends RuntimeException
{
}
