/*
 * Fetches a small comma-separated settings file over HTTP and stores what it yields in AppPrefs.
 * checkVersionIfDue returns early while the saved interval since the last check has not passed;
 * otherwise it downloads the file, parses it into a cache interval, a flag and a list of integer
 * codes, and saves them with saveVersionInfo. A failed download or parse still records the check
 * time with a seven-day interval. The parsed values live in the singleton's fields between parsing
 * and saving.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.ixvano.carriermail.conn.task.VersionCheckTask;

/**
 * 内部で使用するバージョンチェッククラスです。
 */
public final class VersionChecker {
  
  // バージョンファイルを取得する際の定数
  /**
   * バージョンファイルを取得するURL
   */
  private static final String VERSION_CHECK_URL = "http://update.example/site/data/mail_vchk.txt";
  /**
   * 通信タイムアウト[msec]
   */
  private static final int TIMEOUT_MS = 30000;
  private static final String HTTP_GET_METHOD = "GET";
  private static final String CHARSET_NAME = "ISO-8859-1";

  // バージョンファイルを解析する際の定数
  private static final String SEPARATOR = ",";
  private static final int BUFFER_SIZE = 1024;
  private static final int MIN_FIELD_COUNT = 2;
  private static final long MIN_DAYS = 1L;
  private static final long MAX_DAYS = 100L;
  private static final int STATE_ONE = 1;
  private static final int STATE_ZERO = 0;
  private static final int STATE_ONE_ALT = 1;
  private static final int STATE_TWO = 2;

  private static VersionChecker instance = null;

  // チェック日時の保持用
  private long lastCheckTime = 0;
  // チェック対象のコードを保持するリスト ArrayList<Integer>
  private ArrayList<Integer> allowedCodes = new ArrayList<Integer>();
  // キャッシュ日数[ms]
  private long cacheDurationMs = 0;
  private boolean forceUpdate = false;

  private VersionChecker() {
  }

  /**
   * Creates the singleton on the first call and returns that same object afterwards.
   */
  public static VersionChecker getInstance() {
    if(instance == null) {
      instance = new VersionChecker();
    }
    return instance;
  }

  /**
   * バージョンチェックのスケジューリングを行います。
   */
  public void scheduleVersionCheck() {
    try {
      // Registers a request for VersionCheckTask with no argument; a MailNotifyException from
      // registration is ignored.
      LoggingAsyncTask.TaskRequest taskReq = new LoggingAsyncTask.TaskRequest<>(VersionCheckTask.class, null);
      ScheduleRegistrar.getInstance().register(taskReq);
    } catch(MailNotifyException e) {
    }
  }

  /**
   * 前回のチェックから有効期限が過ぎていれば、サーバからバージョンファイルを取得して設定を更新します。<br>
   * 有効期限内の場合にはなにも行いません。
   */
  public void checkVersionIfDue() {
    // Kept in a field so the failure paths and saveVersionInfo store the same moment.
    lastCheckTime = Calendar.getInstance().getTime().getTime();
    long lastSetChekTime = AppPrefs.getInstance().getLastCheckTime();
    long expireTime = AppPrefs.getInstance().getCheckInterval();

    // A saved time of 0 always forces a check. The elapsed time is taken as an absolute value, so
    // a clock set back also counts; e.g. with an interval of 604800000 ms (7 days) and 3 days
    // elapsed, the method returns at once.
    if(lastSetChekTime != 0 && expireTime >= Math.abs(lastCheckTime - lastSetChekTime)) {
      // チェック有効期限内
      return;
    }

    // 以前のバージョンファイル取得結果をクリア
    allowedCodes.clear();
    String fileText = null;
    // サーバからファイルを取得して文字列にする。
    fileText = downloadVersionFile();
    if(fileText == null) {
      // 取得に失敗
      // 失敗したときにも設定を更新する。
      AppPrefs.getInstance().setCheckInterval(604800000L);
      AppPrefs.getInstance().setLastCheckTime(lastCheckTime);

      return;
    }
    // 文字列からパラメータを抽出
    if(!parseVersionFile(fileText)) {
      // ファイルの解析に失敗
      // 失敗したときにも設定を更新する。
      AppPrefs.getInstance().setCheckInterval(604800000L);
      AppPrefs.getInstance().setLastCheckTime(lastCheckTime);

      return;
    }
    // 結果を保存する
    saveVersionInfo();
  }

