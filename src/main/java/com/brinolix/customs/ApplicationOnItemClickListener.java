/*
 * Base item-click listener offering the same key-click sound, gated by CommonUtils.getSound.
 */
package com.brinolix.customs;

import android.content.Context;
import android.media.AudioManager;
import android.widget.AdapterView;

import com.zenrono.commonlibrary.utils.CommonUtils;

public abstract class ApplicationOnItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Not part of AdapterView.OnItemClickListener; subclasses call it from onItemClick, which they
     * still must implement.
     */
    public void onClick(Context context) {
        if (CommonUtils.getSound(context)) {
            AudioManager am =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            float volume =
                    1.0f;
            am.playSoundEffect(AudioManager.FX_KEY_CLICK, volume);
        }
    }
}
