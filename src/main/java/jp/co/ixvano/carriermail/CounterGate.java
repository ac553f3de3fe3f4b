/*
 * Tracks how many runs of two independent kinds, A and B, have been started, and gates new runs
 * against a fixed limit of one each. Callers check isCountAFree or isCountBFree before starting a
 * run and call the matching increment afterwards. validate throws CarrierMailException2 with a
 * separate error code when either count has left the range from 0 to its limit.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

//******************************************************************************
//  全体実行制御を管理する
//******************************************************************************
public final class CounterGate {
//--------------------------------------------------------------------------

	//A側の実行上限数
	public static final int LIMIT_A = 1;

	//B側の実行上限数
	public static final int LIMIT_B = 1;

	//A側の実行数
	private int countA;

	//B側の実行数
	private int countB;

	private static final boolean DEBUG = false;

	private static final DcmPrettyLog logger = LogFactory
			.getLogger(StringDecoder.lastIndexOf(275, ""));

	/**
	 * Returns null only if the constructor throws CounterException.
	 */
	public static CounterGate create() {
		CounterGate temp = null;

		try {
			temp = new CounterGate();
		} catch (final CounterException e) {
		}

		return temp;
	}

	//============================================
	private CounterGate() {
		//処理なし
	}

	//============================================
	public final void validate() throws CarrierMailException2 {
		try {
			int countA;
			countA = this.countA;
			// With LIMIT_A of 1, counts 0 and 1 pass; a second increment gives 2, which is logged
			// and rejected here.
			if ((countA < 0) || (countA > CounterGate.LIMIT_A)) {
				logger.error(StringDecoder.lastIndexOf(529, "") + countA);
				throw new CarrierMailException2(
						ErrorCode.COUNT_A_INVALID);
			}
			int countB;
			countB = this.countB;
			// B is checked only after A passes, so when both counts are out of range the error
			// reports A.
			if ((countB < 0) || (countB > CounterGate.LIMIT_B)) {
				logger.error(StringDecoder.lastIndexOf(925, "") + countB);
				throw new CarrierMailException2(
						ErrorCode.COUNT_B_INVALID);
			}
		} catch (final CounterException e) {
		}
	}

	//============================================
	public final boolean isCountAFree() {
		boolean wrap = true;
		try {
			int countA;
			countA = this.countA;
			// Free means strictly below the limit: count 0 is free, count 1 is not, and a negative
			// count is also reported as not free.
			wrap = (countA < 0) || (countA >= CounterGate.LIMIT_A);
		} catch (final CounterException e) {
			wrap = true;
		}

		return !wrap;
	}

	//============================================
	public final void incrementA() {
		try {
			// Nothing bounds the count here, so going past the limit is caught only by validate.
			this.countA++;
		} catch (final CounterException e) {
		}
	}

	//============================================
	public final boolean isCountBFree() {
		boolean wrap;
		final int countB;
		countB = this.countB;
		wrap = (countB < 0) || (countB >= CounterGate.LIMIT_B);

		return !wrap;
	}

	//============================================
	public final void incrementB() {
		try {
			// Like incrementA, this does not check the limit.
			this.countB++;
		} catch (final CounterException e) {
		}
	}

	//============================================
}

//******************************************************************************
