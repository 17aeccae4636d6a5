// Stand-in for the Qiniu PLDroidPlayer SDK's PLMediaPlayer (com.pili.pldroid.player), which can't
// be had here: the platform's android.media.MediaPlayer under the SDK's name, with the SDK's
// completion and error listener types that PLVideoTextureView forwards to.
package com.pili.pldroid.player;

import android.media.MediaPlayer;

public class PLMediaPlayer extends MediaPlayer {

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnErrorListener {
        /** errorCode: the platform's extra code of the error, or its kind when there is none; an IO error is -5. */
        boolean onError(PLMediaPlayer mp, int errorCode);
    }
}
