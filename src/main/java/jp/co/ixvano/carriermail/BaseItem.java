package jp.co.ixvano.carriermail;

public class BaseItem {
    public BaseItem() {  }
    public BaseItem(Object a0) {  }
    public jp.co.ixvano.carriermail.BaseItem.Ref getRef() { return null; }
    public jp.co.ixvano.carriermail.BaseItem.Response getResponse() { return null; }
    public int getStatus() { return 0; }
    public void setStatus(Object a0) {}
    public String getKey() { return null; }
    public Object getValue() { return null; }
    public static class ItemKind {
        public String getLabel() { return null; }
        public Object getCode() { return null; }
        public int getType() { return 0; }
        public int getFlags() { return 0; }
        public int getLevel() { return 0; }
        public static String joinItems(jp.co.ixvano.carriermail.BaseItem.ItemKind[] a0) { return null; }
        public static jp.co.ixvano.carriermail.BaseItem.ItemKind[] parseAll(Object a0) { return null; }
    }
    public static enum OperationType {
        PENDING, ENTRY_EMPTY, DONE, FAILED, RETRY, SKIPPED, CANCELLED, OK, NOT_MODIFIED, APPLY, APPLY_AND_REFRESH, DEFERRED, APPLY_AND_FULL_REFRESH, RESET, APPLY_AND_NOTIFY;
        public Object getCode() { return null; }
        public int code() { return 0; }
    }
    public static class Ref {
        public jp.co.ixvano.carriermail.BaseItem.Ref.Account getAccount() { return null; }
        public jp.co.ixvano.carriermail.MailCodeConstants getOperation() { return null; }
        public static class Account {
            public String getId() { return null; }
        }
    }
    public static class Response {
        public jp.co.ixvano.carriermail.BaseItem.Response.Request getRequest() { return null; }
        public jp.co.ixvano.carriermail.MailCodeConstants getOperation() { return null; }
        public static class Request {
            public String getId() { return null; }
        }
    }
}
