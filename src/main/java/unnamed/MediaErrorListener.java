/*
 * On a playback error, resets the player so it can be set up again. Returning true marks the error
 * as handled, so no completion callback follows.
 */
package unnamed;

import android.media.MediaPlayer;

import cn.dalbenor.tsensor.core.MainService;

/** A player error leaves the service's player reset. */
public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public final MainService service;

    public MediaErrorListener(MainService service) {
        this.service = service;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        player.reset();
        return true;
    }
}
