/*
 * Static helpers for the compiler. They read UTF-8 text from an EmojiFile or a compiler resource,
 * either whole or as a list of lines, and copy bytes into an EmojiContentWriter without
 * overwriting existing targets. They also read image dimensions from PNG, JPEG or GIF headers and
 * check brace balance in a script. Each reader closes its streams in finally and turns an
 * IOException into an EmojiCompileException naming the file or resource.
 */
package jp.co.brinenia.animeemoji.htemojic;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

class EmojiUtil {

	static String readFile(EmojiFile file) throws EmojiCompileException {

		if (file == null) throw new EmojiCompileException("cannot read file.");

		InputStream is = null;
		BufferedReader br = null;
		String text;

		try {
			is = file.getStream();
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"),
									8192);
			StringBuilder sb = new StringBuilder();
			while (true) {
				String line = br.readLine();
				if (line == null) break;
				// A newline is re-added only while ready() reports more input, so the last line
				// ends without one; e.g. "a\nb\n" comes back as "a\nb".
				if (br.ready()) line = line + "\n";
				sb.append(line);
			}

			text = sb.toString();

		} catch (IOException e) {
			throw new EmojiCompileException(
				"cannot read file. [" + file.getName() + "]");
		} finally {
			if (is != null) try { is.close(); } catch (IOException e) {}
			if (br != null) try { br.close(); } catch (IOException e) {}
		}

