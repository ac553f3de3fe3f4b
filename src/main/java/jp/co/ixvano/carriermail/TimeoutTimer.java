/*
 * Runs a TimeoutListener's onTimeout once, on a java.util.Timer background thread, after a delay
 * in milliseconds; cancel stops the task and ends that thread.
 */
package jp.co.ixvano.carriermail;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 指定した時間後にcallbackを通知するタイマです。
 * 不要になったタイマはcancelを呼び出し、タイマスレッドを停止してください。
 */
public class TimeoutTimer {
	/**
	 * ロガーです。
	 */
	public Logger logger = null;

	/**
	 * Timer
	 */
	public Timer timer = null;
	
	/**
	 * タイムアウトの通知を実行するTimerTask
	 */
	public TimeoutTask task = null;
	
	/**
	 * callbackを通知するlistener
	 */
	public TimeoutListener callback = null;

	/**
	 * 指定したタイムアウト時間にcallbackが通知されるTimerを構成します。
	 *
	 *@param delay タイムアウト値(ミリ秒)
	 *@param callback 指定した時間を過ぎたら通知されるlistener
	 */
	public TimeoutTimer(final int delay, final TimeoutListener callback){
		super();
		logger = LogFactory.getLogger(a1k.valueOf("", -49));
		
		// A negative delay throws; a delay of 0 schedules nothing, so the callback never runs.
		if(delay < 0){
			throw new IllegalArgumentException(a1k.valueOf("", 1003) + delay + ip.lastIndexOf(5, ""));
		}else if(delay > 0){
			task = new TimeoutTask();
			timer = new Timer();
			timer.schedule(task, delay);
		}
		// The task reads callback when it fires, so a null callback makes the timeout do nothing.
		this.callback = callback;
	}
	
	/**
	 * このインスタンスに対しtimerをキャンセルします。
	 */
	public final void cancel(){
		try{
			if(task != null){
				// Fields are nulled so repeated cancel calls do nothing; Timer.cancel ends the
				// timer thread.
				task.cancel();
				task = null;
			}

			if(timer != null){
				timer.cancel();
				timer = null;
			}
		}catch(TimerException e){
			/* 例外は無視します。 */
		}
	}
	
	/**
	 * タイムアウト処理を行うTimerTaskです。
	 *
	 *
	 */
	private class TimeoutTask extends TimerTask {
		/**
		 * TimerTask#run()に対するoverrideです。
		 */
		@Override
		public void run() {
			if(callback != null){
				callback.onTimeout();
			}
		}
	}
}
