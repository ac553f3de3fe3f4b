/*
 * Declares two hooks, each given a MessagePacket, named for obtaining and recycling.
 */
package jp.co.ixvano.carriermail;

public interface PoolCallback {
    
    public void onObtain(MessagePacket packet);

    
    public void onRecycle(MessagePacket packet);    

    
}
