package jp.co.ixvano.carriermail;

public interface TaskContract {
    public static interface TaskCallback {
    }
    public static class TaskRequest {
        public TaskRequest() {  }
        public TaskRequest(java.lang.Class<Object> a0, Object[] a1) {  }
        public TaskRequest(java.lang.Class<jp.co.ixvano.carriermail.conn.task.MyAddressGetTask> a0, Object a1) {  }
    }
}
