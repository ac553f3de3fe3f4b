package jp.co.ixvano.carriermail;

public class CarrierSyncService {
    public static CarrierSyncService getInstance() { return null; }
}
