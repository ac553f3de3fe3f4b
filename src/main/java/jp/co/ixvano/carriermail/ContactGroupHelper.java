/*
 * Gathers contact-provider data for the mail app. It keeps only accounts that have both a
 * registered authenticator and a sync adapter for one fixed authority, then walks each such
 * account's groups on a background thread to build a flat list of group entries with member
 * counts. It also runs several email and contact-data queries whose cursors reach a QueryCallback
 * on worker threads. loadGroupList drives syncGroupCounts, which calls onStart, then onAccount for
 * each account followed by onGroupRow for each of that account's groups, and onFinish last; the
 * listener relies on that order because each group row reads the account stored by the preceding
 * onAccount. GroupNameCache memoizes group titles per id, and the static logger and TYPE_* values
 * are shared by all methods.
 */
package jp.co.ixvano.carriermail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class ContactGroupHelper
{
  private static final boolean DEBUG = false;
  
  public static final int MODE_NONE = 0;
  public static final int MODE_ONE = 1;
  
  public static final int FLAG_NONE = 0;
  /**
   * FLAG_NONE and FLAG_DEFAULT both hold 0, so a comparison against the value cannot tell them
   * apart.
   */
  public static final int FLAG_DEFAULT = 0;
  public static final int FLAG_SET = 1;
  public static final int FLAG_EXTRA = 2;
  public static final int FLAG_MAX = 3;
  public static final int FLAG_LIMIT = 4;
  
  public static final String DEFAULT_STRING_1 = "";
  public static final String DEFAULT_STRING_2 = "";
  
  private static final String PRIVATE_STRING_1 = "";
  private static final String PRIVATE_STRING_2 = "";
  
  private static final String PRIVATE_STRING_3 ="";
  private static final String PRIVATE_STRING_4 ="";
  
  public static final String DEFAULT_STRING_3 = "";
  public static final String DEFAULT_STRING_4 = "";
  public static final String DEFAULT_STRING_5 = "";
  public static final String DEFAULT_STRING_6 = "";

  /**
   * Stays null until the static initializer assigns it; if LogFactory.getLogger throws
   * MailException32 it remains null.
   */
  private static DcmPrettyLog log = null;
    
  static {
      try{
          log = LogFactory.getLogger(StringDecoder.lastIndexOf(98,""));
          // The item-type codes are set here rather than at their declarations, taking 0, 1 and 2.
          // They follow getLogger in the same try, so a MailException32 from that call leaves all
          // three at the int default 0, making the three item types equal.
          TYPE_ALL_MEMBERS = 0;
          TYPE_GROUP = 1;
          TYPE_CONTACT = 2;
      }catch (MailException32 e) {
      }
  }
  /**
   * Returns the raw list built by loadSyncAccounts: empty when no account qualifies, null when a
   * MailException32 was caught while scanning.
   */
  public static List getSyncAccounts( final Context context )
  {
    return loadSyncAccounts( context );
  }
  
  /**
   * Used by the worker threads for debug output; returns null when the static initializer failed.
   */
  public static DcmPrettyLog getLog()
  {
    return ContactGroupHelper.log;
  }
  
  /**
   * Turns a MailException32 from the count into 0, so callers cannot tell a failed count from an
   * empty group.
   */
  public static int getGroupContactCount( Context context, int groupId )
  {
    int ret = 0;
    try {
        ret = countContactsInGroup(context, groupId);
    }
    catch (MailException32 ignored) {
    }
    return ret;
  }
  
  /**
   * Linear scan that returns the first authenticator whose type equals accountType. It returns
   * null when nothing matches or when accountType is null, logging only in the null case.
   */
  private static AuthenticatorDescription findAuthenticator(String accountType, AuthenticatorDescription[] authenticators)
  {
      AuthenticatorDescription authenticator = null;
      try {
          if (accountType != null) {
              for (AuthenticatorDescription desc : authenticators) {
                  if (accountType.equals(desc.type)) {
                      authenticator = desc;
                      break;
                  }
              }
          }
          else {
              log.error(StringResolver.valueOf("",2));
              log.printMethodExit(StringDecoder.lastIndexOf(8,""));
          }
      }
      catch (MailException32 ignored) {
      }
      return authenticator;
  }
  
  /**
   * Fetches the system sync adapter list on every call and keeps the first adapter whose account
   * type matches and whose authority equals one decoded constant. loadSyncAccounts therefore
   * re-reads the adapter list once per account that has an authenticator.
   */
  private static SyncAdapterType findSyncAdapter(String accountType)
  {
      SyncAdapterType adapter = null;
      if (accountType != null) {
          SyncAdapterType[] adapters = ContentResolver.getSyncAdapterTypes();
          for (final SyncAdapterType candidate : adapters) {
              if (accountType.equals(candidate.accountType) && StringDecoder.lastIndexOf(4,"").equals(candidate.authority)) {
                  adapter = candidate;
                  break;
              }
          }
      }
      else {
          log.error(StringResolver.valueOf("",6));
          log.printMethodExit(StringResolver.valueOf("",6));
      }
      return adapter;
  }
  
  /**
   * Result order follows AccountManager.getAccounts. For example, with three accounts where one
   * has no adapter for the authority, two accounts are returned.
   */
  private static List<Account> loadSyncAccounts( Context context )
  {
    // Will hold synced accounts, with authenticator + sync adapter defined.
    List<Account> syncAccounts = null;
        try{
    syncAccounts = new ArrayList<Account>();
    
    // Get the list of managed accounts using the account manager.
    AccountManager man = AccountManager.get( context );
    if( man != null )
    {
      // Fetch list of authenticators.
      AuthenticatorDescription[] authenticators;
      authenticators = man.getAuthenticatorTypes();
      
      // Scan accounts, keep those with an authenticator and a sync adapter.
      for( Account acc : man.getAccounts() )
      {
         // The authenticator check runs first, so the sync adapter scan happens only for accounts
         // that have an authenticator.
         AuthenticatorDescription authenticator = findAuthenticator( acc.type, authenticators );
         if ( authenticator != null)
         {
           SyncAdapterType syncAdapter = findSyncAdapter( acc.type );
           if( syncAdapter != null )
           {
              syncAccounts.add( acc );
           }
         }
      }
    }
        }
        catch (MailException32 ignored) {
            // A partially filled list is discarded; callers get null instead.
            syncAccounts = null;
        }
    return syncAccounts;
  }
  
  /**
   * Maps two specific account types to alternative labels and returns any other input unchanged,
   * including null, because equals is called on the decoded constants rather than on accountType.
   */
  public static String normalizeAccountType(String accountType) {
      String ret = accountType;
      StringDecoder.lastIndexOf(207, "");
      StringResolver.valueOf("", 23);
      if (StringDecoder.lastIndexOf(-74, "").equals(accountType)) {
          ret = StringDecoder.lastIndexOf(77, "");
      }
      else if (StringResolver.valueOf("", 3).equals(accountType)) {
          ret = StringDecoder.lastIndexOf(6, "");
      }
      return ret;
  }
  
  /**
   * Replaces built-in group titles with localized resource strings, checking them in order so the
   * first match wins. Unmatched titles, including null, are returned as given.
   */
  public static String localizeGroupName( Context cnt, String title )
  {
      String ret = null;
      if (StringResolver.valueOf("",62).equals( title )){
          ret = cnt.getString(R.string.cm_str_contacts_group_coworkers);
      }
      else if (StringResolver.valueOf("",214).equals( title )) {
          ret = cnt.getString(R.string.cm_str_contacts_group_family);
      }
      else if (StringResolver.valueOf("",144).equals(title)) {
          ret = cnt.getString(R.string.cm_str_contacts_group_friends);
      }
      else if (StringDecoder.lastIndexOf(2255,"").equals(title)) {
          ret = cnt.getString(R.string.cm_str_contacts_group_favorites);
      }
      else if (StringResolver.valueOf("", 21).equals(title)) {
          ret = cnt.getString(R.string.cm_str_contacts_group_my_contacts);
      }
      else {
          ret = title;
      }
      return ret;
  }
  
  /**
   * Callback contract used by syncGroupCounts. Every method runs on the worker thread, in the
   * order onStart, then for each account onAccount followed by onGroupRow per group, and onFinish
   * last.
   */
  private interface GroupSyncListener
  {
    void onStart();
    void onGroupRow( int groupId, String title, int memberCount );
    /**
     * groupCount receives the account-wide contact count from countContactsForAccount, not a
     * number of groups.
     */
    void onAccount( Account account, int groupCount );
    void onFinish();
  }
  
  /**
   * Returns as soon as the thread is started; all listener calls arrive on that new thread rather
   * than on the caller's thread.
   */
  private static void syncGroupCounts( final Context context, final GroupSyncListener listener )
  {
      try{
    // Use a thread for data queries.
    new Thread(new Runnable() {
        public void run(){
           try{
              // Called before any query so the listener can create its collection before the first
              // onAccount.
              listener.onStart();
              List list = getSyncAccounts( context );
              // Projection of five decoded column names for the group summary query.
              String[] columns = new String[]{
                StringDecoder.lastIndexOf(25,""),
                StringResolver.valueOf("",627),
                StringResolver.valueOf("",2),
                StringResolver.valueOf("",1275),
                StringResolver.valueOf("",6),
              };
              StringResolver.valueOf("",104);
              StringDecoder.lastIndexOf(819,"");
              
              Cursor groups;
              ContentResolver resolver = context.getContentResolver();
              Iterator iterator = list.iterator();
              // Iterate over synced accounts.
              while( iterator.hasNext() )
              {
                Account account = (Account)iterator.next();
                // The account-wide count is computed before the group query; loadGroupList uses it
                // to decide whether the account gets header rows.
                int count =  countContactsForAccount( context, account.name, account.type );
                listener.onAccount( account, count );
                // Selection arguments are passed as account type, then account name; the sort
                // order comes from a decoded constant.
                groups = resolver.query( ContactsContract.Groups.CONTENT_SUMMARY_URI, columns, StringResolver.valueOf("",6), new String[]{ account.type, account.name }, StringResolver.valueOf("",24) );
                // Iterate over groups, for account.
                if( groups != null ){
                  try
                  {
                    int sourceIDIndex = groups.getColumnIndex( StringResolver.valueOf( "", 5 ));
                    int groupTitleIndex = groups.getColumnIndex( StringDecoder.lastIndexOf(-39,"") );
                    
                    // If either column is missing, this account's groups are skipped, but the
                    // finally block still closes the cursor.
                    if( sourceIDIndex != -1 && groupTitleIndex != -1 ){
                      if( groups.moveToFirst() )
                      {
                        do
                        {
                          // The per-row catch of Throwable lets one unreadable row or failing
                          // count skip only that group.
                          try{
                            int sourceId;
                            sourceId = groups.getInt( sourceIDIndex );
                            // Each group costs up to two further provider queries inside
                            // countContactsInGroups, so the total grows with the number of groups.
                            int contactCount = getGroupContactCount( context, sourceId );
                            listener.onGroupRow( sourceId, groups.getString( groupTitleIndex ), contactCount );
                          }
                          catch (Throwable e) { }
                        }while( groups.moveToNext() );
                      }
                    }
                  }
                  finally
                  {
                    // Closing in finally releases the cursor even when a column lookup or cursor
                    // move throws.
                    groups.close();
                  }
                }
              }
            }
            finally
            {
              // onFinish sits in finally so the listener is notified, and loadGroupList's callback
              // fires, even when an exception ends the scan early.
              listener.onFinish();
            }
          }
          }).start();
        }
      catch (MailException32 ignored) {
      }
  }
  
  public interface GroupListCallback
  {
    /**
     * Invoked on the worker thread; the helpers here always pass callbackId 0.
     */
    void onGroupsLoaded( int callbackId, List<GroupListItem> list );
  }
  
  /**
   * Mutable record for one list row. itemType holds a TYPE_* value; header and all-members rows
   * leave groupId at 0, and header rows leave title null.
   */
  public static class GroupListItem
  {
    public String accountName;
    public String accountType;
    public String accountLabel;
    public String title;
    public int groupId;
    public int itemType;
  }
  
  /**
   * Assigned in the static initializer, not here.
   */
  public static int TYPE_ALL_MEMBERS;
  public static int TYPE_GROUP;
  public static int TYPE_CONTACT;
  
    /**
     * Builds the flat list described below. For each account with a non-zero contact count it adds
     * a header row of TYPE_GROUP, then, when showAll is set, an all-members row of
     * TYPE_ALL_MEMBERS. Every group with a non-zero member count then adds a TYPE_CONTACT row.
     * Example: an account with 5 contacts and two groups counting 3 and 0, with showAll true,
     * yields header, all-members and one group row: 3 items.
     */
    public static void loadGroupList( final Context context, final boolean showAll, final GroupListCallback callback )
    {
        try{
            syncGroupCounts( context, new GroupSyncListener()
                             {
                             // Both fields are touched only from the worker thread in callback
                             // order: stash is created by onStart, and account is replaced by each
                             // onAccount.
                             private ArrayList<GroupListItem> stash;
                             private Account account;
                             
                             public void onStart()
                             {
                             try{
                                 stash = new ArrayList<GroupListItem>();
                             }
                             catch(MailException32 ignored) {
                             }
                             }
                             
                             public void onFinish()
                             {
                             try{
                                 // Hands over the whole stash at once, with callbackId 0, after
                                 // all accounts are processed.
                                 callback.onGroupsLoaded(0,stash);
                             }
                             catch(MailException32 ignored) {
                             }
                             }
                             
                             public void onAccount( Account account, int groupCount )
                             {
                             // The account is stored even when its count is 0, so the group rows
                             // that follow still have an account to label them with.
                             this.account = account;
                             
                             if ( groupCount != 0 )
                             {
                             GroupListItem label = new GroupListItem();
                             
                             label.accountName = account.name;
                             label.accountType = account.type;
                             label.accountLabel = ContactGroupHelper.normalizeAccountType( account.type );
                             label.itemType = ContactGroupHelper.TYPE_GROUP;
                             
                             stash.add( label );
                             
                             if ( showAll )
                             {
                             GroupListItem item = new GroupListItem();
                             
                             item.accountName = account.name;
                             item.accountType = account.type;
                             item.accountLabel = normalizeAccountType( account.type );
                             // The all-members row takes its title from a resource string rather
                             // than from provider data.
                             item.title = context.getResources().getString( R.string.cm_str_contacts_all_member );
                             item.itemType = ContactGroupHelper.TYPE_ALL_MEMBERS;
                             stash.add( item );
                             }
                             }
                             }
                             
                             public void onGroupRow( int groupId, String name, int groupCount )
                             {
                             // Groups counting zero members are left out; this includes groups
                             // whose count failed, since getGroupContactCount reports failure as
                             // 0.
                             if ( groupCount != 0 )
                             {
                             GroupListItem item = new GroupListItem();
                             
                             item.groupId = groupId;
                             item.accountName = account.name;
                             item.accountType = account.type;
                             item.accountLabel = normalizeAccountType( account.type );
                             item.title = name;
                             item.itemType = ContactGroupHelper.TYPE_CONTACT;
                             stash.add( item );
                             }
                             
                             }
                             
                             });
        }
        catch(MailException32 ignored) {
        }
    }
        
        /**
         * Generic pair of strings whose meaning depends on the producer. queryContactPairs fills
         * it from two cursor columns; queryGroupMembers fills it with a nickname and one other
         * data value.
         */
        public static class ContactDataPair
        {
			public String first;
            public String second;
            
            public ContactDataPair( String firstStr, String secondStr )
            {
                first = firstStr;
                second = secondStr;
            }
        }

        /**
         * Queries Data rows with three arguments: a decoded constant, then lookup1, then lookup2.
         * It collects one pair per row from two columns. It returns an empty list when the
         * provider returns no cursor (after a debug log) and null when MailException32 is caught.
         */
        public static List<ContactDataPair> queryContactPairs( final Context context,String lookup1,String lookup2)
        {
            List<ContactDataPair> ret = null;
            try{
                ret = new ArrayList<ContactDataPair>();
                ContentResolver resolver = context.getContentResolver();
                String[] columns = new String[] {
                    StringDecoder.lastIndexOf(60,""),
                    StringResolver.valueOf("",53),
                };
                StringResolver.valueOf("",6);
                String[] whereArgs = new String[] {
                    StringDecoder.lastIndexOf(50,""),
                    lookup1,
                    lookup2
                };
                
                Cursor cursor = resolver.query( ContactsContract.Data.CONTENT_URI,columns,StringResolver.valueOf("",17) ,whereArgs,StringResolver.valueOf("",221) );
                int nameIndex;
                int dataIndex;
                
                if ( cursor != null )
                {
                    if ( cursor.moveToFirst() )
                    {
                        // Column indexes are resolved once, after the first row is confirmed, and
                        // reused for every row.
                        nameIndex = cursor.getColumnIndex( StringDecoder.lastIndexOf(118,"") );
                        dataIndex = cursor.getColumnIndex( StringDecoder.lastIndexOf(4,"") );
                        
                        do
                        {
                            String first = cursor.getString( nameIndex );
                            String second = cursor.getString( dataIndex );
                            
                            ret.add( new ContactDataPair( first, second ) );
                        }
                        while ( cursor.moveToNext() );
                    }
                    
                    cursor.close();
                }
                else {
                    log.debug(StringDecoder.lastIndexOf(86,""));
                }
            }
            catch(MailException32 ignored) {
                ret = null;
            }
            return ret;
        }

  /**
   * Two-level scan. Each row of the group query yields a value that keys a second Data query, and
   * that second query's rows are split into one nickname and a list of other values. Example: a
   * member whose rows are nickname N plus two others e1 and e2 produces the pairs (N,e1) and
   * (N,e2); with no nickname row, first is null.
   */
  public static List<ContactDataPair> queryGroupMembers( Context context, int groupId )
  {
    List<ContactDataPair> ret = new ArrayList<ContactDataPair>();
    ContentResolver resolver = context.getContentResolver();
    String[] columns = new String[] {
        StringDecoder.lastIndexOf(5,""),
    };
    String[] whereArgs = new String[] {
      String.valueOf( groupId ),
      StringResolver.valueOf("",3)
    };
    
     Cursor cursor = resolver.query( ContactsContract.Data.CONTENT_URI,
                                    columns, StringResolver.valueOf("",-13),
                                    whereArgs,
                                    StringDecoder.lastIndexOf(1003,""));
    
    // A null cursor is logged and yields an empty list rather than null.
    if ( cursor == null )
    {
      log.error(StringDecoder.lastIndexOf(145,""));
      log.printMethodExit(StringDecoder.lastIndexOf(14,""));
      return ret;
    }
    else if ( cursor.moveToFirst() )
    {
      do
      {
        int idIndex = cursor.getColumnIndex( StringDecoder.lastIndexOf(157,"") );
        String displayName = cursor.getString( idIndex );

         // One extra query per group member, keyed by the value read from the first cursor plus
         // two decoded constants.
         Cursor dataCursor = resolver.query( ContactsContract.Data.CONTENT_URI,
                                            new String[] {
                                            StringDecoder.lastIndexOf(-55,""),
                                            StringResolver.valueOf("",107),
                                            },
                                            StringResolver.valueOf("",42),
                                            new String[] {
                                            String.valueOf( displayName ),
                                            StringResolver.valueOf("",185),
                                            StringDecoder.lastIndexOf(-19,"")
                                            },
                                            StringDecoder.lastIndexOf(82,"")
                                            );
        
        if ( dataCursor != null )
        {
          List<String> emails = new ArrayList<String>();
          String nickName = null;
          
          if ( dataCursor.moveToFirst() ){
              int mimeTypeIndex = dataCursor.getColumnIndex( StringDecoder.lastIndexOf(735,"") );
              int data1Index = dataCursor.getColumnIndex( StringDecoder.lastIndexOf(27,"") );
              
              do
              {
                  String mimeType = dataCursor.getString( mimeTypeIndex );
                  String data1 = dataCursor.getString( data1Index );
                  
                  // A row whose mime column equals the decoded constant sets nickName, and a later
                  // such row overwrites an earlier one. Every other row is treated as a value to
                  // pair.
                  if( mimeType.equals( StringDecoder.lastIndexOf(-49,"") ) )
                  {
                      nickName = data1;
                  }
                  else
                  {
                      emails.add( data1 );
                  }
              }
              while ( dataCursor.moveToNext() );
              
              // Pairs are built only after all rows are read, so every value gets the final
              // nickname whatever the row order.
              for ( int i = 0; i < emails.size(); ++i )
              {
                  ret.add( new ContactDataPair( nickName, emails.get( i ) ) );
              }
          }
          dataCursor.close();
        }
      }
      while ( cursor.moveToNext() );
    }
    
    cursor.close();
    return ret;
  }
  
  /**
   * Counts the Data rows matching a decoded constant, the account name and the account type. It
   * returns 0 when the provider returns no cursor, and the finally block closes the cursor even if
   * getCount throws.
   */
  public static int countContactsForAccount( Context context, String name, String type )
  {
    ContentResolver resolver = context.getContentResolver();
    String[] columns = new String[] {
        StringDecoder.lastIndexOf(-39,""),
        StringDecoder.lastIndexOf(117,"")
    };
    StringResolver.valueOf("",22);
    String[] selectionArgs = new String[] {
             StringResolver.valueOf( "", 83 ),
             name,
             type
    };
    Cursor cursor = resolver.query( ContactsContract.Data.CONTENT_URI, columns, StringDecoder.lastIndexOf(49,""), selectionArgs, StringDecoder.lastIndexOf(30,"") );
    int ret;
    if( cursor != null )
    {
      try
      {
        ret = cursor.getCount();
      }
      finally
      {
        cursor.close();
      }
    }
    else
    {
      ret = 0;
    }
    
    return ret;
  }
  
  /**
   * Wraps the single id in a list so the multi-group count does the work.
   */
  private static int countContactsInGroup( Context context, int groupId )
  {
      int ret = 0;
      try {
          ArrayList<Integer> groupIds = new ArrayList<Integer>();
          
          groupIds.add( groupId );
          ret = countContactsInGroups( context, groupIds );
      }
      catch (MailException32 ignored) {
      }
    return ret;
  }
  
    /**
     * Two-step count. The first query selects rows by a decoded prefix followed by the
     * comma-joined group ids, and collects one column from each row. The second query selects by
     * those collected values, again comma-joined, and returns its row count. Example: ids [4,7]
     * put "4,7" after the prefix; if the first query returns values 10, 11 and 12, the second
     * selection contains "10,11,12". The result is 0 for a null or empty id list, a null first
     * cursor, or no rows.
     */
    public static int countContactsInGroups( Context context, ArrayList<Integer> groupIds )
    {
        int ret = 0;
        
        if ( groupIds != null && groupIds.size() != 0 )
        {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = ContactsContract.Data.CONTENT_URI;
            String[] columns = new String[] { StringDecoder.lastIndexOf(16,"") };
            
            // Build the list of group ids for the selection.
            StringBuilder groupBuff = new StringBuilder();
            groupBuff.append( StringResolver.valueOf("",234) ).append( StringResolver.valueOf("",1617) );
            int size = groupIds.size();
            for ( int iGroup = 0; iGroup < size; ++iGroup )
            {
                if( iGroup > 0 )
                    groupBuff.append( ',' );
                // Each Integer is appended as its decimal text; ids go into the selection text
                // itself, not into the argument array.
                groupBuff.append( groupIds.get( iGroup ) );
            }
            
            Cursor cursor;
            cursor = resolver.query( uri, columns, groupBuff.toString() + StringResolver.valueOf("",-48) + StringDecoder.lastIndexOf(-48,"") + StringResolver.valueOf("",6), new String[] { StringDecoder.lastIndexOf(-26,"") }, StringResolver.valueOf("",207) );
            if( cursor == null )
            {
                log.error(StringDecoder.lastIndexOf(3,""));
            }
            else
            {
                if( cursor.moveToFirst() )
                {
                    int index;
                    index = cursor.getColumnIndex( StringResolver.valueOf("",3) );
                    
                    // Build the list of contact ids found in the groups.
                    StringBuilder cidBuff;
                    cidBuff = new StringBuilder();
                    cidBuff.append( StringResolver.valueOf("",1147) ).append( StringResolver.valueOf("",5) );
                    
                    int count;
                    count = cursor.getCount();
                    
                    // Runs exactly getCount times starting from the first row and advances with
                    // moveToNext without checking its result, so each row is read once.
                    for ( int iContact = 0; iContact < count; ++iContact )
                    {
                        if( iContact > 0 )
                            cidBuff.append( ',' );
                        
                        String contactId = cursor.getString( index );
                        cidBuff.append( contactId );
                        cursor.moveToNext();
                    }
                    
                    // A null projection requests every column; only the row count is used.
                    Cursor countCursor = resolver.query( uri, null, cidBuff.toString() + StringDecoder.lastIndexOf(-4, "") + StringDecoder.lastIndexOf(163, "") + StringDecoder.lastIndexOf(1197, ""), new String[] { StringResolver.valueOf("",172) }, null );
                    
                    if( countCursor != null )
                    {
                        ret = countCursor.getCount();
                        countCursor.close();
                    }
                    else
                    {
                        ret = 0;
                    }
                }
                else
                {
                    ret = 0;
                }

                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Cancellation flag shared between the caller and a worker thread. Both accessors synchronize
     * on the instance so the worker sees the latest value. When not cancelled, onResult receives
     * the cursor and the worker does not close it, so the callback becomes responsible for closing
     * it.
     */
    public abstract static class QueryCallback
    {
        private boolean cancelled = false;

        public final synchronized void cancel()
        {
            try{
                cancelled = true;
            }
            catch (MailException32 ignored) {
            }
        }

        public final synchronized boolean isCancelled()
        {
            return cancelled;
        }

        /**
         * The helpers in this class always pass id 0, and cursor can be null when a query failed
         * or returned nothing.
         */
        public abstract void onResult( int id, Cursor cursor );
    }
  
  /**
   * Checks cancellation both before and after the query. Cancellation before the query means no
   * query and no callback at all; cancellation afterwards closes the cursor without calling
   * onResult. A null or empty target calls onResult(0, null) on the worker thread without checking
   * cancellation. Query exceptions are swallowed, and a null cursor is delivered.
   */
  public static void queryDataAsync( final Context context, final String target, final QueryCallback callback )
  {
      try{
    new Thread(new Runnable() {
               public void run () {
               if ( target != null && !target.isEmpty() ) {
               if( !callback.isCancelled() ) {
               ContentResolver resolver = context.getContentResolver();
               Uri uri = appendQueryFlag( ContactsContract.Data.CONTENT_URI );
               String[] columns = new String[] {
               StringResolver.valueOf("",80),
               StringResolver.valueOf("",1175),
               StringResolver.valueOf("",5),
               StringResolver.valueOf("",-2),
               StringDecoder.lastIndexOf(4,"")
               };
               
               // The converted key fills six of the eight selection arguments: positions two to
               // six and the last one, with decoded constants at positions one and seven.
               String address = ContactLookup.toLookupKey( target );
               String selectionQuery = StringResolver.valueOf("",109);
               
               String[] selectionArgs = new String[] {
               StringResolver.valueOf("",16),
               address,
               address,
               address,
               address,
               address,
               StringResolver.valueOf("",70),
               address
               };
               Cursor cursor = null;
               try{
               cursor = resolver.query(uri, columns, selectionQuery, selectionArgs, StringDecoder.lastIndexOf(3, ""));
               }catch (Throwable ignored) {
               }
               if ( !callback.isCancelled() ) {
               callback.onResult( 0, cursor );
               }else {
               if ( cursor != null ){
               cursor.close();
               }
               }
               }
               }
               else {
               callback.onResult( 0, null );
               }
               }
               }).start();
      }
      catch (MailException32 ignored) {
      }
  }
  
  /**
   * Synchronous query for the Data rows of one raw contact id, with the id passed as the second
   * argument after a decoded constant. The caller owns and must close the returned cursor; the
   * result is null when MailException32 is caught or the provider returns none.
   */
  public static Cursor queryContactCursor( Context context, int rawContactId )
  {
      Cursor ret = null;
      try{
          String[] pieces = new String[]{
          	StringResolver.valueOf("",115),
          	StringDecoder.lastIndexOf(3,""),
          	StringResolver.valueOf("",3),
          	StringResolver.valueOf("",1705),
          	StringResolver.valueOf("",531),
          };

          String selection = StringDecoder.lastIndexOf(176, "");

          String[] params = new String[]{
            StringResolver.valueOf("",83),
            String.valueOf(rawContactId)
          };
          ret = context.getContentResolver().
              query(ContactsContract.Data.CONTENT_URI,pieces,
          selection,params,StringDecoder.lastIndexOf(6, ""));
      }catch (MailException32 ignored) {
      }
    return ret;
  }
  
  /**
   * Like queryDataAsync, but it has no input check and no cancellation check before the query. Any
   * Throwable from the query is swallowed, and onResult then gets null.
   */
  public static void queryEmailsAsync( final Context context, final QueryCallback callback )
  {
      try{
          new Thread(new Runnable() {
                     public void run() {
                     ContentResolver resolver = context.getContentResolver();
                     Uri uri = appendQueryFlag( ContactsContract.CommonDataKinds.Email.CONTENT_URI );
                     String[] columns = new String[] {
                     StringDecoder.lastIndexOf(6,""),
                     StringResolver.valueOf("",-41),
                     StringResolver.valueOf("",345),
                     StringDecoder.lastIndexOf(3,""),
                     StringResolver.valueOf("",3)
                     };
                     StringResolver.valueOf("",3);
                     String[] args = new String[] {
                     StringResolver.valueOf("",5),
                     StringDecoder.lastIndexOf(57,"")
                     };
                     
                     Cursor cursor = null;
                     try{
                     cursor = resolver.query(uri,columns,StringDecoder.lastIndexOf(104,""),args,StringResolver.valueOf("",4));
                     }catch (Throwable ignored){
                     }
                     
                     if( !callback.isCancelled() ){
                     callback.onResult( 0, cursor );
                     }
                     else {
                     if( cursor != null )
                     cursor.close();
                     }
                     }
                     }).start();
      }
      catch (MailException32 e) {
      }
  }
  
  /**
   * Only MailException32 is caught here, so other exceptions from the query end the worker thread
   * without a callback. A cancelled result is logged before its cursor is closed.
   */
  public static void queryEmailsWithLog( final Context context, final QueryCallback callback )
  {
      try{
      new Thread(new Runnable() {
                 public void run() {
                 try{
                 ContentResolver resolver = context.getContentResolver();
                 Uri uri = appendQueryFlag( ContactsContract.CommonDataKinds.Email.CONTENT_URI );
                 String[] columns = new String[] {
                 StringDecoder.lastIndexOf(13,""),
                 StringResolver.valueOf("",245),
                 StringResolver.valueOf("",114),
                 StringResolver.valueOf("",27),
                 StringDecoder.lastIndexOf(-23,"")
                 };
                 StringResolver.valueOf("",2091);
                 String[] args = new String[] {
                 StringDecoder.lastIndexOf(-29,""),
                 StringDecoder.lastIndexOf(-27,""),
                 String.valueOf("")
                 };
                 
                 Cursor cursor = resolver.query(uri,columns,StringResolver.valueOf("",66),args,StringResolver.valueOf("",1551));
                 
                 if( !callback.isCancelled() ){
                 callback.onResult( 0, cursor );
                 }
                 else {
                 getLog().debug(StringDecoder.lastIndexOf(4,""));
                 if( cursor != null )
                 cursor.close();
                 }
                 }
                 catch (MailException32 e) {
                 }
                 }
                 }).start();
      }
      catch (MailException32 e) {
      }
  }
  
  /**
   * Uri.Builder produces a new Uri carrying one extra query parameter, with both name and value
   * taken from decoded constants. The result is null when MailException32 is caught, and the input
   * uri is not modified.
   */
  public static Uri appendQueryFlag( Uri uri ){
       Uri ret = null;
      try{
          ret = uri.buildUpon().appendQueryParameter(StringDecoder.lastIndexOf(188,""),StringDecoder.lastIndexOf(3,"")).build();
      }
      catch(MailException32 ignored) {
      }
      return ret;
  }
  
  /**
   * The projection is built on the calling thread and the query runs on the worker. Concatenating
   * with empty strings leaves address unchanged, except that a null address becomes the text
   * "null".
   */
  public static void queryEmailsByAddress( final Context context, final String address, final QueryCallback callback )
  {
      try{
     final String[] columns = new String[] {
          StringResolver.valueOf("",85),
          StringResolver.valueOf("",164),
          StringDecoder.lastIndexOf(5,""),
          StringDecoder.lastIndexOf(96,""),
          StringResolver.valueOf("",1239)
      };
      new Thread(new Runnable() {
          public void run () {
              try{
              Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,columns,StringDecoder.lastIndexOf(115,""),new String[] { "" + address + "" },StringDecoder.lastIndexOf(-44,""));
              
              if( !callback.isCancelled() ){
                  callback.onResult( 0, cursor );
              }
              else {
                  getLog().debug(StringDecoder.lastIndexOf(5,""));
                  if( cursor != null )
                      cursor.close();
              }
              }
              catch (MailException32 e) {
              }
              }
      }).start();
      }
      catch (MailException32 e) {
      }
  }
  
  /**
   * onStatus(10000) fires on the caller's thread before the worker starts, and onStatus(0) fires
   * on the worker after the update. value must parse as a decimal int; a NumberFormatException is
   * raised before the update, so onStatus(0) is not reached. The where clause is a decoded prefix
   * with id appended as text.
   */
  public static void updateContactValue( final Context context, final int id, final String value, final ResultCallback3 callback )
  {
      try{
    callback.onStatus( 10000 );
    
    new Thread(new Runnable() {
               public void run () {
               try{
               ContentValues values = new ContentValues();
               values.put( StringResolver.valueOf("",5), Integer.valueOf( value ) );
               context.getContentResolver().update( ContactsContract.Contacts.CONTENT_URI, values, StringDecoder.lastIndexOf(6,"") + id,null );
               callback.onStatus( 0 );
               }
               catch (MailException32 e) {
               }
               }
               }).start();
      }
      catch (MailException32 e) {
      }
  }

  /**
   * Title cache keyed by group id. Being a WeakHashMap, entries may be dropped once no strong
   * reference to the Integer key remains, after which the title is queried again. WeakHashMap is
   * unsynchronized, so an instance should stay on one thread.
   */
  public static class GroupNameCache extends WeakHashMap<Integer, String>
  {
    private final ContentResolver resolver;
    
    public GroupNameCache( Context context )
    {
      this.resolver = context.getContentResolver();
    }
    
    /**
     * Checks the map first and queries the group summary only on a miss. The result is stored even
     * when null, but get cannot tell a stored null from an absent entry, so ids without a title
     * are queried again on every call.
     */
    private final String queryGroupName( int id )
    {
      String name = (String)get( id );
      
      if( name == null )
      {
        String[] columns = new String[] {
            StringResolver.valueOf("",30),
            StringResolver.valueOf("",160),
            StringDecoder.lastIndexOf(885,""),
            StringResolver.valueOf("",115),
        };
        StringResolver.valueOf("",4);
        StringResolver.valueOf("",399);
        Cursor cursor = resolver.query( ContactsContract.Groups.CONTENT_SUMMARY_URI, columns, StringDecoder.lastIndexOf(6,""), new String[] { Integer.toString( id )  }, StringDecoder.lastIndexOf(5, ""));
        
        if( cursor != null )
        {
          try
          {
            if( cursor.moveToFirst() )
            {
              int index = cursor.getColumnIndex( StringResolver.valueOf("",6) );
              if( index != -1 )
              {
                try
                {
                  name = cursor.getString( index );
                }
                catch ( Throwable ignored )
                {
                }
              }
            }
          }
          finally
          {
            cursor.close();
          }
          
          // Stored only when a cursor was returned; a null cursor leaves the map unchanged.
          put( id, name );
        }
      }
      
      return name;
    }
    
    public String getGroupName( int id )
    { 
        String ret = null;
        try{
             ret = queryGroupName( id );
        }
        catch(MailException32 ignored) {
        }
      return ret;
    }
    
    /**
     * Performs the same query and caching as getGroupName, so calling this first avoids a second
     * query when the name is then fetched.
     */
    public boolean hasGroupName( int id )
    {
        boolean ret = false;
        try {
            ret = (queryGroupName( id ) != null );
        }
        catch(MailException32 ignored) {
        }
      return ret;
    }
  }
  
}
