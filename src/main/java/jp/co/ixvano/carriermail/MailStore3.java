package jp.co.ixvano.carriermail;

public class MailStore3 {
    public java.util.List<jp.co.ixvano.carriermail.MailStore3.StoredEntry> getAddressRecords(String a0) { return null; }
    public Object saveAddressRecord(String a0, String a1, long a2) { return null; }
    public Object deleteAddressRecord(String a0, String a1) { return null; }
    public Object deleteAddressRecord(String a0, Object a1) { return null; }
    public java.util.List<jp.co.ixvano.carriermail.ListItem> getListItems(jp.co.ixvano.carriermail.ListItem.ListKind a0) { return null; }
    public void addListItem(String a0, String a1, long a2, jp.co.ixvano.carriermail.ListItem.ListKind a3) {}
    public void removeListItem(String a0, jp.co.ixvano.carriermail.ListItem.ListKind a1) {}
    public Object countMessages(Object a0, int a1) { return null; }
    public boolean insertMessage(jp.co.ixvano.carriermail.MailFolder a0, int a1, boolean a2) { return false; }
    public Object setBodyText(String a0, String a1) { return null; }
    public Object insertAttachment(jp.co.ixvano.carriermail.MailAttributes a0) { return null; }
    public Object saveAttachment(String a0, String a1, java.io.InputStream a2) { return null; }
    public Object saveMessage(String a0, java.io.InputStream a1, boolean a2, Object a3) { return null; }
    public boolean exists(String a0) { return false; }
    public Object deleteMessages(java.util.List<java.lang.String> a0) { return null; }
    public String findFolderName(String a0) { return null; }
    public Object getLock() { return null; }
    public void open() {}
    public void prepare() {}
    public boolean isValid() { return false; }
    public int getErrorFlags() { return 0; }
    public void addLabeled(java.util.List<jp.co.ixvano.carriermail.LabeledHolder> a0) {}
    public void addCoded(java.util.List<jp.co.ixvano.carriermail.CodedHolder> a0) {}
    public Object getInt(String a0, int a1) { return null; }
    public int countRows(String[] a0, int a1) { return 0; }
    public int updateFlag(String[] a0, jp.co.ixvano.carriermail.MailFlag a1, boolean a2, int a3) { return 0; }
    public int insertRows(String[] a0, java.util.List<jp.co.ixvano.carriermail.FlaggedHandle> a1, int a2) { return 0; }
    public String getAccountId(String a0) { return null; }
    public jp.co.ixvano.carriermail.MailFolder getCurrentFolder() { return null; }
    public java.util.List<java.lang.String> listPage(Object a0, int a1, int a2) { return null; }
    public android.database.Cursor queryAll(Object a0) { return null; }
    public android.database.Cursor queryByName(Object a0, String a1) { return null; }
    public android.database.Cursor queryByKey(Object a0, String a1, String a2) { return null; }
    public String getValue(String a0) { return null; }
    public android.database.Cursor query(Object a0, jp.co.ixvano.carriermail.FlaggedHandle a1, jp.co.ixvano.carriermail.MailFilterCallback a2) throws MailException10 { return null; }
    public android.database.Cursor queryOrdered(String a0, jp.co.ixvano.carriermail.FlaggedHandle a1, jp.co.ixvano.carriermail.MailFilterCallback a2, String a3) { return null; }
    public android.database.Cursor queryColumns(java.util.List<java.lang.String> a0, jp.co.ixvano.carriermail.FlaggedHandle a1, jp.co.ixvano.carriermail.MailFilterCallback a2, String a3) { return null; }
    public int subscribe(java.util.List<java.lang.String> a0, String a1, Object a2) { return 0; }
    public android.database.Cursor getCursor(int a0) { return null; }
    public android.database.Cursor getCursorByName(int a0, String a1) { return null; }
    public Object release(int a0) { return null; }
    public Object cancel(int a0) { return null; }
    public android.database.Cursor query(Object a0) throws jp.co.ixvano.carriermail.FolderException2 { return null; }
    public java.util.List<java.lang.String> delete(java.util.List<java.lang.String> a0) { return null; }
    public String normalizeAddress(String a0) { return null; }
    public jp.co.ixvano.carriermail.Account2.FolderId getFolderId(String a0) throws jp.co.ixvano.carriermail.FolderException2 { return null; }
    public String lookupName(String a0) { return null; }
    public Object setLastId(long a0) { return null; }
    public boolean hasFolder(String a0) { return false; }
    public Object addFolder(jp.co.ixvano.carriermail.MailFolder a0, int a1, boolean a2) { return null; }
    public void openDatabase() {}
    public void beginTransaction() {}
    public Object findFolder(String a0) { return null; }
    public void endTransaction() {}
    public void resetSyncState() {}
    public void moveMail(String a0, String a1, Object a2, boolean a3) {}
    public void deleteFolder(String a0) {}
    public void renameFolder(String a0, String a1, int a2) {}
    public jp.co.ixvano.carriermail.MailFlag[] getFlags(String a0) { return null; }
    public void setFlags(String a0, jp.co.ixvano.carriermail.MailFlag[] a1, boolean a2) {}
    public void recordFlagChanges(String a0, java.util.List<java.lang.Integer> a1, java.util.List<java.lang.Integer> a2) {}
    public boolean getFolderOf(String a0) { return false; }
    public void updateStatus(String a0, int a1, int a2) {}
    public void updateMailState(String a0) {}
    public boolean isUnread(String a0) { return false; }
    public void addLabeled(java.util.ArrayList<jp.co.ixvano.carriermail.LabeledHolder> a0) {}
    public void addCoded(java.util.ArrayList<jp.co.ixvano.carriermail.CodedHolder> a0) {}
    public android.database.Cursor queryParts(String a0, String[] a1) { return null; }
    public android.database.Cursor queryHeaders(String a0, int a1, String[] a2) { return null; }
    public void removeMail(String a0) {}
    public void setSyncTime(long a0) {}
    public void setTimestamp(String a0, long a1) {}
    public void setLabel(String a0, String a1) {}
    public void setAddress(String a0, String a1) {}
    public void updateColumn(String a0, String a1, String a2) {}
    public void setSequence(String a0, int a1) {}
    public Object setWorkDir(String a0, String a1, boolean a2) { return null; }
    public boolean isValid(String a0) { return false; }
    public Object deleteFile(String a0, String a1) { return null; }
    public Object replaceTokens(String a0, String[] a1, String[] a2) { return null; }
    public String getContentPath(String a0) { return null; }
    public java.util.ArrayList<java.util.ArrayList<java.lang.String>> getTable(String a0) { return null; }
    public String getReplaceInfo(String a0, String a1) { return null; }
    public void setCheckTime(long a0) {}
    public void setUpdateTime(long a0) {}
    public void reload() {}
    public boolean contains(String a0) { return false; }
    public boolean isSucceeded() { return false; }
    public void saveLabeled(java.util.ArrayList<jp.co.ixvano.carriermail.LabeledHolder> a0) {}
    public void saveCoded(java.util.ArrayList<jp.co.ixvano.carriermail.CodedHolder> a0) {}
    public int countMessages(String a0, int a1) { return 0; }
    public jp.co.ixvano.carriermail.MailStore3.ListNames listNames(String a0) throws MailException10 { return null; }
    public jp.co.ixvano.carriermail.MailEntry getEntry(String a0, String a1) throws MailException10 { return null; }
    public void setMessageState(String a0, int a1) throws FolderException2 {}
    public void flushStore() throws FolderException2 {}
    public void replaceRecord(String a0, String a1, String a2) {}
    public void addRecord(String a0, String a1, String a2) {}
    public String getNewLabel(String a0) { return null; }
    public String getLabel(String a0) { return null; }
    public void replaceMessage(String a0, String a1, String a2, String a3, String a4, String a5) {}
    public void addMessage(String a0, String a1, String a2, String a3, String a4, String a5) {}
    public void setFlagBitAsync(String a0, String a1, int a2, int a3) {}
    public void setFlagBit(String a0, String a1, int a2, int a3) {}
    public void setFlagIndexAsync(String a0, String a1, int a2) {}
    public void setFlagIndex(String a0, String a1, int a2) {}
    public void setLabelAsync(String a0, String a1, int a2) {}
    public void setLabel(String a0, String a1, int a2) {}
    public void updatePosition(jp.co.ixvano.carriermail.MailDescriptor a0) {}
    public void setProperty(String a0, String a1) throws FolderException2 {}
    public Object updateFolder(jp.co.ixvano.carriermail.MailFolder a0, int a1) { return null; }
    public Object addAttributes(jp.co.ixvano.carriermail.MailAttributes a0) { return null; }
    public boolean saveMessage(jp.co.ixvano.carriermail.MailFolder a0, int a1) { return false; }
    public void saveSource(String a0, java.io.FileInputStream a1, boolean a2, Object a3) {}
    public void saveBodyText(String a0, String a1) {}
    public void addAttachment(jp.co.ixvano.carriermail.MailAttributes a0) {}
    public void lockMailbox(String a0) {}
    public boolean beginSave(String a0) { return false; }
    public void endSave(boolean a0) {}
    public boolean insertPart(String a0, int a1, int a2, int a3, String a4, String a5, Object a6, Object a7) { return false; }
    public boolean insertPart(String a0, int a1, int a2, int a3, String a4, String a5, String a6, String a7) { return false; }
    public boolean saveHeaders(String a0, int a1, java.util.ArrayList a2) { return false; }
    public android.database.Cursor query(String a0, String[] a1) { return null; }
    public void clearPendingFiles(String a0) {}
    public Object begin() { return null; }
    public Object release() { return null; }
    public Object sync() { return null; }
    public boolean hasFlag(String[] a0, Object a1, boolean a2) { return false; }
    public android.database.Cursor queryDateRange(java.util.List<java.lang.String> a0, jp.co.ixvano.carriermail.MailStore3.SortOrder a1, java.util.Date a2, java.util.Date a3, jp.co.ixvano.carriermail.MailFilterCallback a4, String a5) { return null; }
    public Object getMailbox(Object a0) { return null; }
    public int getAddressId(String a0) { return 0; }
    public void setFolderCount(String a0, int a1) {}
    public void deleteRecord(Object a0) throws MailException10 {}
    public Object getFolder(Object a0) { return null; }
    public Object setFlag(Object a0, boolean a1) { return null; }
    public Object writeFile(Object a0, String a1, java.io.InputStream a2) { return null; }
    public Object writeMessage(Object a0, java.io.InputStream a1, boolean a2, Object a3) { return null; }
    public jp.co.ixvano.carriermail.ContentStore getMessage(String a0) throws MailException10 { return null; }
    public MailDescriptor[] listFolders(Object a0) { return null; }
    public int subscribeQuery(int a0, jp.co.ixvano.carriermail.HandlerRegistry.MailQuery a1, Object a2) { return 0; }
    public java.io.InputStream openContent(String a0) { return null; }
    public static class ListNames {
        public java.util.Iterator<java.lang.String> iterator() { return null; }
    }
    public static class SortOrder {
    }
    public static class StoredEntry {
        public String address;
        public String label;
        public long timestamp;
    }
}
