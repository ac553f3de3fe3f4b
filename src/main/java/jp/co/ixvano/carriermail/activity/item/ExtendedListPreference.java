/*
 * A list preference whose summary text, dialog and saved setting all depend on its key. The
 * constructor reads display text from the XML attributes, and onBindView shows it through
 * applyValue. onPrepareDialogBuilder picks a build method by key. Each build method reads the
 * stored setting from a new ConnectionMonitor or from the ViewStateHolder's CacheItem, checks the
 * matching row, and records taps in selectedIndex. onDialogClosed writes that row back, converting
 * it through the per-key int tables. syncValueWithSettings refreshes the summary from the stored
 * settings. Keys that use the holder need setSettingsHolder to be called before their dialog opens
 * or their value is synced.
 */
package jp.co.ixvano.carriermail.activity.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.AccountHolder;
import jp.co.ixvano.carriermail.AccountManager3;
import jp.co.ixvano.carriermail.AccountStore;
import jp.co.ixvano.carriermail.AttributeHandler;
import jp.co.ixvano.carriermail.CacheItem;
import jp.co.ixvano.carriermail.ConnectionMonitor;
import jp.co.ixvano.carriermail.DisabledTextStyler;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.MailException13;
import jp.co.ixvano.carriermail.MailStore3;
import jp.co.ixvano.carriermail.MailStore4;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.ResultCallback;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.ViewStateHolder;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Implements AttributeHandler by passing parseValue and applyValue on to a DisabledTextStyler. It
 * also adds key-specific behaviour to the dialog built by ListPreference.
 */
public class ExtendedListPreference extends ListPreference implements AttributeHandler {
	private final static boolean DEBUG_LOGGING = false;
	public final static String DEFAULT_SUMMARY = "";
	public final static String DEFAULT_TITLE = "";
	public final static String DEFAULT_VALUE = "";
	public final static String DEFAULT_ENTRY = "";
	public final static String DEFAULT_KEY = "";
	public final static String DEFAULT_ICON = "";
	public final static String DEFAULT_HINT = "";
	public final static String DEFAULT_LABEL = "";
	public final static String DEFAULT_DESCRIPTION = "";
	public final static String DEFAULT_CATEGORY = "";
	public final static String DEFAULT_DIALOG_TITLE = "";
	public final static String DEFAULT_DIALOG_MESSAGE = "";
	public final static String DEFAULT_NEGATIVE_TEXT = "";
	public final static String DEFAULT_POSITIVE_TEXT = "";
	public final static String DEFAULT_NEUTRAL_TEXT = "";
	public final static String DEFAULT_FOOTER = "";
	public final static String DEFAULT_HEADER = "";
	/**
	 * Tables that map a list row to the stored setting value. Element i is the value saved when
	 * row i is picked, and the row is found again by searching for the value.
	 */
	private static final int[] SHORT_CHOICE_VALUES;
	private static final int[] PAIR_CHOICE_VALUES;
	private static final int[] PAIR_CHOICE_VALUES_ALT;
	private static final int[] REORDERED_CHOICE_VALUES;
	private static final int[] TRIPLE_CHOICE_VALUES;
	private static final int[] FIVE_CHOICE_VALUES;
	private static final int[] PAIR_CHOICE_VALUES_B;
	private static final int[] REVERSED_PAIR_VALUES;
	private static final int[] EMPTY_CHOICE_VALUES;
	private static final int[] TRIPLE_CHOICE_VALUES_B;
	static {
		// lookupChoiceValues returns these arrays themselves, not copies. Writing to one would
		// change every later row and value conversion.
		SHORT_CHOICE_VALUES = new int[]{1, 2, 3};
		PAIR_CHOICE_VALUES = new int[]{1, 2};
		PAIR_CHOICE_VALUES_ALT = new int[]{1, 2};
		// Rows are not in value order here: row 1 stores 3 and row 2 stores 2.
		REORDERED_CHOICE_VALUES = new int[]{1, 3, 2};
		TRIPLE_CHOICE_VALUES = new int[]{1, 2, 3};
		// Starts at 0, so each row index equals its stored value.
		FIVE_CHOICE_VALUES = new int[]{0, 1, 2, 3, 4};
		PAIR_CHOICE_VALUES_B = new int[]{1, 2};
		// Reversed: row 0 stores 2 and row 1 stores 1.
		REVERSED_PAIR_VALUES = new int[]{2, 1};
		// With no elements, indexOfChoiceValue finds nothing and falls back to row 0.
		EMPTY_CHOICE_VALUES = new int[]{};
		TRIPLE_CHOICE_VALUES_B = new int[]{1, 2, 3};
	}

