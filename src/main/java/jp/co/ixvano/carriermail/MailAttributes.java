/*
 * Mutable holder for one mail message's address, subject, body, content type, charset, size and
 * file name. Each setter stores its argument as given, with no checks, so nulls and any size
 * value, negative included, are kept. The strings default to null and size defaults to 0 until
 * they are set.
 */
package jp.co.ixvano.carriermail;

public class MailAttributes {

	private String address;
	private String subject;
	private String body;
	private String contentType;
	private String charset;
	private long size;
	private String fileName;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		try {
			this.address = address;
		} catch (MailFieldException e) {
			// never
		}
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		try {
			this.subject = subject;
		} catch (MailFieldException e) {
			// never
		}
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		try {
			this.body = body;
		} catch (MailFieldException e) {
			// never
		}
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		try {
			this.contentType = contentType;
		} catch (MailFieldException e) {
			// never
		}
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		try {
			this.charset = charset;
		} catch (MailFieldException e) {
			// never
		}
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		try {
			this.size = size;
		} catch (MailFieldException e) {
			// never
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		try {
			this.fileName = fileName;
		} catch (MailFieldException e) {
			// never
		}
	}

}