		return text;
	}

	/**
	 * Joins lines exactly as readFile does, but the bytes come from the compiler's
	 * getResourceAsStream lookup for filepath.
	 */
	static String readResource(EmojiCompiler compiler, String filepath)
			throws EmojiCompileException {

		InputStream is = null;
		BufferedReader br = null;
		String text;

		try {
			is = compiler.getResourceAsStream(filepath);
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"),
									8192);
			StringBuilder sb = new StringBuilder();
			while (true) {
				String line = br.readLine();
				if (line == null) break;
				if (br.ready()) line = line + "\n";
				sb.append(line);
			}

			text = sb.toString();

		} catch (IOException e) {
			throw new EmojiCompileException(
				"cannot read resource. [" + filepath + "]");
		} finally {
			if (is != null) try { is.close(); } catch (IOException e) {}
			if (br != null) try { br.close(); } catch (IOException e) {}
		}

		return text;
	}
	

	/**
	 * Returns each line trimmed and without line breaks; blank lines stay as empty strings, so
	 * list indices follow the input's line order.
	 */
	static ArrayList<String> readFile2Array(EmojiFile file)
			throws EmojiCompileException {

		if (file == null) throw new EmojiCompileException("cannot read file.");

		ArrayList<String> array = new ArrayList<String>();
		InputStream is = null;
		BufferedReader br = null;

		try {
			is = file.getStream();
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"),
									8192);
			while (true) {
				String line = br.readLine();
				if (line == null) break;
				line = line.trim();
				array.add(line);
			}

		} catch (IOException e) {
			throw new EmojiCompileException(
				"cannot read file. [" + file.getName() + "]");
		} finally {
			if (is != null) try { is.close(); } catch (IOException e) {}
			if (br != null) try { br.close(); } catch (IOException e) {}
		}

		return array;
	}
	

	/**
	 * Unlike readFile2Array, lines are not trimmed, and each one keeps a "\n" while more input is
	 * ready, so concatenating the list gives the same text as readResource.
	 */
	static ArrayList<String> readResource2Array(EmojiCompiler compiler,
												String filepath)
			throws EmojiCompileException {

		ArrayList<String> array = new ArrayList<String>();
		InputStream is = null;
		BufferedReader br = null;

		try {
			is = compiler.getResourceAsStream(filepath);
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"),
									8192);
			while (true) {
				String line = br.readLine();
				if (line == null) break;
				if (br.ready()) line = line + "\n";
				array.add(line);
			}

		} catch (IOException e) {
			throw new EmojiCompileException(
				"cannot read resource. [" + filepath + "]");
		} finally {
			if (is != null) try { is.close(); } catch (IOException e) {}
			if (br != null) try { br.close(); } catch (IOException e) {}
		}

		return array;
	}


	@SuppressWarnings("resource")
	static void copyFile(EmojiFile srcFile, EmojiContentWriter dst,
							String dstFile) throws EmojiCompileException {

		if (srcFile == null) throw new EmojiCompileException("cannot copy content.");

		InputStream bis = null;
		OutputStream os = null;
		OutputStream bos = null;

		try {

			// The destination is opened before the source, so when a FileContentWriter throws
			// FileExistException for an existing target, the source is never opened and the catch
			// below leaves that file as it is.
			os = dst.openStream(dstFile);
			bis = new BufferedInputStream(srcFile.getStream());
			bos = new BufferedOutputStream(os);
			while (true) {
				int c = bis.read();
				if (c == -1) break;
				bos.write(c);
			}
			// bos is flushed first so its buffered bytes reach os before os is flushed and handed
			// to finishOneFile.
			bos.flush();
			os.flush();
			dst.finishOneFile(os);

		} catch (FileContentWriter.FileExistException e) {
			// 既存のファイルは上書きせずにそのままにする
		} catch (IOException e) {
			throw new EmojiCompileException(
				"cannot copy content. [" + srcFile.getName() + "]");
		} finally {
			if (bis != null) try { bis.close(); } catch (IOException e) {}
			if (os != null) try { os.close(); } catch (IOException e) {}
			if (bos != null) try { bos.close(); } catch (IOException e) {}
		}
	}


	/**
	 * Performs the same copy as copyFile, with the source read from the compiler's resources under
	 * the name srcFile.
	 */
	@SuppressWarnings("resource")
	static void copyResource(EmojiCompiler compiler, String srcFile,
								EmojiContentWriter dst, String dstFile)
			throws EmojiCompileException {

		if (srcFile == null) throw new EmojiCompileException("cannot copy content.");

		InputStream bis = null;
		OutputStream os = null;
		OutputStream bos = null;

		try {

			os = dst.openStream(dstFile);
			bis = new BufferedInputStream(compiler.getResourceAsStream(srcFile));
			bos = new BufferedOutputStream(os);
			while (true) {
				int c = bis.read();
				if (c == -1) break;
				bos.write(c);
			}
			bos.flush();
			os.flush();
			dst.finishOneFile(os);

		} catch (FileContentWriter.FileExistException e) {
			// 既存のファイルは上書きせずにそのままにする
		} catch (IOException e) {
			throw new EmojiCompileException(
				"cannot copy resource. [" + srcFile + "]");
		} finally {
			if (bis != null) try { bis.close(); } catch (IOException e) {}
			if (os != null) try { os.close(); } catch (IOException e) {}
			if (bos != null) try { bos.close(); } catch (IOException e) {}
		}
	}


	/**
	 * Returns {width, height} read from the image header; the format is chosen by the first two
	 * bytes, and any other start throws "Unknown format".
	 */
	static int[] readImageSize(EmojiFile file) throws EmojiCompileException {

		InputStream is = null;
		int width = 0, height = 0;

		try {

			is = file.getStream();

			int b1 = is.read();
			int b2 = is.read();
			// PNG: checks the remaining six signature bytes, skips the IHDR chunk length and type
			// (8 bytes), then reads two big-endian 32-bit values; e.g. 00 00 00 20 gives a width
			// of 32.
			if (b1 == 0x89 && b2 == 0x50) {
				int[] b = new int[6];
				for (int i = 0; i < 6; i++) {
					b[i] = is.read();
				}
				if (b[0] != 0x4E || b[1] != 0x47 ||
						b[2] != 0x0D || b[3] != 0x0A ||
						b[4] != 0x1A || b[5] != 0x0A) {
					throw new EmojiCompileException(
						"Unknown format. [" + file.getName() + "]");
				}
				is.skip(8);
				width =  (0xFF & is.read()) << 24;
				width |= (0xFF & is.read()) << 16;
				width |= (0xFF & is.read()) << 8;
				width |= (0xFF & is.read());
				height =  (0xFF & is.read()) << 24;
				height |= (0xFF & is.read()) << 16;
				height |= (0xFF & is.read()) << 8;
				height |= (0xFF & is.read());
			} else if (b1 == 0xFF && b2 == 0xD8) {
				while (true) {
					int[] b = new int[2];
					for (int i = 0; i < 2; i++) {
						b[i] = is.read();
					}
					// End of input before a frame marker is found ends the scan with "Unknown
					// format" instead of looping.
					if (b[0] == -1 || b[1] == -1) {
						throw new EmojiCompileException(
							"Unknown format. [" + file.getName() + "]");
					}
					int s = (0xFF & is.read()) << 8;
					s |= (0xFF & is.read());
					if (b[0] == 0xFF && b[1] >= 0xC0 && b[1] <= 0xCF) {
						is.skip(1);
						height = (0xFF & is.read()) << 8;
						height |= (0xFF & is.read());
						width = (0xFF & is.read()) << 8;
						width |= (0xFF & is.read());
						break;
					} else {
						is.skip(s - 2);
					}
				}
			} else if (b1 == 0x47 && b2 == 0x49) {
				int b3 = is.read();
				if (b3 == 0x46) {
					is.skip(3);
					width = (0xFF & is.read());
					width |= (0xFF & is.read()) << 8;
					height = (0xFF & is.read());
					height |= (0xFF & is.read()) << 8;
				} else {
					throw new EmojiCompileException(
						"Unknown format. [" + file.getName() + "]");
				}
			} else {
				throw new EmojiCompileException(
					"Unknown format. [" + file.getName() + "]");
			}
		} catch (IOException e) {
			throw new EmojiCompileException(
				"cannot read image. [" + file.getName() + "]");

		} finally {
			if (is != null) try { is.close(); } catch (IOException e) {}
		}

		return new int[] { width, height };
	}


	/**
	 * Returns the script unchanged once its curly braces balance. The running depth may never drop
	 * below zero and must end at zero, so "}{" fails at its first character and "{{}" fails at the
	 * end. Braces inside strings are counted as well.
	 */
	static String getScriptString(String script) throws EmojiCompileException {
		if (script == null) throw new EmojiCompileException("script is null.");
		char [] chars = script.toCharArray();
		int nest = 0;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '{') {
				nest++;
			} else if (chars[i] == '}') {
				nest--;
			}
			if (nest < 0) throw new EmojiCompileException("invalid script.");
		}
		if (nest != 0) throw new EmojiCompileException("invalid script.");
		return script;
	}

}
