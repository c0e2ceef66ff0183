/*
 * Plays short sound effects through one lazily created SoundPool, and can also play the device's
 * default notification sound. getSoundPool creates the pool on its first call and loads two raw
 * sounds, storing their ids in the public fields, so those ids stay 0 until it has run once. sound
 * calls it first and reports whether play started a stream.
 */
package com.bradavan.jingshuiqipz.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;

import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;

public class SoundUtils {

    private static SoundPool mSoundPool;
    public static int mSoundCloseId;
    public static int mSoundOpenId;

    public static SoundPool getSoundPool() {
        if (mSoundPool == null) {
            // Allows up to 10 simultaneous streams on the system audio stream.
            mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            mSoundCloseId = mSoundPool.load(App.getInstance(), R.raw.close, 1);
            mSoundOpenId = mSoundPool.load(App.getInstance(), R.raw.open, 1);
        }
        return mSoundPool;
    }

    /**
     * 生成提示音
     * @return 【true：成功，false：失败】
     */
    public static boolean sound(int soundId) {
        boolean isSuccess = true;
        getSoundPool();
        if (mSoundPool != null) {
            int streamId = mSoundPool.play(soundId, 1f, 1f, 1, 0, 1.0f);
            // SoundPool.play returns 0 when no stream was started, which is reported here as
            // failure.
            if (streamId == 0) {
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    // 默认的系统声音
    public static void systemDefaultSound(Context context){
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) ringtone.play();
    }
}
