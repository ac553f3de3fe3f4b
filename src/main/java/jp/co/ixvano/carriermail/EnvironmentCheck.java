/*
 * Runs a fixed series of independent checks over values read from a CarrierAccount, passing each
 * value, sometimes after a transformation, to an AccountStore2 verifier, and folds the outcomes
 * into a bit mask. Each check method catches anything thrown while reading or verifying, logs it,
 * and returns its own single-bit constant, or 0 when nothing was thrown. isEnvironmentClean adds
 * these results, saves the mask and the account signature through AppPreferences, and returns true
 * only for a zero mask. The stored-file check instead reads the first attachment of a file named
 * by AppPreferences and scans its bytes. The shared LOGGER is built once in a static initializer
 * when the class loads.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class EnvironmentCheck {

    public static final long BITS_LOW = 0x00000001L;
    public static final long BITS_HIGH = 0x00000002L;
    /**
     * Each VAL_n equals 1L << n, so every check owns a distinct bit and adding results never
     * carries into another check's bit; for example, failures in checks 0 and 3 give 0x1 + 0x8 =
     * 0x9.
     */
    public static final long VAL_0 = 0x00000001L;
    public static final long VAL_1 = 0x00000002L;
    public static final long VAL_2 = 0x00000004L;
    public static final long VAL_3 = 0x00000008L;
    public static final long VAL_4 = 0x00000010L;
    public static final long VAL_5 = 0x00000020L;
    public static final long VAL_6 = 0x00000040L;
    public static final long VAL_7 = 0x00000080L;
    public static final long VAL_8 = 0x00000100L;
    public static final long VAL_9 = 0x00000200L;
    public static final long VAL_10 = 0x00000400L;
    public static final long VAL_11 = 0x00000800L;
    public static final long VAL_12 = 0x00001000L;
    public static final long VAL_13 = 0x00002000L;
    public static final long VAL_14 = 0x00004000L;
    public static final long VAL_15 = 0x00008000L;
    public static final long VAL_16 = 0x00010000L;
    public static final long VAL_17 = 0x00020000L;
    public static final long VAL_18 = 0x00040000L;
    public static final long VAL_19 = 0x00080000L;
    public static final long VAL_20 = 0x00100000L;
    public static final long VAL_21 = 0x00200000L;
    public static final long VAL_22 = 0x00400000L;
    public static final long VAL_23 = 0x00800000L;
    public static final long VAL_24 = 0x01000000L;
    public static final long VAL_25 = 0x02000000L;
    public static final long VAL_26 = 0x04000000L;
    public static final long VAL_27 = 0x08000000L;
    public static final long VAL_28 = 0x10000000L;
    public static final long VAL_29 = 0x20000000L;
    public static final long VAL_30 = 0x40000000L;
    /**
     * The L suffix matters here: as an int literal 0x80000000 is negative and would widen to a
     * negative long.
     */
    public static final long VAL_31 = 0x80000000L;
    /**
     * This value needs 33 bits, so the mask and every check result must be long rather than int.
     */
    public static final long VAL_32 = 0x100000000L;

	private static final boolean VERBOSE_LOGGING = false;

    /**
     * Only static members are used, so no instance is ever created.
     */
    private EnvironmentCheck() {
    }

    /**
     * Runs every check; each failed check adds its own value to the mask.
     * The environment is clean only when the mask stays zero.
     */
    public static boolean isEnvironmentClean(Context context) {
        // Starts false so that any throw before the assignment below, such as from the
        // CarrierAccount constructor or AccountStore2.getInstance, makes the method report a
        // failed environment.
        boolean clean = false;
        try {
            final CarrierAccount account = new CarrierAccount(context);
            final AccountStore2 checker = AccountStore2.getInstance();
            long mask = 0L;
            // Every check runs whatever the earlier ones returned, so the saved mask records all
            // failing checks, not only the first.
            mask += checkSetting0(account, checker); // 0x00000001L
            mask += checkSetting1(account, checker); // 0x00000002L
            mask += checkSetting2(account, checker); // 0x00000004L
            mask += checkAltSetting0(account, checker); // 0x00000008L
            mask += checkAltSetting1(account, checker); // 0x00000010L
            mask += checkAltSetting2(account, checker); // 0x00000020L
            mask += checkCountedSetting0(account, checker); // 0x00000040L
            mask += checkCountedSetting1(account, checker); // 0x00000080L
            mask += checkCountedSetting2(account, checker); // 0x00000100L
            mask += checkGroupedSetting0(account, checker); // 0x00000200L
            mask += checkGroupedSetting1(account, checker); // 0x00000400L
            mask += checkGroupedSetting2(account, checker); // 0x00000800L
            mask += checkBlockSetting0(account, checker); // 0x00001000L
            mask += checkBlockSetting1(account, checker); // 0x00002000L
            mask += checkBlockSetting2(account, checker); // 0x00004000L
            mask += checkMappedSetting0(account, checker); // 0x00008000L
            mask += checkMappedSetting1(account, checker); // 0x00010000L
            mask += checkMappedSetting2(account, checker); // 0x00020000L
            mask += checkToggleSetting(account, checker); // 0x00040000L
            mask += checkNamedSettingA(account, checker); // 0x00080000L
            mask += checkNamedSettingB(account, checker); // 0x00100000L
            mask += checkNamedSettingC(account, checker); // 0x00200000L
            mask += checkNamedSettingD(account, checker); // 0x00400000L
            mask += checkNamedSettingE(account, checker); // 0x00800000L
            // This check reads the file outside any try block, so an exception here skips the
            // remaining checks and the save of the mask, and the method returns false.
            mask += checkStoredFileIntegrity(context, account, checker); // 0x01000000L
            mask += checkModeSetting(account, checker); // 0x02000000L
            mask += checkPrimarySetting(account, checker); // 0x04000000L
            mask += checkLogSetting(account, checker); // 0x08000000L
            mask += checkDelaySetting(account, checker); // 0x10000000L
            mask += checkLimitSetting(account, checker); // 0x20000000L
            mask += checkEqualityFlag(account, checker); // 0x40000000L
            mask += checkStringSetting(account, checker); // 0x80000000L
            mask += checkTypeSetting(account, checker); // 0x100000000L
            // Always contributes 0, so the mask is unchanged by it.
            mask += checkReserved(account, checker);
            // The mask is saved whether or not it is zero, so the failing bits stay readable
            // afterwards.
            AppPreferences.getInstance().setPrefLongB(mask);
            // clean is fixed before the signature is read, so a throw from getSignature or
            // setPrefString is only logged and does not change the returned value.
            clean = (mask == 0L);
            final String signature = account.getSignature();
            AppPreferences.getInstance().setPrefString(signature);
        } catch (Throwable t) {
            // Catching Throwable also covers Errors, so this method never throws for any failure
            // raised inside the try block.
            LOGGER.warn(StringResolver.valueOf("", 5) + t.toString());
        }
        return clean;
    }

    /**
     * The three checkSetting methods read text slots 0, 1 and 2 and pass each to verifyString with
     * the slot number plus one; any Throwable from either call, including a rejection by the
     * verifier, sets this check's bit.
     */
    private static long checkSetting0(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getText(0);
            checker.verifyString(text, 1);
        } catch (Throwable t) {
            LOGGER.warn(StringResolver.valueOf("", 2301) + t.toString());
            result = VAL_0;
        }
        return result;
    }

    /**
     * Same pattern as slot 0: slot 1 is verified under number 2, failure yields VAL_1.
     */
    private static long checkSetting1(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getText(1);
            checker.verifyString(text, 2);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(212, "") + t.toString());
            result = VAL_1;
        }
        return result;
    }

    private static long checkSetting2(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getText(2);
            checker.verifyString(text, 3);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(4, "") + t.toString());
            result = VAL_2;
        }
        return result;
    }

    /**
     * The alternate text slots follow the same 0/1/2 to 1/2/3 numbering as the checkSetting
     * methods, using bits VAL_3 to VAL_5.
     */
    private static long checkAltSetting0(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getAltText(0);
            checker.verifyString(text, 1);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(1081, "") + t.toString());
            result = VAL_3;
        }
        return result;
    }

    private static long checkAltSetting1(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getAltText(1);
            checker.verifyString(text, 2);
        } catch (Throwable t) {
            LOGGER.warn(StringResolver.valueOf("", 3) + t.toString());
            result = VAL_4;
        }
        return result;
    }

    private static long checkAltSetting2(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getAltText(2);
            checker.verifyString(text, 3);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(42, "") + t.toString());
            result = VAL_5;
        }
        return result;
    }

    /**
     * getIndex is zero-based here and verifyIndex receives it plus one; for example, an index of 0
     * is verified as 1 under slot number 1.
     */
    private static long checkCountedSetting0(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final int text = account.getIndex(0) + 1;
            checker.verifyIndex(text, 1);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(99, "") + t.toString());
            result = VAL_6;
        }
        return result;
    }

    private static long checkCountedSetting1(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final int text = account.getIndex(1) + 1;
            checker.verifyIndex(text, 2);
        } catch (Throwable t) {
            LOGGER.warn(StringResolver.valueOf("", 14) + t.toString());
            result = VAL_7;
        }
        return result;
    }

    private static long checkCountedSetting2(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final int text = account.getIndex(2) + 1;
            checker.verifyIndex(text, 3);
        } catch (Throwable t) {
            LOGGER.warn(StringResolver.valueOf("", 945) + t.toString());
            result = VAL_8;
        }
        return result;
    }

    /**
     * Counts are passed unchanged to verifyCount; only the slot number is shifted by one.
     */
    private static long checkGroupedSetting0(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final int text = account.getCount(0);
            checker.verifyCount(text, 1);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(31, "") + t.toString());
            result = VAL_9;
        }
        return result;
    }

    private static long checkGroupedSetting1(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final int text = account.getCount(1);
            checker.verifyCount(text, 2);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(-21, "") + t.toString());
            result = VAL_10;
        }
        return result;
    }

    private static long checkGroupedSetting2(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final int text = account.getCount(2);
            checker.verifyCount(text, 3);
        } catch (Throwable t) {
            LOGGER.warn(StringResolver.valueOf("", 1683) + t.toString());
            result = VAL_11;
        }
        return result;
    }

    /**
     * Mapped values go through verifyString, the same verifier as the plain text slots, but set
     * their own bits VAL_12 to VAL_14.
     */
    private static long checkBlockSetting0(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getMappedValue(0);
            checker.verifyString(text, 1);
        } catch (Throwable t) {
            LOGGER.warn(StringResolver.valueOf("", 37) + t.toString());
            result = VAL_12;
        }
        return result;
    }

    private static long checkBlockSetting1(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getMappedValue(1);
            checker.verifyString(text, 2);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(203, "") + t.toString());
            result = VAL_13;
        }
        return result;
    }

    private static long checkBlockSetting2(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getMappedValue(2);
            checker.verifyString(text, 3);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(-10, "") + t.toString());
            result = VAL_14;
        }
        return result;
    }

    /**
     * The raw text is run through readThroughFilter before verification; a null text makes
     * getBytes throw, which is caught here and yields VAL_15, and an IOException inside the filter
     * hands null to verifyFiltered.
     */
    private static long checkMappedSetting0(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getFiltered(0);
            final String filtered = readThroughFilter(text);
            checker.verifyFiltered(filtered, 1);
        } catch (Throwable t) {
            LOGGER.warn(StringResolver.valueOf("", 3) + t.toString());
            result = VAL_15;
        }
        return result;
    }

    private static long checkMappedSetting1(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getFiltered(1);
            final String filtered = readThroughFilter(text);
            checker.verifyFiltered(filtered, 2);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(1045, "") + t.toString());
            result = VAL_16;
        }
        return result;
    }

    private static long checkMappedSetting2(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getFiltered(2);
            final String filtered = readThroughFilter(text);
            checker.verifyFiltered(filtered, 3);
        } catch (Throwable t) {
            LOGGER.warn(StringResolver.valueOf("", -74) + t.toString());
            result = VAL_17;
        }
        return result;
    }

    /**
     * The boolean is encoded as 1 for true and 2 for false, so the verifier never receives 0.
     */
    private static long checkToggleSetting(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final boolean enabled = account.isEnabled();
            final int flag = enabled ? 1 : 2;
            checker.verifyFlag(flag);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(6, "") + t.toString());
            result = VAL_18;
        }
        return result;
    }

    /**
     * Each named check looks up a setting by a resolved key string and verifies it under its own
     * ordinal, 1 through 5 for A through E.
     */
    private static long checkNamedSettingA(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getSetting(StringResolver.valueOf("", 121));
            checker.verifyNamed(1, text);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(819, "") + t.toString());
            result = VAL_19;
        }
        return result;
    }

    private static long checkNamedSettingB(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getSetting(StringDecoder.decode(117, ""));
            checker.verifyNamed(2, text);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(2, "") + t.toString());
            result = VAL_20;
        }
        return result;
    }

    private static long checkNamedSettingC(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getSetting(StringDecoder.decode(4, ""));
            checker.verifyNamed(3, text);
        } catch (Throwable t) {
            LOGGER.warn(StringResolver.valueOf("", 79) + t.toString());
            result = VAL_21;
        }
        return result;
    }

    private static long checkNamedSettingD(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getSetting(StringDecoder.decode(6, ""));
            checker.verifyNamed(4, text);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(5, "") + t.toString());
            result = VAL_22;
        }
        return result;
    }

    private static long checkNamedSettingE(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String text = account.getSetting(StringResolver.valueOf("", 47));
            checker.verifyNamed(5, text);
        } catch (Throwable t) {
            LOGGER.warn(StringResolver.valueOf("", 793) + t.toString());
            result = VAL_23;
        }
        return result;
    }

    /**
     * Returns 0 without checking anything when the file is missing or not a regular file, has no
     * attachments, or its first attachment has null or empty data; only the first attachment is
     * examined.
     */
    private static long checkStoredFileIntegrity(Context context, CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        final File file = AppPreferences.getInstance().getStoredFile();
        if (file.exists() && file.isFile()) {
	        final MailAttachment[] attachments = MailAttachmentReader.read(file);
	        if (attachments.length != 0) {
	            final MailAttachment attachment = attachments[0];
	            final byte[] data = attachment.getData();
	            if ((data != null) && (data.length != 0)) {
	                try {
	                    final ConnectionMonitor scanner = new ConnectionMonitor();
	                    // Only a code of exactly 10000 passes; any other code, or any throw from
	                    // creating the monitor or scanning, sets VAL_24.
	                    final int code = scanner.check(data);
	                    if (code != 10000) {
	                        result = VAL_24;
	                    }
	                } catch (Throwable t) {
	                    // The stack trace is printed only when the logger has debug output
	                    // enabled; the bit is set either way.
	                    if (LOGGER.isDebugEnabled()) {
	                        t.printStackTrace();
	                    }
	                    result = VAL_24;
	                }
	            }
	        }
		}
        return result;
    }

    /**
     * Matches the int color against six exact 32-bit values and returns 2 to 7, or 1 for anything
     * else; for example, 0xFFFFFF00 returns 5, while 0x00FFFF00, which differs only in the top
     * byte, falls through to 1.
     */
    private static int mapColorToCode(int color) {
        int result = 1;
        switch (color) {
            case 0xFFFF0000:
                result = 3;
                break;
            case 0xFF00FF00:
                result = 4;
                break;
            case 0xFFFFFF00:
                result = 5;
                break;
            case 0xFF00FFFF:
                result = 6;
                break;
            case 0xFFFF00FF:
                result = 7;
                break;
            case 0xFFFFFFFF:
                result = 2;
                break;
        }
        return result;
    }

    /**
     * Encodes the text with the platform default charset, pulls it through FilteredInputStream
     * into memory, and decodes the result with the same default charset; returns null if the copy
     * throws IOException.
     */
    private static String readThroughFilter(String text) {
        String filtered = null;
        final InputStream in0 = new ByteArrayInputStream(text.getBytes());
        final InputStream in = new FilteredInputStream(in0);
        ByteArrayOutputStream out = null;
        try {
        	out = new ByteArrayOutputStream();
            StreamUtils2.copy(in, out);
            filtered = out.toString();
            // Closing here and then clearing out keeps the finally block from closing the output
            // stream a second time on the normal path.
            out.close();
            out = null;
        } catch (IOException e) {
            // ignore
        } finally {
        	if (out != null) {
        		try {
        			out.close();
        		} catch (IOException e) {
        			// ignore
        		}
        	}
        	// The input stream is closed on both the normal and the failure path; errors while
        	// closing are ignored and do not affect the returned string.
        	if (in != null) {
        		try {
        			in.close();
        		} catch (IOException e) {
        			// ignore
        		}
        	}
        }
        return filtered;
    }

    /**
     * The long payload is passed to verifyPayload unchanged; any throw sets VAL_25.
     */
    private static long checkModeSetting(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final long temp = account.getPayload();
            checker.verifyPayload(temp);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(42, "") + t.toString());
            result = VAL_25;
        }
        return result;
    }

    /**
     * The account name is verified as read; a throw from getName or verifyName yields VAL_26.
     */
    private static long checkPrimarySetting(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String value = account.getName();
            checker.verifyName(value);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(6, "") + t.toString());
            result = VAL_26;
        }
        return result;
    }

    /**
     * Mode 0 maps to MOBILE, 1 to WIFI, and any other value, negatives included, to OTHER; the
     * verifier receives the chosen type's code, not the raw mode.
     */
    private static long checkLogSetting(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final int mode = account.getMode();
            final int code;
            if (mode == 0) {
                code = AccountStore2.ConnectionType.MOBILE.getCode();
            } else if (mode == 1) {
                code = AccountStore2.ConnectionType.WIFI.getCode();
            } else {
                code = AccountStore2.ConnectionType.OTHER.getCode();
            }
            checker.verifyMode(code);
        } catch (Throwable t) {
            LOGGER.warn(StringResolver.valueOf("", 3) + t.toString());
            result = VAL_27;
        }
        return result;
    }

    /**
     * The delay is passed unchanged; failure yields VAL_28.
     */
    private static long checkDelaySetting(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            int value = account.getDelay();
            checker.verifyDelay(value);
        } catch (Throwable t) {
            LOGGER.warn(StringResolver.valueOf("", 4) + t.toString());
            result = VAL_28;
        }
        return result;
    }

    /**
     * The limit is passed unchanged; failure yields VAL_29.
     */
    private static long checkLimitSetting(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            int value = account.getLimit();
            checker.verifyLimit(value);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(3, "") + t.toString());
            result = VAL_29;
        }
        return result;
    }

    /**
     * A null carrier name makes equalsIgnoreCase throw, which is caught and yields VAL_30;
     * otherwise a case-insensitive match gives flag 1 and anything else gives 2.
     */
    private static long checkEqualityFlag(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String name = account.getCarrierName();
            final boolean equality = name.equalsIgnoreCase(StringResolver.valueOf("", 135));
            final int flag = equality ? 1 : 2;
            checker.verifyEquality(flag);
        } catch (Throwable t) {
            LOGGER.warn(StringResolver.valueOf("", 55) + t.toString());
            result = VAL_30;
        }
        return result;
    }

    private static long checkStringSetting(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final String value = account.getKey();
            // A null or empty key is replaced by the default key before verification, so the
            // verifier sees the default key for those inputs.
            final String key = (value == null) || (value.length() == 0)
                    ? DefaultKeyProvider.getInstance().getDefaultKey() : value;
            checker.verifyKey(key);
        } catch (Throwable t) {
            LOGGER.warn(StringResolver.valueOf("", 1) + t.toString());
            result = VAL_31;
        }
        return result;
    }

    /**
     * Types are remapped before verification: 0 to 4, 1 to 2, 2 to 1, 3 to 5, and any other value
     * to 3; for example, type 2 is verified as 1.
     */
    private static long checkTypeSetting(CarrierAccount account, AccountStore2 checker) {
        long result = 0L;
        try {
            final int value = account.getType();
            final int mode;
            if (value == 0) {
                mode = 4;
            } else if (value == 1) {
                mode = 2;
            } else if (value == 2) {
                mode = 1;
            } else if (value == 3) {
                mode = 5;
            } else {
                mode = 3;
            }
            checker.verifyType(mode);
        } catch (Throwable t) {
            LOGGER.warn(StringDecoder.decode(2565, "") + t.toString());
            result = VAL_32;
        }
        return result;
    }

    /**
     * Has no check and always returns 0.
     */
    private static long checkReserved(CarrierAccount account, AccountStore2 checker) {
        return 0L;
    }
    
    /**
     * Assigned once in the static initializer below; it holds null when creating the logger throws
     * CheckFailureException.
     */
    private final static DcmPrettyLog LOGGER;
    
    static {
        // A local is used so that the final LOGGER is assigned exactly once on both the success
        // and the failure path.
        DcmPrettyLog temp = null;
        try {
            // Only CheckFailureException is caught; any other exception from getLogger escapes the
            // initializer and fails loading of the class.
            temp = LogFactory.getLogger(StringDecoder.decode(6, ""));
        } catch (CheckFailureException e) {
            // the logger stays null when it cannot be created
        }
        LOGGER = temp;
    }
}
