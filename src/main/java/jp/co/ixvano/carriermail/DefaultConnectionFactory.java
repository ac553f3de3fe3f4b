/*
 * Builds a new CarrierTextFormatter on each createConnection call, and returns null if that
 * construction throws ConnectionException7.
 */
package jp.co.ixvano.carriermail;

public class DefaultConnectionFactory extends MailSource {

    @Override
    public ClipboardFilter createConnection() {
    	
    	CarrierTextFormatter t = null;
    	
    	try
    	{
			t = new CarrierTextFormatter();
			
			return t;
    	}
    	catch ( ConnectionException7 err )
    	{
    		return null;
    	}
    }
}
