/*
 * Wraps an SSLSocket so the bytes written to and read from it are copied into two log files, one
 * for each direction, in a directory under the path from AppContext's files directory. wrap builds
 * the instance, and the constructor opens both files behind 8192-byte buffers. getOutputStream and
 * getInputStream hand out inner streams that pass each byte to the socket and then to the matching
 * buffer, which they look up on every call. Errors opening or writing the logs are logged, not
 * thrown, and a missing directory leaves logging off. close, shutdownInput and shutdownOutput
 * flush, sync and close the logs; other calls use DelegatingSSLSocket.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

/**
 * 通信内容をファイルに記録するソケットです。
 */
public final class LoggingSSLSocket extends DelegatingSSLSocket{
	/** ロガーです。 */
	private static final Logger logger = LogFactory.getLogger(ip.lastIndexOf(2385, ""));

	/** ログの出力先ディレクトリ */
	private static final File logDirectory;

	/** 転送された内容をログに記録するストリーム。 */
	private final FileOutputStream outputFile;

	/** 転送された内容をログに記録するストリーム。 */
	private BufferedOutputStream outputBuffer;

	/** 転送された内容をログに記録するストリーム。 */
	private final FileOutputStream inputFile;

	/** 転送された内容をログに記録するストリーム。 */
	private BufferedOutputStream inputBuffer;

	/** ログの出力先ディレクトリを、他のアプリから読めないアプリ専用の領域に構成します。 */
	static{
		// Only LogFileException is caught; tmp then stays null, which leaves logDirectory null and
		// logging off for every socket of this class. Any other exception here fails class
		// initialization.
		File tmp = null;
		try {
			final String root = AppContext.getContext().getFilesDir().getPath();
			tmp = new File(root, ip.lastIndexOf(2183, ""));
		} catch (LogFileException e) {
			/* 例外は無視します。 */
		}
		logDirectory = tmp;
	}
	
	/**
	 *ログの出力先ストリームを構成します。
	 *
	 *@param delegate 委譲先のソケット
	 */
	private LoggingSSLSocket(final SSLSocket delegate){
		
		super(delegate);
		
		FileOutputStream outfile = null;
		FileOutputStream infile = null;
		// The directory must already exist; nothing here creates it, so if it is missing both
		// files stay null and no data is logged.
		if(logDirectory != null && logDirectory.isDirectory()){
			// One timestamp names both files so the sent and received logs of a connection can be
			// paired.
			final long time = System.currentTimeMillis();
			
			try{
				final File outputFile = new File(logDirectory, ip.lastIndexOf(6, "") + time + ip.lastIndexOf(1479, ""));
				// If a file for the same millisecond exists, it is moved aside under a name with a
				// second timestamp appended so the new log does not replace it.
				if(outputFile.exists()){
					final File renamedFile = new File(logDirectory, a1k.valueOf("", 4) + time + a1k.valueOf("", 2601) + System.currentTimeMillis());
					logger.warn(ip.lastIndexOf(3, "") + outputFile + ip.lastIndexOf(92, "") + renamedFile);

					boolean isRenamed = outputFile.renameTo(renamedFile);
					// A failed rename is only logged; the FileOutputStream below then truncates
					// the existing file.
					if(isRenamed != true){
						logger.error(ip.lastIndexOf(97, "") + isRenamed);
					}
				}
				logger.debug(a1k.valueOf("", 4) + outputFile);
				// On FileNotFoundException outfile stays null, which turns off only the sent-data
				// log; the received-data log is attempted separately below.
				outfile = new FileOutputStream(outputFile);
			}catch(FileNotFoundException e){
				logger.error(a1k.valueOf("", 6), e);
			}
			
			try{
				final File inputFile = new File(logDirectory, ip.lastIndexOf(65, "") + time + ip.lastIndexOf(87, ""));
				if(inputFile.exists()){
					final File renamedFile = new File(logDirectory, ip.lastIndexOf(5, "") + time + a1k.valueOf("", 615) + System.currentTimeMillis());
					logger.warn(a1k.valueOf("", 177) + inputFile + a1k.valueOf("", 6) + renamedFile);

					boolean isRenamed = inputFile.renameTo(renamedFile);
					if(isRenamed != true){
						logger.error(a1k.valueOf("", 1323) + isRenamed);
					}
				}
				logger.debug(ip.lastIndexOf(4, "") + inputFile);
				infile = new FileOutputStream(inputFile);

			}catch(FileNotFoundException e){
				logger.error(a1k.valueOf("", -109), e);
			}
		}else{
			logger.info(ip.lastIndexOf(5, "") + logDirectory);
		}
		
		// Each final field is set after both attempts, so either log can be null on its own.
		outputFile = outfile;

		if(outputFile != null){
			// Log bytes stay in this 8192-byte buffer until it fills or flushAndClose runs.
			outputBuffer = new BufferedOutputStream(outputFile, 8192);
		}else{
			outputBuffer = null;
		}

		inputFile = infile;

		if(inputFile != null){
			inputBuffer = new BufferedOutputStream(inputFile, 8192);
		}else{
			inputBuffer = null;
		}
	}
	
