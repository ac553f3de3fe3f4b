/*
 * Turns ListListener callbacks into CarrierEvent objects and passes each one to the subclass's
 * dispatch method. A range change also records its two indices, which callers can read later
 * through the getters. Any AuthException2 raised while building or dispatching an event is caught
 * and dropped, so it never leaves these callbacks.
 */
package jp.co.ixvano.carriermail;

import java.util.List;

/**
 * 受け取った通知をイベントとして送出する抽象クラス
 */
public abstract class AbstractCarrierSettings implements ListListener {
	
	/**
	 * Volatile so that values written by onRangeChanged on one thread are seen by getter calls on
	 * another.
	 */
	private volatile int firstValue;
	private volatile int secondValue;

	/**
	 * 応答値１の取得
	 * 
	 * @return 応答値
	 */
	public int getFirstValue() {
		return this.firstValue;
	}
	
	/**
	 * 応答値２の取得
	 * 
	 * @return 応答値
	 */
	public int getSecondValue() {
		return this.secondValue;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void onClear() {
        try {
            this.dispatch(
                    CarrierEvent.create(CarrierEvent.CarrierEventType.CLEARED, false));
        } catch (AuthException2 ex) {
        }
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void onRangeChanged(int index1, int index2) {
        try {
            // Both indices are stored before dispatch, so the getters report the new range even if
            // dispatch throws.
            this.firstValue = index1;
            this.secondValue = index2;
            this.dispatch(
                    CarrierEvent.create(CarrierEvent.CarrierEventType.RANGE_CHANGED, index1, index2));
        } catch (AuthException2 ex) {
        }
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void onListLoaded(List<String> list) {
        try {
            this.dispatch(
                    CarrierEvent.create(CarrierEvent.CarrierEventType.LIST_LOADED, list, false));
        } catch (AuthException2 ex) {
        }
	}

    public abstract void dispatch(CarrierEvent carrierEvent);
	
}
