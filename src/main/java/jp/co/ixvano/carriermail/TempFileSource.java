/*
 * Runs a ContentWriter into a new temp file in the data directory, forces the file to disk, and
 * opens one buffered input stream over it. getInputStream always hands out that same stream.
 * release closes the stream and deletes the file. There is no rewind and no ready flag, so a
 * second release or a read after release fails at the stream level.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;

/**
 * 一時ファイルソース.
 * <p>指定の書き込み元の内容を一時ファイルに書き込み、一時ファイルから読むインプットストリームを提供します。</p>
 * 
 */
public class TempFileSource {
	/** バッファ長. */
	private static final int BUFFER_SIZE = 32 * 1024;

	/** ロガー */
	private Logger log = LogFactory.getLogger(StringResolver.resolve("", 88));

	/** 一時ファイル */
	private File tempFile;

	/** 一時ファイル用インプットストリーム. */
	private BufferedInputStream input;

	/**
	 * コンストラクタ.
	 * 
	 * @param writer 書き込み元
	 * @throws IOException ファイル書込時発生
	 */
	public TempFileSource(final ContentWriter writer)
			throws IOException, MailException10, SyncFailedException {
		if (writer == null) {
			throw new IllegalArgumentException();
		}
		// テンポラリファイル作成
		tempFile = File.createTempFile(StringDecoder.decode(4, ""), null, CarrierMailApplication.getAppInstance().getDataDirPath());
		final FileOutputStream fos = new FileOutputStream(tempFile);
		if (log.isDebugEnabled()) {
			log.debug(StringResolver.resolve("", 4) + tempFile);
		}
		final BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);		
		// The writer fills the file through the buffered stream; flush and the FD sync that follow
		// make sure the bytes reach the device before the file is reopened for reading.
		writer.writeTo(bos);
		bos.flush();
		fos.getFD().sync();
		bos.close();
		final FileInputStream fis = new FileInputStream(tempFile);
		// For example, a 20000-byte file gets a 16384-byte buffer, a 500-byte file gets 500, and
		// an empty file gets 32.
		int length = fis.available();
		// バッファサイズは最大16KB、空ファイルなら32バイト
		int chunkSize = 16 * 1024;
		if (length < chunkSize) {
			if (length == 0) {
				chunkSize = 32;
			} else {
				chunkSize = length;
			}
		}
		input = new BufferedInputStream(fis, chunkSize);
		if (log.isDebugEnabled()) {
			log.debug(StringDecoder.decode(-35, "") + tempFile.getName() + StringDecoder.decode(11, "") + length);
		}
	}

	/**
	 * テンポラリファイルを開いたInputStreamを返します.
	 * 
	 * @return InputStream ストリーム
	 */
	public InputStream getInputStream() {
		// The same stream is returned on every call, so bytes read by one caller are gone for the
		// next.
		return input;
	}

	/**
 	 * リソースを開放します.
 	 */
	public void release() {
		try {
			// A failure to close the stream is only warned about, so the temp file is still
			// deleted.
			input.close();
		} catch (IOException e) {
			log.warn(StringDecoder.decode(5, "") + e.toString());
		}
		if (tempFile != null) {
			if (!tempFile.delete()) {
				log.error(StringResolver.resolve("", 2537) + tempFile.getAbsolutePath());
			} else {
				if (log.isDebugEnabled()) {
					log.debug(StringDecoder.decode(17, "") + tempFile.getName());
				}
			}
		}
	}
}