  /**
   * バージョンファイルをダウンロードし、StringBuilderに詰めてString変換して返す。<br>
   * ダウンロードの成功、失敗にかかわらずstreamを閉じる。<br>
   * ※途中で例外が発生した場合も同様
   * 
   * @return ファイルの内容。取得できなかった場合はnull
   */
  private final String downloadVersionFile() {
    HttpURLConnection httpCon = null;
    InputStream is = null;
    BufferedReader br = null;
    String temp = null;
    StringBuilder builder = null;

    try {
      httpCon = (HttpURLConnection) new URL(StringResolver.valueOf("", 4)).openConnection();

      if(httpCon == null) {
        return null;
      }

      // Connect and read each time out after 30000 ms; a timeout is an IOException, so the method
      // returns null.
      httpCon.setConnectTimeout(TIMEOUT_MS);
      httpCon.setReadTimeout(TIMEOUT_MS);

      httpCon.setRequestMethod(StringResolver.valueOf("", 160));
      httpCon.connect();

      is = httpCon.getInputStream();

      if(is != null) {
        br = new BufferedReader(new InputStreamReader(is, StringDecoder.lastIndexOf(-69, "")), 32 * 1024);

        builder = new StringBuilder(BUFFER_SIZE);
        // readLine drops line breaks and the lines are joined directly, e.g. "3,1," followed by a
        // line "100" becomes "3,1,100".
        while((temp = br.readLine()) != null) {
          builder.append(temp);
        }

        return builder.toString();
      } else {
        return null;
      }
    } catch (RuntimeException re) {
      re.printStackTrace();
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      // Runs on every exit, including the early returns and caught exceptions, disconnecting and
      // closing the streams.
      if(httpCon != null) {
        httpCon.disconnect();
      }

      try {
        if(is != null) {
          is.close();
        }
        if(br != null) {
          br.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * カンマ(半角)区切りの文字列を解析する。<br>
   * 第１フィールドはキャッシュ日数(1～100、それ以外は7日)、
   * 第２フィールドは1であればフラッグをtrueとし、
   * 以降の最大10件は数値化してリストに保持する。
   * 数値化に失敗した場合は0として認識
   * 
   * @param text
   * @return boolean 成功すればtrue、失敗すればfalseを返す。
   */
  private final boolean parseVersionFile(String text) {
    if(text == null) {
      return false;
    }
    String work = null;
    ArrayList<String> distParams = new ArrayList<String>();
    int curCount = 0;
    int offset = 0;
    int pos = 0;
    int length = text.length();

    if(length <= 0) {
      return false;
    }

    // The first two fields must each end in a comma; with fewer than two commas the text is
    // rejected, e.g. "3,1" returns false while "3,1," passes with no codes.
    pos = text.indexOf(SEPARATOR, offset);
    if(pos == -1) {
      return false;
    } else {
      if(offset == pos) {
        work = "";
      } else {
        work = text.substring(offset, pos);
      }
      distParams.add(work);
    }
    offset = pos + 1;

    pos = text.indexOf(SEPARATOR, offset);
    if(pos == -1) {
      return false;
    } else {
      if(offset == pos) {
        work = "";
      } else {
        work = text.substring(offset, pos);
      }
      distParams.add(work);
    }
    offset = pos + 1;

    // Collects at most ten more fields, the last needing no trailing comma; an empty field between
    // commas uses up one of the ten slots but adds nothing.
    while(curCount < 10 && length > offset) {
      pos = text.indexOf(SEPARATOR, offset);
      if(pos == -1) {
        distParams.add(text.substring(offset));
        break;
      } else if(offset == pos) {
        work = "";
      } else {
        distParams.add(text.substring(offset, pos));
      }
      offset = pos + 1;
      curCount++;
    }

    int max = distParams.size();
    if(max >= MIN_FIELD_COUNT) {
      /*
       * 解析処理
       */
      // 第１フィールド
      work = ((String) distParams.get(0)).trim();
      if(work.isEmpty()) {
        cacheDurationMs = 604800000L;
      } else {
        try {
          long value = Long.parseLong(work);
          if(MIN_DAYS <= value && value <= MAX_DAYS) {
            // Days become milliseconds, e.g. 3 gives 3 × 86400000 = 259200000; blank, non-numeric
            // or out-of-range values fall back to 604800000 (7 days).
            cacheDurationMs = value * 24 * 60 * 60 * 1000;
          } else {
            cacheDurationMs = 604800000L;
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
          cacheDurationMs = 604800000L;
        }
      }

      // 第２フィールド
      work = ((String) distParams.get(1)).trim();
      if(work.isEmpty()) {
        forceUpdate = false;
      } else {
        try {
          int value = Integer.parseInt(work);
          // Only the value 1 sets forceUpdate; anything else, blank or non-numeric leaves it
          // false.
          if(value == STATE_TWO - 1) {
            forceUpdate = true;
          } else {
            forceUpdate = false;
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
          forceUpdate = false;
        }
      }

      // 無効端末の格納
      if(max != 2) {
        // Fields from index 2 on become codes, non-numeric ones stored as 0; e.g. "3,1,100,abc"
        // yields codes 100 and 0.
        for(int i = 0; i < 10 && max > i + 2; i++) {
          work = ((String) distParams.get(i + STATE_TWO)).trim();
          if(work.isEmpty()) {
            continue;
          } else {
            int value = 0;
            try {
              value = Integer.parseInt(work);
            } catch (NumberFormatException e) {
              e.printStackTrace();
              value = 0;
            }
            allowedCodes.add(value);
          }
        }
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * 取得結果を設定に保存する
   */
  private final void saveVersionInfo() {
    // Stores the interval and flag from the parse together with this check's time.
    AppPrefs.getInstance().setLastCheckTime(lastCheckTime);
    AppPrefs.getInstance().setCheckInterval(cacheDurationMs);
    AppPrefs.getInstance().setNotified(forceUpdate);
    // setEnabled(false) runs when the device code is in the list or the list is empty; otherwise
    // setEnabled(true).
    if(this.isCodeAllowed(AppContext.getDeviceCode())) {
      AppPrefs.getInstance().setEnabled(false);
    } else {
      AppPrefs.getInstance().setEnabled(true);
    }
  }

  /**
   * Compares the code with each parsed entry; an empty list counts as a match.
   */
  final private boolean isCodeAllowed(int code) {
    int max = allowedCodes.size();
    if(max != 0) {
      for(int i = 0; i < max; i++) {
        if(code == allowedCodes.get(i)) {
          return true;
        }
      }
      return false;
    } else {
      // 取得リストが1件もなかった場合
      return true;
    }

  }
}
