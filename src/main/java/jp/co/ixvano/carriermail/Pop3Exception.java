/*
 * Checked exception that carries a failed task's details: the task, an integer code, an optional
 * IOException, the server response, detail text and response lines. CommandThread passes these to
 * onResult when the task has a positive id, or passes code, IOException and response to onError
 * otherwise.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;

public class Pop3Exception extends Exception {
	private static final long serialVersionUID = 1L;

	private final MailSession command;

	private final int code;

	private final IOException ioException;

	private final String response;

	private final String detail;

	/**
	 * The array is stored and returned as given, without copying.
	 */
	private final String lines[];

	public Pop3Exception(MailSession mailsession, int i, IOException ioexception, String response,
						String detail, String lines[]) {
		command = mailsession;
		code = i;
		ioException = ioexception;
		this.response = response;
		this.detail = detail;
		this.lines = lines;
	}

	public final MailSession getCommand() {
		return command;
	}

	public final int getCode() {
		return code;
	}

	public final IOException getIOException() {
		return ioException;
	}

	public final String getResponse() {
		return response;
	}

	public final String getDetail() {
		return detail;
	}

	public String[] getLines() {
		return lines;
	}
}
