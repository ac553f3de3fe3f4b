/*
 * Reads a byte stream of mail records into MailMessage objects, one for each nextMessage call.
 * Each record is found by skipping to a start marker and is then built from key:value lines that
 * end in CR LF, read by readLine. BEGIN and END lines open and close mail, part and footer
 * sections, handled by recursive descent in parseMessage, parsePart and parseFooter. Body sections
 * are copied byte by byte into a MailBody by readBody until their closing boundary is matched. All
 * reads go through a counting buffered stream, so getBytesRead reports how far parsing has
 * advanced.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.MailModel.Keyword;
import jp.co.ixvano.carriermail.MailModel.LineType;
import jp.co.ixvano.carriermail.MailModel.MailBody;
import jp.co.ixvano.carriermail.MailModel.MailFooter;
import jp.co.ixvano.carriermail.MailModel.MailLine;
import jp.co.ixvano.carriermail.MailModel.MailMessage;
import jp.co.ixvano.carriermail.MailModel.MailParameter;
import jp.co.ixvano.carriermail.MailModel.MailPart;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class ResponseParser {
	/**
	 * Thrown when line nesting is broken, a line is not understood, or the stream ends inside a
	 * record.
	 */
	public static final class MalformedResponseException extends Exception
	{
		private static final long serialVersionUID = 1;

		public MalformedResponseException()
		{
			
		}
		
		public MalformedResponseException(String message)
		{
			super(message);
		}
	}
	
	/**
	 * Thrown by nextMessage when the stream ends before another start marker is found.
	 */
	public static final class BoundaryNotFoundException extends Exception
	{
		private static final long serialVersionUID = 1;
		
		public BoundaryNotFoundException()
		{
			
		}
		
		public BoundaryNotFoundException(String message)
		{
			super(message);
		}
	}
	
	private final static boolean DEBUG = false;
	
	private final static DcmPrettyLog log;
	
	/**
	 * Only InternalRuntimeException is caught, and a failed lookup leaves log null instead of
	 * failing class initialization.
	 */
	static
	{
		DcmPrettyLog logger;
		try
		{
			logger = (DcmPrettyLog) LogFactory.getLogger(StringTable.valueOf("", -5));	
		}
		catch (InternalRuntimeException ex)
		{
			logger = null;
		}
		log = logger;
	}
	
	/**
	 * Buffered stream that counts the bytes handed out to the reader.
	 */
	private final static class CountingInputStream extends BufferedInputStream
	{
		/**
		 * Counts the bytes delivered to the caller, minus the bytes that reset later gives back.
		 */
		private long count;
		
		public CountingInputStream(InputStream in, int bufferSize)
		{
			super(in, bufferSize);
		}
		
		public int read() throws IOException
		{
			// Only a non-negative result is counted, so the end-of-stream value -1 never lowers
			// the count.
			int ans = super.read();
			if (ans >= 0)
			{
				count++;
			}
			return ans;
		}
		
		public int read(byte[] buffer, int offset, int length)
			throws IOException
		{
			int ans = super.read(buffer, offset, length);
			if (ans >= 0)
			{
				count += ans;
			}
			return ans;
		}
		
		public int read(byte[] buffer) throws IOException
		{
			int ans = super.read(buffer);
			if (ans >= 0)
			{
				count += ans;
			}
			return ans;
		}
		
		// bytes read again after reset() are not counted twice
		public synchronized void reset() throws IOException
		{
			int len;
			// markpos and pos are protected fields of BufferedInputStream. With no mark,
			// super.reset throws an IOException before count changes. Otherwise pos - markpos
			// bytes will be delivered again, for example 2 when the mark is at 100 and pos is 102.
			if (markpos == -1)
			{
				len = 0;
			}
			else
			{
				len = pos - markpos;
			}
			super.reset();
			count -= len;
		}
		
		public long skip(long byteCount) throws IOException {
			long ret;
			try
			{
				ret = super.skip(byteCount);
				// Skipped bytes count as consumed, the same as bytes that were read.
				count += ret;
			}
			catch (InternalRuntimeException e)
			{
				ret = 0;
			}
			return ret;
		}
		
		public long getCount()
		{
			return count;
		}
	}
	
	private final CountingInputStream input;
	
	private final ImportEvents context;
	
	// set when the start of the next message was read while parsing the current one
	private boolean pending;
	
	// set once a body has been stored for the current message
	private boolean partSeen;
	
	public ResponseParser(ImportEvents _context, InputStream _input)
	{
		context = _context;
		// readLine marks with a read limit of 1, so this 32768-byte buffer easily covers its
		// rewind.
		input = new CountingInputStream(_input, 32768);
	}
	
	public long getBytesRead() {
		long ret = 0;
		try {
			ret = input.getCount();
		} catch (InternalRuntimeException e) {}
		return ret;
	}
	
	public MailMessage nextMessage() throws IOException, MalformedResponseException, BoundaryNotFoundException {
		MailMessage ret = null;
		
		try {
			// Cleared so that each call begins by searching for the start marker.
			pending = false;
			for(;;) {
				// A BEGIN MAIL already consumed by parseMessage replaces the marker search, and
				// the partly built message from that pass is dropped.
				if (pending) {
					pending = false;
				} else {
					if (!skipUntil(StringTable.valueOf("", 5))) {
						throw new BoundaryNotFoundException();
					}
				}
				// Reset for each message, so each message can store one body.
				partSeen = false;
				ret = parseMessage();
				
				if (!pending) {
					break;
				}
			}
		} catch (InternalRuntimeException e) {
			ret = null;
		}
		
		return ret;
	}

	/**
	 * Collects header lines and part and footer sections until END MAIL. A BEGIN MAIL ends the
	 * method early with pending set, so nextMessage starts over on the new record.
	 */
	private final MailMessage parseMessage() throws MalformedResponseException, IOException {
		MailMessage ret = null;
		
		try {
			ret = new MailMessage();

			for(;;){
				MailLine line = readLine();
				String key;
				if (line == null) {
					throw new MalformedResponseException(StringTable.valueOf("", 58));
				}

				LineType type = line.getType();
				
				if (type == LineType.BEGIN) {
					key = line.getValue();
					switch (Keyword.fromName(key)) {
					case MAIL:
						pending = true;
						return ret;
					case PART:
						MailPart part = parsePart();
						ret.addPart(part);
						break;
					case FOOTER:
						MailFooter footer = parseFooter();
						ret.setFooter(footer);
						break;
					default:
						throw new MalformedResponseException(StringTable.valueOf("", 59) + Keyword.fromName(key) + "");
					}
				} else if (type == LineType.END) {
					key = line.getValue();
					switch (Keyword.fromName(key)) {
					case MAIL:
						return ret;
					default:
						throw new MalformedResponseException(
								StringTable.valueOf("", 5) + Keyword.fromName(key) + StringPool.lastIndexOf(-40, ""));
					}
				} else if (type.isHeader()) {
					// lines of this type are not stored
					if (type != LineType.IGNORED) {
						// A guarded header or field whose value equals one particular string
						// rejects the whole message before it is stored.
						if (type == LineType.GUARDED_HEADER) {
							if (StringTable.valueOf("", 69).equals(line.getValue())) {
								throw new MalformedResponseException(StringPool.lastIndexOf(82, "") + line.getValue() + StringTable.valueOf("", 5));
							}
						} else if (type == LineType.GUARDED_FIELD) {
							if (StringTable.valueOf("", 1029).equals(line.getValue())) {
								throw new MalformedResponseException(StringTable.valueOf("", 5) + line.getValue() + StringTable.valueOf("", 1829));
							}
						}
						addHeader(ret, line);
					}
				} else {
					// Any line that is neither a section marker nor a header type rejects the
					// message.
					throw new MalformedResponseException(StringTable.valueOf("", 33) + line + "");					
				}
			}
		} catch (InternalRuntimeException e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * Reads up to END PART; header lines inside a part are read and dropped. A nested part is
	 * parsed recursively and attached only while this part has no content.
	 */
	private final MailPart parsePart() throws MalformedResponseException, IOException {
		MailPart ret = null;
		
		try {
			ret = new MailPart();

			for(;;) {
				MailLine line = readLine();
				if( line == null ){
					throw new MalformedResponseException(StringPool.lastIndexOf(15, ""));
				}
				LineType type = line.getType();
				String key;
				if (type == LineType.BEGIN) {
					key = line.getValue();
					switch (Keyword.fromName(key)) {
					case MAIL:
						throw new MalformedResponseException(StringPool.lastIndexOf(47, "") + Keyword.fromName(key) + "");
					case PART:
						MailPart part = parsePart();
						// do not override
						if (ret.getContent() == null) {
							ret.setSubPart(part);
						}
						break;
					case FOOTER:
						MailFooter footer = parseFooter();
						ret.setFooter(footer);
						break;
					case BODY:
						// do not overwrite
						if (partSeen || (ret.getContent() != null)) {
							// The body is still consumed up to its closing boundary so that the
							// stream stays in line with the next marker, but its bytes go nowhere.
							readBody(true);
						} else {
							MailBody body = parseBody();
							ret.setBody(body);
							// partSeen applies to the whole message, so only the first body found
							// anywhere in it, including inside a nested part, is stored.
							partSeen = true;							
						}
						break;
					default:
						throw new MalformedResponseException(StringPool.lastIndexOf(27, "") + Keyword.fromName(key) + "");
					}
				} else if (type == LineType.END) {
					key = line.getValue();
					switch (Keyword.fromName(key)) {
					case MAIL:
						throw new MalformedResponseException(StringTable.valueOf("", 169) + Keyword.fromName(key) + StringTable.valueOf("", 1247));
					case PART:
						return ret;
					default:
						throw new MalformedResponseException(StringTable.valueOf("", 144) + Keyword.fromName(key) + StringTable.valueOf("", 3));
					}
				} else if (!type.isHeader()) {
					throw new MalformedResponseException(StringTable.valueOf("", 551) + line + "");
				}
			}
		} catch (InternalRuntimeException e) {
			ret = null;
		}
		return ret;
	}
	
	/**
	 * A footer may hold only header lines, which are kept in order. Any BEGIN, or any END other
	 * than FOOTER, is an error.
	 */
	private final MailFooter parseFooter() throws MalformedResponseException, IOException{
		MailFooter ret = null;
		
		try {
			ret = new MailFooter();
			for(;;){
				MailLine line = readLine();
				if( line == null ){
					throw new MalformedResponseException(StringPool.lastIndexOf(4, ""));
				}
				LineType type = line.getType();
				String key;
				if (type == LineType.BEGIN) {
					key = line.getValue();
					throw new MalformedResponseException(StringPool.lastIndexOf(299, "") + Keyword.fromName(key) + "");
				} else if (type == LineType.END) {
					key = line.getValue();
					switch (Keyword.fromName(key)) {
					case MAIL:
					case PART:
						throw new MalformedResponseException(StringTable.valueOf("", 663) + Keyword.fromName(key) + StringPool.lastIndexOf(7, ""));
					case FOOTER:
						return ret;
					default:
						throw new MalformedResponseException(StringPool.lastIndexOf(1029, "") + Keyword.fromName(key) + StringTable.valueOf("", 183)
								);
					}
				} else if (type.isHeader()) {
					ret.addLine(line);
				} else {
					throw new MalformedResponseException(StringTable.valueOf("", 1159) + line + "");
				}
			}
		} catch (InternalRuntimeException e) {
			ret = null;
		}
		
		return ret;
	}
	
	private final MailBody parseBody() throws MalformedResponseException, IOException
	{
		MailBody ret = null;
		
		try {
			ret = readBody(false); 
		} catch (InternalRuntimeException e) {}
		
		return ret;
	}
	
	/**
	 * Copies body bytes until the terminator sequence boundaryC boundaryP boundaryC, with no '/'
	 * between them. Writing C for boundaryC and P for boundaryP: C//P reaches the body as C/P, C/x
	 * passes through unchanged, and C P C stops reading and writes one C. Returns null when
	 * discard is true.
	 */
	private MailBody readBody(boolean discard) throws MalformedResponseException, IOException
	{
		MailBody ret = null;
		
		byte[] boundaryC = StringTable.valueOf("", 343).getBytes();
		byte[] boundaryP = StringPool.lastIndexOf(94, "").getBytes();
	
		OutputStream out = null;
		if (!discard)
		{
			ret = new MailBody(context);
			out = new BufferedOutputStream(ret.getOutputStream(), 32768);
		}
		else
		{
			// The discard path reads exactly like the normal path, so the stream ends in the same
			// place.
			out = NullStreams.OUTPUT;
		}
		if (out != null)
		{
			try
			{
				boolean finished = false;
				int balance = 0;
				int index = 0;

				// State machine: 0 matches boundaryC, 1 counts '/' after it,
				// 2 matches boundaryP, 3 matches the closing boundaryC.
				// boundaryC, '/'... and boundaryP are written back with one '/' fewer;
				// balance is the number of bytes held back, index the number of '/'.
				int state = 0;
				while (!finished)
				{
					int b = input.read();
					if (b == -1) {
						// The stream ending inside a body is malformed, because the terminator was
						// never seen.
						throw new MalformedResponseException(StringPool.lastIndexOf(-2, ""));
					}

					byte x = (byte) b;

					switch (state) {
					case 0:
						if (x == boundaryC[balance])
						{
							balance++;
							if (balance == boundaryC.length)
							{
								state = 1;
							}
						}
						else
						{
							out.write(boundaryC, 0, balance);
							// A byte that breaks a partial match is held as the start of a new
							// match if it equals the first byte of boundaryC; otherwise it is
							// written out.
							if (x == boundaryC[0])
							{
								balance = 1;
							}
							else
							{
								balance = 0;
								out.write(x);
							}
						}
						break;
						
					case 1:
						if (x == '/') {
							balance++;
							index++;
						} else if (x == boundaryP[0]) {
							balance++;
							state = 2;
						} else {
							out.write(boundaryC);
							for (int i = 0; i < index; i++)
							{
								out.write('/');
							}
							if (x == boundaryC[0])
							{
								index = 0;
								balance = 1;
								state = 0;
							}
							else
							{
								balance = 0;
								out.write(x);
								index = 0;
								state = 0;
							}
						}
						break;
						
					case 2:
						// balance - boundaryC.length - index is the position inside boundaryP. For
						// example, with a 2-byte boundaryC, one '/' and balance 4, the next byte
						// must match boundaryP[1].
						if (x == boundaryP[balance - boundaryC.length - index])
						{
							balance++;
							if (balance - boundaryC.length - index == boundaryP.length)
							{
								// Only a bare C P leads on to the terminator check. With slashes,
								// the sequence is an escaped literal and is written back with one
								// '/' fewer.
								if (index == 0) {
									state = 3;
								} else {
									out.write(boundaryC);
									for (int i = 0; i < index - 1; i++)
									{
										out.write('/');
									}
									out.write(boundaryP);
									balance = 0;
									state = 0;
									index = 0;
								}
							}
						}
						else
						{
							out.write(boundaryC);
							for (int i = 0; i < index; i++)
							{
								out.write('/');
							}
							out.write(boundaryP, 0, balance - boundaryC.length - index);
							if (x == boundaryC[0])
							{
								index = 0;
								balance = 1;
								state = 0;
							}
							else
							{
								balance = 0;
								out.write(x);
								index = 0;
								state = 0;
							}
						}
						break;
					case 3:
						if (x == boundaryC[balance - boundaryC.length - index - boundaryP.length])
						{
							balance++;
							if (balance - boundaryC.length - index - boundaryP.length == boundaryC.length)
							{
								// The final boundaryC of the terminator is written to the body
								// before reading stops.
								out.write(boundaryC);
								finished = true;
							}
						}
						else
						{
							out.write(boundaryC);
							for (int i = 0; i < index; i++)
							{
								out.write('/');
							}
							
							out.write(boundaryP);
							out.write(boundaryC, 0, balance - boundaryC.length - index - boundaryP.length);
							if (x == boundaryC[0])
							{
								index = 0;
								balance = 1;
								state = 0;
							}
							else
							{
								balance = 0;
								out.write(x);
								index = 0;
								state = 0;
							}
						}
						break;
						
					default:								
						break;
					}
				}
				out.flush();
			}
			finally
			{
				if (out != null)
				{
					try
					{
						// Closing the buffered stream flushes and closes the MailBody's output
						// stream; a failure while closing is ignored, so it does not hide an
						// exception from parsing.
						out.close();
					}
					catch (IOException ex)
					{
						// ignore
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Consumes bytes until pattern has been read and leaves the stream just after it. Returns
	 * false if the stream ends first, and true at once for an empty pattern.
	 */
	private final boolean skipUntil(String pattern) throws IOException {
		boolean ret = false;
		
		try {
			if( pattern == null ){
				throw new NullPointerException(StringTable.valueOf("", 17));
			}
			
			int b;
			byte c;
			byte[] buf = pattern.getBytes();
			if( buf.length == 0 ){
				ret = true;
			} else {
				int i=0;
				while( (b=input.read())!=-1 ){
					c = (byte)b;
					if( c==buf[i] ){
						i++;
						if( i==buf.length ){
							ret = true;
							return ret;
						}
					}else{
						// the byte that broke a partial match may itself begin the pattern
						i = (c==buf[0]) ? 1 : 0;
					}					
				}
			}
		} catch (InternalRuntimeException e) {}
		
		return ret;
	}
	/**
	 * Reads the key up to ':' and the value up to CR LF. The first column of the key names the
	 * line type, and each later column must be a two-part parameter or the whole line is INVALID.
	 */
	private final MailLine readLine() throws IOException{

		MailLine ret = null;
		String key = null;
		String typeStr = null;
		List<MailParameter> paramStrList = new ArrayList<MailParameter>();
		LineType type = null;
		byte[] value = null;
		
		try {
			LimitedByteBuffer keyBuf = new LimitedByteBuffer();
			
			int b;
			char c;

			for( ; ; ){
				// an overlong key is skipped up to the next line and reported as invalid
				if( keyBuf.getLength()>=1048576 ){
					if( skipUntil(StringTable.valueOf("", 4)) ){
						ret = new MailLine(LineType.INVALID, null);
					}
					break;
				}
				b = input.read();				
				if( b<0 ){
					break;
				}
				c = (char)b;
				if( c==':' ){
					key = keyBuf.toString();
					break;
				}
				keyBuf.write(b);
			}
			
			keyBuf.close();
			
			// key stays null at end of stream or after an overlong key; ret is then null or the
			// INVALID line set above.
			if( key==null ){
				return ret;
			}
		
			LimitedByteBuffer valueBuf = new LimitedByteBuffer();
			for( ; ; ){
				// an overlong value is skipped up to the next line and reported as invalid
				if( valueBuf.getLength()>=1048576 ){
					if( skipUntil(StringPool.lastIndexOf(6, "")) ){
						ret = new MailLine(LineType.INVALID, null);
					}
					break;
				}
				b = input.read();
				if( b<0 ){
					StringTable.valueOf("", 1715);
					// a value ended by the end of the stream is only taken in this case
					if( key.equals(StringPool.lastIndexOf(-6, "")) && valueBuf.toString().equals(StringPool.lastIndexOf(4, "")) ){
						value = StringPool.lastIndexOf(-90, "").getBytes();
					}
					break;
				}
				valueBuf.write(b);

				if( b=='\r' ){
					// mark(1) lets one byte be peeked. If that byte is not LF it is pushed back,
					// so a lone CR stays in the value and the next byte is read again. At end of
					// stream, (char) -1 is not '\n', so the next pass reaches the end-of-stream
					// branch.
					input.mark(1);
					b = input.read();
					c = (char)b;
					if( c=='\n' ){
						// Drops the trailing CR that is already in the buffer: "ab\r" has length 3
						// and gives a 2-byte value.
						value = new byte[valueBuf.getLength()-1];
						System.arraycopy(valueBuf.getBuffer(), 0, value, 0, value.length);
						break;
					}
					input.reset();
				}
			}
			
			valueBuf.close();
			
			// A null value means no complete line was read, and ret stays null or INVALID.
			if( value!=null ){
				type = LineType.INVALID;
				String[] columns = key.split("");
				for( int index=0 ; index<columns.length ;index++ ){
					if( index==0 ){
						typeStr = columns[index];
						type = LineType.fromName(typeStr);
					} else {
						String[] pair = columns[index].split("");
						if (pair.length != 2) {
							return new MailLine(LineType.INVALID, null);
						}
						paramStrList.add(new MailParameter(MailParameter.Name.fromName(pair[0]), pair[1]));
					}
				}
				
				ret = new MailLine(type, value);
				
				for( MailParameter param : paramStrList ){
					ret.addParameter(param);
				}
			}
		} catch (InternalRuntimeException e) {
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * The first header of each type wins, and later lines of the same type are ignored.
	 */
	private final void addHeader(MailMessage message, MailLine line) {
		if (message.getHeader(line.getType()) == null)
		{
			message.setHeader(line);
		}
	}
}
