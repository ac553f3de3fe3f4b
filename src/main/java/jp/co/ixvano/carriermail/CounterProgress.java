/*
 * Keeps two counters, countA and countB, on top of the inherited StateTracker state, and derives
 * the reported char, byte and line counts from them plus the inherited labelLength. takeCount
 * checks a single count against the first entry of the inherited maxLimits.
 */
package jp.co.ixvano.carriermail;

public class CounterProgress extends StateTracker {


	public CounterProgress(MailSettings4 settings) {
		super(settings);
	}
	
	public int countA = 0;

	public int countB = 0;
	
	public int total;
	
	// Reports a reached limit and, in strict mode, clamps the count to it
	public int takeCount(int typeCount) {
		int result = 0;
		try {
			result = typeCount;
			int limit = maxLimits[0];
			// A limit of -1 turns the check off. With limit 10, a count of 10 or 12 calls
			// markViolation(1); under strictMode it comes back as 10, and otherwise it comes back
			// unchanged.
			if (limit != -1 && result >= limit) {
				markViolation(1);
				if (strictMode) {
					result = limit;
				}
			}
		} catch (ProgressException2 e) {
			result = 0;
		}
		return result;
	}
	
	@Override
	public void reset() {
		try {
			super.reset();
			countA = 0;
			countB = 0;
		} catch (ProgressException2 e) {
		}
	}
	
	public void setCounts(int a, int b) {
		try {
			countA = a;
			countB = b;
		} catch (ProgressException2 e) {
		}
	}


	@Override
	public int getCharCount() {
		int result = 0;
		try {
			result = countA + labelLength;
		} catch (ProgressException2 e) {
		}
		return result;
	}

	@Override
	public int getByteCount() {
		return countB;
	}

	@Override
	public int getLineCount() {
		int result = 0;
		try {
			// In the primary phase the result is the sum of both counters and labelLength, for
			// example 3 + 4 + 2 = 9; otherwise it is countB alone.
			result = isPrimaryPhase()?(countA + countB + labelLength):countB;
		} catch (ProgressException2 e) {
		}
		return result;
	}

	@Override
	public int getWordCount() {
		return 0;
	}

	@Override
	public int getPendingCount() {
		return 0;
	}
}