	/**
	 * ログ用のストリームをクローズします。
	 */
	private final void closeOutputLog(){
		try{
			// May run twice, from shutdownOutput and then close; the second time outputBuffer is
			// null, so flushAndClose skips the buffer, and closing the already closed file stream
			// has no effect.
			flushAndClose(outputBuffer, outputFile);
			// With the field null, LoggingOutputStream stops logging instead of writing into a
			// closed buffer.
			outputBuffer = null;
		}catch(LogFileException e){
			/* 例外は無視します。 */
		}
	}

	/**
	 * ログ用のストリームをクローズします。
	 */
	private final void closeInputLog(){
		try{
			flushAndClose(inputBuffer, inputFile);
			inputBuffer = null;
		}catch(LogFileException e){
			/* 例外は無視します。 */
		}
	}

	/**
	 *ログ用のストリームをクローズします。
	 *
	 *@param logOutput ログの出力先バッファストリーム
	 *@param logFile ログ出力ファイルストリーム
	 */
	private static void flushAndClose(final BufferedOutputStream logOutput, final FileOutputStream logFile){
		if(logOutput != null){
			try {
				// Order matters: the buffer is pushed into the file stream, then the file stream
				// is flushed, then the descriptor is synced so the log is on disk before closing.
				logOutput.flush();
				

				if(logFile != null){
					logFile.flush();
					logFile.getFD().sync();
				}
				// Closing the buffer also closes logFile; the close below still covers the case
				// where logOutput is null.
				logOutput.close();
			} catch (IOException e) {
				logger.error(a1k.valueOf("", 110), e);
			}

		}
		
		if(logFile != null){
			try {
				logFile.close();
			} catch (IOException e) {
				logger.error(a1k.valueOf("", 108), e);
			}
		}
	}

	/**
	 * 出力されたバイナリをログに記録するOutputStreamです。
	 *
	 *
	 */
	private final class LoggingOutputStream extends OutputStream{
		
		/** 委譲先となる出力ストリーム。 */
		private final OutputStream delegate;
		
		/**
		 * 出力された情報をログに記録する出力ストリームを構成します。
		 *
		 *@param stream 委譲先となる出力ストリーム
		 */
		public LoggingOutputStream(final OutputStream stream){
			delegate = stream;
		}
		
		/* (非 Javadoc)
		 * @see java.io.OutputStream#write(int)
		 */
		@Override
		public void write(int textByte) throws IOException {
			// The socket write runs first; the finally block logs the byte even if that write
			// throws, so the log may contain bytes that were not sent.
			try{
				delegate.write(textByte);
			}finally{
				// Looked up on every write so that a log closed by shutdownOutput or close is
				// skipped from then on.
				final BufferedOutputStream buffer = LoggingSSLSocket.getOutputBuffer(LoggingSSLSocket.this);
				if(buffer != null){
					try {
						// Only the low eight bits of textByte are logged, as
						// OutputStream.write(int) defines.
						buffer.write(textByte);
					} catch (IOException e) {
						// ログ出力への書き込みに失敗しても、例外は呼び出し元に伝播させない。
						LoggingSSLSocket.getLogger().info("", e);
					}
				}
			}
		}
		
