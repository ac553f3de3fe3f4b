/*
 * Receives a reply and a success flag; BlockingHandlerRunner's callback stores only the reply.
 */
package jp.co.ixvano.carriermail;

public interface ResultCallback2
{
    void onResult(String reply, boolean success);
}
