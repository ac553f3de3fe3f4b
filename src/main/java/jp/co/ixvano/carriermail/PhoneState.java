package jp.co.ixvano.carriermail;

import android.content.Context;
import android.media.AudioManager;

/**
 * The phone's call state as the welcome screens ask for it: 0 idle, 1 ringing, 2 in a call
 * (the audio mode, which needs no phone permission).
 */
public final class PhoneState {

    private PhoneState() {
    }

    public static int getPhoneState() {
        AudioManager audio = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        return audio == null ? AudioManager.MODE_NORMAL : audio.getMode();
    }
}
