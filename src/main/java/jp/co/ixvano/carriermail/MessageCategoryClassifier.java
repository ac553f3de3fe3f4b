/*
 * Counts messages by folder and reports the counts to an optional ResultListener. create builds an
 * instance from an Account3 session and gives null on RecipientException. classifyMessages
 * resolves each ID through the message store of account 0. filterByType then tallies the INBOX and
 * SENT hits, and the listener gets each tally with one sample message. reportCount reports only
 * the list size, plus the own-address store when the list is non-empty.
 */
package jp.co.ixvano.carriermail;

import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MessageCategoryClassifier
{
  private final Account3 session;
  private final ResultListener listener;
  private static final DcmPrettyLog LOG = (jp.co.ixvano.carriermail.logging.DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf("", -17));
  

  /**
   * Callers must check for null, which comes back when construction throws RecipientException.
   */
  public static MessageCategoryClassifier create(Account3 session, ResultListener listener)
  {
    try
    {
      return new MessageCategoryClassifier(session, listener);
    } catch (RecipientException e) {}
    return null;
  }
  
  private MessageCategoryClassifier(Account3 session, ResultListener listener)
  {
    this.session = session;
    this.listener = listener;
  }
  
  public void reportCount(List<String> messageIds)
  {
    LOG.printMethodEnter(StringDecoder.lastIndexOf(19, ""));
    ContentStore message = null;
    // messageIds must be non-null; an empty list skips the lookup, so the SUMMARY event carries a
    // null message and a count of 0.
    if (messageIds.size() > 0) {
      message = CarrierMailHelper.getOwnAddress();
    }
    
    if (this.listener != null) {
      this.listener.onResult(Analytics.Event.SUMMARY, message, messageIds.size());
    }
    LOG.printMethodExit(StringResolver.valueOf("", 6));
  }
  
  public void classifyMessages(List<String> messageIds)
  {
    LOG.printMethodEnter(StringDecoder.lastIndexOf(-23, ""));
    HandlerRegistry store = this.session.getAccount(0).getMessageStore();
    // Slot i of counts and messages pairs with folder i of the array below: 0 is INBOX, reported
    // as PRIMARY, and 1 is SENT, reported as SECONDARY.
    int[] counts = new int[2];
    ContentStore[] messages = filterByType(store, new MailAccount.FolderId[] { MailAccount.FolderId.INBOX, MailAccount.FolderId.SENT }, messageIds, counts);
    
    if (this.listener != null) {
      this.listener.onResult(Analytics.Event.PRIMARY, messages[0], counts[0]);
      this.listener.onResult(Analytics.Event.SECONDARY, messages[1], counts[1]);
    }
    LOG.printMethodExit(StringResolver.valueOf("", 63));
  }
  
  /**
   * counts must have at least folderIds.length slots. IDs that are null, fail lookup or have no
   * account are skipped. Each other message adds one to the slot of the first matching folder and
   * replaces that slot's stored message. Example: a in INBOX, b in SENT, c in INBOX gives counts
   * {2, 1} and messages {c, b}; a folder with no hit keeps null.
   */
  private final ContentStore[] filterByType(HandlerRegistry store, MailAccount.FolderId[] folderIds, List<String> messageIds, int[] counts)
  {
    ContentStore[] messages;
    try {
      messages = new ContentStore[folderIds.length];
      

      for (String messageId : messageIds) {
        if (messageId != null)
        {

          ContentStore message = lookupMessage(store, messageId);
          if (message != null)
          {
            MailAccount account = message.getAccount();
            if (account != null)
            {
              MailAccount.FolderId folderId = account.getFolderId();
              for (int i = 0; i < folderIds.length; i++) {
                if (folderId.equals(folderIds[i])) {
                  counts[i] += 1;
                  messages[i] = message;
                  break;
                } } }
          }
        }
      }
    } catch (RecipientException e) {
      messages = null;
    }
    return messages;
  }
  
  /**
   * Logs and swallows MailException10, so one unreadable ID yields null and the loop in
   * filterByType goes on with the next ID.
   */
  private final ContentStore lookupMessage(HandlerRegistry store, String messageId) {
    ContentStore message = null;
    try {
      message = store.getMailbox(messageId);
    } catch (MailException10 e) {
      LOG.error(StringDecoder.lastIndexOf(114, ""), e);
    }
    return message;
  }
  
  public static abstract interface ResultListener
  {
    public abstract void onResult(Analytics.Event event, ContentStore message, int count);
  }
}
