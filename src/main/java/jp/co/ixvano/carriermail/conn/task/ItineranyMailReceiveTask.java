package jp.co.ixvano.carriermail.conn.task;

public class ItineranyMailReceiveTask {
    public static class Result {
    }
}
