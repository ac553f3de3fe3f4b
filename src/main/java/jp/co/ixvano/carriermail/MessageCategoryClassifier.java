package jp.co.ixvano.carriermail;

import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MessageCategoryClassifier
{
  private final Account3 session;
  private final ResultListener listener;
  private static final DcmPrettyLog LOG = (jp.co.ixvano.carriermail.logging.DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf("", -17));
  

  public static MessageCategoryClassifier create(Account3 paramAccountStore, ResultListener paramResultListener)
  {
    try
    {
      return new MessageCategoryClassifier(paramAccountStore, paramResultListener);
    } catch (RecipientException localRecipientException) {}
    return null;
  }
  
  private MessageCategoryClassifier(Account3 paramAccountStore, ResultListener paramResultListener)
  {
    this.session = paramAccountStore;
    this.listener = paramResultListener;
  }
  
  public void reportCount(List<String> paramList)
  {
    LOG.printMethodEnter(StringDecoder.lastIndexOf(19, ""));
    ContentStore localPartData = null;
    if (paramList.size() > 0) {
      localPartData = CarrierMailHelper.getOwnAddress();
    }
    
    if (this.listener != null) {
      this.listener.onResult(Analytics.Event.SUMMARY, localPartData, paramList.size());
    }
    LOG.printMethodExit(StringResolver.valueOf("", 6));
  }
  
  public void classifyMessages(List<String> paramList)
  {
    LOG.printMethodEnter(StringDecoder.lastIndexOf(-23, ""));
    HandlerRegistry localStringStore = this.session.getAccount(0).getMessageStore();
    int[] arrayOfInt = new int[2];
    ContentStore[] arrayOfPartData = filterByType(localStringStore, new MailAccount.FolderId[] { MailAccount.FolderId.INBOX, MailAccount.FolderId.SENT }, paramList, arrayOfInt);
    
    if (this.listener != null) {
      this.listener.onResult(Analytics.Event.PRIMARY, arrayOfPartData[0], arrayOfInt[0]);
      this.listener.onResult(Analytics.Event.SECONDARY, arrayOfPartData[1], arrayOfInt[1]);
    }
    LOG.printMethodExit(StringResolver.valueOf("", 63));
  }
  
  private final ContentStore[] filterByType(HandlerRegistry paramStringStore, MailAccount.FolderId[] paramArrayOfFolderId, List<String> paramList, int[] paramArrayOfInt)
  {
    ContentStore[] arrayOfPartData;
    try {
      arrayOfPartData = new ContentStore[paramArrayOfFolderId.length];
      

      for (String str : paramList) {
        if (str != null)
        {

          ContentStore localPartData = lookupMessage(paramStringStore, str);
          if (localPartData != null)
          {
            MailAccount localEntity = localPartData.getAccount();
            if (localEntity != null)
            {
              MailAccount.FolderId localFolderId = localEntity.getFolderId();
              for (int i = 0; i < paramArrayOfFolderId.length; i++) {
                if (localFolderId.equals(paramArrayOfFolderId[i])) {
                  paramArrayOfInt[i] += 1;
                  arrayOfPartData[i] = localPartData;
                  break;
                } } }
          }
        }
      }
    } catch (RecipientException localRecipientException) {
      arrayOfPartData = null;
    }
    return arrayOfPartData;
  }
  
  private final ContentStore lookupMessage(HandlerRegistry paramStringStore, String paramString) {
    ContentStore localPartData = null;
    try {
      localPartData = paramStringStore.getMailbox(paramString);
    } catch (MailException10 localMailAccessException) {
      LOG.error(StringDecoder.lastIndexOf(114, ""), localMailAccessException);
    }
    return localPartData;
  }
  
  public static abstract interface ResultListener
  {
    public abstract void onResult(Analytics.Event paramEvent, ContentStore paramPartData, int paramInt);
  }
}
