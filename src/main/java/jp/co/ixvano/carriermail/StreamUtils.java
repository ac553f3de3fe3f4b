package jp.co.ixvano.carriermail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

/**
 * ストリーム操作のユーティリティ
 * 
 */
public class StreamUtils {
    private static final int BUFFER_SIZE = 4096;
    
    /**
     * byteを流しに
     * @param writeBytes writeBytes
     * @param responseStream responseStream
     * @throws IOException IOException
     */
    public static void writeBytesToStream(byte[] writeBytes, OutputStream responseStream)
            throws IOException {
        try {
            responseStream.write(writeBytes);
        } catch (CopyAbortException e) {
            // nothing
        }
    }

    /**
     * バイト値をライタに追加
     * @param bytes bytes
     * @param writer writer
     * @throws IOException IOException
     */
    public static void writeBytesToWriter(byte[] bytes, Writer writer)
            throws IOException {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            copyInputStreamToWriter(inputStream, writer);
        } catch (CopyAbortException e) {
            // nothing
        }
    }

    /**
     * 指定のCharsetでバイト配列を変換してライターに書き込む。
     * @param bytes bytes
     * @param writer writer
     * @param charsetName charsetName
     * @throws IOException IOException
     */
    public static void writeBytesToWriterWithCharset(
                byte[] bytes, Writer writer, String charsetName) 
            throws IOException {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            copyInputStreamToWriterWithCharset(inputStream, writer, charsetName);
        } catch (CopyAbortException e) {
            // nothing
        }
    }

    /**
     * InputStream から OutputStream へのデータのコピー。
     * @param in Inputストリーム
     * @param out Outputストリーム
     * @return  コピーしたサイズ
     * @throws IOException IOException
     */
    public static int copyStream(InputStream in, OutputStream out) 
                throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int size;
        int count = 0;
        while (true) {
            size = in.read(buffer);
            if (-1 == size) {
                break;
            }
            out.write(buffer, 0, size);
            count += size;
        }
        return count;
    }

        
    /**
     * Reader から Writer へのデータのコピー。
     * @param in 入力
     * @param out 出力
     * @return コピーしたサイズ
     * @throws IOException IOException
     */
    public static int copyReader(Reader in, Writer out) throws IOException  {
        char[] buffer = new char[BUFFER_SIZE];
        int size;
        int count = 0;
        while (true) {
            size = in.read(buffer);
            if (-1 == size) {
                break;
            }
            out.write(buffer, 0, size);
            count += size;
        }
        return count;
    }

    /**
     * InputStream から Writer へのデータのコピー。
     * @param in in
     * @param out out
     * @throws IOException IOException
     */
    public static void copyInputStreamToWriter(InputStream in, Writer out)
            throws IOException {
        try {
            copyReader(new InputStreamReader(in), out);
        } catch (CopyAbortException e) {
            // nothing
        }
    }
    /**
     * 指定のCharsetでInputStreamを読み込みWriterにコピー
     * @param inputStream inputStream
     * @param writer writer
     * @param charsetName charsetName
     * @throws IOException IOException
     */
    public static void copyInputStreamToWriterWithCharset(
                InputStream inputStream, 
                Writer writer,
                String charsetName)  
            throws IOException { 
        try {
            copyReader(new InputStreamReader(inputStream, charsetName), writer);
        } catch (CopyAbortException e) {
            // nothing
        }
    }

    /**
     * Readerをバイトストリームに
     * @param reader reader
     * @param responseStream responseStream
     * @throws IOException IOException
     */
    public static void copyReaderToStream(
                Reader reader, 
                OutputStream responseStream)
            throws IOException {
        try {
            OutputStreamWriter ow = new OutputStreamWriter(responseStream);
            copyReader(reader, ow);
            ow.flush();
        } catch (CopyAbortException e) {
            // nothing
        }
    }
    
    /**
     * 文字をストリームにぶっこむ
     * @param html html
     * @param responseStream responseStream
     * @throws IOException IOException
     */
    public static void copyStringToStream(
                String html, 
                OutputStream responseStream)
            throws IOException {
        try {
            StringReader sr = new StringReader(html);
            OutputStreamWriter ow = new OutputStreamWriter(responseStream);
            copyReader(sr, ow);
            ow.flush();
        } catch (CopyAbortException e) {
            // nothing
        }
    }
    
    /**
     * 文字列を追加
     * @param text text
     * @param writer writer
     * @throws IOException IOException
     */
    public static void writeString(String text, Writer writer)
            throws IOException {
        try {
            writer.write(text);
        } catch (CopyAbortException e) {
            // nothing
        }
    }
}
