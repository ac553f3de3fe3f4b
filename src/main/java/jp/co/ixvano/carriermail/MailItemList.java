/*
 * Multipart body, built through the three MultipartBody constructors, that lets callers append,
 * insert and remove parts directly on the inherited parts list. Any MailListException raised by
 * the list is swallowed, so the edit is silently skipped and remove returns false.
 */
package jp.co.ixvano.carriermail;

public class MailItemList extends MultipartBody {

  public MailItemList() throws MailException10 {
    super();
  }

  public MailItemList(String subType) throws MailException10 {
    super(subType);
  }

  public MailItemList(String subType, String charset) throws MailException10 {
    super(subType, charset);
  }

  public void add(ContentHolder item) throws MailException10 {
    try {
      parts.add(item);
    } catch (MailListException ignore) {
    }
  }

  public void insert(ContentHolder item, int atIndex) throws MailException10 {
    try {
      parts.add(atIndex, item);
    } catch (MailListException ignore) {
    }
  }

  public boolean remove(ContentHolder item) throws MailException10 {
    try {
      return parts.remove(item);
    } catch (MailListException ignore) {
      return false;
    }
  }

  public void removeAt(int atIndex) throws MailException10 {
    try {
      parts.remove(atIndex);
    } catch (MailListException ignore) {
    }
  }
}
