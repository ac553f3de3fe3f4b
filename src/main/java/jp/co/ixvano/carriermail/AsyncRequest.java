/*
 * Binds to CarrierBindService, registers a remote callback with it, and passes a credential string
 * or null to a ResultCallback2 on the caller's Handler. start stores the context, handler and
 * callback and then binds. onServiceConnected registers serviceCallback. submit then reads the
 * credential through CredentialUtils, unbinds, and posts the result. The result field is written
 * by submit and read by the posted runnables.
 */
package jp.co.ixvano.carriermail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class AsyncRequest {
	
	private static final boolean DEBUG = false;
	private static final DcmPrettyLog LOG;
	
	static {
		String name = "";
		LOG = LogFactory.getLogger(StringDecoder.lastIndexOf(1295, name));
	}
	
	private Context context;
	
	private Handler handler = null;
	private ResultCallback2 callback;
	private String result = null;
	
	private Intent intent = null;
	private CarrierBindService service = null;
	
	/**
	 * Invoked by the service with its two sub-services. The credential is read only when both are
	 * present and queryCount returns exactly -1, so a count of 0 from a failed query also leaves
	 * result null.
	 */
	private RemoteCallback serviceCallback = new RemoteCallback.Stub() {
		
		@Override
		public void submit(ICountService countService, final IStringPairService stringService) 
				throws RemoteException {
			
			if (countService == null
					|| stringService == null
					|| CredentialUtils.queryCount(countService) != -1) {
				/*
				 * サービスが無いか, カウントが -1 以外の場合は認証情報を取得しない
				 */
				
				// 二通りあるが, どっちでも同じなので一箇所にまとめている
				result = null;
			} else {
				/*
				 * 認証情報文字列の取得
				 */
				result = CredentialUtils.readCredential(stringService);
			}
			
			// Unbinds before the result is posted; the callback later runs on the handler's thread
			// with the flag true, even when result is null.
			context.unbindService(connection);
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						callback.onResult(result, true);
					} catch (ConnectionException e) {
						//NOP: Exception throws => Does nothing
					}
					
				}
			});
		}
	};
	
	private ServiceConnection connection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			AsyncRequest.this.service = 
					((CarrierBindService.LocalBinder) service).getService();
			
			boolean isConnected = 
					AsyncRequest.this.service.registerCallback(serviceCallback);
			
			// If the service refuses the registration, the connection is unbound at once and the
			// callback gets the current result with the flag false.
			if (!isConnected) {
				/*
				 * 接続の失敗があれば null を返す
				 */
				context.unbindService(connection);
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						
						try {
							callback.onResult(result, false);
						} catch (DisconnectException e) {
							//NOP: Exception throws => Does nothing
						}
						
					}
				});
			}
		}
	};
	
	public void start(Context context, Handler handler, ResultCallback2 callback) {
		this.context = context;
		this.handler = handler;
		this.callback = callback;
		intent = new Intent(this.context, CarrierBindService.class);
		// When bindService returns false, the callback is called directly on the calling thread
		// rather than through the handler.
		boolean isConnected = this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		if (!isConnected) {
			/*
			 * 接続失敗時は null を返す
			 */
			this.callback.onResult(result, false);
		}
	}
}
