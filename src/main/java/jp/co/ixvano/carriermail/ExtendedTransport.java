/*
 * Transport extended with an attached Session, a retry count and a setter that takes a retry
 * interval.
 */
package jp.co.ixvano.carriermail;

public interface ExtendedTransport extends Transport{
	Session getSession();
	void setSession(Session session);
	int getRetryCount();
	void setRetryCount(int retry_count);
	void setTimeout2(int retry_interval);
}
