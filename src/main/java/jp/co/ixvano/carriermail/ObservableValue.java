package jp.co.ixvano.carriermail;

/**
 * Interface for values with observable states / indexes.
 */
public interface ObservableValue<T> extends ListenerRegistryContract<ObservableValue.Listener<T>> {

	static final int NOT_SET = -1;

	/**
	 * Provides interface for state change callbacks.
	 */
	public static interface Listener<T> {
		public void onStart();

		public void onStop();
	}

	/**
	 * Changes the state of the value.
	 * 
	 * @param what index
	 * @param value new value to set.
	 */
	public void setValue(int what, T value);

	/**
	 * Gets the value.
	 * 
	 * @return the value.
	 */
	public T getValue();

	/**
	 * Gets the index number.
	 * 
	 * @return the value index number.
	 */
	public int getIndex();

	public void refresh();
}
