/*
 * A process-wide singleton, created eagerly and reached through getInstance, since the private
 * constructor blocks other instances. Each operation method here throws
 * UnsupportedOperationException whatever its arguments. Callers get no sending, notice, URL,
 * service, permission or query behaviour from this class, and they must expect that exception from
 * every call except getInstance.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;

public class CarrierApi {
    private static final CarrierApi INSTANCE = new CarrierApi();
    private final Logger log = LogFactory.getLogger( StringResolver.valueOf( "", 4 ) );

    public static CarrierApi getInstance(){
	return INSTANCE;
    }

    private CarrierApi(){

    }


    public void sendMessage( Context context, String url, String title, String txt ){
	throw new UnsupportedOperationException();
    }

    public void sendNotice( Context context, String title, String message ){
	throw new UnsupportedOperationException();
    }

    public void sendDetailedMessage( Context context, String address, String url, String title, int lifetime, String note, int id ){
	throw new UnsupportedOperationException();
    }

    public void openUrl( Context context, String url ){
	throw new UnsupportedOperationException();
    }

    public void dismissNotice( Context context, String channel ){
	throw new UnsupportedOperationException();
    }

    public void cancelNotice( Context context, String channel ){
	throw new UnsupportedOperationException();
    }

    public void startService( Context context ){
	throw new UnsupportedOperationException();
    }

    public void sendMediaMessage( Context context, String to, String txt, String url, String cid, String label ){
	throw new UnsupportedOperationException();
    }

    public boolean checkPermission( String permission, String table ){
	throw new UnsupportedOperationException();
    }

    public String[] queryValues( String query ){
	throw new UnsupportedOperationException();
    }

    public String[] queryNames( String query ){
	throw new UnsupportedOperationException();
    }

    public String[][] queryTable( String query, String condition ){
	throw new UnsupportedOperationException();
    }


}
