package jp.co.ixvano.carriermail.service;

import jp.co.ixvano.carriermail.TaskFault;

public class MsConsentSendService$1$1
        implements Runnable {

    public final MsConsentSendService$1 task;

    public MsConsentSendService$1$1(MsConsentSendService$1 task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            MsConsentSendService.stopSendingOnUi(MsConsentSendService$1.getService(task));
        } catch (TaskFault aex) {
            return;
        }
    }
}
