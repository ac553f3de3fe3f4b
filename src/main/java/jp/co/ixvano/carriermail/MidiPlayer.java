/*
 * Plays audio through one shared MediaPlayer, from either a byte array written to a private file
 * or a FileDescriptor the caller supplies. Each play method locks the singleton, releases any
 * earlier player, builds a new one wired to the completion and error listeners, prepares it, and
 * starts it at a clamped volume. The play count is stored on the instance and counted down on each
 * completion, which restarts playback until the count reaches zero. A count of -1 turns on the
 * player's own looping instead. release stops and frees the player, then deletes the temporary
 * file whose name is held in a static field.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * MIDI再生クライアント
 */
public class MidiPlayer {

	/**
	 * 空文字列
	 */
    private static final String EMPTY_PREFIX = "";

    /**
     * 空文字列
     */
    private static final String EMPTY_SUFFIX = "";

    /**
     * tag
     */
    private static final String TAG = MidiPlayer.class.getName();

    /**
     * singleton
     */
    private static final MidiPlayer INSTANCE = new MidiPlayer();

    /**
     * MIDI再生オブジェクト
     */
    private MediaPlayer player = null;

    /**
     * コンテキスト
     */
    private Context context = null;

    /**
     * 再生完了メッセージを通知するためのリスナ
     */
    private MailHandler listener = null;

    /**
     * ループ回数
     */
    private int loopCount = 0;

    /**
     * 一時ファイル名
     */
    private static String tempFileName = StringDecoder.lastIndexOf(11, "");

