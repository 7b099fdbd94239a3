/*
 * Plays short fixed tunes through the Nokia Sound API, one at a time under a priority rule. Each
 * play method passes its tune and priority to playSound, which does nothing when the game's
 * soundOption is 0. A static initializer fills the tune bytes, except CHARGED_SOUND, which is set
 * where it is declared.
 */
package robin;

import com.nokia.mid.sound.Sound;

public class SoundPlayer {
    private static final byte[] OPENING_SOUND, REFUSED_SOUND, GAME_OVER_SOUND, CLEARED_SOUND, HIT_SOUND;
    private static final byte[] CHARGED_SOUND = {2, 74, 58, 64, 4, 0, 17, 28, -126, 52, 37, 66, 116, 41,
        66, -76, 45, 64, 0};
    /**
     * Priority of the sound last started; a new sound cuts in only with a strictly higher value.
     */
    private volatile int playingPriority;
    GameCanvas game;
    private Sound player = null;

    public SoundPlayer(GameCanvas game) {
        playingPriority = 0;
        this.game = game;
    }

    public void release() {
    }

    public void playRefused() {
        playSound(3, REFUSED_SOUND);
    }

    public void playCharged() {
        playSound(3, CHARGED_SOUND);
    }

    public void playEnd(boolean cleared) {
        if (cleared) {
            playSound(4, CLEARED_SOUND);
        } else {
            playSound(4, GAME_OVER_SOUND);
        }
    }

    public void playOpening() {
        playSound(1, OPENING_SOUND);
    }

    public void playHit() {
        playSound(2, HIT_SOUND);
    }

    /**
     * Priorities are: opening 1, hit 2, refused throw and full charge 3, cleared level and game
     * over 4.
     */
    public void playSound(int priority, byte[] sound) {
        if (game.soundOption == 0) {
            return;
        }
        try {
            // With no player, or a player in any state other than 0, a fresh Sound is built and
            // played at gain 255 whatever the priority. In state 0 a new tune replaces the current
            // one only when its priority is higher, so a hit (2) during a full charge (3) is
            // dropped.
            if (player == null || player.getState() != 0) {
                if (player != null) {
                    player.release();
                }
                player = new Sound(sound, 1);
                player.setGain(255);
                player.play(1);
                playingPriority = priority;
                return;
            }
            if (priority > playingPriority) {
                player.stop();
                player.init(sound, 1);
                player.setGain(255);
                player.play(1);
                playingPriority = priority;
            }
        } catch (Exception ex) {
            // On failure the priority drops to 0, so the next sound is not blocked.
            playingPriority = 0;
        }
    }

    static {
        OPENING_SOUND = new byte[]{2, 74, 58, 64, 4, 0, 33, 30, -126, -83, 33, 2,
                            -83, 33, 2, 20, 49, 18, 16, 33, 67, 17, 33, 3, 12,
                            35, 2, 12, 34, -48, 0};
        REFUSED_SOUND = new byte[]{2, 74, 58, 64, 4, 0, 7, 32, -125, 8, 0};
        GAME_OVER_SOUND = new byte[]{2, 74, 58, 64, 4, 0, 15, 32, 70, 5,
                                    32, 94, 8, 57, 2, -16, 0};
        CLEARED_SOUND = new byte[]{2, 74, 58, 64, 4, 0, 21, 32, -125, 16, 53, 4, -111,
                                    -119, 10, 17, -119, 10, 17, -128, 0};
        HIT_SOUND = new byte[]{2, 74, 58, 64, 4, 0, 7, 34, -125, 16, 0};
    }
}