	private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(74, ""));
	/**
	 * Text shown by applyValue when the view is bound. It starts with the value parsed from the
	 * attributes and is replaced by syncValueWithSettings.
	 */
	private String currentValue = null;
	private DisabledTextStyler viewBinder = null;
	private ResultCallback changeListener = null;
	private ViewStateHolder settingsHolder = null;
	/**
	 * Row picked in the open dialog. Most build methods set it to -2 before showing the dialog,
	 * and onDialogClosed treats -2 as no pick, so nothing is written then.
	 */
	private int selectedIndex = 0;
	/**
	 * Kept for reading string resources and for reaching the Vibrator system service.
	 */
	private Context context = null;
	/**
	 * Shared by most build methods. It stores the tapped row and closes the dialog at once,
	 * without calling ListPreference's onClick. The save itself happens in onDialogClosed, which
	 * reads selectedIndex.
	 */
	private final DialogInterface.OnClickListener choiceClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface di, final int which) {
			try {
				setSelectedIndex(which);
				di.dismiss();
			} catch (final MailException13 unused) {
			}
		}
	};

	/**
	 * viewBinder has to exist before parseValue runs, because parseValue hands the work to it.
	 */
	public ExtendedListPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		logger.printMethodEnter(StringDecoder.lastIndexOf(343, ""));
		this.context = context;
		viewBinder = new DisabledTextStyler();
		currentValue = parseValue(context, attrs);
		logger.printMethodExit(StringResolver.valueOf("", 5));
	}

	/**
	 * Returns 0 instead of the field if the debug logging throws MailException13.
	 */
	private final int getSelectedIndex() {
		int n = 0;
		try {
			final StringBuilder s = new StringBuilder(StringDecoder.lastIndexOf(3, ""));
			s.append(selectedIndex);
			logger.debug(s.toString());
			n = selectedIndex;
		} catch (final MailException13 unused) {
		}
		return n;
	}

	/**
	 * If the debug logging throws MailException13, the field is left unchanged.
	 */
	private final void setSelectedIndex(final int selectedIndex) {
		try {
			final StringBuilder s = new StringBuilder(StringDecoder.lastIndexOf(17, ""));
			s.append(this.selectedIndex);
			s.append(StringResolver.valueOf("", 21));
			s.append(selectedIndex);
			logger.debug(s.toString());
			this.selectedIndex = selectedIndex;
		} catch (final MailException13 unused) {
		}
	}

	@Override
	public void onBindView(final View view) {
		try {
			logger.printMethodEnter(StringDecoder.lastIndexOf(114, ""));
			super.onBindView(view);
			applyValue(view, currentValue);
			logger.printMethodExit(StringDecoder.lastIndexOf(5, ""));
		} catch (final MailException13 unused) {
		}
	}

	public String getCurrentValue() {
		String currentValue = null;
		try {
			logger.printMethodEnter(StringDecoder.lastIndexOf(-3, ""));
			logger.printMethodExit(StringDecoder.lastIndexOf(141, ""));
			currentValue = this.currentValue;
		} catch (final MailException13 unused) {
		}
		return currentValue;
	}

	/**
	 * notifyChanged asks the list to rebind this preference, so onBindView shows the new text.
	 */
	private final void setCurrentValue(final String currentValue) {
		try {
			logger.printMethodEnter(StringDecoder.lastIndexOf(249, ""));
			this.currentValue = currentValue;
			notifyChanged();
			logger.printMethodExit(StringResolver.valueOf("", 1247));
		} catch (final MailException13 unused) {
		}
	}

	@Override
	public String parseValue(final Context context, final AttributeSet set) {
		String parseValue = null;
		try {
			logger.printMethodEnter(StringResolver.valueOf("", 23));
			logger.printMethodExit(StringDecoder.lastIndexOf(3, ""));
			parseValue = viewBinder.parseValue(context, set);
		} catch (final MailException13 unused) {
		}
		return parseValue;
	}

	@Override
	public void applyValue(final View view, final String value) {
		logger.printMethodEnter(StringDecoder.lastIndexOf(945, ""));
		String shownValue;
		if (getKey().equals(StringDecoder.lastIndexOf(6, "")) && !view.isEnabled()) {
			shownValue = context.getResources().getString(R.string.property_incoming_attachment_receive_outside);
		} else {
			shownValue = value;
		}
		viewBinder.applyValue(view, shownValue);
		logger.printMethodExit(StringDecoder.lastIndexOf(-22, ""));
	}

	@Override
	public void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
		AlertDialog.Builder builder2;
		try {
			logger.printMethodEnter(StringDecoder.lastIndexOf(6, ""));
			if (getKey().equals(StringDecoder.lastIndexOf(-71, ""))) {
				buildSingleChoiceDialog(builder);
			} else if (getKey().equals(StringDecoder.lastIndexOf(119, ""))) {
				buildBooleanChoiceDialog(builder);
			} else if (getKey().equals(StringResolver.valueOf("", 4))) {
				buildLightModeDialog(builder);
			} else if (getKey().equals(StringDecoder.lastIndexOf(36, ""))) {
				buildSeekChoiceDialog(builder);
			} else if (getKey().equals(StringDecoder.lastIndexOf(2365, ""))) {
				buildEntryValueDialog(builder);
			} else if (getKey().equals(StringResolver.valueOf("", 5))) {
				buildIlluminationModeDialog(builder);
			} else if (getKey().equals(StringDecoder.lastIndexOf(435, ""))) {
				buildVibrateModeDialog(builder);
			} else if (getKey().equals(StringDecoder.lastIndexOf(6, ""))) {
				buildTimeModeDialog(builder);
			} else if (getKey().equals(StringResolver.valueOf("", 15))) {
				buildColorModeDialog(builder);
			} else if (getKey().equals(StringResolver.valueOf("", 8))) {
				buildBrightnessModeDialog(builder);
			} else if (getKey().equals(StringDecoder.lastIndexOf(67, ""))) {
				buildLightEnabledDialog(builder);
			} else if (getKey().equals(StringResolver.valueOf("", 295))) {
				buildVibrationPatternDialog(builder);
			} else if (getKey().equals(StringDecoder.lastIndexOf(5, ""))) {
				buildVibrateEnabledDialog(builder);
			} else if (getKey().equals(StringDecoder.lastIndexOf(3, ""))) {
				buildSelectionModeDialog(builder);
			} else if (getKey().equals(StringDecoder.lastIndexOf(55, ""))) {
				buildBlinkModeDialog(builder);
			} else if (getKey().equals(StringDecoder.lastIndexOf(-33, ""))) {
				buildBlinkEnabledDialog(builder);
			} else {
				builder2 = builder;
				// Checks the row whose entry value equals currentValue. When findIndexOfValue
				// returns -1, no row is checked. A tap forwards the row to the superclass onClick
				// and then closes the dialog.
				builder2.setSingleChoiceItems(getEntries(), findIndexOfValue(currentValue), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface di, final int which) {
						try {
							ExtendedListPreference.super.onClick(di, which);
							di.dismiss();
						} catch (final MailException13 unused) {
						}
					}
				});
				// A null text removes the positive button, so tapping a row is the only way to
				// choose.
				builder2.setPositiveButton(null, null);
			}
			logger.printMethodExit(StringDecoder.lastIndexOf(10, ""));
		} catch (final MailException13 unused) {
		}
	}

	@Override
	public void showDialog(final Bundle bundle) {
		try {
			super.showDialog(bundle);
			getDialog().setCanceledOnTouchOutside(false);
		} catch (final MailException13 unused) {
		}
	}

	/**
	 * Optional. onDialogClosed calls it only for two keys, and only when it is not null.
	 */
	public void setChangeListener(final ResultCallback changeListener) {
		try {
			logger.printMethodEnter(StringDecoder.lastIndexOf(235, ""));
			this.changeListener = changeListener;
			logger.printMethodExit(StringResolver.valueOf("", 157));
		} catch (final MailException13 unused) {
		}
	}

	/**
	 * Needed by the vibration pattern, vibrate-enabled and selection-mode keys. persistSettings
	 * and onDialogClosed read it without checking for null.
	 */
	public void setSettingsHolder(final ViewStateHolder settingsHolder) {
		try {
			logger.printMethodEnter(StringResolver.valueOf("", 58));
			this.settingsHolder = settingsHolder;
			logger.printMethodExit(StringResolver.valueOf("", 5));
		} catch (final MailException13 unused) {
		}
	}

	/**
	 * Common pattern for the build methods: reset the pick to -2, convert the stored value into a
	 * row, use the shared listener and drop the positive button. For example, with
	 * REORDERED_CHOICE_VALUES and a stored value of 2, indexOfChoiceValue returns row 2.
	 */
	private final void buildSingleChoiceDialog(final AlertDialog.Builder builder) {
		AlertDialog.Builder builder2;
		try {
			logger.printMethodEnter(StringDecoder.lastIndexOf(80, ""));
			setSelectedIndex(-2);
			builder2 = builder;
			builder2.setSingleChoiceItems(getEntries(), indexOfChoiceValue(new ConnectionMonitor().getNotifyMode()), this.choiceClickListener);
			builder2.setPositiveButton(null, null);
			logger.printMethodExit(StringResolver.valueOf("", -6));
		} catch (final MailException13 unused) {
		}
	}

	private final void buildBooleanChoiceDialog(final AlertDialog.Builder builder) {
		logger.printMethodEnter(StringResolver.valueOf("", 162));
		// Enabled is shown on row 0 and disabled on row 1. buildVibrateEnabledDialog and
		// buildBlinkEnabledDialog use the opposite order.
		final int n = ((ConnectionMonitor) new ConnectionMonitor()).isNotifyEnabled() ? 0 : 1;
		setSelectedIndex(-2);
		builder.setSingleChoiceItems(getEntries(), n, this.choiceClickListener);
		builder.setPositiveButton(null, null);
		logger.printMethodExit(StringResolver.valueOf("", 4));
	}

	private final void buildLightModeDialog(final AlertDialog.Builder builder) {
		AlertDialog.Builder builder2;
		try {
			logger.printMethodEnter(StringResolver.valueOf("", 85));
			setSelectedIndex(-2);
			builder2 = builder;
			builder2.setSingleChoiceItems(getEntries(), indexOfChoiceValue(new ConnectionMonitor().getLightMode()), this.choiceClickListener);
			builder2.setPositiveButton(null, null);
			logger.printMethodExit(StringDecoder.lastIndexOf(2337, ""));
		} catch (final MailException13 unused) {
		}
	}

	/**
	 * Unlike the other builders, this one does not reset selectedIndex. Its listener saves the
	 * volume mode as soon as a row is tapped, rather than leaving the save to onDialogClosed.
	 */
	private final void buildSeekChoiceDialog(final AlertDialog.Builder builder) {
		AlertDialog.Builder builder2;
		try {
			logger.printMethodEnter(StringResolver.valueOf("", 5));
			final ConnectionMonitor monitor = new ConnectionMonitor();
			builder2 = builder;
			builder2.setSingleChoiceItems(getEntries(), indexOfChoiceValue(monitor.getVolumeMode()), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface di, final int which) {
					try {
						// Converts the tapped row into a stored value through this key's table.
						// For example, with REVERSED_PAIR_VALUES, row 0 saves 2.
						monitor.setVolumeMode(ExtendedListPreference.this.mapIndexToValue(which));
						di.dismiss();
					} catch (final MailException13 unused) {
					}
				}
			});
			builder2.setPositiveButton(null, null);
			logger.printMethodExit(StringDecoder.lastIndexOf(51, ""));
		} catch (final MailException13 unused) {
		}
	}

	private final void buildEntryValueDialog(final AlertDialog.Builder builder) {
		AlertDialog.Builder builder2;
		try {
			logger.printMethodEnter(StringDecoder.lastIndexOf(3, ""));
			// getPatternIndex() is one-based into the entry values, and the entry value found
			// there is also one-based. For example, an index of 2 reads entryValues[1]; if that is
			// "3", row 2 is checked. The index has to lie between 1 and the number of entry
			// values, and the entry value has to parse as an int.
			final int n = Integer.parseInt(getEntryValues()[new ConnectionMonitor().getPatternIndex() - 1].toString()) - 1;
			setSelectedIndex(-2);
			builder2 = builder;
			builder2.setSingleChoiceItems(getEntries(), n, this.choiceClickListener);
			builder2.setPositiveButton(null, null);
			logger.printMethodExit(StringResolver.valueOf("", 42));
		} catch (final MailException13 unused) {
		}
	}

	private final void buildIlluminationModeDialog(final AlertDialog.Builder builder) {
		AlertDialog.Builder builder2;
		try {
			logger.printMethodEnter(StringResolver.valueOf("", -6));
			setSelectedIndex(-2);
			builder2 = builder;
			builder2.setSingleChoiceItems(getEntries(), indexOfChoiceValue(new ConnectionMonitor().getIlluminationMode()), this.choiceClickListener);
			builder2.setPositiveButton(null, null);
			logger.printMethodExit(StringResolver.valueOf("", 4));
		} catch (final MailException13 unused) {
		}
	}

	private final void buildVibrateModeDialog(final AlertDialog.Builder builder) {
		AlertDialog.Builder builder2;
		try {
			logger.printMethodEnter(StringResolver.valueOf("", 833));
			setSelectedIndex(-2);
			builder2 = builder;
			builder2.setSingleChoiceItems(getEntries(), indexOfChoiceValue(new ConnectionMonitor().getVibrateMode()), this.choiceClickListener);
			builder2.setPositiveButton(null, null);
			logger.printMethodExit(StringDecoder.lastIndexOf(2709, ""));
		} catch (final MailException13 unused) {
		}
	}

	private final void buildTimeModeDialog(final AlertDialog.Builder builder) {
		AlertDialog.Builder builder2;
		try {
			logger.printMethodEnter(StringDecoder.lastIndexOf(5, ""));
			setSelectedIndex(-2);
			builder2 = builder;
			builder2.setSingleChoiceItems(getEntries(), indexOfChoiceValue(new ConnectionMonitor().getTimeMode()), this.choiceClickListener);
			builder2.setPositiveButton(null, null);
			logger.printMethodExit(StringDecoder.lastIndexOf(975, ""));
		} catch (final MailException13 unused) {
		}
	}

	private final void buildColorModeDialog(final AlertDialog.Builder builder) {
		AlertDialog.Builder builder2;
		try {
			logger.printMethodEnter(StringResolver.valueOf("", 225));
			setSelectedIndex(-2);
			builder2 = builder;
			builder2.setSingleChoiceItems(getEntries(), indexOfChoiceValue(new ConnectionMonitor().getColorMode()), this.choiceClickListener);
			builder2.setPositiveButton(null, null);
			logger.printMethodExit(StringResolver.valueOf("", 57));
		} catch (final MailException13 unused) {
		}
	}

	private final void buildBrightnessModeDialog(final AlertDialog.Builder builder) {
		AlertDialog.Builder builder2;
		try {
			logger.printMethodEnter(StringResolver.valueOf("", 2295));
			final ConnectionMonitor brightnessMode = new ConnectionMonitor();
			setSelectedIndex(-2);
			builder2 = builder;
			builder2.setSingleChoiceItems(getEntries(), indexOfChoiceValue(brightnessMode.getBrightnessMode()), this.choiceClickListener);
			builder2.setPositiveButton(null, null);
			logger.printMethodExit(StringResolver.valueOf("", 74));
		} catch (final MailException13 unused) {
		}
	}

	private final void buildLightEnabledDialog(final AlertDialog.Builder builder) {
		logger.printMethodEnter(StringResolver.valueOf("", 116));
		// Same row order as buildBooleanChoiceDialog: enabled on row 0.
		final int n = ((ConnectionMonitor) new ConnectionMonitor()).isLightEnabled() ? 0 : 1;
		setSelectedIndex(-2);
		builder.setSingleChoiceItems(getEntries(), n, this.choiceClickListener);
		builder.setPositiveButton(null, null);
		logger.printMethodExit(StringResolver.valueOf("", 621));
	}

	/**
	 * Unlike the other builders, this dialog previews each pattern when it is tapped and waits for
	 * OK before saving. Cancel and back both reset the holder's index to -1. If no holder is set,
	 * only an error is logged and the builder keeps its defaults.
	 */
	private final void buildVibrationPatternDialog(final AlertDialog.Builder builder) {
		try {
			logger.printMethodEnter(StringResolver.valueOf("", 145));
			if (settingsHolder == null) {
				logger.error(StringResolver.valueOf("", 125));
			} else {
				// Starts on the stored pattern row. Any holder count other than -1 overrides that
				// row.
				setSelectedIndex(settingsHolder.getSelection().getVibratePatternIndex());
				final int count = settingsHolder.getCount();
				if (count != -1) {
					setSelectedIndex(count);
				}
				// The row labels come from CacheItem, while the preview reads getEntryValues() at
				// the same row. Both lists must therefore line up row for row.
				builder.setSingleChoiceItems(CacheItem.getVibratePatternEntries(), getSelectedIndex(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface di, final int index) {
						logger.printMethodEnter(StringDecoder.lastIndexOf(117, "") + index);
						setSelectedIndex(index);
						// The holder tracks the current pick, which persistSettings later uses as
						// its index.
						settingsHolder.setIndex(getSelectedIndex());
						// Stops any preview still running before the next pattern starts.
						stopVibration();
						// Play the selected pattern as a preview
						final String s = (String) getEntryValues()[getSelectedIndex()];
						if (null != s) {
							final String[] split = s.split("");
							// Each piece of the entry value is parsed as a long duration for
							// Vibrator.vibrate. There a repeat index of -1 plays the pattern once.
							final long[] array = new long[split.length];
							for (int i = 0; i < split.length; ++i) {
								array[i] = Long.parseLong(split[i]);
							}
							((Vibrator) context.getSystemService(StringResolver.valueOf("", 41))).vibrate(array, -1);
						}
						logger.printMethodExit(StringDecoder.lastIndexOf(261, ""));
					}
				});
				// OK passes -1, which equals DialogInterface.BUTTON_POSITIVE, so the superclass
				// treats the close as positive. onDialogClosed depends on that flag for the
				// pattern key.
				builder.setPositiveButton(R.string.alert_dialog_positive_default_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface di, final int which) {
						try {
							logger.printMethodEnter(StringResolver.valueOf("", 975) + which);
							stopVibration();
							ExtendedListPreference.this.onClick(di, -1);
							logger.printMethodExit(StringDecoder.lastIndexOf(3, ""));
						} catch (final MailException13 unused) {
						}
					}
				});
				// Cancel stops the preview and resets the holder index to -1 without saving the
				// pick.
				builder.setNegativeButton(R.string.alert_dialog_negative_default_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialogInterface, final int i) {
						try {
							logger.printMethodEnter(StringResolver.valueOf("", 89) + i);
							stopVibration();
							settingsHolder.setIndex(-1);
							logger.printMethodExit(StringResolver.valueOf("", 989));
						} catch (final MailException13 unused) {
						}
					}
				});
				// Runs on back-key or other cancellation, and cleans up the same way as the Cancel
				// button.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialogInterface) {
						try {
							logger.printMethodEnter(StringResolver.valueOf("", -4));
							stopVibration();
							settingsHolder.setIndex(-1);
							dialogInterface.dismiss();
							logger.printMethodExit(StringResolver.valueOf("", 6));
						} catch (final MailException13 unused) {
						}
					}
				});
				logger.printMethodExit(StringDecoder.lastIndexOf(-6, ""));
			}
		} catch (final MailException13 unused2) {
		}
	}

	/**
	 * Here enabled is shown on row 1. Without a holder, only an error is logged.
	 */
	private final void buildVibrateEnabledDialog(final AlertDialog.Builder builder) {
		logger.printMethodEnter(StringResolver.valueOf("", -5));
		if (settingsHolder == null) {
			logger.error(StringResolver.valueOf("", -12));
		} else {
			final int n = settingsHolder.getSelection().isVibrateEnabled() ? 1 : 0;
			setSelectedIndex(-2);
			builder.setSingleChoiceItems(getEntries(), n, this.choiceClickListener);
			builder.setPositiveButton(null, null);
			logger.printMethodExit(StringResolver.valueOf("", 1075));
		}
	}

	/**
	 * Uses CacheItem's colour entries as labels. The stored mode is one-based: mode 3 checks row
	 * 2. onDialogClosed adds 1 back when saving.
	 */
	private final void buildSelectionModeDialog(final AlertDialog.Builder builder) {
		AlertDialog.Builder builder2;
		try {
			logger.printMethodEnter(StringResolver.valueOf("", -7));
			if (settingsHolder == null) {
				logger.error(StringResolver.valueOf("", 4));
			} else {
				final CacheItem selection = settingsHolder.getSelection();
				setSelectedIndex(-2);
				builder2 = builder;
				builder2.setSingleChoiceItems(CacheItem.getIlluminationColorEntries(), selection.getVibrateMode() - 1, this.choiceClickListener);
				builder2.setPositiveButton(null, null);
				logger.printMethodExit(StringDecoder.lastIndexOf(1155, ""));
			}
		} catch (final MailException13 unused) {
		}
	}

	/**
	 * Follows the standard builder pattern, using the blink mode value.
	 */
	private final void buildBlinkModeDialog(final AlertDialog.Builder builder) {
		AlertDialog.Builder builder2;
		try {
			logger.printMethodEnter(StringResolver.valueOf("", -8));
			setSelectedIndex(-2);
			builder2 = builder;
			builder2.setSingleChoiceItems(getEntries(), indexOfChoiceValue(new ConnectionMonitor().getBlinkMode()), this.choiceClickListener);
			builder2.setPositiveButton(null, null);
			logger.printMethodExit(StringResolver.valueOf("", 6));
		} catch (final MailException13 unused) {
		}
	}

	private final void buildBlinkEnabledDialog(final AlertDialog.Builder builder) {
		logger.printMethodEnter(StringDecoder.lastIndexOf(1161, ""));
		// Enabled is shown on row 1, the reverse of buildLightEnabledDialog.
		final int n = true == ((ConnectionMonitor) new ConnectionMonitor()).isBlinkEnabled() ? 1 : 0;
		setSelectedIndex(-2);
		builder.setSingleChoiceItems(getEntries(), n, this.choiceClickListener);
		builder.setPositiveButton(null, null);
		logger.printMethodExit(StringResolver.valueOf("", 1485));
	}

	/**
	 * Finds the stored setting's row the same way the dialog builders do, then shows that row's
	 * entry text as the summary. The starting value 1 survives only for the last key: blink
	 * enabled keeps row 1, blink disabled gives row 0, and any unlisted key gives row 0.
	 */
	public void syncValueWithSettings() {
		try {
			logger.printMethodEnter(StringResolver.valueOf("", 3111));
			logger.trace(StringResolver.valueOf("", 29) + getKey());
			final ConnectionMonitor monitor = new ConnectionMonitor();
			int selectedIndex = 1;
			if (getKey().equals(StringResolver.valueOf("", -17))) {
				selectedIndex = indexOfChoiceValue(monitor.getNotifyMode());
			} else if (getKey().equals(StringDecoder.lastIndexOf(7, ""))) {
				selectedIndex = (monitor.isNotifyEnabled() ? 0 : 1);
			} else if (getKey().equals(StringDecoder.lastIndexOf(13, ""))) {
				selectedIndex = indexOfChoiceValue(monitor.getLightMode());
			} else if (getKey().equals(StringResolver.valueOf("", 1045))) {
				selectedIndex = indexOfChoiceValue(monitor.getVolumeMode());
			} else if (getKey().equals(StringDecoder.lastIndexOf(3, ""))) {
				// Same one-based conversion as buildEntryValueDialog.
				selectedIndex = Integer.parseInt(getEntryValues()[monitor.getPatternIndex() - 1].toString()) - 1;
			} else if (getKey().equals(StringDecoder.lastIndexOf(1769, ""))) {
				selectedIndex = indexOfChoiceValue(monitor.getIlluminationMode());
			} else if (getKey().equals(StringResolver.valueOf("", 6))) {
				selectedIndex = indexOfChoiceValue(monitor.getVibrateMode());
			} else if (getKey().equals(StringResolver.valueOf("", 2301))) {
				selectedIndex = indexOfChoiceValue(monitor.getTimeMode());
				// For this key, the row is also written into ListPreference's own persisted value.
				setValueIndex(selectedIndex);
			} else if (getKey().equals(StringResolver.valueOf("", 70))) {
				selectedIndex = indexOfChoiceValue(monitor.getColorMode());
			} else if (getKey().equals(StringResolver.valueOf("", 4))) {
				selectedIndex = indexOfChoiceValue(monitor.getBrightnessMode());
			} else if (getKey().equals(StringDecoder.lastIndexOf(6, ""))) {
				selectedIndex = (monitor.isLightEnabled() ? 0 : 1);
			} else if (getKey().equals(StringResolver.valueOf("", 169))) {
				// The holder-based keys return early without a holder, so the summary keeps its
				// previous text.
				if (settingsHolder == null) {
					logger.error(StringResolver.valueOf("", 5));
					return;
				}
				selectedIndex = settingsHolder.getSelection().getVibratePatternIndex();
			} else if (getKey().equals(StringDecoder.lastIndexOf(1377, ""))) {
				if (settingsHolder == null) {
					logger.error(StringResolver.valueOf("", 3));
					return;
				}
				selectedIndex = (settingsHolder.getSelection().isVibrateEnabled() ? 1 : 0);
			} else if (getKey().equals(StringDecoder.lastIndexOf(135, ""))) {
				if (settingsHolder == null) {
					logger.error(StringDecoder.lastIndexOf(52, ""));
					return;
				}
				selectedIndex = settingsHolder.getSelection().getVibrateMode() - 1;
			} else if (getKey().equals(StringResolver.valueOf("", 989))) {
				selectedIndex = indexOfChoiceValue(monitor.getBlinkMode());
			} else if (!getKey().equals(StringDecoder.lastIndexOf(589, ""))) {
				selectedIndex = 0;
			} else if (!monitor.isBlinkEnabled()) {
				selectedIndex = 0;
			}
			final CharSequence[] entries = getEntries();
			// An index past the end of the entries only logs a warning and leaves the summary
			// unchanged.
			if (entries.length <= selectedIndex) {
				logger.warn(StringDecoder.lastIndexOf(775, ""));
			} else {
				setCurrentValue(entries[selectedIndex].toString());
			}
		} catch (final MailException13 unused) {
		}
	}

	// Setting values that the list entries stand for, by preference key
	private final int[] lookupChoiceValues(final String s) {
		// Returns null for keys that have no table. The first matching key wins, so a later branch
		// whose key equals an earlier one is never chosen.
		int[] array = null;
		try {
			if (s.equals(StringDecoder.lastIndexOf(125, ""))) {
				array = SHORT_CHOICE_VALUES;
			} else if (s.equals(StringDecoder.lastIndexOf(6, ""))) {
				array = PAIR_CHOICE_VALUES;
			} else if (s.equals(StringResolver.valueOf("", 77))) {
				array = PAIR_CHOICE_VALUES_ALT;
			} else if (s.equals(StringResolver.valueOf("", 167))) {
				array = REORDERED_CHOICE_VALUES;
			} else if (s.equals(StringDecoder.lastIndexOf(72, ""))) {
				array = TRIPLE_CHOICE_VALUES;
			} else if (s.equals(StringResolver.valueOf("", 301))) {
				array = FIVE_CHOICE_VALUES;
			} else if (s.equals(StringDecoder.lastIndexOf(6, ""))) {
				array = PAIR_CHOICE_VALUES_B;
			} else if (s.equals(StringDecoder.lastIndexOf(52, ""))) {
				array = REVERSED_PAIR_VALUES;
			} else if (s.equals(StringResolver.valueOf("", 14))) {
				array = EMPTY_CHOICE_VALUES;
			} else if (s.equals(StringDecoder.lastIndexOf(4, ""))) {
				array = TRIPLE_CHOICE_VALUES_B;
			}
		} catch (final MailException13 unused) {
		}
		return array;
	}

	/**
	 * Converts a row to its stored value. For example, row 1 in REORDERED_CHOICE_VALUES gives 3.
	 * Keys without a table give 0, and a row outside the table throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int mapIndexToValue(final int n) {
		final int[] lookupChoiceValues = lookupChoiceValues(getKey());
		if (lookupChoiceValues != null) {
			return lookupChoiceValues[n];
		}
		return 0;
	}

	/**
	 * Linear search returning the first row whose value matches. For example, value 3 in
	 * REORDERED_CHOICE_VALUES gives row 1. An unknown value or a key without a table gives row 0.
	 */
	private final int indexOfChoiceValue(final int n) {
		try {
			final int[] lookupChoiceValues = lookupChoiceValues(getKey());
			if (lookupChoiceValues != null) {
				for (int i = 0; i < lookupChoiceValues.length; ++i) {
					if (n == lookupChoiceValues[i]) {
						return i;
					}
				}
			}
			return 0;
		} catch (final MailException13 unused) {
			return 0;
		}
	}

	/**
	 * Cancels any vibration through the system Vibrator service, including one started by a
	 * preview.
	 */
	private final void stopVibration() {
		try {
			logger.printMethodEnter(StringResolver.valueOf("", 4));
			((Vibrator) context.getSystemService(StringDecoder.lastIndexOf(4, ""))).cancel();
			logger.printMethodExit(StringDecoder.lastIndexOf(99, ""));
		} catch (final MailException13 unused) {
		}
	}

	/**
	 * Writes the holder's selection at the holder's current index through a new ConnectionMonitor.
	 * The holder must not be null here.
	 */
	private final void persistSettings() {
		try {
			logger.printMethodEnter(StringDecoder.lastIndexOf(559, ""));
			new ConnectionMonitor().applyItemAt(settingsHolder.getIndex(), settingsHolder.getSelection());
			logger.printMethodExit(StringDecoder.lastIndexOf(6, ""));
		} catch (final MailException13 unused) {
		}
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int n) {
		try {
			super.onClick(dialogInterface, n);
		} catch (final MailException13 unused) {
		}
	}

	@Override
	public void onDialogClosed(final boolean b) {
		final String key = getKey();
		final int selectedIndex = getSelectedIndex();
		final ConnectionMonitor monitor = new ConnectionMonitor();
		if (getKey().equals(StringResolver.valueOf("", 50)) && b) {
			// Copies the pending pick into the selection and saves the whole selection.
			settingsHolder.getSelection().setVibratePatternIndex(getSelectedIndex());
			persistSettings();
		} else if (selectedIndex != -2) {
			// -2 means no item was picked while the dialog was open
			if (key.equals(StringResolver.valueOf("", 4))) {
				monitor.setNotifyMode(mapIndexToValue(selectedIndex));
			} else if (key.equals(StringResolver.valueOf("", -44))) {
				monitor.setLightMode(mapIndexToValue(selectedIndex));
			} else if (key.equals(StringDecoder.lastIndexOf(52, ""))) {
				monitor.setNotifyEnabled(selectedIndex != 0);
			} else if (key.equals(StringDecoder.lastIndexOf(2745, ""))) {
				monitor.setPatternMode(mapIndexToValue(selectedIndex));
			} else if (key.equals(StringDecoder.lastIndexOf(-42, ""))) {
				// Converts back to the one-based mode: row 2 is stored as 3.
				settingsHolder.getSelection().setVibrateMode(selectedIndex + 1);
				persistSettings();
			} else if (key.equals(StringDecoder.lastIndexOf(32, ""))) {
				boolean vibrateEnabled2;
				if (selectedIndex != 0) {
					vibrateEnabled2 = true;
				} else {
					vibrateEnabled2 = false;
				}
				settingsHolder.getSelection().setVibrateEnabled(vibrateEnabled2);
				persistSettings();
			} else if (key.equals(StringDecoder.lastIndexOf(403, ""))) {
				monitor.setLightEnabled(selectedIndex == 0);
			} else if (key.equals(StringResolver.valueOf("", 137))) {
				monitor.setVibrateMode(mapIndexToValue(selectedIndex));
				// A change for this key is followed by a sync of the first account's mail store.
				triggerSyncRequest();
			} else if (key.equals(StringResolver.valueOf("", 117))) {
				monitor.setColorMode(mapIndexToValue(selectedIndex));
			} else if (key.equals(StringResolver.valueOf("", 106))) {
				monitor.setBlinkMode(mapIndexToValue(selectedIndex));
			} else if (key.equals(StringDecoder.lastIndexOf(2091, ""))) {
				monitor.setBrightnessMode(mapIndexToValue(selectedIndex));
			} else if (key.equals(StringResolver.valueOf("", -30))) {
				monitor.setBlinkEnabled(selectedIndex == 0);
			} else if (key.equals(StringDecoder.lastIndexOf(34, "")) || key.equals(StringResolver.valueOf("", 6))) {
				// Listeners receive the key and the stored value, not the row.
				if (changeListener != null) {
					changeListener.onResult(getKey(), mapIndexToValue(selectedIndex));
				}
			}
		}
		// Called last, so ListPreference's own close handling runs after the settings have been
		// written.
		super.onDialogClosed(b);
	}

	/**
	 * Goes from the AccountManager3 instance to the current session, its account 0, and then that
	 * account's MailStore3, and syncs it. If any step returns null, the sync is skipped without
	 * logging.
	 */
	private final void triggerSyncRequest() {
		final AccountManager3 requireInstance = AccountManager3.requireInstance();
		if (requireInstance != null) {
			final AccountHolder currentSession = requireInstance.currentSession();
			if (currentSession != null) {
				final MailStore4 account = currentSession.getAccount(0);
				final AccountStore instance = AccountStore.getInstance();
				if (account != null && instance != null) {
					final MailStore3 mailStore = instance.getMailStore(AppContext.getContext(), account.getAccountId(), 0);
					if (mailStore != null) {
						mailStore.sync();
					}
				}
			}
		}
	}

	/**
	 * Stops a pattern preview from outside the dialog, but only for one key. For every other key
	 * it does nothing except log.
	 */
	public void resetVibrationIfNeeded() {
		logger.printMethodEnter(StringResolver.valueOf("", 273));
		if (getKey().equals(StringDecoder.lastIndexOf(1375, ""))) {
			stopVibration();
		}
		logger.printMethodExit(StringDecoder.lastIndexOf(2, ""));
	}
}
