package jp.co.ixvano.carriermail;

public class Tasks {
    public static class Request {
    }
    public static class TaskRequest {
        public TaskRequest() {  }
        public TaskRequest(Class a0, Object[] a1) {  }
    }
}