		/* (非 Javadoc)
		 * @see java.io.OutputStream#write(byte[], int, int)
		 */
		@Override
		public void write(byte[] textBuffer, int textOffset, int textLength) throws IOException {
			try{
				delegate.write(textBuffer, textOffset, textLength);
			}finally{
				
				final BufferedOutputStream buffer = LoggingSSLSocket.getOutputBuffer(LoggingSSLSocket.this);
				if(buffer != null){
					try {
						buffer.write(textBuffer, textOffset, textLength);
					} catch (IOException e) {
						// ログ出力への書き込みに失敗しても、例外は呼び出し元に伝播させない。
						LoggingSSLSocket.getLogger().info("", e);
					}
				}
			}
		}
		
		/* (非 Javadoc)
		 * @see java.io.OutputStream#close()
		 */
		@Override
		public void close() throws IOException {
			try{
				// Closes only the socket stream; the log files are closed only by the socket's
				// close or shutdown methods.
				delegate.close();
			}catch(LogFileException e){
				/* 例外は無視します。 */
			}
		}
		
		/* (非 Javadoc)
		 * @see java.io.OutputStream#flush()
		 */
		@Override
		public void flush() throws IOException {
			try{
				// Flushes only the socket stream; the log buffer is not flushed here.
				delegate.flush();
			}catch(LogFileException e){
				/* 例外は無視します。 */
			}
		}
	}
	
	/**
	 * 読み取りの内容をログ出力するInputStreamです。
	 *
	 *
	 */
	private final class LoggingInputStream extends InputStream{

		/**
		 * 入力された情報をログに記録する入力ストリームを構成します。
		 *
		 *@param stream 委譲先となる入力ストリーム
		 */
		public LoggingInputStream(final InputStream stream){
			delegate = stream;
		}
		
		/**
		 * 委譲先となる入力ストリーム。
		 */
		private final InputStream delegate;
		
		/* (非 Javadoc)
		 * @see java.io.InputStream#available()
		 */
		@Override
		public int available() throws IOException {
			int result = 0;
			try{
				result = delegate.available();
			}catch(LogFileException e){
				/* 例外は無視します。 */
			}
			return result;
		}
		
		/* (非 Javadoc)
		 * @see java.io.InputStream#close()
		 */
		@Override
		public void close() throws IOException {
			try{
				delegate.close();
			}catch(LogFileException e){
				/* 例外は無視します。 */
			}
		}
		
		/* (非 Javadoc)
		 * @see java.io.InputStream#mark(int)
		 */
		@Override
		public void mark(final int readLimit) {
			try{
				delegate.mark(readLimit);
			}catch(LogFileException e){
				/* 例外は無視します。 */
			}
		}
		
		/* (非 Javadoc)
		 * @see java.io.InputStream#markSupported()
		 */
		@Override
		public boolean markSupported() {
			boolean result = false;
			try{
				result = delegate.markSupported();
			}catch(LogFileException e){
				/* 例外は無視します。 */
			}
			return result;
		}
		
		/* (非 Javadoc)
		 * @see java.io.InputStream#read()
		 */
		@Override
		public int read() throws IOException {
			// Read exceptions propagate before anything is logged; -1 marks end of stream and is
			// not written to the log.
			final int byteValue = delegate.read();

			if(byteValue != -1){
				final BufferedOutputStream buffer = LoggingSSLSocket.getInputBuffer(LoggingSSLSocket.this);
				if(buffer != null){
					try {
						buffer.write(byteValue);
					} catch (IOException e) {
						// ログ出力への書き込みに失敗しても、例外は呼び出し元に伝播させない。
						LoggingSSLSocket.getLogger().info("", e);
					}
				}
			}
			return byteValue;
		}
		
		/* (非 Javadoc)
		 * @see java.io.InputStream#read(byte[], int, int)
		 */
		@Override
		public int read(byte[] textBuffer, int textOffset, int textLength) throws IOException {
			final int length = delegate.read(textBuffer, textOffset, textLength);
			// Only the count actually read is logged: asking for 100 bytes and getting 37 logs
			// those 37, and 0 or -1 logs nothing.
			if(length > 0){
				final BufferedOutputStream buffer = LoggingSSLSocket.getInputBuffer(LoggingSSLSocket.this);
				if(buffer != null){
					try {
						buffer.write(textBuffer, textOffset, length);
					} catch (IOException e) {
						// ログ出力への書き込みに失敗しても、例外は呼び出し元に伝播させない。
						LoggingSSLSocket.getLogger().info("", e);
					}
				}
			}
			return length;
		}
		
