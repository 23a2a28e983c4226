/*
 * Keeps one lazily created player for looping background music. prepare builds and prefetches a
 * player without starting it. playLoop and playWithLoop start playback, reusing the player when
 * the url matches currentUrl. restartIfNotPlaying, called each frame, restarts a player that
 * exists but is not started. A volume of 0 means no player is created or started. closePlayer
 * frees the player but keeps currentUrl, so replay can rebuild it; stop also forgets the url.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    /**
     * Kept within 0..100; 0 turns music off.
     */
    public int volume = 50;
    private Player player = null;
    public String currentUrl = null;
    private static MusicPlayer instance;

    private MusicPlayer() {
    }

    public static MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public final void prepare(String url) {
        this.currentUrl = url;
        if (this.volume != 0) {
            try {
                String mimeType = "audio/midi";
                // The MIME type follows a substring of the url, with MIDI as the default.
                if (url.indexOf(".wav") > -1) {
                    mimeType = "audio/wav";
                } else if (url.indexOf(".amr") > -1) {
                    mimeType = "audio/amr";
                }
                // Closes any earlier player before making a new one.
                this.closePlayer();
                this.player = Manager.createPlayer(this.getClass().getResourceAsStream(url), mimeType);
                this.player.realize();
                this.player.prefetch();
                // A loop count of -1 repeats indefinitely.
                this.player.setLoopCount(-1);
                this.setVolume(this.volume);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public final void setVolume(int volume) {
        // Clamped, e.g. 150 becomes 100 and -5 becomes 0; the value is stored even when no player
        // exists.
        if (volume > 100) {
            volume = 100;
        }
        if (volume < 0) {
            volume = 0;
        }
        this.volume = volume;
        if (this.player == null) {
            return;
        }
        VolumeControl volume_control = (VolumeControl) this.player.getControl("VolumeControl");
        volume_control.setLevel(volume);
    }

    public final void restartIfNotPlaying() {
        if (this.player == null) {
            return;
        }
        // Covers the unrealized, realized and prefetched states, including a prepared player not
        // yet started and one that finished a finite loop.
        if (this.player.getState() > Player.CLOSED && this.player.getState() < Player.STARTED) {
            this.replay();
        }
    }

    public final void replay() {
        if (this.currentUrl == null) {
            return;
        }
        this.playLoop(this.currentUrl);
    }

    public final void playLoop(String url) {
        this.playWithLoop(url, -1, this.volume);
    }

    public final void playWithLoop(String url, int loopCount, int volume) {
        if (volume > 100) {
            volume = 100;
        }
        if (volume < 0) {
            volume = 0;
        }
        // A zero volume returns before anything changes, so this.volume and the player stay as
        // they were.
        if (volume == 0) {
            return;
        }
        try {
            // An existing player is reused for the same url; one for another url is closed first.
            if (!url.equals(this.currentUrl)) {
                this.closePlayer();
            }
            this.currentUrl = url;
            // A new player is made only when none exists; a reused player keeps its earlier loop
            // count.
            if (this.player == null) {
                String mimeType = "audio/midi";
                if (url.indexOf(".wav") > -1) {
                    mimeType = "audio/wav";
                } else if (url.indexOf(".amr") > -1) {
                    mimeType = "audio/amr";
                }
                this.player = Manager.createPlayer(this.getClass().getResourceAsStream(url), mimeType);
                this.player.prefetch();
                this.player.setLoopCount(loopCount);
            }
            VolumeControl volume_control = (VolumeControl) this.player.getControl("VolumeControl");
            volume_control.setLevel(volume);
            this.volume = volume;
            this.player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a player exists and the volume is not zero.
     */
    public final boolean isSoundOn() {
        if (this.player == null) {
            return false;
        }
        if (this.volume == 0) {
            return false;
        }
        return true;
    }

    public final void closePlayer() {
        try {
            if (this.player != null) {
                this.player.close();
                this.player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike closePlayer, also clears currentUrl, so replay and restartIfNotPlaying have nothing
     * to restart.
     */
    public final void stop() {
        this.currentUrl = null;
        try {
            if (this.player != null) {
                this.player.close();
                this.player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
