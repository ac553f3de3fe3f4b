package jp.co.ixvano.carriermail.service;

import java.util.TimerTask;

import jp.co.ixvano.carriermail.ServiceFault;

public class MsConsentSendService$1 extends TimerTask {

    public MsConsentSendService$1(MsConsentSendService service) {
        this.service = service;
    }

    public static MsConsentSendService getService(MsConsentSendService$1 task) {
        return task.service;
    }

    @Override
    public void run() {
        try {
          MsConsentSendService.getHandler(service).post(new MsConsentSendService$1$1(this));
        } catch (ServiceFault aex) {
          return;
        }
    }

    public final MsConsentSendService service;
}
