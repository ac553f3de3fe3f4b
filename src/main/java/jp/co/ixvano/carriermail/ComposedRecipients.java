/*
 * Address-kind mail condition that gathers every address of one message. Its constructors pass a
 * resolved label, plus an address, string or int, to AbstractAddressCondition. lookupElements
 * fetches the message by ID and joins its INBOX, SENT and DRAFTS address arrays into one list. It
 * returns null when the store raises MessageStateException.
 */
package jp.co.ixvano.carriermail;

import java.util.Arrays;
import java.util.List;

public class ComposedRecipients extends AbstractAddressCondition
{
  public static final String EMPTY_STRING = "";
  
  public ComposedRecipients(Address paramAnonymousAddress)
  {
    super(StringResolver.valueOf("", 5), paramAnonymousAddress);
  }
  
  public ComposedRecipients(String paramAnonymousString) { super(StringDecoder.lastIndexOf(111, ""), paramAnonymousString); }
  
  public ComposedRecipients(int paramAnonymousInt) {
    super(StringResolver.valueOf("", 1269), paramAnonymousInt);
  }
  public ComposedRecipients() { super(StringDecoder.lastIndexOf(81, "")); }
  
  public List<Address> lookupElements(String paramAnonymousString) throws MailAccessException {
    // Stays null if MessageStateException is caught, so callers must handle a null result as well
    // as a thrown MailAccessException.
    List localList = null;
    try {
      if (paramAnonymousString == null) {
        throw new MailAccessException(StringResolver.valueOf("", 105));
      }
      
      ContentStore localItem = XmlUtil.fetchFirstItem(StringDecoder.lastIndexOf(5, "")).getMessage(paramAnonymousString);
      
      Address[] arrayOfAddress1 = localItem.getAddresses(MailItem.Folder.INBOX);
      Address[] arrayOfAddress2 = localItem.getAddresses(MailItem.Folder.SENT);
      Address[] arrayOfAddress3 = localItem.getAddresses(MailItem.Folder.DRAFTS);
      
      // The copies below keep the folder order INBOX, SENT, DRAFTS: with lengths 2, 1 and 3 the
      // array has 6 slots, and the parts start at offsets 0, 2 and 3.
      Address[] arrayOfAddress4 = new Address[arrayOfAddress1.length + arrayOfAddress2.length + arrayOfAddress3.length];
      
      System.arraycopy(arrayOfAddress1, 0, arrayOfAddress4, 0, arrayOfAddress1.length);
      System.arraycopy(arrayOfAddress2, 0, arrayOfAddress4, arrayOfAddress1.length, arrayOfAddress2.length);
      System.arraycopy(arrayOfAddress3, 0, arrayOfAddress4, arrayOfAddress1.length + arrayOfAddress2.length, arrayOfAddress3.length);
      
      // Arrays.asList wraps the array in a fixed-size list, so calling add or remove on the result
      // throws UnsupportedOperationException.
      localList = Arrays.asList(arrayOfAddress4);
    } catch (MessageStateException localMessageStateException) {}
    return localList;
  }
  
  public MailType.MailTypeKind getType() {
    return MailType.MailTypeKind.ADDRESS;
  }
}