		/* (非 Javadoc)
		 * @see java.io.InputStream#reset()
		 */
		@Override
		public void reset() throws IOException {
			try{
				// After reset, bytes re-read from the mark are logged a second time.
				delegate.reset();
			}catch(LogFileException e){
				/* 例外は無視します。 */
			}
		}
		
		/* (非 Javadoc)
		 * @see java.io.InputStream#skip(long)
		 */
		@Override
		public long skip(final long byteValue) throws IOException {
			long result = 0;
			try{
				// Skipped bytes are consumed from the socket without being logged, leaving a gap
				// in the received-data log.
				result = delegate.skip(byteValue);
			}catch(LogFileException e){
				/* 例外は無視します。 */
			}
			return result;
		}
	}
	
	/**
	 *ログ出力用のストリームを取得します。
	 *
	 *@return 出力ログストリーム
	 */
	private static BufferedOutputStream getOutputBuffer(LoggingSSLSocket tag){
		// Static accessors let the inner stream classes read the current buffer field of their
		// enclosing socket.
		return tag.outputBuffer;
	}

	/**
	 *ログ出力用のストリームを取得します。
	 *
	 *@return 入力ログストリーム
	 */
	private static BufferedOutputStream getInputBuffer(LoggingSSLSocket tag){
		return tag.inputBuffer;
	}
	
	/**
	 *ロガーを取得します。
	 *
	 *@return ロガー
	 */
	private static Logger getLogger(){
		return logger;
	}
	
	/**
	 * 指定されたソケットをLoggingSSLSocketで包んで返します。
	 * socketがnullの場合はnullを返します。
	 *
	 *@param socket 包まれるソケット
	 *@return 生成したソケット
	 */
	public static LoggingSSLSocket wrap(final SSLSocket socket){
		LoggingSSLSocket returnValue = null;
		// A null socket yields null; exceptions from the constructor other than LogFileException
		// propagate to the caller.
		if(socket != null){
			try{
				returnValue = new LoggingSSLSocket(socket);
			}catch(LogFileException e){
				/* 例外は無視します。 */
			}
		}
		return returnValue;
	}

	/* (非 Javadoc)
	 * @see jp.co.ixvano.carriermail.DelegatingSSLSocket#close()
	 */
	@Override
	public void close() throws IOException {
		try{
			// The logs are closed in finally so they are flushed and synced even when closing the
			// socket throws.
			delegate.close();
		}finally{
			closeOutputLog();
			closeInputLog();
		}
	}
	
	/* (非 Javadoc)
	 * @see jp.co.ixvano.carriermail.DelegatingSSLSocket#getInputStream()
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		InputStream result = null;
		try{
			// Each call wraps the socket stream in a new LoggingInputStream; all of them share
			// this socket's single inputBuffer.
			final InputStream delegateStream = delegate.getInputStream();
			result = new LoggingInputStream(delegateStream);
		}catch(LogFileException e){
			/* 例外は無視します。 */
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see jp.co.ixvano.carriermail.DelegatingSSLSocket#getOutputStream()
	 */
	@Override
	public OutputStream getOutputStream() throws IOException {
		OutputStream result = null;
		try{
			final OutputStream delegateStream = delegate.getOutputStream();
			result = new LoggingOutputStream(delegateStream);
		}catch(LogFileException e){
			/* 例外は無視します。 */
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see jp.co.ixvano.carriermail.DelegatingSSLSocket#shutdownInput()
	 */
	@Override
	public void shutdownInput() throws IOException {
		try{
			delegate.shutdownInput();
			// Runs only after shutdownInput succeeds; if it throws IOException, the received-data
			// log stays open until close.
			closeInputLog();
		}catch(LogFileException e){
			/* 例外は無視します。 */
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.ixvano.carriermail.DelegatingSSLSocket#shutdownOutput()
	 */
	@Override
	public void shutdownOutput() throws IOException {
		try{
			// Same rule for output: the sent-data log is closed only if shutdownOutput returns
			// normally.
			delegate.shutdownOutput();
			closeOutputLog();
		}catch(LogFileException e){
			/* 例外は無視します。 */
		}
	}
}
