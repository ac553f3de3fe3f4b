/*
 * Listener that re-encodes text parts of a mail into another character set and fills parts from
 * temporary files. onError walks the children of a multipart body whose normalized content type
 * matches a fixed value and hands each child to onItemChanged. onItemChanged skips parts whose
 * charset equals a fixed name and converts the body through convertCharset; on success it swaps in
 * the new body, transfer encoding and header, then discards the old content. convertCharset writes
 * the converted text to a temporary file, which is kept only when the copy finishes.
 * onItemReceived builds a part body from the media type and file path looked up for that part.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailBodyProcessor implements MessageListener {

  private static final boolean debugEnabled = false;

  // 変換できない文字の置換に使う文字列
  private static final String charsetName;

  static {
    // The replacement text is read once for all instances. If reading it throws MailInitException,
    // the finally block still assigns the final field, as null.
    String value = null;
    try {
      value = TextNormalizer.replacementText;
    } catch (MailInitException e) {
      // 取得に失敗した場合は未設定のままとする
    } finally {
      charsetName = value;
    }
  }

  /**
   * Each instance gets its own logger, fetched when the listener is constructed.
   */
  private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(
    StringResolver.resolve("", 1173));


  /**
   * 子パートを順に処理する。<br>
   */
  @Override
  public void onError(MultipartBody body) {
    // Children are passed by index from 0 to getCount() - 1. A MailException10 from any step ends
    // the walk quietly, so later children are left unvisited.
    try {
      String contentType1 = body.getNormalizedContent();
      if ((contentType1 != null)
        && contentType1.equals(
          StringDecoder.decode(481, ""))) {

        int numChildren = body.getCount();
        for (int i = 0; i < numChildren; i++) {
          onItemChanged(body.getPart(i));
        }
      }

    } catch (MailException10 e) {
      // 本文監視自体はエラーとしない
    }
  }


  /**
   * 本文の文字コードを変換する。<br>
   * <br>
   */
  @Override
  public void onItemChanged(MailPart item) {
    // Two content types qualify, compared without case. isTextBody below is true only for a
    // further fixed type; in that case convertCharset writes its own lead and skips the input up
    // to </head>.
    try {
      String contentType = item.getContentType();
      if ((contentType != null)
          && (contentType.equalsIgnoreCase(
                StringResolver.resolve("", 91))
              || contentType.equalsIgnoreCase(StringDecoder.decode(
                      140, "")))) {
        // A null charset is passed on as it is, and convertCharset then falls back to a fixed
        // default source charset.
        String charset = item.getContentTypeName();
        if (charset != null
            && StringResolver.resolve("", 213)
              .equalsIgnoreCase(charset)) {

          // 変換不要な文字コードの場合は
          // 何もしない
          return;
        }

        Attachment2 contentReader = item.getBody();
        if (contentReader != null) {
          Attachment2 converted = convertCharset(contentReader
            , charset
            , StringResolver.resolve("", 1221)
            , contentType.equalsIgnoreCase(
              StringDecoder.decode(60, "")));
          // The part changes only when conversion produced output. The old content is discarded
          // after the new body is set, so a failed conversion leaves the part as it was.
          if (converted != null) {
            item.setBody(converted);
            item.setEncoding(StringResolver.resolve("", 6));
            item.setHeader(
              StringResolver.resolve("", 1403)
              , StringDecoder.decode(37, ""));

            // 変換前のコンテンツを破棄する
            MessageCleaner.discard(contentReader);
          }
        }
      }

    } catch (MailException10 e) {
      // 本文監視自体はエラーとしない
    }
  }


  /**
   * 一時ファイルの情報からパートの内容を設定する。<br>
   * <br>
   */
  @Override
  public void onItemReceived(int renameOption, MailPart item) {
    // The stream opened for one media type is closed in the finally block after setBody, whether
    // or not setting the body succeeded.
    FileInputStream readerStream = null;
    try {
      // Null temp info leaves the part unchanged; otherwise element 0 is the media type and
      // element 1 is the file path.
      String[] tempInfo = MessageCleaner.resolveTempInfo(item);
      if (tempInfo != null) {
        String mediaType = tempInfo[0];
        String filePath = tempInfo[1];
        String contentEncoding = item.getTransferEncoding();

        File file = new File(filePath);
        Attachment2 attachment;
        // One fixed media type is read through a stream wrapped in ContentWriter. Any other type
        // becomes a FileContent on the same file, together with the part's transfer encoding.
        if (mediaType.equals(
            StringDecoder.decode(833, ""))) {
          readerStream = new FileInputStream(file);
          attachment = new ContentWriter(readerStream);
        } else {
          attachment = new FileContent(file
            , mediaType, contentEncoding);
        }

        item.setBody(attachment);
      }

    } catch (MailException10 e) {
      // 本文監視自体はエラーとしない

    } catch (IOException e) {
      // 本文監視自体はエラーとしない

    } finally {
      if (readerStream != null) {
        try {
          readerStream.close();
        } catch (IOException e) {
          // クローズ時の問題は無視する
        }
      }
    }
  }


  /**
   * 指定されたキャラクタセットのコンテンツを変換後のキャラクタセットに切り替えた読み取り専用コンテンツを返す<br>
   * <br>
   * 変換結果はテンポラリファイルに書き出す。
   *
   * @param source 変換対象のボディコンテンツ。
   * @param charsetBefore 変換前のキャラクタセット。無効の場合は既定のキャラクタセットを仮定する。
   * @param charsetAfter 変換後のキャラクタセット。
   * @param isTextBody このボディが本文の場合はtrue。ボディが添付ファイルの場合はfalse。
   * @return 最終出力を読み取るコンテンツを返す。入出力エラー時は<code>null</code>。
   * @throws MailException10 本文に&lt;/head&gt;が見つからない場合。
   */
  private final Attachment2 convertCharset(Attachment2 source
                                        , String charsetBefore
                                        , String charsetAfter
                                        , boolean isTextBody) throws MailException10 {

    // Every stream is declared outside the try so the finally block can close whichever ones were
    // opened, writer side first.
    File tempFile = null;
    BufferedWriter writer = null;
    FileOutputStream fileWriter = null;
    BufferedOutputStream writerStream = null;
    InputStream readerStream = null;
    BufferedReader reader = null;

    TempDirContent result = null;
    // A null source or a null target charset returns null without creating any file.
    if ((source != null) && (charsetAfter != null)) {
      if (charsetBefore == null) {
        // 変換元キャラクタセットが無効値の場合は
        // 既定のキャラクタセットとして処理続行する
        charsetBefore = StringDecoder.decode(86
          , "");
      }
      try {
        // 変換先のエンコーダ生成
        CharsetEncoder encoder = Charset.forName(charsetAfter).newEncoder();
        // 不正な文字は置換文字に置き換える
        encoder.replaceWith(charsetName.getBytes(charsetAfter));
        encoder.onMalformedInput(CodingErrorAction.REPLACE);
        encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

        // 一時ファイルを生成して出力ストリームに接続する。
        tempFile = File.createTempFile(StringResolver.resolve("", 195)
          , null, TempDirContent.getTempDirectory());
        // 終了時の削除を依頼する。
        tempFile.deleteOnExit();
        result = new TempDirContent();
        result.setFile(tempFile);

        fileWriter = new FileOutputStream(tempFile);
        writerStream = new BufferedOutputStream(fileWriter);

        // 引数のキャラクタセットでリーダーを生成する
        readerStream = source.openStream();
        // Returning here still runs finally, which deletes the empty temp file.
        if (readerStream == null) {
          // 読み取れない場合は結果なしで戻る。
          return null;
        }


        reader = new BufferedReader(new InputStreamReader(
          readerStream, charsetBefore), 16384);

        // 変換先キャラクタセットに応じてライターを生成する
        if (StringDecoder.decode(-46, "")
          .equalsIgnoreCase(charsetAfter)) {
          if (charsetName == null) {
            writer = new BufferedWriter(new EncodingStream(writerStream)
              , 8192);

          } else {
            writer = new BufferedWriter(new EncodingStream(
                writerStream, encoder), 8192);
          }

        } else {
          writer = new BufferedWriter(new OutputStreamWriter(
              writerStream, encoder), 8192);
        }

        // For a text body, a fixed lead and a charset declaration built around charsetAfter are
        // written first. The input is then consumed up to and including the first </head>, matched
        // without regard to case.
        if (isTextBody) {
          String leadText = StringResolver.resolve("", 43);
          String charsetText = StringResolver.resolve("", 957)
            + charsetAfter + StringDecoder.decode(137, "");

          // 先頭に出力
          writer.write(leadText);
          writer.write(charsetText);

          // 入力の</head>までを読み飛ばす
          int state = 0;
          int current;

          while ((current = reader.read()) != -1) {
            if (state == 0) {
              if (current == '<') {
                state++;
              }
            } else if (state == 1) {
              if (current == '/') {
                state++;
              } else {
                state = 0;
              }
            } else if (state == 2) {
              if ((current == 'H') || (current == 'h')) {
                state++;
              } else {
                state = 0;
              }
            } else if (state == 3) {
              if ((current == 'E') || (current == 'e')) {
                state++;
              } else {
                state = 0;
              }
            } else if (state == 4) {
              if ((current == 'A') || (current == 'a')) {
                state++;
              } else {
                state = 0;
              }
            } else if (state == 5) {
              if ((current == 'D') || (current == 'd')) {
                state++;
              } else {
                state = 0;
              }
            } else if (state == 6) {
              if (current == '>') {
                state++;
              } else {
                state = 0;
              }
            }

            if (state == 7) {
              break;
            }
          }

          // If the input ends before </head>, MailException10 propagates to the caller after
          // finally has deleted the temp file.
          if (state != 7) {
            // 終了タグが見つからないまま入力が終わった
            throw new MailException10(
                StringDecoder.decode(204
                  , ""));
          }

        }

        // 指定文字数分ごとに読み書きを繰り返す
        char[] buff2 = new char[8192];
        // The remaining characters are copied in chunks of up to 8192. Reading decodes with
        // charsetBefore, and writing encodes through the writer chosen above.
        for (int len = 0; (len = reader.read(
          buff2, 0, buff2.length)) != -1;) {
          writer.write(buff2, 0, len);
        }

        writer.flush();

        // 正常終了時は一時ファイルを残す
        tempFile = null;

      } catch (IOException e) {
        // An IOException makes the result null. Since tempFile is still set, the partial file is
        // deleted in finally.
        log.warn(StringResolver.resolve("", 5), e);

        // 入出力エラー時は結果なしとする
        result = null;

      } finally {
        // すべてのストリームをクローズし、
        // 必要であればテンポラリーファイルを削除して終了する
        if (writer != null) {
          // Each close is tried on its own so one failure does not stop the rest. Closing the
          // outer writer first lets it flush into the inner streams.
          try {
            writer.close();
          } catch (IOException e) {
            // クローズ時の問題はログだけとる
            log.warn(StringResolver.resolve("", 3), e);
          }
        }

        if (writerStream != null) {
          try {
            writerStream.close();
          } catch (IOException e) {
            // クローズ時の問題はログだけとる
            log.warn(StringResolver.resolve("", 109), e);
          }
        }

        if (fileWriter != null) {
          try {
            fileWriter.close();
          } catch (IOException e) {
            // クローズ時の問題はログだけとる
            log.warn(StringResolver.resolve("", 6), e);
          }
        }

        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            // クローズ時の問題はログだけとる
            log.warn(StringResolver.resolve("", 28), e);
          }
        }

        if (readerStream != null) {
          try {
            readerStream.close();
          } catch (IOException e) {
            // クローズ時の問題はログだけとる
            log.warn(StringDecoder.decode(1131
              , ""), e);
          }
        }

        // Non-null here only when the copy did not finish.
        if (tempFile != null) {
          tempFile.delete();
        }
      }
    }

    // 正常に終了できた場合は最終出力結果があるため
    // それを返す
    return result;
  }
}
