/*
 * When a sound finishes, stops the service's vibration, rewinds the player to the start for the
 * next playback, and removes null from the service's listeners.
 */
package unnamed;

import android.media.MediaPlayer;

import cn.dalbenor.tsensor.core.MainService;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MainService service;

    public PlaybackCompletionListener(MainService service) {
        this.service = service;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        MainService svc = this.service;
        svc.vibrator.cancel();
        player.seekTo(0);
        svc.listeners.remove(null);
    }
}
