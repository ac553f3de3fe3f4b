/*
 * Opens zip files and zip entry streams only after checking the encryption flag in the first eight
 * bytes. EncryptedZipException is thrown when that flag is set. Each check reads through its own
 * probe stream, which is closed in a finally block. A fresh ZipFile or entry stream is then opened
 * and returned to the caller.
 */
package jp.co.ixvano.carriermail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class ZipFileUtil {

	private static final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(169, ""));

	public static class EncryptedZipException extends Exception {

		private static final long serialVersionUID = 1L;

		public EncryptedZipException(String reason) { super(reason); }
	}

	public static ZipFile openZipFile(File file) throws EncryptedZipException, ZipException, IOException {
		ZipFile zipFile = null;
		try {
			zipFile = openZipFileWithMode(file, ZipFile.OPEN_READ);
		} catch (MailStateException5 e) {}
		return zipFile;
	}

	public static ZipFile openZipFileWithMode(File file, int mode) throws EncryptedZipException, ZipException, IOException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The probe stream is used only for the header; the returned ZipFile opens the file on
			// its own.
			if (isEncrypted(fis)) {
				throw new EncryptedZipException(StringDecoder.lastIndexOf(6, ""));
			}
			return new ZipFile(file, mode);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	public static InputStream openEntryStream(ZipFile file, ZipEntry entry) throws EncryptedZipException, IOException {
		InputStream is = null;
		try {
			is = file.getInputStream(entry);
			if (isEncrypted(is)) {
				throw new EncryptedZipException(StringDecoder.lastIndexOf(1739, ""));
			}
			// A second stream is opened because the first one has been partly consumed and is
			// closed in finally.
			return file.getInputStream(entry);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	public static boolean isEncrypted(InputStream is) throws IOException {
		byte[] header = new byte[8];
		int ch;
		// read may return fewer bytes than asked, so the loop fills all eight.
		for (int offset = 0; offset < header.length; offset += ch) {
			ch = is.read(header, offset, header.length - offset);
			// Input shorter than eight bytes counts as not encrypted.
			if (ch == -1) return false;
		}
		// ローカルファイルヘッダ(PK\3\4)の汎用フラグのビット0が暗号化を示す
		if (header[0] == 0x50 && header[1] == 0x4b && header[2] == 0x03 && header[3] == 0x04) {
			log.debug(StringResolver.valueOf("", 72) + Integer.toHexString((((int)header[6]) << 8) | header[7]));
			// Byte 6 is the low byte of the little-endian flag field.
			return (header[6] & 0x01) != 0;
		}
		return false;
	}
}
