package jp.co.ixvano.carriermail;

public class TaskFault extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
