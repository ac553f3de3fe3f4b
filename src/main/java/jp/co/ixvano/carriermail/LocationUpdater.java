/*
 * Obtains a device location within a time limit and reports it as this task's result. start
 * registers this object for updates from a provider with zero time and distance thresholds and
 * starts a daemon Timer. Each onLocationChanged turns the coordinates into text and posts 10000,
 * while the timer removes updates and posts 10002 after 15000 ms. stop removes updates, cancels
 * the timer and sets 10001; toBundle packs the state and the location text.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class LocationUpdater extends BaseTask implements LocationListener {
    //タイムアウト時間
    private static final int TIMEOUT_MS = 15000;
    //Context
    private Context context = null;
    //位置情報
    private String location = null;
    //タイマー
    private Timer timer = null;

    /**
     * Static entry used from the TimerTask, which runs on the timer's own thread.
     */
    public static void stopLocationUpdates(LocationUpdater updater) {
        updater.removeUpdates2();
    }

    public LocationUpdater(Context context) {
        super();
        this.context = context;
    }
    @Override
    public Bundle toBundle() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(TextDecoder.decode(5, ""), getState());
            bundle.putString(StringDecoder.decode("", 297), location);
            return bundle;
        } catch (LocationError e) {
        }
        return null;
    }
    @Override
    public boolean start() {
        try {
            requestUpdates();
            return true;
        } catch (LocationError e) {
            return false;
        }
    }
    @Override
    public void stop() {
        try {
            removeUpdates2();
            setResult(10001);
        } catch (LocationError e) {
        }
    }
    /**
     * Does nothing, so updates and the timeout keep running while paused.
     */
    @Override
    public void pause() {
    }

    /**
     * 位置情報の取得を開始する。<br>
     * 
     */
    private final void requestUpdates() {
        try {
            //LocationManagerの取得
            LocationManager locationMgr = 
                    (LocationManager) context.getSystemService(
                            StringDecoder.decode("", 135));
            //位置情報の取得を開始
            locationMgr.requestLocationUpdates(
                    TextDecoder.decode(-60, ""), 0L, 0.0F, this);
            //タイマーの起動
            timer = new Timer(true);
            // Runs once, TIMEOUT_MS after start, on the timer thread. Because stop cancels and
            // nulls the timer, a stop before 15000 ms prevents this timeout result.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        //位置情報の取得停止
                        stopLocationUpdates(LocationUpdater.this);
                        //中断
                        postResult(10002);
                    } catch (LocationError e) {
                    }
                }
            };
            timer.schedule(task, TIMEOUT_MS);
        } catch (LocationError e) {
        }
    }

    /**
     * 位置情報の取得を停止する。<br>
     * 
     */
    private final void removeUpdates2() {
        //LocationManagerの取得
        LocationManager locationMgr = (LocationManager)context
                .getSystemService(TextDecoder.decode(94, ""));
        //位置情報の取得を中止
        locationMgr.removeUpdates(this);
        //タイマーを停止
        if(timer != null){
            // Nulling the field after cancel makes repeated calls skip this step; removeUpdates on
            // the manager still runs each time.
            timer.cancel();
            timer = null;
        }
    }
    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are converted with String.valueOf, so a latitude of 35.5 appears as the text
        // 35.5, appended after a decoded prefix.
        try {
            //位置情報の取得
            this.location =
                    TextDecoder.decode(80, "")
                    + String.valueOf(location.getLatitude())
                    + "" + String.valueOf(location
                            .getLongitude());
            // Posting 10000 here does not remove updates or cancel the timer.
            postResult(10000);
        } catch (LocationError e) {
        }
    }
    @Override
    public void onProviderDisabled(String provider) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
