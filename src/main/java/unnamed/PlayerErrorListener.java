package unnamed;

import android.media.MediaPlayer;

/** A player error leaves the alarm player reset for the next alarm. */
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final int kind;

    public PlayerErrorListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        player.reset();
        return true;
    }
}
