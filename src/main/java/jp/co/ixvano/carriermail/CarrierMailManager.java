/*
 * Front end that UI code calls to start and stop the service, switch license and mailbox settings,
 * fetch the mail address and subscription list, and read several connection states. Long-running
 * work is handed to ScheduleRegistrar as task requests, and the results come back through local
 * callback classes. Results are delivered through postStatus/postCode, which post to the Handler
 * created at construction or, if there is none, call the listener directly. The session id and the
 * subscription array are static, so every instance shares them. ListenerRegistry keeps the
 * ResumeListeners and fans out EventHub notifications to them.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import jp.co.ixvano.carriermail.conn.task.MsMrLicenseSetTask;
import jp.co.ixvano.carriermail.conn.task.MyAddressGetTask;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class CarrierMailManager {
	/**
	 * The registry calls getHandler for each listener when it dispatches, and a listener that
	 * returns null there is skipped rather than called directly.
	 */
	public interface ResumeListener {
		void onResume2();
		
		Handler getHandler();
	}
	
	public interface ProgressListener {
		
	    void onStatus(int arg0);

	    void onProgress(int arg0, int arg1);

	    void onDetails(int arg0, Map<String, Integer> arg1);		
	}
	
	/**
	 * Lazily created singleton that ties the static ResumeListener list to EventHub. It registers
	 * itself with the hub when constructed. It unregisters itself and drops the singleton when the
	 * last listener is removed, so the next getInstance builds and registers a fresh one.
	 */
	private static class ListenerRegistry implements MailEventSource {
		private static final DcmPrettyLog LOG = LogFactory.getLogger(StringResolver.valueOf("", 483));        			    
		private static final boolean DEBUG = false;
		
		/**
		 * Shared by every registry instance; add and remove change it only while holding lock.
		 */
		private static ArrayList<ResumeListener> listeners = null;
		
		private static ListenerRegistry instance = null;
		
		private static Object lock = null;
		
		static {
			try {
				listeners = new ArrayList<ResumeListener>();
				lock = new Object();
			} catch (CarrierMailStateException2 e) {
			}
		}
		
		private ListenerRegistry() {
			this.registerSelf();
		}
		
		/**
		 * Creation is done under lock so that concurrent callers cannot build and register two
		 * registries with EventHub.
		 */
		public static ListenerRegistry getInstance() {
			synchronized (lock) {
				if (instance == null) {
					instance = new ListenerRegistry();
				}
				return instance;
			}
		}
		
		public void addListener(final ResumeListener paramListener) {
			synchronized (lock) {		
				if (paramListener != null) {
					listeners.add(paramListener);
				}
			}
		}
		
		/**
		 * When a removal empties the list, the registry leaves the hub and clears instance. The
		 * list itself stays and is reused by the next instance.
		 */
		public void removeListener(final ResumeListener paramListener) {
			synchronized (lock) {
				if (paramListener != null) {
					listeners.remove(paramListener);
					if (listeners.size() == 0) {
						this.unregisterSelf();
						instance = null;
					}
				}
			}
		}
		
		private final void registerSelf() {
			try {
				EventHub.getInstance().registerListener(this);
			} catch (CarrierMailStateException2 e) {
			}
		}
		
		private final void unregisterSelf() {
			try {
				EventHub.getInstance().unregisterListener(this);
			} catch (CarrierMailStateException2 e) {
			}
		}

		/**
		 * Called by the event source; the passed listener is ignored. For each ResumeListener with
		 * a non-null Handler, onResume2 is posted to run on that Handler's thread, and a
		 * CarrierMailRuntimeException2 thrown there is dropped.
		 */
		@Override
		public void registerListener(final MailEventSource.Listener paramListener) {
			java.util.ArrayList<ResumeListener> targetListeners = null;
			
			synchronized (lock) {		
				targetListeners = listeners;
			}
			
			if (targetListeners.size() != 0) {
				for (final ResumeListener resumeListener : targetListeners) {
					final Handler handler = resumeListener.getHandler();
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									resumeListener.onResume2();
								} catch (CarrierMailRuntimeException2 e) {
								}
							}
						});
					}
				}
			}
		}
				
	}
	
	public static final int STATUS_NONE = 0;

	public static final int STATUS_SUCCESS_ALT = 4;
	
	/**
	 * Bit values combined with OR; refreshSubscriptions packs the same values 1, 2 and 4 (through
	 * FLAG_ON, FLAG_OFF and FLAG_CARRIER_MAIL) into its result, and 16 is sent on its own as the
	 * error status.
	 */
	public static final int FLAG_SMS = 1;
	
	public static final int FLAG_MMS = 2;
	
	public static final int FLAG_CARRIER_MAIL = 4;
	
	public static final int FLAG_SECURE = 16;
	
	private static final DcmPrettyLog LOG = LogFactory.getLogger(StringResolver.valueOf("", 2695));        			    
	
	private static final boolean DEBUG = false;
	
	/**
	 * Values accepted by applyAccountMode; each one selects a storage key.
	 */
	public static final int MODE_COUNT = 3;
	
	public static final int MODE_SMS = 1;
	
	public static final int MODE_MMS = 2;
	
	public static final int MODE_PUSH = 3;
	
	public static final int RESULT_NONE = -1;
    
    /**
     * Returned by the connection-state getters: STATE_A when the checked condition is false,
     * STATE_B when it is true. getCarrierStatus also uses STATE_C and STATE_D.
     */
    public static final int STATE_A = 1;
    
    public static final int STATE_B = 2;
    
    public static final int STATE_C = 3;
    
    public static final int STATE_D = 4;
    
    public static final String EMPTY_VALUE = "";
    
    public static final String EMPTY_NAME = "";

    public static final String EMPTY_TOKEN = "";
    
    public static final String EMPTY_TEXT = "";
    
    public static final int MODE_ON = 1;
    
    public static final int MODE_OFF = 2;
    
    public static final int FLAG_ON = 1;
    
    public static final int FLAG_OFF = 2;
    
    public static final int LEVEL_ONE = 1;
    
    public static final int LEVEL_TWO = 2;
    
    public static final int KIND_ONE = 1;
    
    public static final int KIND_TWO = 2;
    
    public static final int TYPE_ONE = 1;
    
    public static final int TYPE_TWO = 2;
    
    public static final int CODE_ONE = 1;
    
    public static final int CODE_TWO = 2;
    
    public static final int SCOPE_ONE = 1;
    
    public static final int SCOPE_TWO = 2;
    
    /**
     * Static, so every manager instance and getCurrentSessionId see the last value stored by any
     * address fetch.
     */
    private static String sessionId = null;
    
    /**
     * Filled by refreshSubscriptions and read by applyAccountMode and getExpireTime; it stays null
     * until the first fetch delivers results.
     */
    private static CarrierMailStore.StoreSummary[] subscriptions = null;
	
	/**
	 * Non-null only when the manager was constructed on the main thread. In that case every post
	 * method queues its callback on that thread; otherwise callbacks run on the caller's thread.
	 */
	private Handler handler = null;
	
	public Thread workerThread = null;
	
	private Context context = null;
	
	static {
		try {
			subscriptions = null;
		} catch (CarrierMailStateException2 e) {
		}
	}
	
    /**
     * Returns its argument so that callers can chain it, or null if storing threw.
     */
    public static String storeSessionId(String paramString) {
    	try {
    		sessionId = paramString;
    	} catch (CarrierMailStateException2 e) { 
    		paramString = null;
		}
    	return paramString;
    }
    
    /**
     * Static entry point that the local callback classes use to reach the private postStatus of a
     * given manager.
     */
    public static void notifyStatusWithText(CarrierMailManager cmm,
			int paramInt, String paramString,
			ResultListener paramResultListener) {
    	try {
    		cmm.postStatus(paramInt, paramString, paramResultListener);
    	} catch (CarrierMailStateException2 e) { 
		}
    }
	
    public static void notifyStatusWithCallback(CarrierMailManager cmm,
			int paramInt, IntCallback paramIntCallback) {
    	try {
    		cmm.postCode(paramInt, paramIntCallback);
    	} catch (CarrierMailStateException2 e) { 
		}
    }

    /**
     * Returns the stored array, or null if the assignment threw; getSubscriptions then reads the
     * same array back.
     */
    public static CarrierMailStore.StoreSummary[] storeSubscriptions(CarrierMailStore.StoreSummary[] paramArrayOfStoreSummary) {
    	try {
    		subscriptions = paramArrayOfStoreSummary;
    	} catch (CarrierMailStateException2 e) { 
    		paramArrayOfStoreSummary = null;
		}
    	return paramArrayOfStoreSummary;
    }    
	
	public static DcmPrettyLog getLogger() {
		return LOG;
	}

    public static String getSessionId() {
        return sessionId;
    }

    public static CarrierMailStore.StoreSummary[] getSubscriptions() {
        return subscriptions;
    }

    /**
     * A Handler is built only when this runs on the main thread, because a no-argument Handler
     * binds to the current thread's looper.
     */
    public CarrierMailManager(Context context) {
	    this.context = context;
	    if (CarrierMailHelper.isMainThread()) {
	        handler = new Handler();
	    }
	}
	
    /**
     * Returns 10000 unless connecting to the license server throws MigrationException, in which
     * case it logs and returns 11009.
     */
    public int startService() {
        int errorCode = 10000;
        
        try {
    		LicenseServerController.connectLicenseServer();
    	} catch (MigrationException ex) {
    		errorCode = 11009;
    		LOG.error(StringDecoder.lastIndexOf(40, ""), ex);
    	}
            		
        return errorCode; 
    }

    /**
     * The mailbox type is set first. If that throws, the method returns 11009 without scheduling
     * the task. Otherwise it schedules MsMrLicenseSetTask and returns 10000 at once, before the
     * task has run, so the task's outcome never reaches the caller.
     */
    public int applyLicenseSetting(boolean flag) {
    	int errorCode = 10000;
    	
    	try {
    	    if (flag) {
    	        ChannelManager.getInstance().setMailboxType(MailboxType2.ENABLED);
    	    } else {
    	        ChannelManager.getInstance().setMailboxType(MailboxType2.DISABLED);
    	    }
    	} catch (SettingsException3 ex) {
    		errorCode = 11009;
    		LOG.error(StringDecoder.lastIndexOf(-15, ""), ex);
            
    		return errorCode;    	    
    	}

        // The flag is the task's only argument.
        TaskContract.TaskRequest taskRequest = new TaskContract.TaskRequest(MsMrLicenseSetTask.class, new Object[] { flag });
        
        class LicenseSetCallback implements TaskContract.TaskCallback {
            private void handleResult(final Boolean success) {
            }
            
            public LicenseSetCallback() {
            }
            
            @Override
            public void onStart() {
            	
            }            
            
            /**
             * A missing first argument, or one that is not a CarrierEvent, is logged and the
             * update is ignored.
             */
            @Override
            public void onProgress(Object... arg0) {
            	try {
            		if (arg0 == null || arg0.length < 1) {
            			LOG.error(StringDecoder.lastIndexOf(135, "") + arg0);
            			return;
            		}
            		
            		if (arg0[0] == null || !(arg0[0] instanceof CarrierEvent)) {
            			LOG.error(StringDecoder.lastIndexOf(4, "") + arg0[0]);
            			return;
            		}
            		
            		final CarrierEvent event = (CarrierEvent) arg0[0];
            		
            	} catch (CarrierMailStateException2 e) {
            	}
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onResult(Object result) {
            	try {
            		handleResult((Boolean) result);
            	} catch (CarrierMailStateException2 e) {
            	}
            }
        }
        
        LicenseSetCallback licenseSetCallback = new LicenseSetCallback();
        
        ScheduleRegistrar scheduleRegistrar = ScheduleRegistrar.getInstance();
        
        scheduleRegistrar.execute(taskRequest, licenseSetCallback);
        
        return errorCode;         
    }

    /**
     * Same code convention as startService: 10000, or 11009 when ChannelManager.stop throws
     * SettingsException3.
     */
    public int stopService() {
        int errorCode = 10000;
        
        try {
            ChannelManager.getInstance().stop();
        } catch (SettingsException3 ex) {
        	errorCode = 11009;
            LOG.error(StringDecoder.lastIndexOf(34, ""), ex);
        }
        
        return errorCode;    
    }

    /**
     * true calls disconnectLicenseServer and false calls initLicenseServer(true); a
     * MigrationException from either one turns the result into 11009.
     */
    public int setServiceEnabled(boolean flag) {
        int errorCode = 10000;
            
        try {
            if (flag) {
                LicenseServerController.disconnectLicenseServer();
            } else {
                LicenseServerController.initLicenseServer(true);
            }
        } catch (MigrationException ex) {
            errorCode = 11009;    
            LOG.error(StringDecoder.lastIndexOf(4, ""), ex);
        }

        return errorCode;        
    }

    /**
     * Runs only when CommBusyState reports READY. It maps MODE_SMS, MODE_MMS and MODE_PUSH to the
     * internal, external and cache storage keys. It then starts stats only if some stored
     * subscription has that key and its flag set; any other mode value is logged and ignored.
     */
    public void applyAccountMode(int mode) {
    	try {
    		final CommBusyState state = CommBusyState.getInstance();
    		final DbStatus dbStatus = state.getState();
    		if (dbStatus != DbStatus.READY) {
    			LOG.error(StringResolver.valueOf("", 69) + dbStatus);
    			return;
    		}
    		
    		PathProvider.StorageKeys target = PathProvider.StorageKeys.KEY_INTERNAL;
            switch (mode) {
                case MODE_SMS:
                    target = PathProvider.StorageKeys.KEY_INTERNAL;
                    break;
                case MODE_MMS:
                    target = PathProvider.StorageKeys.KEY_EXTERNAL;
                    break;
                case MODE_PUSH:
                    target = PathProvider.StorageKeys.KEY_CACHE;
                    break;
                default:
        			LOG.error(StringResolver.valueOf("", 1) + mode);
                    return;
            }
            
            // The first matching flagged entry wins. Setting the storage key before startStats
            // means the stats run uses the chosen key.
            for (final CarrierMailStore.StoreSummary item : subscriptions) {
                if (item.getType() == target && item.isFlag() == true) {
                    CarrierMailStore.getInstance().setStorageKey(target);
                    CarrierMailStore.getInstance().startStats(context);
                    return;
                }
            }
            
            // Reached when no flagged subscription matches the chosen key, so nothing is started.
            LOG.error(StringDecoder.lastIndexOf(-30, ""));
    	} catch (CarrierMailStateException2 e) {
    	}
    }
    
    /**
     * If ChannelManager has no last-update date, the result is a Calendar set to the current time,
     * not an empty value.
     */
    public Calendar getLastUpdateCalendar() {
        Date date = ChannelManager.getInstance().getLastUpdate();
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        
        return c;
    }

    /**
     * Reads the hub's network connection flag; it returns false if the lookup throws
     * CarrierMailStateException2.
     */
    public static boolean isRegistered() {
    	boolean registered = false;
    	try {
    		registered = EventHub.getInstance().getNetwork().isConnected();
    	} catch (CarrierMailStateException2 e) {
    	}
        return registered;
    }
    
    /**
     * A non-empty address has the value of MailAddressUtils.getDefaultCharset() appended. A null
     * or empty address is returned unchanged.
     */
    public static String getMailAddress() {
        String address = EventHub.getInstance().getAddress();
        if (!TextUtils.isEmpty(address)) {
            address = address + MailAddressUtils.getDefaultCharset();
        }
        
        return address;
    }

    /**
     * Always returns true; the outcome reaches the listener through postStatus. With forceFetch, a
     * MY_ADDRESS setting that is not SUCCESS posts 10002 straight away, and otherwise the address
     * is fetched by MyAddressGetTask. Without forceFetch the cached hub address is reported.
     */
    public boolean requestMailAddress(boolean forceFetch, final ResultListener listener) {
        if (forceFetch) {
        	final CommBusyState state = CommBusyState.getInstance();
        	final CommBusyState.MailSettingsKey key = CommBusyState.MailSettingsKey.MY_ADDRESS;
        	final CommBusyState.SettingResult settingResult = state.getSettingValue(key);
            if (settingResult != CommBusyState.SettingResult.SUCCESS) {
                postStatus(10002, null, listener);
                return true;
            }

            TaskContract.TaskRequest taskRequest = new TaskContract.TaskRequest(MyAddressGetTask.class, null);
            
            class AddressCallback implements TaskContract.TaskCallback {
                /**
                 * A null result posts 11039 with empty text. Otherwise the result's session id is
                 * stored first and read back: a non-null id gives 10004 with empty text. With no
                 * id, an OK status and a non-empty address give 10000 plus the suffixed address,
                 * and any other status is converted by CarrierMailHelper.toErrorCode.
                 */
                private void handleAddress(final MyAddressGetTask.Result result) {
                    if (result == null) {
                        notifyStatusWithText(CarrierMailManager.this, 11039, EMPTY_TEXT, listener);
                    } else {
        				String address = result.getAddress();
        				storeSessionId(result.getSessionId());
        				
        				String text = EMPTY_TEXT;
                        int errorCode = 10000;
        				String sessionId = getSessionId();
        				if (sessionId != null) { 
                            errorCode = 10004;
                        } else {
                            MyAddressGetTask.Status status = result.getStatus();
                            if (status == MyAddressGetTask.Status.OK && address != null && address.length() > 0) {
                                text = address + MailAddressUtils.getDefaultCharset();
                            } else {
                                errorCode = CarrierMailHelper.toErrorCode(result.getStatus());
                            }
                        }
        
        				notifyStatusWithText(CarrierMailManager.this, errorCode, text, listener);
                    }
                }
                
                public AddressCallback() {
                }
                
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(final Object... progress) {
                }

                /**
                 * On cancellation the listener gets 10002 together with whatever address the hub
                 * currently holds, which may be null.
                 */
                @Override
                public void onCancel() {
                	try {
                        String emailadr = EventHub.getInstance().getAddress();
                        final int code = 10002;
                        notifyStatusWithText(CarrierMailManager.this, code, emailadr, listener);
                	} catch (CarrierMailStateException2 e) {
                    }
                }

                @Override
                public void onResult(final Object result) {
                    try {
                        handleAddress((MyAddressGetTask.Result) result);
                    } catch (CarrierMailStateException2 e) {
                    }
                }
            }
        
            AddressCallback callback = new AddressCallback();

            // The version check is scheduled before the address task is queued.
            VersionChecker checker = VersionChecker.getInstance();
            checker.scheduleVersionCheck();            

            ScheduleRegistrar scheduleRegistrar = ScheduleRegistrar.getInstance();
            
            scheduleRegistrar.execute(taskRequest, callback);
        } else {
            // Null or empty gives 11039 with null text; otherwise 10000 with the address plus the
            // getDefaultCharset suffix, the same form that getMailAddress returns.
            String mailAddress = EventHub.getInstance().getAddress();
            if (mailAddress == null || (mailAddress != null && mailAddress.length() == 0)) {
                postStatus(11039, null, listener);
            } else {
                postStatus(10000, mailAddress + MailAddressUtils.getDefaultCharset(), listener);
            }
        } 
        
        return true;
    }

    /**
     * Despite its name, this cancels any scheduled MyAddressGetTask through
     * ScheduleRegistrar.cancelTasks. It does not schedule one.
     */
    public void registerAddressTask() {
        try {
        	ArrayList<Class<?>> taskClasses = new ArrayList<Class<?>>();
        	taskClasses.add(MyAddressGetTask.class);

        	ScheduleRegistrar scheduleRegistrar = ScheduleRegistrar.getInstance();
    		scheduleRegistrar.cancelTasks(taskClasses);
    	} catch (CarrierMailStateException2 e) {
    	}
    }
    
    /**
     * Whether the start may go on without the pending notice (dialogs 10628/10627): true once it has been shown (the
     * welcome screen marks it shown when it routes on while the notice is pending).
     */
    public boolean checkAccountState() {
        return AppPrefs.getInstance().isShown();
    }

    /**
     * Reports ConnectivityChecker.isCarrierAvailable; it returns false when there is no checker or
     * the call throws CarrierMailStateException2.
     */
    public boolean isLicenseValid() {
    	boolean isValid = false;
    	try {
	        final ConnectivityChecker checker = ConnectivityChecker.getInstance();
	        if (checker == null) {
	            LOG.error(StringResolver.valueOf("", 64));
	            isValid = false;
	        } else {
	        	isValid = checker.isCarrierAvailable();
	        }	        
    	} catch (CarrierMailStateException2 e) {
    	}
        
        return isValid;
    }
    
    /**
     * ChannelManager.isActive maps to STATE_B (true) or STATE_A (false). If the lookup throws, the
     * result stays STATUS_NONE (0).
     */
    public int getDataConnectionState() {
    	int connectionState = STATUS_NONE;
    	try {
    		final ChannelManager manager = ChannelManager.getInstance();
    		final boolean isActive = manager.isActive();
    		connectionState = isActive ? STATE_B : STATE_A;
    	} catch (CarrierMailStateException2 e) {
    	}
    	return connectionState;
    }

    /**
     * Unlike the other state getters, this one catches nothing, so an exception from
     * ChannelManager reaches the caller.
     */
    public int getVoiceConnectionState() {
    	final ChannelManager manager = ChannelManager.getInstance();
    	final boolean isPending = manager.isPending();
    	int connectionState = STATE_A;
    	if (isPending) {
    		connectionState = STATE_B;
    	}
    	return connectionState;
    }

    public int getSmsConnectionState() {
    	int connectionState = STATUS_NONE;
    	try {
	    	final ChannelManager manager = ChannelManager.getInstance();
	    	final boolean isEnabled = manager.isEnabled();
	    	connectionState = isEnabled ? STATE_B : STATE_A;
    	} catch (CarrierMailStateException2 e) {
    	}
    	return connectionState;
    }

    public int getPushConnectionState() {
    	int connectionState = STATUS_NONE;
    	try {
	    	final ChannelManager manager = ChannelManager.getInstance();
	    	final boolean isLocked = manager.isLocked();
	    	connectionState = isLocked ? STATE_B : STATE_A;
    	} catch (CarrierMailStateException2 e) {
    	}
        return connectionState;
    }

    /**
     * IDLE and ACTIVE give STATE_A, PAUSED gives STATE_B, ERROR gives STATE_C and DONE gives
     * STATE_D. A missing MailFolderType or a thrown CarrierMailStateException2 gives STATUS_NONE.
     * Any other state is logged and keeps the initial STATE_A.
     */
    public int getCarrierStatus() {
    	int carrierStatus = STATE_A;
        try {
            final MailFolderType folderType = MailFolderType.getInstance();
            if(folderType == null) {
                LOG.warn(StringResolver.valueOf("", -39));
                return STATUS_NONE;
            }
            
            switch (folderType.getState()) {
            case IDLE:
            case ACTIVE: {
            	carrierStatus = STATE_A;
            	break;
            }
            case PAUSED: {
            	carrierStatus = STATE_B;
            	break;
            }
            case ERROR: {
            	carrierStatus = STATE_C;
            	break;
            }
            case DONE: {
            	carrierStatus = STATE_D;
            	break;
            }
            default: {
        		LOG.error(StringDecoder.lastIndexOf(-59, ""));
            	break;
            }
            }
            
        } catch (CarrierMailStateException2 e) {
            carrierStatus = STATUS_NONE;
        }

        return carrierStatus;
    }

    /**
     * The checks run in order. If the store can resume, the answer is false. If it has pending
     * work, the answer is true and stats are started as a side effect. Otherwise the store's
     * waiting flag decides.
     */
    public boolean isSubscriptionActive() {
    	boolean isActive = false;
    	try {
            final CarrierMailStore mailStore = CarrierMailStore.getInstance();
            
            if (mailStore.canResume()) {
                isActive = false;
            } else if (mailStore.hasPendingWork()) {
                isActive = true;
                mailStore.startStats(context);
            } else {
                isActive = mailStore.isWaitingNow();
            }
    	} catch (CarrierMailStateException2 e) {
    		isActive = false;
    	}

        return isActive;
    }
    
    /**
     * Returns true once the fetch has started; the subscription flags arrive later through the
     * callback. An error reports FLAG_SECURE (16) as the status.
     */
    public boolean refreshSubscriptions(final IntCallback callback) {
    	boolean succeeded = false;
    	try {    
    		CarrierMailStore.StoreListener listener = new CarrierMailStore.StoreListener() {
                
                @Override
                public void onProgress(int total) {
                	
                }
                
                @Override
                public void onError() {
                	try {
                		notifyStatusWithCallback(CarrierMailManager.this, FLAG_SECURE, callback);
                	} catch (CarrierMailStateException2 e) {
                	}
                }

                @Override
                public void onDone() {
                	
                }

                @Override
                public void onResults(final CarrierMailStore.StoreSummary[] summaries) {
                	// The array is stored first, then each flagged entry ORs in its bit: internal
                	// adds 1, external adds 2 and cache adds 4. For example, flagged internal and
                	// cache entries give 1 | 4 = 5, and no flagged entries give 0.
                	int storeFlags = 0;
                	
                	storeSubscriptions(summaries);
                    for (CarrierMailStore.StoreSummary item : getSubscriptions()) {
                        if (item.getType() == PathProvider.StorageKeys.KEY_INTERNAL) {
                            if (item.isFlag() == true) {
                                storeFlags |= FLAG_ON;
                            }
                        } else if (item.getType() == PathProvider.StorageKeys.KEY_EXTERNAL) {
                            if (item.isFlag() == true) {
                                storeFlags |= FLAG_OFF;
                            }
                        } else if (item.getType() == PathProvider.StorageKeys.KEY_CACHE) {
                            if (item.isFlag() == true) {
                                storeFlags |= FLAG_CARRIER_MAIL;
                            }
                        }
                    }
                    
                    notifyStatusWithCallback(CarrierMailManager.this, storeFlags, callback);
                }
            };
    		
            final CarrierMailStore store = CarrierMailStore.getInstance();
            store.startFetch(context, listener);
            succeeded = true;
    	} catch (CarrierMailStateException2 e) { 
    	}
        
    	return succeeded;
    }

    /**
     * Returns -1 before any subscriptions are stored; otherwise it reads the time from the first
     * entry only.
     */
    public long getExpireTime() {
        if (subscriptions == null || subscriptions[0] == null) {
            return -1;
        }
        
        return subscriptions[0].getTime2();
    }

    /**
     * Creates the registry on first use, which also registers it with EventHub. A null listener is
     * ignored, but true is still returned.
     */
    public static boolean addResumeListener(ResumeListener listener) {
    	boolean isAdded = false;
    	try {
            ListenerRegistry listenerRegistry = ListenerRegistry.getInstance();
            
            listenerRegistry.addListener(listener);
            
            isAdded = true;
    	} catch (CarrierMailStateException2 e) { 
    	}
    	
    	return isAdded;
    }
    
    /**
     * Calls getInstance, so removing from a registry that does not exist first creates and
     * registers one. Because its list is empty after the removal, it then unregisters again and
     * clears instance.
     */
    public static boolean removeResumeListener(ResumeListener listener) {
    	boolean isRemoved = false;
        try {
            ListenerRegistry listenerRegistry = ListenerRegistry.getInstance();
            
            listenerRegistry.removeListener(listener);
            
            isRemoved = true;
    	} catch (CarrierMailStateException2 e) { 
    	}
        
        return isRemoved;
    }
    
    public String getCurrentSessionId() {
        return sessionId;
    }
    
    public void release() {
        
    }

    /**
     * postResult, postStatus, postCount and postCode share one pattern. With a Handler, the
     * callback is queued on the constructing main thread and the listener is null-checked when it
     * runs. Without one, the listener is called synchronously if it is non-null.
     */
    private final void postResult(final int code, final boolean success, final TransferListener2 listener) {
        if (handler != null) {
            handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onFinished(code, success);
					}
				}
            });
        } else if (listener != null) {
            listener.onFinished(code, success);
        }
    }

    /**
     * Only this variant catches CarrierMailStateException2, so a failure while posting or in a
     * direct listener call is dropped here.
     */
    private final void postStatus(final int status, final String text, final ResultListener listener) {
    	try {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onMessage(status, text);
                        }
                    }
                });
            } else if (listener != null) {
                listener.onMessage(status, text);
            }
    	} catch (CarrierMailStateException2 e) { 
		}
    }
    
    private final void postCount(final int status, final int count, final MailUpdateListener listener) {
        if (handler != null) {
            handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onRemove(status, count);
					}
				}
            });
        } else if (listener != null) {
            listener.onRemove(status, count);
        }
    }
    
    private final void postCode(final int status, final IntCallback callback) {
        if (handler != null) {
            handler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onStatus(status);
					}
				}
            });
        } else if (callback != null) {
            callback.onStatus(status);
        }
    }    
}
