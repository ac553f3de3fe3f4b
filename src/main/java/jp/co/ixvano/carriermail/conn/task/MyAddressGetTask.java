package jp.co.ixvano.carriermail.conn.task;

public class MyAddressGetTask {
    public static class Result {
        public String getAddress() { return null; }
        public String getSessionId() { return null; }
        public jp.co.ixvano.carriermail.conn.task.MyAddressGetTask.Status getStatus() { return null; }
    }
    public static enum Status {
        OK;
    }
}
