/*
 * Hands out process-wide integer IDs from a static counter guarded by the class lock, starting at
 * 1 and rising by one on each call.
 */
package jp.co.ixvano.carriermail;

//******************************************************************************
//  一意のIDを生成するファクトリ
//******************************************************************************
public final class IdGenerator {
//--------------------------------------------------------------------------

	//counter
	private static int counter;

	//============================================
	public static int nextId() {
		synchronized (IdGenerator.class) {
			IdGenerator.counter++;
			// When the increment overflows past Integer.MAX_VALUE into negative values, the
			// counter restarts at 1, so returned IDs stay positive but repeat after a wrap.
			if (IdGenerator.counter <= 0) {
				IdGenerator.counter = 1;
			}
			return IdGenerator.counter;
		}
	}

	//============================================
	private IdGenerator() {
	}

	//============================================
}

//******************************************************************************