    /**
     * 再生完了通知のリスナ
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		/*
		 * (非 Javadoc)
		 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
		 */
		@Override
		public void onCompletion(final MediaPlayer mp) {
            // Each completion uses up one play. For example, with loop 3 playback restarts after
            // the first and second completions and is released after the third.
            MidiPlayer.this.loopCount--;
            if (MidiPlayer.this.loopCount > 0) {
            	//指定の再生回数をバイトデータ繰返しで再生
            	MidiPlayer.this.player.start();
            }
            else {
            	// This was the last play, so the player is freed and the temporary file is deleted
            	// through the shared release path.
            	MidiPlayer.this.release(MidiPlayer.this.context);
            }
    		AppLog.debug(TAG, new StringBuilder(TextDecoder.valueOf("", 95)).append(mp).append(StringDecoder.lastIndexOf(2, "")).append(MidiPlayer.this.loopCount).toString());
		}
    };

    /**
     * エラー時のリスナ
     */
    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		/*
		 * (非 Javadoc)
		 * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
		 */
		@Override
		public boolean onError(final MediaPlayer mp, final int what, final int extra) {
            // The player is freed before the handler is told, so the handler never sees a live
            // player.
            MidiPlayer.this.release(MidiPlayer.this.context);

            if (MidiPlayer.this.listener != null) {
                // The message carries MediaPlayer's what and extra codes so the cause can be
                // traced.
                final MailException11 e = new MailException11(StringDecoder.lastIndexOf(319, "") + what + TextDecoder.valueOf("", 1125) + extra);
                final MailHandler h = MidiPlayer.this.listener;
                final Object[] param = {e};
                // The exception reaches the handler as the only element of the parameter array;
                // the other arguments are fixed values.
                h.handleMessage(-1811939328, new int[] {}, 0, param, 1);
            }
			// Returning false reports the error to MediaPlayer as not handled.
			return false;
		}
    };

    /**
     * privateコンストラクタ
     */
    private MidiPlayer() {
    }

    /**
     * ファイナライザ
     * @see java.lang.Object#finalize()
     */
	@Override
	public void finalize() throws Throwable {
		super.finalize();
		this.player = null;
		this.context = null;
		this.listener = null;
		// tempFileName is static, so clearing it here affects every later call on the class.
		tempFileName = null;
	}

    /**
     * プレイヤーの初期化
     * @param context コンテキスト
     * @param l mail handler
     */
    private final void initPlayer(final Context context, final MailHandler l) {
		// The listeners and startPlayback read these fields later, so they must be set before
		// playback starts.
		this.context = context;
		this.listener = l;
	    this.player = new MediaPlayer();
	    this.player.setOnCompletionListener(this.completionListener);
	    this.player.setOnErrorListener(this.errorListener);
	    // Looping is off by default because repeats are driven by the completion listener; only
	    // loop -1 turns it on.
	    this.player.setLooping(false);
    }
    
    /**
     * バイトデータ再生
     * @param context コンテキスト
     * @param data 再生データ
     * @param loop 再生回数(-1は無限)
     * @param volume 音量(%)
     * @param l mail handler
     * @throws MailException11 エラー内容
     * @throws IllegalArgumentException contextがnullの場合
     */
    public static void playBytes(final Context context, final byte[] data, final int loop, final int volume, final MailHandler l) throws MailException11 {
		// A loop of 0 means nothing should play, so the current player is left untouched.
		if (0 != loop) {
			// The lock keeps the release, init and start sequence from interleaving with another
			// play or release.
			synchronized (INSTANCE) {
				if (context == null) {
					throw new IllegalArgumentException(StringDecoder.lastIndexOf(21, ""));
				}
				// This must run before writeTempFile, because release deletes the file named by
				// the previous tempFileName before that name is overwritten.
				release(context);
				INSTANCE.initPlayer(context, l);
				final String cachePath = INSTANCE.writeTempFile(context, data);
	    		if (cachePath != null) {
	    			try {
	    				final FileInputStream in = new FileInputStream(cachePath);
	    				try {
	    					// The descriptor is needed only during setDataSource, so the stream is
	    					// closed in finally even if that call throws.
	    					INSTANCE.player.setDataSource(in.getFD());
	    				}
	    				finally {
	    					in.close();
	    				}
	    				// prepare is synchronous and must finish before start or setLooping are
	    				// used.
	    				INSTANCE.player.prepare();
                        if (-1 == loop) {
                            INSTANCE.player.setLooping(true);
                        }
	    				INSTANCE.startPlayback(loop, volume);
            		    AppLog.debug(TAG, new StringBuilder(TextDecoder.valueOf("", 4)).append(INSTANCE).toString());
	    			}
					catch (IllegalArgumentException e) {
		                // MediaPlayer's runtime and IO failures are wrapped so that callers handle
		                // a single checked type.
		                throw new MailException11(e);
		            }
					catch (IllegalStateException e) {
		                throw new MailException11(e);
		            }
					catch (IOException e) {
		                throw new MailException11(e);
		            }
	    		}
			}
		}
	}

    /**
     * FileDescriptor再生
     * @param context コンテキスト
     * @param fileDescriptor 再生データ
     * @param loop 再生回数(-1は無限)
     * @param volume 音量(%)
     * @param l mail handler
     * @throws MailException11 エラー内容
     * @throws IllegalArgumentException contextがnullの場合
     */
    public static void playDescriptor(final Context context, final FileDescriptor fileDescriptor, final int loop, final int volume, final MailHandler l) throws MailException11 {
		if (0 != loop) {
			synchronized (INSTANCE) {
				if (context == null) {
					throw new IllegalArgumentException(StringDecoder.lastIndexOf(12, ""));
				}
				release(context);
				INSTANCE.initPlayer(context, l);
				// Clearing the name means a later release will not try to delete anything for a
				// caller-owned source; the previous file was already removed by the release above.
				tempFileName = null;
	    		// With a null descriptor the new player is created but never started.
	    		if (fileDescriptor != null) {
	    			try {
	    				INSTANCE.player.setDataSource(fileDescriptor);
	    				INSTANCE.player.prepare();
                        if (-1==loop) {
                            INSTANCE.player.setLooping(true);
                        }
	    				INSTANCE.startPlayback(loop, volume);
            		    AppLog.debug(TAG, new StringBuilder(TextDecoder.valueOf("", 96)).append(INSTANCE).toString());
	    		    }
					catch (IllegalArgumentException e) {
		                throw new MailException11(e);
		            }
					catch (IllegalStateException e) {
		                throw new MailException11(e);
		            }
					catch (IOException e) {
		                throw new MailException11(e);
		            }
	    		}
			}
		}
	}
    
    /**
     * 再生停止し、クライアントを解放する
     * @param context コンテキスト
     */
    public static void release(final Context context) {
		// This is the same lock the play methods hold, so release cannot run in the middle of
		// their setup.
		synchronized (INSTANCE) {
			try {
			    if (INSTANCE.player != null)  {
			        // stop is called only while playing, but release works in any state.
			        if (INSTANCE.player.isPlaying()) {
			        	INSTANCE.player.stop();
			        }
	    			INSTANCE.player.release();
	    			// Setting the field to null makes repeated release calls skip this block.
	    			INSTANCE.player = null;
			    }
	    		AppLog.debug(TAG, new StringBuilder(StringDecoder.lastIndexOf(103, "")).append(INSTANCE).toString());
			}
			catch (Throwable e) {
			    // Failures from stop or release are only logged, so the temporary file below is
			    // still deleted.
			    AppLog.debug(TAG, new StringBuilder(TextDecoder.valueOf("", -28)).append(e.toString()).toString());
			}
		}
    	
    	//一時ファイルを削除する
    	if (tempFileName != null) {
        	final File file = context.getFileStreamPath(tempFileName);
        	// A missing file is not an error; only a failed delete of an existing file is logged.
        	if (file != null && file.isFile() && !file.delete()) {
    		    AppLog.debug(TAG, new StringBuilder(file.getPath()).append(TextDecoder.valueOf("", 943)).toString());
        	}
    	}
    }
    
    /**
     * ストリーミング再生
     * @param loop 再生回数
     * @param volume 音量
     */
	private final void startPlayback(final int loop, final int volume) {
        // The volume is clamped to 0..100. For example, 150 becomes 100, -5 becomes 0, and 40
        // later becomes a gain of 0.4.
        int tmpVolume = volume;
        if (tmpVolume > 100) {
        	tmpVolume = 100;
        }
        else if (tmpVolume < 0) {
        	tmpVolume = 0;
        }

        // The completion listener decrements this count once per finished play.
        this.loopCount = loop;

        // The stream type is set before start so that playback goes to the music stream.
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        final AudioManager am = (AudioManager) this.context.getSystemService(StringDecoder.lastIndexOf(49, ""));
        final float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // setVolume takes a 0.0 to 1.0 scalar per channel, and both channels get the same gain.
        final float leftVolumeFloat = tmpVolume / 100f;
        final float rightVolumeFloat = tmpVolume / 100f;

        //再生
        this.player.setVolume(leftVolumeFloat, rightVolumeFloat);
        this.player.start();
    }

	/**
     * MIDIデータか判定
     * @param data 再生データ
     * @return 判定結果
     */
    private final boolean isMidi(final byte[] data) {
    	boolean returnVal = false;

    	if (data != null) {
    		//1.MIDIヘッダ(14バイト)の判定
        	if (data.length >= 14) {
        		if (data[0] == (byte)0x4D	//'M'
        			&& data[1] == (byte)0x54	//'T'
        			&& data[2] == (byte)0x68	//'h'
        			&& data[3] == (byte)0x64	//'d'
        			) {
        			//2.ヘッダ有効長の判定
        			final int headerSize = ((data[4] & 0xff) << 24) + ((data[5] & 0xff) << 16) + ((data[6] & 0xff) << 8) + (data[7] & 0xff);
        			if (headerSize >= 6) {
        				//3.MIDIタイプ形式の判定(0,1,2)
        				final int midiType = ((data[8] & 0xff) << 8) + (data[9] & 0xff);
        				if (midiType >= 0 && midiType <= 2) {
        					returnVal = true;
                			AppLog.trace(TAG, StringDecoder.lastIndexOf(5, ""));
        				}
        			}
        		}
        	}
    	}
        return returnVal;
    }

    /**
     * バイトデータを一時ファイルへ出力する
     * @param context コンテキスト
     * @param data データ
     * @return ファイル名(絶対パス)
     * @throws MailException11 エラー内容
     */
    private final String writeTempFile(final Context context, final byte[] data) throws MailException11 {
    	// The name is stored in the static field before writing so that a later release can delete
    	// this file; MIDI data gets an extra suffix.
    	tempFileName = TextDecoder.valueOf("", 5);
		if (isMidi(data)) {
			tempFileName += TextDecoder.valueOf("", 158);
		}
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any existing file of the same name, so each call overwrites
			// the previous data.
			out = context.openFileOutput(tempFileName, Context.MODE_PRIVATE);
			out.write(data);
		}
		catch (FileNotFoundException e) {
            throw new MailException11(e);
        }
		catch (IOException e) {
            throw new MailException11(e);
        }
		finally {
			if (null != out) {
				try {
					// A close failure is ignored because the data has already been written.
					out.close();
				}
				catch (IOException e) {
					//何もしない
				}
			}
		}
    	// The absolute path is built from the app files directory, the separator and the name,
    	// which is where openFileOutput wrote the file.
    	return String.format(TextDecoder.valueOf("", 187), context.getFilesDir().getPath(), File.separator, tempFileName);
    }
}
