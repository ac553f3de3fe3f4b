/*
 * Connects the settings screens to stored settings. Most getters and setters pass straight to the
 * PermissionChecker singleton, catch one exception type and fall back to 0, false or null. Coded
 * values go through the SLOT_TABLE pairs in mapCodeOut and mapCodeIn. Slot items of kinds 4 and 5
 * are read by buildItems and written back by applyCacheItems and applyItemAt, with the nested
 * PreferenceObserver's preference listening suspended during bulk writes and one null-key
 * notification sent afterwards. startConnectionTask switches the account state on a worker thread
 * and reports a numeric result through dispatchResult, which uses the Handler made when the object
 * was built on the main thread.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;
import jp.belsabex.android.mua.util.Base64InputStream;
import jp.belsabex.android.mua.util.Base64OutputStream;

public class ConnectionMonitor {
	public static final int STATUS_NONE = 0;

	public static final int STATUS_OK = 1;

	public static final int STATUS_WARN = 2;

	public static final int STATUS_FAIL = 3;

	public static final int STATUS_OTHER = 4;

	public static final int LEVEL_ONE = 1;

	public static final int LEVEL_TWO = 2;

	public static final int LEVEL_THREE = 3;

	private static final String EMPTY_TEXT = "";

	public static final int SLOT_THREE = 3;

	public static final int MODE_SINGLE = 1;

	public static final int MODE_DOUBLE = 2;

	public static final int MODE_PRIMARY = 1;

	public static final int MODE_SECONDARY = 2;

	public static final int SCOPE_LOCAL = 1;

	public static final int SCOPE_GLOBAL = 2;

	public static final int SOURCE_A = 1;

	public static final int SOURCE_B = 2;

	public static final int FORMAT_ONE = 1;

	public static final int FORMAT_TWO = 2;

	public static final int FORMAT_THREE = 3;

	public static final int FORMAT_FOUR = 4;

	public static final int FORMAT_FIVE = 5;

	public static final int PATTERN_ONE = 1;

	public static final int PATTERN_TWO = 2;

	public static final int PATTERN_THREE = 3;

	public static final int ROUTE_ONE = 1;

	public static final int ROUTE_TWO = 2;

	public static final int ROUTE_THREE = 3;

	public static final int CHANNEL_ONE = 1;

	public static final int CHANNEL_TWO = 2;

	public static final int SIZE_ONE = 1;

	public static final int SIZE_TWO = 2;

	public static final int SIZE_THREE = 3;

	public static final int LIMIT_ONE = 1;

	public static final int LIMIT_TWO = 2;

	private static final boolean FLAG_DEFAULT = false;

	private static final String DEFAULT_TEXT = "";

	public static final int MAX_ITEMS = 50;

	public static final int MAX_LIST = 50;

	/**
	 * Number of numbered slots (1 to 10) that kinds 4 and 5 scan, clear and write; loops run a
	 * 0-based index and add BASE_ONE to get the slot number.
	 */
	public static final int MAX_SLOTS = 10;

	public static final int BASE_ZERO = 0;

	public static final int BASE_ONE = 1;

	public static final int NO_VALUE = 0;

	public static final int ONE_VALUE = 1;

	public static final int ZERO_COUNT = 0;

	public static final int ONE_COUNT = 1;

	public static final int TWO_COUNT = 2;

	public static final String EMPTY_NAME = "";

	public interface ViewerTypeProvider {
		public int getContainViewerType();
	}

	private static final DcmPrettyLog LOG = LoggerFactory
			.getLogger(StringTable.lastIndexOf(2379, ""));

	// Pairs of {public code, stored code}
    private static final int[][] SLOT_TABLE = {};

	/**
	 * Set by startConnectionTask to the application context and read by its worker thread and by
	 * getContext; null until that method has run.
	 */
	private Context context = null;

	/**
	 * Non-null only when the constructor ran on the main thread; dispatchResult checks it to
	 * choose between posting and calling inline.
	 */
	private Handler handler = null;

	/**
	 * new Handler() binds to the calling thread's Looper, so results are later posted to the main
	 * thread; built on any other thread, the field stays null and callbacks run on whatever thread
	 * produced the result.
	 */
	public ConnectionMonitor() {
		if (CarrierMailHelper.isMainThread()) {
			handler = new Handler();
		}
	}

	/**
	 * Delivers a result code to the callback, posted through the Handler when one exists,
	 * otherwise called at once on the current thread. In both paths an exception of the caught
	 * type thrown by the callback is dropped, so it does not unwind the worker thread in
	 * startConnectionTask.
	 */
	private final void dispatchResult(final int result, final IntCallback cb) {
		try {
			if (handler != null) {
				handler.post(new Runnable() {
					public void run() {
						try {
							cb.onStatus(result);
						} catch (ObfuscatedException e) {
							// NOP
						}
					}
				});
			} else {
				cb.onStatus(result);
			}
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	/**
	 * Turns a public code into its stored form: scans SLOT_TABLE for a pair whose first element
	 * matches and returns the second. Returns -1 when no pair matches and 0 if the scan throws the
	 * caught exception type. Example: with a pair {3, 7}, 3 maps to 7 and 4 maps to -1.
	 */
	private final int mapCodeOut(final int realCode) {
		int mappedCode = -1;
		try {
			for (int i = 0; i < SLOT_TABLE.length; i++) {
				if (realCode == SLOT_TABLE[i][0]) {
					mappedCode = SLOT_TABLE[i][1];
					break;
				}
			}
		} catch (ObfuscatedException e) {
			mappedCode = 0;
		}
		return mappedCode;
	}

	/**
	 * Inverse of mapCodeOut: matches the second element and returns the first, so a pair {3, 7}
	 * maps 7 back to 3. It uses the same -1 and 0 fallbacks, and if two pairs share a stored code
	 * the first listed wins.
	 */
	private final int mapCodeIn(final int storedCode) {
		int mappedCode = -1;
		try {
			for (int i = 0; i < SLOT_TABLE.length; i++) {
				if (storedCode == SLOT_TABLE[i][1]) {
					mappedCode = SLOT_TABLE[i][0];
					break;
				}
			}
		} catch (ObfuscatedException e) {
			mappedCode = 0;
		}
		return mappedCode;
	}

	/**
	 * Returns 11026 without writing when NetworkState reports state 0 as DISCONNECTED. Otherwise
	 * it writes the string slot and returns 10000, or 10002 if the write throws
	 * IllegalArgumentException.
	 */
	public int applyStringSetting(int slot, String val) {
		int resultCode;

		if (NetworkState.getState(0) == NetworkState.State.DISCONNECTED) {
			return 11026;
		}

		PermissionChecker pc = PermissionChecker.getInstance();

		resultCode = 10002;

		try {
			pc.setStringSlot(slot, val);
			resultCode = 10000;
		} catch (IllegalArgumentException e) {
			resultCode = 10002;
		}

		return resultCode;
	}

	/**
	 * Appends an item after the complete slots of its kind. countItems gives the number of slots
	 * already filled, and that count is the 0-based index written. Example: kind 4 with 3 complete
	 * slots writes index 3 (slot 4) and returns 3. A null item is logged and gives -1.
	 */
	public int applyCacheItem(CacheItem item) {
		int resultCode;
		if (item == null) {
			LOG.error(StringTable
					.lastIndexOf(-18, ""));
			return -1;
		}

		int kind = item.getIlluminationTimeId();

		int slotNoToSet = countItems(kind);
		// A kind 4 count above MAX_SLOTS is refused with -1, while for kind 5 it is only logged.
		// Both counters scan only 10 slots, so a full set of 10 passes this check and applyItemAt
		// then logs instead of writing index 10.
		if (kind == 4) {
			if (slotNoToSet > MAX_SLOTS) {
				LOG.error(StringCodec
						.valueOf("",
								3));
				return -1;
			}
		} else if (kind == 5) {
			if (slotNoToSet > MAX_SLOTS) {
				LOG.error(StringTable
						.lastIndexOf(5,
								""));
			}
		}

		// Keeps the index given to applyItemAt at 0 or more.
		if (slotNoToSet < 0) {
			slotNoToSet = 0;
		}

		applyItemAt(slotNoToSet, item);
		// Returns the index used, so kinds 1 to 3 (for which countItems gives 1) report 1,
		// although applyItemAt ignores the index for them.
		resultCode = slotNoToSet;

		return resultCode;
	}

	/**
	 * Reads the stored code and maps it to its public form with mapCodeIn. Gives -1 when the code
	 * has no SLOT_TABLE pair and 0 only if the read or the mapping throws the caught exception
	 * type.
	 */
	public int getPrimaryValue() {
		int value = 0;
		try {
			int code = PermissionChecker.getInstance().readPrimary();
			value = mapCodeIn(code);
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	/**
	 * Same read-and-map pattern as getPrimaryValue.
	 */
	public int getSecondaryValue() {
		int value = 0;
		try {
			int code = PermissionChecker.getInstance().readSecondary();
			value = mapCodeIn(code);
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	/**
	 * Same read-and-map pattern as getPrimaryValue.
	 */
	public int getTertiaryValue() {
		int value = 0;
		try {
			int code = PermissionChecker.getInstance().readTertiary();
			value = mapCodeIn(code);
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	/**
	 * Same read-and-map pattern as getPrimaryValue.
	 */
	public int getQuaternaryValue() {
		int value = 0;
		try {
			int code = PermissionChecker.getInstance().readQuaternary();
			value = mapCodeIn(code);
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	/**
	 * Same read-and-map pattern as getPrimaryValue.
	 */
	public int getQuinaryValue() {
		int value = 0;
		try {
			int code = PermissionChecker.getInstance().readQuinary();
			value = mapCodeIn(code);
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	/**
	 * Pass-through reads like this give null, 0 or false when the PermissionChecker call throws
	 * the caught type, so a caller cannot tell a failure from an unset value.
	 */
	public String getLabelA() {
		String value = null;
		try {
			value = PermissionChecker.getInstance().readLabelA();
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	public int getCountB() {
		int value = 0;
		try {
			value = PermissionChecker.getInstance().readCountB();
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	/**
	 * Collects the non-empty strings of slots 1 to 5 (LIMIT_TWO + SIZE_THREE) in slot order, and
	 * only when readCountB is above 0. Returns null, not an empty array, when the count is 0 or
	 * every slot is null or empty. Example: slots {a, null, empty, b, c} give [a, b, c].
	 */
	public String[] getNames() {
		String[] names = null;

		PermissionChecker pc = PermissionChecker.getInstance();
		if (pc.readCountB() > ZERO_COUNT) {
			ArrayList<String> names2 = new ArrayList<String>();
			for (int i = BASE_ONE; i <= LIMIT_TWO + SIZE_THREE; i++) {
				String name = pc.readSlotString(i);
				if (name != null && name.isEmpty() == false) {
					names2.add(name);
				}
			}
			if (names2.size() != ZERO_COUNT) {
				names = names2.toArray(new String[ZERO_COUNT]);
			}
		}

		return names;
	}

	/**
	 * Same read-and-map pattern as getPrimaryValue, applied to readTypeA.
	 */
	public int getSlotValue() {
		int value = 0;
		try {
			int code = PermissionChecker.getInstance().readTypeA();
			value = mapCodeIn(code);
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	public int getOrderC() {
		int value = 0;
		try {
			value = PermissionChecker.getInstance().readOrderC();
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	public String getStringF() {
		String value = null;
		try {
			value = PermissionChecker.getInstance().readStringF();
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	/**
	 * Kinds 1 to 3 hold one fixed set each and so count as 1. Kinds 4 and 5 count the complete
	 * slots found by countMatchingSlots or countMatchingIds (0 to 10). Any other kind gives 0.
	 */
	public int countItems(int kind) {
		int value = 1;
		PermissionChecker pc = PermissionChecker.getInstance();

		switch (kind) {
		case 1:
		case 2:
		case 3:
			break;
		case 4:
			value = countMatchingSlots(pc);
			break;
		case 5:
			value = countMatchingIds(pc);
			break;
		default:
			value = 0;
			break;
		}
		return value;
	}

	/**
	 * Rebuilds CacheItem objects from stored values. Kinds 1 to 3 give exactly one item tied to
	 * the kind. Kinds 4 and 5 give one item for each complete slot 1..10, in slot order. Other
	 * kinds give an empty array, never null.
	 */
	public CacheItem[] buildItems(int kind) {
		PermissionChecker pc = PermissionChecker.getInstance();
		ArrayList<CacheItem> values = new ArrayList<CacheItem>();

		switch (kind) {
		case 1:
		case 2:
		case 3: {
			CacheItem item = new CacheItem();
			item.setIlluminationTimeId(kind);
			item.setRingtoneUri(pc.readRingtoneA(kind));
			// Stored on and off durations are whole seconds and items hold milliseconds;
			// applyItemAt divides by 1000 when writing back, so sub-second parts are lost.
			// Example: 2 s read becomes 2000 ms, and 2500 ms written back becomes 2 s.
			item.setIlluminationOnMs(pc.readOnSecondsA(kind) * 1000);
			item.setVibratePatternIndex(pc.readPatternA(kind));
			item.setIlluminationOffMs(pc.readOffSecondsA(kind) * 1000);
			item.setVibrateEnabled(pc.readEnabledA(kind));
			item.setRingtoneTitle(pc.readTitleA(kind));
			values.add(item);
			break;
		}
		case 4: {
			for (int i = 0; i < MAX_SLOTS; i++) {
				String nameA = pc.slotNameA(i + BASE_ONE);
				String nameB = pc.slotNameB(i + BASE_ONE);
				String nameC = pc.slotNameC(i + BASE_ONE);
				String nameD = pc.slotNameD(i + BASE_ONE);
				String nameE = pc.slotNameE(i + BASE_ONE);
				String nameF = pc.slotNameF(i + BASE_ONE);

				// A slot is used only when all six name reads are non-null and equal. This is the
				// same test countMatchingSlots applies, so the item count agrees with
				// countItems(4) while the stored values stay unchanged.
				if (nameA != null && nameA.equals(nameB) && nameA.equals(nameC)
						&& nameA.equals(nameD) && nameA.equals(nameE)
						&& nameA.equals(nameF)) {
					CacheItem item = new CacheItem();
					item.setIlluminationTimeId(kind);
					item.setSlotName(nameA);
					item.setRingtoneUri(pc.slotValueA(i + BASE_ONE));
					item
							.setIlluminationOnMs(pc.slotValueB(i + BASE_ONE) * 1000);
					item.setVibrateEnabled(pc.slotValueC(i + BASE_ONE));
					item.setRingtoneTitle(pc.slotValueD(i + BASE_ONE));
					item.setVibratePatternIndex(pc.slotValueE(i + BASE_ONE));
					item
							.setIlluminationOffMs(pc.slotValueF(i + BASE_ONE) * 1000);
					values.add(item);
				}
			}
			break;
		}
		case 5: {
			for (int i = 0; i < MAX_SLOTS; i++) {
				long valueA = pc.slotIdA(i + BASE_ONE);
				long valueB = pc.slotIdB(i + BASE_ONE);
				long valueC = pc.slotIdC(i + BASE_ONE);
				long valueD = pc.slotIdD(i + BASE_ONE);
				long valueE = pc.slotIdE(i + BASE_ONE);
				long valueF = pc.slotIdF(i + BASE_ONE);

				// The slot's id must not be -1 and all six id reads must agree, the same test as
				// countMatchingIds.
				if (valueA != -1L && valueA == valueB
						&& valueA == valueC && valueA == valueD
						&& valueA == valueE && valueA == valueF) {
					CacheItem item = new CacheItem();
					item.setIlluminationTimeId(kind);
					// The (int) cast keeps only the low 32 bits of the long id; applyItemAt widens
					// it back to long when writing.
					item.setIlluminationPattern((int) valueA);
					item.setRingtoneUri(pc.slotColorA(i + BASE_ONE));
					item.setIlluminationOnMs(pc.slotOnA(i + BASE_ONE) * 1000);
					item.setVibrateEnabled(pc.slotVibrateA(i + BASE_ONE));
					item.setRingtoneTitle(pc.slotTitleA(i + BASE_ONE));
					item.setVibratePatternIndex(pc.slotPatternA(i + BASE_ONE));
					item.setIlluminationOffMs(pc.slotOffA(i + BASE_ONE) * 1000);
					values.add(item);
				}
			}
			break;
		}
		default:
			break;
		}

		return values.toArray(new CacheItem[0]);
	}

	/**
	 * Returns null if opening the current entry throws the caught exception type.
	 */
	public RecordEntry getRecordEntry() {
		RecordEntry entry = null;
		try {
			entry = RecordEntry.openCurrent();
		} catch (ObfuscatedException e) {
			// NOP
		}
		return entry;
	}

	public String getLabelA1() {
		String value = null;
		try {
			value = PermissionChecker.getInstance().readLabelA1();
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	/**
	 * Plain pass-through with no mapCodeIn, unlike the coded getters.
	 */
	public int getSlotIntValue(int slot) {
		int value = 0;
		try {
			value = PermissionChecker.getInstance().readIntSlot(slot);
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	public boolean isFlagJ() {
		boolean flagOn = false;
		try {
			flagOn = PermissionChecker.getInstance().isFlagJ();
		} catch (ObfuscatedException e) {
			// NOP
		}
		return flagOn;
	}

	public boolean isFlagI() {
		boolean flagOn = false;
		try {
			flagOn = PermissionChecker.getInstance().isFlagI();
		} catch (ObfuscatedException e) {
			// NOP
		}
		return flagOn;
	}

	public boolean isFlagX() {
		boolean flagOn = false;
		try {
			flagOn = PermissionChecker.getInstance().isFlagX();
		} catch (ObfuscatedException e) {
			// NOP
		}
		return flagOn;
	}

	public int getSenaryValue() {
		int value = 0;
		try {
			// Same read-and-map pattern as getPrimaryValue.
			int code = PermissionChecker.getInstance().readSenaryValue();
			value = mapCodeIn(code);
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	public int getSeptenaryValue() {
		int value = 0;
		try {
			// Same read-and-map pattern as getPrimaryValue.
			int code = PermissionChecker.getInstance().readSeptenaryValue();
			value = mapCodeIn(code);
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	/**
	 * Maps the stored connection type to a code from 1 to 3: NORMAL gives 2, SPECIAL gives 3, and
	 * any type other than these and MANAGED gives 1. For MANAGED the current session's LOGIN_MODE
	 * setting decides. A missing manager, session or setting, or DEFAULT, gives 1; NORMAL gives 2;
	 * SPECIAL gives 3; anything else gives 1.
	 */
	public int resolveMode() {
		int code = 2;
		PermissionChecker pc = PermissionChecker.getInstance();

		PermissionChecker.ConnectionType type = pc.readConnectionType();
		if (type == PermissionChecker.ConnectionType.NORMAL) {
			code = 2;
		} else if (type == PermissionChecker.ConnectionType.SPECIAL) {
			code = 3;
		} else if (type == PermissionChecker.ConnectionType.MANAGED) {
			AccountStore.AccountState mode = AccountStore.AccountState.DEFAULT;
			AccountManager3 mm = AccountManager3.requireInstance();
            if (mm != null) {
                AccountHolder holder = mm.currentSession();
                if (holder != null) {
	                String stored = holder.getSettings()
	                        .get(AccountHolder.SettingKey.LOGIN_MODE);
	                if (stored == null) {
	                    mode = AccountStore.AccountState.DEFAULT;
	                } else {
	                    // Long.parseLong throws NumberFormatException on a non-numeric stored
	                    // value. Nothing here catches it, so it reaches the caller.
	                    mode = AccountStore.AccountState.fromValue(Long
	                            .parseLong(stored));
	                }
                }
            }

			if (mode == AccountStore.AccountState.DEFAULT) {
				code = 1;
			} else if (mode == AccountStore.AccountState.NORMAL) {
				code = 2;
			} else if (mode == AccountStore.AccountState.SPECIAL) {
				code = 3;
			} else {
				code = 1;
			}
		} else {
			code = 1;
		}

		return code;
	}

	public int getStoredValue() {
		int value = 0;
		try {
			value = PermissionChecker.getInstance().readStoredValue();
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	public boolean isContactedContact() {
		boolean flagOn = false;
		try {
			flagOn = PermissionChecker.getInstance().isContactedContact();
		} catch (ObfuscatedException e) {
			// NOP
		}
		return flagOn;
	}

	public boolean isFlagE() {
		boolean flagOn = false;
		try {
			flagOn = PermissionChecker.getInstance().isFlagE();
		} catch (ObfuscatedException e) {
			// NOP
		}
		return flagOn;
	}

	/**
	 * Calls resetKind(kind), then packs the string slots. Slots 1 to 5 are read in order, non-null
	 * values (empty ones included) are written back from slot 1, and the remaining slots are
	 * reset. Example: if the slots read {a, null, c, null, e} after the reset, they become {a, c,
	 * e} and slots 4 and 5 are reset.
	 */
	public void rebuildNames(int kind) {
		PermissionChecker pc = PermissionChecker.getInstance();
		PreferenceObserver po = PreferenceObserver.getInstance();
		// Listening is suspended so the writes below do not each reach listeners. The finally
		// block re-registers even when a write throws, and one null-key change (seen as
		// STATUS_NONE) follows.
		PreferenceObserver.suspendPrefs(po);
		try {
			pc.resetKind(kind);

			ArrayList<String> names = new ArrayList<String>();

			for (int i = BASE_ONE; i <= SIZE_THREE + TWO_COUNT; i++) {
				String str = pc.readSlotString(i);
				if (str != null) {
					names.add(str);
				}
			}
			// Move the remaining names to the front and clear the rest
			for (int i = BASE_ONE; i <= SIZE_THREE + TWO_COUNT; i++) {
				if (names.size() > i - BASE_ONE) {
					pc.setStringSlot(i, names.get(i - BASE_ONE));
				} else {
					pc.resetKind(i);
				}
			}
		} catch (IllegalArgumentException e) {
			LOG.error(e.toString());
		} finally {
			PreferenceObserver.resumePrefs(po);
		}
		po.onSharedPreferenceChanged(null, null);
	}

	/**
	 * Clears the six values of one slot (0-based index, so slot index + 1) for kind 4 or 5. An
	 * index outside 0..9 is ignored and any other kind is logged. Called from refreshSlotsOf
	 * during applyCacheItems, each call re-registers listening and sends its own null-key
	 * notification before the bulk write goes on.
	 */
	public void clearItem(int kind, int index) {
		PermissionChecker pc = PermissionChecker.getInstance();
		PreferenceObserver po = PreferenceObserver.getInstance();
		PreferenceObserver.suspendPrefs(po);

		if (kind == 4) {
			if (index >= 0 && index < MAX_SLOTS) {
				pc.clearSlotRingtone(index + BASE_ONE);
				pc.clearSlotOnSeconds(index + BASE_ONE);
				pc.clearSlotPattern(index + BASE_ONE);
				pc.clearSlotTitle(index + BASE_ONE);
				pc.clearSlotVibrate(index + BASE_ONE);
				pc.clearSlotOffSeconds(index + BASE_ONE);
			}
		} else if (kind == 5) {
			if (index >= 0 && index < MAX_SLOTS) {
				pc.clearSlotA(index + BASE_ONE);
				pc.clearSlotB(index + BASE_ONE);
				pc.clearSlotC(index + BASE_ONE);
				pc.clearSlotD(index + BASE_ONE);
				pc.clearSlotE(index + BASE_ONE);
				pc.clearSlotF(index + BASE_ONE);
			}
		} else {
			LOG.error(StringTable
					.lastIndexOf(527,
							"")
					+ kind);
		}

		PreferenceObserver.resumePrefs(po);
		po.onSharedPreferenceChanged(null, null);
	}

	/**
	 * Packs the complete slots of kind 4 or 5 to the front. buildItems reads them in slot order
	 * and applyCacheItems clears all ten slots and rewrites them from index 0, so incomplete slots
	 * are dropped. Example: complete slots 2 and 5 become slots 1 and 2. With no complete slot,
	 * applyCacheItems gets an empty array and nothing is cleared.
	 */
	public void clearKind(int kind) {
		if (kind != 4
				&& kind != 5) {
			LOG.error(StringTable
					.lastIndexOf(5,
							""));
			return;
		}

		applyCacheItems(buildItems(kind));
	}

	/**
	 * Writes the value as given; no mapCodeOut.
	 */
	public void setIntSlot(int slot, int value) {
		try {
			PermissionChecker.getInstance().setIntValue(slot, value);
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public void setFlagEnabled(boolean enabled) {
		try {
			PermissionChecker.getInstance().setFlagEnabled(enabled);
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public void setSecondaryFlag(boolean enabled) {
		try {
			PermissionChecker.getInstance().setSecondaryFlag(enabled);
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	/**
	 * Maps the public code to its stored form with mapCodeOut before writing, so a code with no
	 * SLOT_TABLE pair is stored as -1. The other applyRoute setters follow the same pattern.
	 */
	public void applyRouteA(int code) {
		try {
			PermissionChecker.getInstance().setRouteA(mapCodeOut(code));
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public void applyRouteB(int code) {
		try {
			PermissionChecker.getInstance().setRouteB(mapCodeOut(code));
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public void applyRouteC(int code) {
		try {
			PermissionChecker.getInstance().setRouteC(mapCodeOut(code));
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public void applyRouteD(int code) {
		try {
			PermissionChecker.getInstance().setRouteD(mapCodeOut(code));
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public void applyRouteE(int code) {
		try {
			PermissionChecker.getInstance().setRouteE(mapCodeOut(code));
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public void setLabel(String str) {
		try {
			PermissionChecker.getInstance().setOwnValue(str);
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public void applyRouteF(int code) {
		try {
			PermissionChecker.getInstance().setRouteF(mapCodeOut(code));
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	/**
	 * Unlike the other route setters this one catches nothing, and it also refreshes the mail
	 * notification. Code SLOT_THREE (3), compared before mapping, calls update; any other code
	 * calls updateFlag with true.
	 */
	public void applyRouteG(int code) {
		PermissionChecker.getInstance().setRouteG(mapCodeOut(code));
		MailNotificationManager nm = MailNotificationManager.getInstance();
		if (code == SLOT_THREE) {
			nm.update(MailNotificationManager.NotifyReason.CHANGED);
		} else {
			nm.updateFlag(MailNotificationManager.NotifyReason.CHANGED, true);
		}
	}

	public void applyRouteH(int code) {
		try {
			PermissionChecker.getInstance().setRouteH(mapCodeOut(code));
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	/**
	 * Stores the mode unmapped, unlike the applyRoute setters.
	 */
	public void setRawMode(int mode) {
		try {
			PermissionChecker.getInstance().setRawMode(mode);
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public void setNameText(String name) {
		try {
			PermissionChecker.getInstance().setLocalName(name);
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public void applyRouteI(int code) {
		try {
			PermissionChecker.getInstance().setRouteI(mapCodeOut(code));
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	/**
	 * Applies the entry's theme first, then copies it to the cache. If applyTheme throws the
	 * caught type, copyToCache is skipped.
	 */
	public void setRecordEntry(RecordEntry entry) {
		try {
			RecordEntry.ThemeColors.applyTheme(entry);
			RecordEntry.copyToCache(entry);
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public void setCustomTokenValue(String token) {
		try {
			PermissionChecker.getInstance().setTokenValue(token);
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public void setTokenFlag(boolean enabled) {
		try {
			PermissionChecker.getInstance().setTokenFlag(enabled);
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	/** Tells the settings screens that listen that the status changed. */
	public void notifyChange(int status) {
		// getInstance creates and registers the observer if none exists yet.
		PreferenceObserver.getInstance().notifyStatus(status);
	}

	/**
	 * Replaces the stored slots of the first item's kind. items[0] decides which slots
	 * refreshSlotsOf clears, then at most MAX_SLOTS items are written to indices 0 and up, in
	 * array order. Any item of another kind is written under its own kind by applyItemAt. A null
	 * or empty array does nothing.
	 */
	public void applyCacheItems(CacheItem[] items) {
		if (items != null && items.length > 0) {
			PreferenceObserver po = PreferenceObserver.getInstance();
			PreferenceObserver.suspendPrefs(po);

			refreshSlotsOf(items[0].getIlluminationTimeId());

			int count = MAX_SLOTS;
			// Example: 12 items write only the first 10. 3 items write indices 0 to 2 and leave 3
			// to 9 cleared.
			if (items.length < MAX_SLOTS) {
				count = items.length;
			}

			for (int index = 0; index < count; index++) {
				applyItemAt(index, items[index]);
			}

			PreferenceObserver.resumePrefs(po);
			po.onSharedPreferenceChanged(null, null);
		}
	}

	/**
	 * Writes one item under its own kind. Kinds 1 to 3 ignore the index and overwrite that kind's
	 * single set. Kinds 4 and 5 write slot index + 1, tied to the slot name or the id, and log
	 * instead when the index is outside 0..9. Other kinds are ignored.
	 */
	public void applyItemAt(int index, CacheItem item) {
		try {
			PermissionChecker pc = PermissionChecker.getInstance();
			int kind = item.getIlluminationTimeId();
			switch (kind) {
			case 1:
			case 2:
			case 3:
				pc.writeRingtoneA(item.getRingtoneUri(), kind);
				pc.writeOnSecondsA(item.getIlluminationOnMs() / 1000, kind);
				pc.writePatternA(item.getVibratePatternIndex(), kind);
				pc.writeOffSecondsA(item.getIlluminationOffMs() / 1000, kind);
				pc.writeTitleA(item.getRingtoneTitle(), kind);
				pc.writeEnabledA(item.isVibrateEnabled(), kind);
				break;
			case 4:
				if (index >= 0 && index < MAX_SLOTS) {
					String name = item.getSlotName();
					pc.writeSlotRingtone(index + BASE_ONE, name, item.getRingtoneUri());
					pc.writeSlotOnSeconds(index + BASE_ONE, name, item.getIlluminationOnMs() / 1000);
					pc.writeSlotEnabled(index + BASE_ONE, name, item.isVibrateEnabled());
					pc.writeSlotTitle(index + BASE_ONE, name, item.getRingtoneTitle());
					pc.writeSlotPattern(index + BASE_ONE, name, item.getVibratePatternIndex());
					pc.writeSlotOffSeconds(index + BASE_ONE, name, item.getIlluminationOffMs() / 1000);
					// The break inside the range check skips the error log. Leaving the if falls
					// through to the log and then to the case's own break; case 5 below works the
					// same way.
					break;
				}
				LOG.error(StringTable.lastIndexOf(106, ""));
				break;
			case 5:
				if (index >= 0 && index < MAX_SLOTS) {
					long id = item.getIlluminationPattern();
					pc.writeIdRingtone(index + BASE_ONE, id, item.getRingtoneUri());
					pc.writeIdOnSeconds(index + BASE_ONE, id, item.getIlluminationOnMs() / 1000);
					pc.writeIdEnabled(index + BASE_ONE, id, item.isVibrateEnabled());
					pc.writeIdTitle(index + BASE_ONE, id, item.getRingtoneTitle());
					pc.writeIdPattern(index + BASE_ONE, id, item.getVibratePatternIndex());
					pc.writeIdOffSeconds(index + BASE_ONE, id, item.getIlluminationOffMs() / 1000);
					break;
				}
				LOG.error(StringTable.lastIndexOf(1221, ""));
				break;
			default:
				break;
			}
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	/**
	 * Clears all ten slots of kind 4 or 5 through clearItem. Kinds 1 to 3 are left alone, since
	 * applyItemAt overwrites their single set directly.
	 */
	private final void refreshSlotsOf(int kind) {
		if (kind == 4) {
			for (int i = 0; i < MAX_SLOTS; i++) {
				clearItem(kind, i);
			}
		} else if (kind == 5) {
			for (int i = 0; i < MAX_SLOTS; i++) {
				clearItem(kind, i);
			}
		}
	}

	/**
	 * Counts slots 1..10 whose six name reads are non-null and equal, giving 0 to 10;
	 * buildItems(4) uses the same test to choose the slots it returns.
	 */
	private final int countMatchingSlots(final PermissionChecker pc) {
		int count = 0;
		for (int i = 0; i < MAX_SLOTS; i++) {
			String nameA = pc.slotNameA(i + BASE_ONE);
			String nameB = pc.slotNameB(i + BASE_ONE);
			String nameC = pc.slotNameC(i + BASE_ONE);
			String nameD = pc.slotNameD(i + BASE_ONE);
			String nameE = pc.slotNameE(i + BASE_ONE);
			String nameF = pc.slotNameF(i + BASE_ONE);

			if (nameA != null && nameA.equals(nameB) && nameA.equals(nameC)
					&& nameA.equals(nameD) && nameA.equals(nameE)
					&& nameA.equals(nameF)) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Counts slots 1..10 whose six id reads are equal and not -1, giving 0 to 10; buildItems(5)
	 * uses the same test.
	 */
	private final int countMatchingIds(final PermissionChecker pc) {
		int count = 0;
		for (int i = 0; i < MAX_SLOTS; i++) {
			long valueA = pc.slotIdA(i + BASE_ONE);
			long valueB = pc.slotIdB(i + BASE_ONE);
			long valueC = pc.slotIdC(i + BASE_ONE);
			long valueD = pc.slotIdD(i + BASE_ONE);
			long valueE = pc.slotIdE(i + BASE_ONE);
			long valueF = pc.slotIdF(i + BASE_ONE);

			if (valueA != -1L && valueA == valueB
					&& valueA == valueC && valueA == valueD && valueA == valueE
					&& valueA == valueF) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Maps stored code 1 to mode 0 and code 2 to mode 1. Any other code throws
	 * IllegalArgumentException with the code appended to the message.
	 */
	public int readStoredMode() {
		int mode = 0;
		try {
			int code = PermissionChecker.getInstance().readModeCode();
			switch (code) {
			case 1:
				break;
			case 2:
				mode = 1;
				break;
			default:
				throw new IllegalArgumentException(StringCodec
						.valueOf("", 3)
						+ code);
			}
		} catch (ObfuscatedException e) {
			// NOP
		}
		return mode;
	}

	/**
	 * Inverse of readStoredMode: mode 0 is stored as 1 and mode 1 as 2. Any other mode throws
	 * before anything is written.
	 */
	public void writeStoredMode(int mode) {
		try {
			PermissionChecker pc = PermissionChecker.getInstance();
			int code;
			switch (mode) {
			case 0:
				code = 1;
				break;
			case 1:
				code = 2;
				break;
			default:
				throw new IllegalArgumentException(StringTable
						.lastIndexOf(5,
								"")
						+ mode);
			}
			pc.writeModeValue(code);
	        PreferenceObserver po = PreferenceObserver.getInstance();
	        // Reports the change directly with a key. onSharedPreferenceChanged turns that key
	        // into STATUS_OK, STATUS_WARN or STATUS_NONE, depending on which of its two compared
	        // texts it equals.
	        po.onSharedPreferenceChanged(null, StringTable.lastIndexOf(-12, ""));
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	/**
	 * Same 1-to-0 and 2-to-1 mapping as readStoredMode, applied to readTypeB.
	 */
	public int readTypeB() {
		int code = 0;
		try {
			int value = PermissionChecker.getInstance().readTypeB();
			switch (value) {
			case 1:
				break;
			case 2:
				code = 1;
				break;
			default:
				throw new IllegalArgumentException(StringCodec
						.valueOf("",
								2279)
						+ value);
			}
		} catch (ObfuscatedException e) {
			// NOP
		}
		return code;
	}

	/**
	 * Inverse of readTypeB: 0 is stored as 1 and 1 as 2; other codes throw before writing, and a
	 * keyed change is then reported as in writeStoredMode.
	 */
	public void writeTypeB(int code) {
		try {
			PermissionChecker pc = PermissionChecker.getInstance();
			int value;
			switch (code) {
			case 0:
				value = 1;
				break;
			case 1:
				value = 2;
				break;
			default:
				throw new IllegalArgumentException(StringCodec
						.valueOf("", 199)
						+ code);
			}
			pc.writeTypeB(value);
	        PreferenceObserver po = PreferenceObserver.getInstance();
	        po.onSharedPreferenceChanged(null, StringCodec.valueOf("", 3));
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public void setCustomString(String value) {
		try {
			PermissionChecker.getInstance().setCustomString(value);
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public String readCustomString() {
		String value = null;
		try {
			value = PermissionChecker.getInstance().readCustomString();
		} catch (ObfuscatedException e) {
			// NOP
		}
		return value;
	}

	public void setCustomFlag(boolean enabled) {
		try {
			PermissionChecker.getInstance().setCustomFlag(enabled);
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public boolean isCustomFlag() {
		boolean enabled = false;
		try {
			enabled = PermissionChecker.getInstance().isCustomFlag();
		} catch (ObfuscatedException e) {
			// NOP
		}
		return enabled;
	}

	public String getPlaceholder() {
		return null;
	}

	/**
	 * Starts a worker thread that switches the current session's account state according to
	 * connMode, then reports through dispatchResult. Returns true as soon as the thread starts,
	 * before any result arrives. LEVEL_ONE switches to DEFAULT with no check. LEVEL_TWO needs
	 * NetworkState.isWifiAvailable() to pick NORMAL, and LEVEL_THREE needs isMobileAvailable() to
	 * pick SPECIAL; otherwise, and for any other mode, the result is 10002. A successful switch
	 * gives 10000.
	 */
	public boolean startConnectionTask(final int connMode,
			final IntCallback cb) {
		boolean started = false;
		try {
			// The application context, stored in the field before the thread starts, is what the
			// worker passes to switchAccount and openSession.
			this.context = CarrierMailApplication.getAppInstance()
					.getApplicationContext();
			new Thread(new Runnable() {
				public void run() {
					PermissionChecker pc = PermissionChecker.getInstance();
					// Read before switching because the IOException path below reopens the session
					// with it.
					final String okForm = pc.readCustomKey();

					AccountManager3 am = AccountManager3.requireInstance();
					try {
						if (connMode == LEVEL_ONE) {
							am.switchAccount(context, am.currentSession(),
									AccountStore.AccountState.DEFAULT);
							dispatchResult(10000, cb);
						} else if (connMode == LEVEL_TWO) {
							AccountStore.AccountState type = null;
							if (NetworkState.isWifiAvailable()) {
								type = AccountStore.AccountState.NORMAL;
							}
							if (type != null) {
								am.switchAccount(context, am.currentSession(), type);
								dispatchResult(10000, cb);
							} else {
							    LOG.warn(StringCodec
			                            .valueOf("", 159)
			                            + type);
								dispatchResult(10002, cb);
							}
						} else if (connMode == LEVEL_THREE) {
							AccountStore.AccountState type = null;
							if (NetworkState.isMobileAvailable()) {
								type = AccountStore.AccountState.SPECIAL;
							}
							if (type != null) {
								am.switchAccount(context, am.currentSession(), type);
								dispatchResult(10000, cb);
							} else {
							    LOG.warn(StringTable
			                            .lastIndexOf(2301, "")
			                            + type);
								dispatchResult(10002, cb);
							}
						} else {
                            LOG.warn(StringTable
                                    .lastIndexOf(77, "") + connMode);
                            dispatchResult(10002, cb);
						}
					} catch (IOException e) {
						// An IOException whose message contains one particular text leads to
						// openSession with the key read at the start. That reports 11026, or 12000
						// if it throws AuthException. Any other IOException reports 11007.
						LOG.warn(StringCodec
								.valueOf("",
										79)
								+ e.toString());
						String message = e.getMessage();
						if (message != null
								&& message.contains(StringCodec
										.valueOf("",
												2655)) == true) {
							try {
								am.openSession(context, okForm);
								dispatchResult(11026, cb);
							} catch (AuthException ae) {
								LOG
										.warn(StringCodec
												.valueOf("",
														3)
												+ ae.toString());
								dispatchResult(12000, cb);
							}
						} else {
							dispatchResult(11007, cb);
						}
					} catch (AuthException ae) {
						// An AuthException from the switch gives 12000 and any RuntimeException
						// gives 11007, so the callback still gets a result on those failures.
						LOG.warn(StringTable
								.lastIndexOf(403,
										"")
								+ ae.toString());
						dispatchResult(12000, cb);
					} catch (RuntimeException e) {
						LOG.warn(StringTable
								.lastIndexOf(-26,
										"")
								+ e.toString());
						dispatchResult(11007, cb);
					}

				}
			}).start();
			started = true;
		} catch (ObfuscatedException e) {
			// NOP
		}
		return started;
	}

	/**
	 * Replaces the first record whose label equals the given label with a new record that has the
	 * same label and the Calendar's time in milliseconds. It does nothing when there is no account
	 * manager, no current session or no such record.
	 */
	public void addDatedEntry(String label, Calendar timeStamp) {
		try {
			long tick = timeStamp.getTimeInMillis();

			AccountManager3 mm = AccountManager3.requireInstance();
            if (mm != null) {
                AccountHolder holder = mm.currentSession();
                if (holder != null) {
                    RecordStore store = RecordStore.getOrCreate(holder.getRecordSource());
					List<RecordStore.AddressRecord> stores = store
							.getRecords(StringCodec.valueOf(
									"", 84));
					// Only an existing entry for the label is replaced
					for (RecordStore.AddressRecord item : stores) {
						if (item.getLabel().equals(label) == true) {
							store.deleteRecord(item);
							store.saveRecord(new RecordStore.AddressRecord(
									StringTable.lastIndexOf(3,
											""), label, tick));
							break;
						}
					}
                }
            }
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	/**
	 * Brings the stored usage records in line with the given apps and returns the package names
	 * newest first. Records whose label matches no app are deleted. A record is saved for each app
	 * not yet covered. The records are fetched again, sorted by timestamp descending and mapped
	 * back to package names. Gives null without a manager or session, or on the caught exception
	 * type.
	 */
	private static String[] sortAppNames(ArrayList<AppInfo> appItems) {
		String[] appNames = null;

		try {
			AccountManager3 mm = AccountManager3.requireInstance();
            if (mm == null) {
                appNames = null;
            } else {
	            AccountHolder holder = mm.currentSession();
	            if (holder == null) {
                    appNames = null;
                } else {
					RecordStore store = RecordStore.getOrCreate(holder
							.getRecordSource());

					List<RecordStore.AddressRecord> stores = store
							.getRecords(StringTable
									.lastIndexOf(2035, ""));
					for (RecordStore.AddressRecord item : stores) {
						boolean isContained = false;
						String label = item.getLabel();
						for (AppInfo appInfo : appItems) {
							if (label
									.equals(AppInfo.getPackageName(appInfo)) == true) {
								isContained = true;
								break;
							}
						}
						if (isContained == false) {
							store.deleteRecord(item);
						}
					}

					stores = store.getRecords(StringCodec
							.valueOf("", 106));
					for (AppInfo appInfo : appItems) {
						boolean isContained = false;
						String packageName = AppInfo.getPackageName(appInfo);
						long lastUsed = AppInfo.getLastUsed(appInfo);
						for (RecordStore.AddressRecord item : stores) {
							if (packageName.equals(item.getLabel()) == true) {
								// An app counts as covered when any of its records has a timestamp
								// at or after its last use. Example: a record at 500 with last use
								// at 400 is kept. A last use at 600 saves a new record at 600 and
								// leaves the old one too.
								if (lastUsed <= item.getTimestamp()) {
									isContained = true;
									break;
								}
							}
						}

						if (isContained == false) {
							store.saveRecord(new RecordStore.AddressRecord(
									StringTable
											.lastIndexOf(6, ""),
									packageName, AppInfo.getLastUsed(appInfo)));
						}
					}

					stores = store.getRecords(StringCodec
							.valueOf("",
									931));

					// Newest first
					Collections.sort(stores,
							new Comparator<RecordStore.AddressRecord>() {
								// Returns 1 when a is older, so later timestamps come first;
								// Collections.sort is stable, so equal timestamps keep their
								// fetched order.
								public int compare(RecordStore.AddressRecord a,
										RecordStore.AddressRecord b) {
									int val = 0;
									try {
										long aStamp = a.getTimestamp();
										long bStamp = b.getTimestamp();
										if (aStamp < bStamp) {
											val = 1;
										} else if (aStamp > bStamp) {
											val = -1;
										} else {
											val = 0;
										}
									} catch (ObfuscatedException e) {
										// NOP
									}
									return val;
								}
							});

					// Sized to the record count. A package with several records appears once per
					// record, and any entry left unfilled stays null.
					appNames = new String[stores.size()];
					int index = 0;
					for (RecordStore.AddressRecord item : stores) {
						String label = item.getLabel();
						for (AppInfo appInfo : appItems) {
							if (label
									.equals(AppInfo.getPackageName(appInfo)) == true) {
								appNames[index] = AppInfo
										.getPackageName(appInfo);
								index++;
								break;
							}
						}
					}
                }
            }
		} catch (ObfuscatedException e) {
			appNames = null;
		}

		return appNames;
	}

	/**
	 * Lists the activities that answer AttachmentHelper.buildPickIntent() and keeps the packages
	 * whose AppContext.getPackageTime is not 0. It returns them in sortAppNames order. A package
	 * that answers with several activities is added once per activity.
	 */
	public String[] getAppList() {
		String[] appNames = null;

		try {
			List<ResolveInfo> prvs = AppContext.getInstance().getPackageManager()
					.queryIntentActivities(AttachmentHelper.buildPickIntent(), 0);

			ArrayList<AppInfo> prvPackages = new ArrayList<AppInfo>();

			for (ResolveInfo prv : prvs) {
				ApplicationInfo appInfo = prv.activityInfo.applicationInfo;
				long lastUsed = AppContext.getPackageTime(appInfo.packageName);
				if (lastUsed != 0L) {
					AppInfo item = new AppInfo();
					AppInfo.setPackageName(item, appInfo.packageName);
					AppInfo.setLastUsed(item, lastUsed);
					prvPackages.add(item);
				}
			}

			appNames = sortAppNames(prvPackages);
		} catch (ObfuscatedException e) {
			// NOP
		}

		return appNames;
	}

	public static void addPreferenceListener(PreferenceListener l) {
		try {
			PreferenceObserver.getInstance().addListener(l);
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	/**
	 * Removing the last listener also unregisters the observer and clears its singleton, so the
	 * next getInstance registers a new one.
	 */
	public static void removePreferenceListener(PreferenceListener l) {
		try {
			PreferenceObserver.getInstance().removeListener(l);
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	public interface PreferenceListener {
		public void onStatusChanged(int status);
	}

	/**
	 * Carries a package name and its last-used time from getAppList to sortAppNames; the static
	 * setters return the value they stored.
	 */
	private static class AppInfo {
		private String packageName;
		private long lastUsed;

		public static long setLastUsed(AppInfo o, long value) {
			try {
				o.lastUsed = value;
			} catch (ObfuscatedException e) {
				value = 0L;
			}
			return value;
		}

		public static String getPackageName(AppInfo o) {
			return o.packageName;
		}

		public static String setPackageName(AppInfo o, String value) {
			try {
				o.packageName = value;
			} catch (ObfuscatedException e) {
				value = null;
			}
			return value;
		}

		public static long getLastUsed(AppInfo o) {
			return o.lastUsed;
		}
	}

	/**
	 * Singleton that listens to two preference files and passes each change to the registered
	 * PreferenceListeners as a status code. Listeners are called while LOCK is held and the list
	 * is iterated directly, so a callback must not add or remove listeners.
	 */
	private static class PreferenceObserver implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		private static final boolean FLAG_OFF = false;

		private static final String PREF_NAME_MAIN = "";

		private static final String PREF_NAME_ALT = "";

		/**
		 * Guards INSTANCE and LISTENERS for getInstance, addListener, removeListener and both
		 * notify paths.
		 */
		private static Object LOCK = new Object();

		private static ArrayList<PreferenceListener> LISTENERS = new ArrayList<PreferenceListener>();

		private static final DcmPrettyLog LOG = LoggerFactory
				.getLogger(StringCodec.valueOf(
						"",
						125));

		/**
		 * Also keeps a strong reference to the registered observer, which Android needs because
		 * SharedPreferences holds its change listeners only weakly.
		 */
		private static PreferenceObserver INSTANCE = null;

		/**
		 * Registering in the constructor means getInstance alone starts listening, even before any
		 * listener is added.
		 */
		private PreferenceObserver() {
			registerPrefs();
		}

		public static PreferenceObserver getInstance() {
			synchronized (LOCK) {
				if (INSTANCE == null) {
					INSTANCE = new PreferenceObserver();
				}

				return INSTANCE;
			}
		}

		/**
		 * A null listener is ignored, and the same listener added twice is called twice.
		 */
		public void addListener(final PreferenceListener l) {
			synchronized (LOCK) {
				if (l != null) {
					LISTENERS.add(l);
				}
			}
		}

		/**
		 * When the list becomes empty, listening stops and the singleton is dropped; a caller
		 * still holding the old observer can register it again through resumePrefs.
		 */
		public void removeListener(final PreferenceListener l) {
			synchronized (LOCK) {
				if (l != null) {
					LISTENERS.remove(l);
					if (LISTENERS.size() == NO_VALUE) {
						unregisterPrefs();
						INSTANCE = null;
					}
				}
			}
		}

		/** Tells each listener the given status. */
		public void notifyStatus(int status) {
			synchronized (LOCK) {
				for (PreferenceListener listener : LISTENERS) {
					listener.onStatusChanged(status);
				}
			}
		}

		/**
		 * A null key (this class sends one after bulk writes) gives STATUS_NONE. A key equal to
		 * the first compared text gives STATUS_OK, one equal to the second gives STATUS_WARN, and
		 * any other gives STATUS_NONE. The prefs argument is never read, so callers pass null.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			synchronized (LOCK) {
				if (LISTENERS.size() > NO_VALUE) {
					for (PreferenceListener listener : LISTENERS) {
						if (key == null) {
							listener.onStatusChanged(STATUS_NONE);
						} else {
							if (key.equals(StringCodec
											.valueOf(
													"",
													5))) {
								listener.onStatusChanged(STATUS_OK);
							} else if (key.equals(StringTable
									.lastIndexOf(
											151,
											""))) {
								listener.onStatusChanged(STATUS_WARN);
							} else {
								listener.onStatusChanged(STATUS_NONE);
							}
						}
					}
				}
			}
		}

		/**
		 * Opens the two preference files in mode 0 (private) and registers this observer on both;
		 * unregisterPrefs looks up its two file names separately.
		 */
		private final void registerPrefs() {
			try {
				AppContext
						.getInstance()
						.getSharedPreferences(
								StringCodec.valueOf("",
										1581),
								0)
						.registerOnSharedPreferenceChangeListener(this);
				AppContext
						.getInstance()
						.getSharedPreferences(
								StringTable.lastIndexOf(1029,
										""),
								0)
						.registerOnSharedPreferenceChangeListener(this);
			} catch (ObfuscatedException e) {
				// NOP
			}
		}

		private final void unregisterPrefs() {
			try {
				AppContext
						.getInstance()
						.getSharedPreferences(
								StringCodec.valueOf("",
										1),
								0)
						.unregisterOnSharedPreferenceChangeListener(this);
				AppContext
						.getInstance()
						.getSharedPreferences(
								StringCodec.valueOf("",
										6),
								0)
						.unregisterOnSharedPreferenceChangeListener(this);
			} catch (ObfuscatedException e) {
				// NOP
			}
		}

		/**
		 * Used around bulk writes in rebuildNames, clearItem and applyCacheItems, each time
		 * followed by resumePrefs on the same observer.
		 */
		public static void suspendPrefs(PreferenceObserver po) {
			po.unregisterPrefs();
		}

		public static void resumePrefs(PreferenceObserver po) {
			po.registerPrefs();
		}

	}

	public static DcmPrettyLog getLog() {
		return LOG;
	}

	/**
	 * Lets code outside this class deliver a result through the same Handler-or-inline path as
	 * dispatchResult.
	 */
	public static void deliverResult(ConnectionMonitor connectionMonitor,
			int result, IntCallback cb) {
		try {
			connectionMonitor.dispatchResult(result, cb);
		} catch (ObfuscatedException e) {
			// NOP
		}
	}

	/**
	 * Null until startConnectionTask has run on this instance.
	 */
	public static Context getContext(ConnectionMonitor connectionMonitor) {
		return connectionMonitor.context;
	}

	public String getTextOne() {
		return StringTable
				.lastIndexOf(1431, "");
	}

	/**
	 * Base64-encodes the bytes and stores the text under one preference key with commit. Returns
	 * 10000 when the commit succeeds, 10002 when it fails, and 11026 without storing when
	 * NetworkState reports DISCONNECTED. Null or empty input, a failed copy and an encoding error
	 * all store empty text, so the previous value is overwritten, not kept.
	 */
	public int storeEncodedPrefs(byte[] prefValues) {
		if (NetworkState.getState(0) == NetworkState.State.DISCONNECTED) {
			return 11026;
		}

		String encoded = null;

		if (prefValues != null && prefValues.length != 0) {
			ByteArrayInputStream input = new ByteArrayInputStream(prefValues);
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			OutputStream os = new Base64OutputStream(output);

			boolean streamResult = false;

			try {
				StreamUtils2.copy(input, os);
				streamResult = true;
			} catch (IOException e) {
				streamResult = false;
				LOG.error(StringTable
						.lastIndexOf(28,
								"")
						+ e.toString());
			} finally {
				try {
					// The encoding stream is closed here, before output.toByteArray() below, so
					// anything it writes on close is part of the stored text.
					os.close();
				} catch (IOException e) {
					LOG
							.error(StringCodec
									.valueOf("",
											99)
									+ e.toString());
				}
				try {
					input.close();
				} catch (IOException e) {
					LOG
							.error(StringTable
									.lastIndexOf(129,
											"")
									+ e.toString());
				}
			}

			// Text is built only from a complete copy; after a failed copy, encoded stays null and
			// becomes empty below.
			if (streamResult == true) {
				try {
					encoded = new String(output.toByteArray(), StringTable
							.lastIndexOf(57,
									""));
				} catch (UnsupportedEncodingException e) {
					encoded = null;
					LOG.error(StringTable
							.lastIndexOf(329,
									"")
							+ e.toString());
				}
			}

			try {
				output.close();
			} catch (IOException e) {
				LOG.error(StringTable
						.lastIndexOf(14, "")
						+ e.toString());
			}
		}

		if (encoded == null) {
			encoded = "";
		}

		int ret = 10002;

		SharedPreferences settings = AppContext.getInstance()
				.getSharedPreferences(StringTable
						.lastIndexOf(69,
								""), 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(StringTable.lastIndexOf(255,
				""), encoded);

		// commit writes synchronously and reports success, unlike the apply used by the sound
		// settings below.
		if (editor.commit() == true) {
			ret = 10000;
		}

		return ret;
	}

	/**
	 * Reverses storeEncodedPrefs: reads the stored text (empty when the key is absent), decodes it
	 * with Base64InputStream and returns the bytes. Returns null only when the copy throws
	 * IOException. getBytes() uses the default charset, which is fine for Base64's ASCII text.
	 */
	public byte[] loadEncodedPrefs() {
		byte[] output = null;

		SharedPreferences sp = AppContext.getInstance()
				.getSharedPreferences(
						StringTable.lastIndexOf(-8,
								""), 0);
		String encoded = sp.getString(StringTable.lastIndexOf(2961,
				""), "");

		InputStream input = new Base64InputStream(new ByteArrayInputStream(
				encoded.getBytes()));
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		try {
			StreamUtils2.copy(input, os);
			os.flush();
			output = os.toByteArray();
		} catch (IOException e) {
			LOG.error(StringTable.lastIndexOf(1505,
					"")
					+ e.toString());
		} finally {
			try {
				os.close();
			} catch (IOException e) {
				LOG.error(StringTable.lastIndexOf(171,
						"")
						+ e.toString());
			}
			try {
				input.close();
			} catch (IOException e) {
				LOG.error(StringCodec.valueOf("",
						2301)
						+ e.toString());
			}
		}

		return output;
	}


	// ---- The sound and light settings that the settings screen's lists show and change (ExtendedListPreference).
	// Each is kept in the preferences "sound_settings" under its own name; a mode is the setting value that the
	// list's entry stands for, 1 (the lists' first value) until one is chosen.

	private static SharedPreferences soundPrefs() {
		// getSharedPreferences returns the same cached instance for a given name, so reopening the
		// file on every call is cheap.
		return AppContext.getContext().getSharedPreferences("sound_settings", Context.MODE_PRIVATE);
	}

	private static int readSoundMode(final String name) {
		return soundPrefs().getInt(name, 1);
	}

	private static void writeSoundMode(final String name, final int mode) {
		// apply updates memory at once and writes to disk in the background, so a following read
		// sees the new value but no failure is reported.
		soundPrefs().edit().putInt(name, mode).apply();
	}

	/**
	 * Flags default to true when never written, unlike modes, which default to 1.
	 */
	private static boolean readSoundFlag(final String name) {
		return soundPrefs().getBoolean(name, true);
	}

	private static void writeSoundFlag(final String name, final boolean enabled) {
		soundPrefs().edit().putBoolean(name, enabled).apply();
	}

	/** The notification mode; kept where DeviceInfo2 (the start screens' reader of it) keeps it. */
	public int getNotifyMode() {
		// A new DeviceInfo2 is created on each call; this class keeps no copy of the mode.
		return new DeviceInfo2().getNotifyMode();
	}

	public void setNotifyMode(final int mode) {
		new DeviceInfo2().setNotifyMode(mode);
	}

	public boolean isNotifyEnabled() {
		return readSoundFlag("notifyEnabled");
	}

	public void setNotifyEnabled(final boolean enabled) {
		writeSoundFlag("notifyEnabled", enabled);
	}

	public int getLightMode() {
		return readSoundMode("lightMode");
	}

	public void setLightMode(final int mode) {
		writeSoundMode("lightMode", mode);
	}

	public boolean isLightEnabled() {
		return readSoundFlag("lightEnabled");
	}

	public void setLightEnabled(final boolean enabled) {
		writeSoundFlag("lightEnabled", enabled);
	}

	public int getVolumeMode() {
		return readSoundMode("volumeMode");
	}

	public void setVolumeMode(final int mode) {
		writeSoundMode("volumeMode", mode);
	}

	/** The vibration pattern's number, from 1. */
	public int getPatternIndex() {
		// Read from the key that setPatternMode writes.
		return readSoundMode("patternMode");
	}

	public void setPatternMode(final int mode) {
		writeSoundMode("patternMode", mode);
	}

	/**
	 * Read-only here; this class writes no illuminationMode value.
	 */
	public int getIlluminationMode() {
		return readSoundMode("illuminationMode");
	}

	public int getVibrateMode() {
		return readSoundMode("vibrateMode");
	}

	public void setVibrateMode(final int mode) {
		writeSoundMode("vibrateMode", mode);
	}

	/**
	 * Read-only here; this class writes no timeMode value.
	 */
	public int getTimeMode() {
		return readSoundMode("timeMode");
	}

	public int getColorMode() {
		return readSoundMode("colorMode");
	}

	public void setColorMode(final int mode) {
		writeSoundMode("colorMode", mode);
	}

	public int getBrightnessMode() {
		return readSoundMode("brightnessMode");
	}

	public void setBrightnessMode(final int mode) {
		writeSoundMode("brightnessMode", mode);
	}

	public int getBlinkMode() {
		return readSoundMode("blinkMode");
	}

	public void setBlinkMode(final int mode) {
		writeSoundMode("blinkMode", mode);
	}

	public boolean isBlinkEnabled() {
		return readSoundFlag("blinkEnabled");
	}

	public void setBlinkEnabled(final boolean enabled) {
		writeSoundFlag("blinkEnabled", enabled);
	}
}
