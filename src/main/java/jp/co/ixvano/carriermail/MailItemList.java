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

  @Override
  public void add(ContentHolder item) throws MailException10 {
    try {
      items.add(item);
    } catch (MailListException ignore) {
    }
  }

  @Override
  public void insert(ContentHolder item, int atIndex) throws MailException10 {
    try {
      items.add(atIndex, item);
    } catch (MailListException ignore) {
    }
  }

  @Override
  public boolean remove(ContentHolder item) throws MailException10 {
    try {
      return items.remove(item);
    } catch (MailListException ignore) {
      return false;
    }
  }

  @Override
  public void removeAt(int atIndex) throws MailException10 {
    try {
      items.remove(atIndex);
    } catch (MailListException ignore) {
    }
  }
}
