/*
 * Keeps a 32-byte record of clock readings under the app's data directory up to date when the
 * device clock changes or the device boots. On either broadcast, onReceive first checks that the
 * directory and file already exist, since nothing here creates them. readTimeData then loads four
 * little-endian longs into the instance fields, and writeTimeData rewrites the file with fresh
 * readings. The fields are shared scratch state: each branch calls readTimeData before using them,
 * and a failed read returns without writing.
 */
package jp.co.ixvano.authmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.MessageFormat;

public class AppReceiver extends BroadcastReceiver{
	private static final String TAG = AuthManager.TAG;
	
	private static final long MIN_ELAPSEDTIME_FOR_ACTION_TIME_CHANGED = 60 * 1000;

	private static final String SAVE_FILE_NAME = new String(".difftime");

	private static final String SAVE_DIR_NAME = new String("libdk");

	/**
	 * Four longs of eight bytes each, stored in this order: elapsed time, wall-clock time, server
	 * difference, system difference.
	 */
	private static final int FILE_SIZE = 32;

	private long elapsedTime;

	private long currentTime;

	private long serverDiffTime;

	private long systemDiffTime;

	@Override
	public void onReceive(Context context, Intent inIntent) {
		String action = inIntent.getAction();
		DcmLog.enter(TAG, MessageFormat.format("AppReceiver#onReceive.(action={0})", action));
		try {
			if (Intent.ACTION_TIME_CHANGED.equals(action)) {
				File dir = new File(context.getFilesDir().getParentFile(), SAVE_DIR_NAME);
				if (!dir.exists()) {
					return;
				}
				File file = new File(dir, SAVE_FILE_NAME);
				if (!file.exists()) {
					return;
				}
				long tmpElapsedTime = SystemClock.elapsedRealtime();
				long tmpCurrentTime = System.currentTimeMillis();
				if (!readTimeData(file)) {
					return;
				}
				// Elapsed realtime is greater than the saved value, so there was no reboot since
				// the last save; with uptime over a minute, the wall-clock jump is added into
				// systemDiffTime.
				if (tmpElapsedTime > this.elapsedTime) {
					if (tmpElapsedTime > MIN_ELAPSEDTIME_FOR_ACTION_TIME_CHANGED) {
						DcmLog.info(TAG,"Time correction");
						// Example: saved current 1,000,000 and elapsed 100,000; now elapsed
						// 160,000, current 2,000,000, old difference 0. The expected clock is
						// 1,060,000, so the difference becomes -940,000.
						long tmpSystemDiffTime = this.currentTime
								+ (tmpElapsedTime - this.elapsedTime) - tmpCurrentTime
								+ this.systemDiffTime;
						writeTimeData(file, tmpElapsedTime, tmpCurrentTime, this.serverDiffTime,
								tmpSystemDiffTime);
						return;
					}
				}
				// Reached after a reboot or with uptime under a minute: only the base readings are
				// refreshed, and both differences are kept.
				writeTimeData(file, tmpElapsedTime, tmpCurrentTime, this.serverDiffTime, this.systemDiffTime);
				DcmLog.info(TAG,"Overwrite");
				return;
			} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
				File dir = new File(context.getFilesDir().getParentFile(), SAVE_DIR_NAME);
				if (!dir.exists()) {
					return;
				}
				File file = new File(dir, SAVE_FILE_NAME);
				if (!file.exists()) {
					return;
				}
				long tmpElapsedTime = SystemClock.elapsedRealtime();
				long tmpCurrentTime = System.currentTimeMillis();
				if (!readTimeData(file)) {
					return;
				}
				// Elapsed realtime restarts at boot, so new base readings are stored while both
				// differences carry over unchanged.
				writeTimeData(file, tmpElapsedTime, tmpCurrentTime, this.serverDiffTime,
						this.systemDiffTime);
				return;
			}
		} finally {
			DcmLog.exit(TAG, "AppReceiver#onReceive");
		}
	}

	private void writeTimeData(File inFile, long inElapsedTime,
			long inCurrentTime, long inServerDiffTime, long inSystemDiffTime) {
		FileOutputStream fos = null;
		ByteBuffer bb = ByteBuffer.allocate(FILE_SIZE);
		// Must match the little-endian order used by readTimeData.
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putLong(inElapsedTime);
		bb.putLong(inCurrentTime);
		bb.putLong(inServerDiffTime);
		bb.putLong(inSystemDiffTime);
		try {
			// Opening in overwrite mode keeps the file at exactly FILE_SIZE bytes.
			fos = new FileOutputStream(inFile, false);
			fos.write(bb.array());
			DcmLog.info(TAG, "#writeTimeData");
			DcmLog.info(TAG, "#elapsedTime:    " + inElapsedTime );
			DcmLog.info(TAG, "#currentTime:    " + inCurrentTime);
			DcmLog.info(TAG, "#serverDiffTime: " + inServerDiffTime);
			DcmLog.info(TAG, "#systemDiffTime: " + inSystemDiffTime);
		} catch (IOException e) {
			DcmLog.info(TAG,"File write error.");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private boolean readTimeData(File inFile) {
		// Zeroing first means a failed read leaves no values from an earlier call.
		this.elapsedTime = 0;
		this.currentTime = 0;
		this.serverDiffTime = 0;
		this.systemDiffTime = 0;
		FileInputStream fis = null;
		byte[] buf = new byte[FILE_SIZE];
		try {
			fis = new FileInputStream(inFile);
			int size = 0;
			size = fis.read(buf);
			// A single read returning fewer than 32 bytes, or -1 at end of file, is rejected as a
			// bad record.
			if (size != FILE_SIZE) {
				return false;
			}
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			DcmLog.info(TAG,"File read error.");
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		ByteBuffer bb = ByteBuffer.allocate(FILE_SIZE);
		bb.put(buf);
		// Rewinds after put so the getLong calls start at byte 0.
		bb.position(0);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		this.elapsedTime = bb.getLong();
		this.currentTime = bb.getLong();
		this.serverDiffTime = bb.getLong();
		this.systemDiffTime = bb.getLong();
		DcmLog.info(TAG, "#readTimeData");
		DcmLog.info(TAG, "#elapsedTime:    " + this.elapsedTime );
		DcmLog.info(TAG, "#currentTime:    " + this.currentTime);
		DcmLog.info(TAG, "#serverDiffTime: " + this.serverDiffTime);
		DcmLog.info(TAG, "#systemDiffTime: " + this.systemDiffTime);
		return true;
	}
}
