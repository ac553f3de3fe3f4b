package jp.co.ixvano.carriermail.activity;

import java.util.ArrayList;

/**
 * The address book's send and receive history tabs. The history's table is named in DbContract.HistoryTable, but no
 * store in the program writes or reads it, so these tabs list no address.
 */
public class History extends ExtAddressLister {

    @Override
    protected ArrayList<AddressRow> getAllAddresses() {
        return new ArrayList<AddressRow>();
    }
}
