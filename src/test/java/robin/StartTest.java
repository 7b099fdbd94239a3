/*
 * Checks the start sequence: two splash states, then the cover, with the sound option read from
 * the "setting" store. A loop polls the canvas state and records each change. During the fade,
 * before the cover reads the store, it adds a setting with the sound off, so the cover's first
 * tone must stay silent.
 */
package robin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static robin.MidletHarness.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
    /** Job 1: the splash (cover1, then cover2), then the cover; the sound setting comes from "setting". */
    @Test
    public void startShowsSplashThenCoverWithTheStoredSoundSetting() throws Exception {
        start();
        List<Short> states = new ArrayList<Short>();
        boolean seeded = false;
        while (game.state != GameCanvas.stateCover) {
            // A state is added only when it differs from the last one recorded, so the list holds
            // each step once, in order.
            if (states.isEmpty() || states.get(states.size() - 1) != game.state) {
                states.add(game.state);
            }
            // The record is added once, during the fade and so before the cover reads it; the
            // in-memory store starts empty in this JVM.
            if (game.state == GameCanvas.stateSplashFade && !seeded) {
                // A player who turned the sound off before: the store holds 0.
                RecordStore store = RecordStore.openRecordStore("setting", true);
                store.addRecord(new byte[] {0, 0}, 0, 2);
                store.closeRecordStore();
                seeded = true;
            }
            sleep(5);
        }
        // Only two states come before the cover: 5 first, then 55.
        assertEquals("[5, 55]", states.toString());
        waitFor("the cover's icon", () -> game.iconImage != null);
        assertNotNull(game.coverImage);
        assertTrue(game.gameThread.isAlive());
        waitFor("the cover is set up", () -> !game.firstRun);
        assertEquals(0, game.soundOption);
        // The cover reads the stored 0, so its first tone is never printed.
        assertEquals("the first cover's tone is silenced by the stored setting", "", sounds());
    }
}
