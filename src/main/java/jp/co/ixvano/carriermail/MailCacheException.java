/*
 * Unchecked exception that AttachmentCache catches around its map, file and sort steps.
 */
package jp.co.ixvano.carriermail;

public class MailCacheException extends RuntimeException
{

}
