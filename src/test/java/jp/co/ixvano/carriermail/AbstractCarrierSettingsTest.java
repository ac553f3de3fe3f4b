package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A range change, as the settings keep it and as they dispatch it. */
public class AbstractCarrierSettingsTest {

    @Test
    public void aRangeChangeKeepsItsValuesInTheOrderItDispatchesThem() {
        final CarrierEvent[] dispatched = new CarrierEvent[1];
        AbstractCarrierSettings settings = new AbstractCarrierSettings() {
            @Override
            public void dispatch(CarrierEvent carrierEvent) {
                dispatched[0] = carrierEvent;
            }
        };

        settings.onRangeChanged(2, 7);

        assertEquals(2, dispatched[0].getCount());
        assertEquals(7, dispatched[0].getProgress());
        assertEquals(2, settings.getFirstValue());
        assertEquals(7, settings.getSecondValue());
    }
}
