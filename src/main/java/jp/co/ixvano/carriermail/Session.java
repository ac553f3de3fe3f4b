/*
 * Interface whose five operations each take an integer id first: setting a counter or a range,
 * sending a request or a command, and connecting with host, user, port, password and a capability
 * list.
 */
package jp.co.ixvano.carriermail;

public interface Session {
	  void setCounter(int id, int count);
	  void setRange(int id, int start, int end);
	  void sendRequest(int id, String command, int size, int offset, int length, int flags, int status);
	  boolean sendCommand(int id, String command, int size, int flags, boolean continued, int status);
	  boolean connect(int id, String host, String user, int port, int mode, int timeout, boolean secure, int retryCount, boolean keepAlive, int flags, String password, String[] capabilities);
	}
