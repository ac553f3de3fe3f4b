/*
 * Keeps a process-wide list of CacheEntry messages and persists their sequence numbers through the
 * account store's id list. The constructor opens a session from the stored token when none is
 * open, loads the persisted ids into mailbox 1 and writes the list back. addMessage and
 * removeMessage change the same static list and persist it again when the entry has a sequence and
 * no url. Every member is static apart from the instance methods, so all instances share the list,
 * the builder and the cached account store.
 */
package jp.co.ixvano.carriermail.service.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.ixvano.carriermail.AccountManager3;
import jp.co.ixvano.carriermail.AccountStore2;
import jp.co.ixvano.carriermail.CacheEntry;
import jp.co.ixvano.carriermail.CarrierMailFault11;
import jp.co.ixvano.carriermail.CarrierMailUtils;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.Logger;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;

public class ExtCreatedMailManager
{
    public ExtCreatedMailManager(Context pContext) {
    	init(pContext);
    }
    
    /**
     * Fetches the account store singleton on first use and caches it in the static field, so later
     * calls reuse it. A null instance raises a RuntimeException, which each caller in this class
     * catches.
     */
    private static AccountStore2 getAccountStore() {
        AccountStore2 store = null;
        try {
            if (accountStore == null) {
            	accountStore = AccountStore2.getInstance();
            	if (accountStore == null)
                    throw new RuntimeException(StringResolver.lastIndexOf(3, ""));
            }
            store = accountStore;
        } catch (CarrierMailFault11 e) {
        }
        return(store);
    }

    /** Logger. */
    private static Logger logger;

    /** アカウントストア。 */
    private static AccountStore2 accountStore = null;
    
    private final void init(Context pContext)
    {
        if (logger.isDebugEnabled())
            logger.printMethodEnter(StringDecoder.valueOf("", 5));
    	
    	try
    	{
    		// The session check runs first because the token lookup and the id load below need an
    		// open session.
    		AccountManager3 manager = AccountManager3.requireInstance();
    		
    		// The stored token is only used when no session is open. Without a token the method
    		// logs a warning and returns before any ids are loaded or persisted.
    		if (manager.currentSession() == null ){
    			String latestAccount = null;
    			try {
    				// A RuntimeException from getAccountStore, such as a null store, is swallowed
    				// here, so it ends in the null-token branch below.
    				latestAccount = getAccountStore().getToken();
    			} catch (RuntimeException ex) {
    	            if (logger.isDebugEnabled()) {
    	            	ex.printStackTrace();
    			    }
    			}
    			if (latestAccount==null) {
		    		if (logger.isWarnEnabled())
			        	logger.warn(StringResolver.lastIndexOf(3465, ""));
		    		
		    		return;
    			}
    			manager.openSession(pContext, latestAccount); 
    		}
    		
    		ArrayList<String> ids=loadIds();
			
    		CarrierMailUtils.getMailbox(1).setItems((List) ids);
	        
	        // This writes the sequences of the static messages list, not the ids just loaded, so
	        // it stores whatever entries were added earlier in the process.
	        persistIds();
	                	
    	} catch(Exception  e) {
	   		// Any exception from the session or mailbox setup is logged and kept inside init, so
	   		// it does not propagate out of the constructor.
	   		if (logger.isErrorEnabled())
	        	logger.error(StringResolver.lastIndexOf(35, ""));
	   		if (logger.isDebugEnabled()){
	        	e.printStackTrace();
			}
    	}
    		
        if (logger.isDebugEnabled())
            logger.printMethodExit(StringDecoder.valueOf("", 59));
    }

    private static ArrayList<CacheEntry> messages;
    
    /**
     * Before appending, removes every existing entry that matches under either rule. For example,
     * an old entry (sequence 5, key "a") goes when the new one also has sequence 5, key "a" and no
     * url, or when both have the same url and key. Iterator.remove lets the list shrink while it
     * is being walked.
     */
    public final void addMessage(CacheEntry cacheEntry)
    {
    	//先看看列表里是不是已经有该条目了
    	Iterator<CacheEntry> it = messages.iterator();
    	while(it.hasNext())
		{
    		CacheEntry entry=it.next();

    		//如果两条目的号码，id都相同，且新对象没有url
            if ( entry.getSequence() == cacheEntry.getSequence()
                    && entry.getKey().equals( cacheEntry.getKey() )
                    && cacheEntry.getUrl() == null )
            {
                // 将旧条目删除，新条目保存.
                it.remove();
            }
            //如果两个对象都有URL,且值相同,id值都相同,则删除旧对象
            else if (entry.getUrl()!=null
            		&&cacheEntry.getUrl()!=null
            		&&entry.getUrl().equals(cacheEntry.getUrl())
            		&&entry.getKey().equals(cacheEntry.getKey()))
            {
            	it.remove();
            }
		}
        messages.add( cacheEntry );

        // sequenceがあれば永続化.
        if ( (cacheEntry.getSequence() != -1L)
                && (cacheEntry.getUrl() == null) )
        {
            persistIds();
        }
        return;
    }
    
    public final void removeMessage(CacheEntry cacheEntry)
    {
    	try{
	        // List.remove uses equals and drops only the first matching entry.
	        messages.remove( cacheEntry );
	
	        // sequenceがあれば永続化.
	        if ( (cacheEntry.getSequence() != -1L)
	                && (cacheEntry.getUrl() == null) )
	        {
	            persistIds();
	        }
    	}catch(CarrierMailFault11 e){
    	
    	}
    	return;
    }
    
    public ArrayList<CacheEntry> getMessages(){
    	// Returns the live static list, so changes made through it also change what persistIds
    	// writes next.
    	return ExtCreatedMailManager.messages;
    }
    
    /**
     * Returns null if reading the stored id list fails, an empty list when the stored string is
     * null or empty, and otherwise one id per piece of the split string.
     */
    private static ArrayList<String> loadIds()
    {
        ArrayList<String> ids=new ArrayList<String>();

        String sequences="";
        try {
        	sequences = getAccountStore().getIdList();

        } catch (RuntimeException ex) {
            if (logger.isDebugEnabled()) {
            	ex.printStackTrace();
		    }
            return null;
        }
        
        if (sequences != null && sequences.length() > 0) {
            String[] split = sequences.split("");
            for (String s : split) {
                if ( s != null ){
                	ids.add(s);
                }
            }
        }

        return ids;
    }

    private static StringBuilder idBuilder;
    
    /**
     * メールのシーケンスを永続化.
     */
    private static void persistIds()
    {
        // シーケンスを永続化.
		idBuilder.setLength(0);
		
		// Each non-null entry adds its sequence, formatted with the resolved pattern. Null entries
		// are skipped.
		for(CacheEntry c:messages)
		{
			if(c!=null)
				idBuilder.append(String.format(StringResolver.lastIndexOf(71, ""), c.getSequence()))
					.append("");
		}
        
        String sequences = idBuilder.toString();
        try {
        	// A store failure is swallowed, and its stack trace is printed only when debug logging
        	// is on.
        	getAccountStore().setIdList(sequences);
        } catch (RuntimeException  ex) {
            if (logger.isDebugEnabled()) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Runs before any constructor, so init can use the logger and persistIds can use the list and
     * the builder.
     */
    static
    {
        try {
			logger = LogFactory.getLogger(StringDecoder.valueOf("", -53));
	        messages = new ArrayList<CacheEntry>();
	        idBuilder = new StringBuilder();
		} catch (CarrierMailFault11 e) {
		}
    };

	private static final String EMPTY = "";
}
