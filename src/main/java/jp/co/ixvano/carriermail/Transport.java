/*
 * Contract for a configurable transport: a listener, mode, state, named integer parameters and a
 * timeout can be set, and the constants give a connection type name and three state codes (idle 0,
 * active 1, closed 2).
 */
package jp.co.ixvano.carriermail;

public interface Transport{

	String CONNECTION_TYPE_NAME = "TRANSPORT_CONNECTION";
	static final int STATE_IDLE = 0;
	static final int STATE_ACTIVE = 1;
	static final int STATE_CLOSED = 2;                
	int getTypeId(String name);
	void setListener(TransportListener listener);
	TransportListener getListener();
	void setMode(int mode);
	void setState(int state);
	void setParameter(String name, int value);
	void setTimeout(int millisec);
}
