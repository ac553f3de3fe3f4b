package jp.co.ixvano.carriermail;

public class CarrierItemStore {
    public static void resetItems(android.content.Context a0) {}
    public static jp.co.ixvano.carriermail.CarrierMailStore.StoreSummary[] loadItems(android.content.Context a0) { return null; }
    public static int saveItems(android.content.Context a0, jp.co.ixvano.carriermail.CarrierMailStore.StoreSummary[] a1) { return 0; }
}
