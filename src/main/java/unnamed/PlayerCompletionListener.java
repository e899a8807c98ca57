package unnamed;

import android.media.MediaPlayer;

/** The alarm sound ended: it plays again until the alarm is stopped or its time is up. */
public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;

    public PlayerCompletionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (!AlertManager.stopped && AlertManager.currentAlertKey != null) {
            player.start();
        }
    }
}
