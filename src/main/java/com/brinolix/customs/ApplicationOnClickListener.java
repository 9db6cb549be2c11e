/*
 * Base click listener offering a key-click sound, played only when CommonUtils.getSound reports
 * sound enabled.
 */
package com.brinolix.customs;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.zenrono.commonlibrary.utils.CommonUtils;

public abstract class ApplicationOnClickListener implements View.OnClickListener{
    /**
     * Overload, not the interface callback; a subclass calls it from its own onClick(View).
     */
    public void onClick(View v, Context context) {
        if(CommonUtils.getSound(context)) {
        AudioManager am =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float volume =
        1.0f;
        am.playSoundEffect(AudioManager.FX_KEY_CLICK, volume);
        }
    }
}
