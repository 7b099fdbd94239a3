/*
 * Drives the main menu from the cover: it opens, wraps and closes the menu, and visits the records
 * table, the sound settings and the two text forms. Every test begins and ends on the cover
 * because selectFromMainMenu waits for it there. The tests share one MIDlet and one in-memory
 * record store, so a value saved by one test is still there for later tests.
 */
package robin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static robin.MidletHarness.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {
    @BeforeClass
    public static void startTheMidlet() throws Exception {
        // The MIDlet is started once for the whole class, so every test sees the state the tests
        // before it left behind.
        startOnTheCover();
    }

    @After
    public void backToTheCover() {
        // Only the menu is backed out with the right soft key here; a test that ends elsewhere
        // must already have returned on its own, or the wait below times out.
        if (game.state == GameCanvas.stateMenu) {
            press(RIGHT_SOFT);
        }
        waitForState(GameCanvas.stateCover);
    }

    /** Job 2: the left soft key opens the menu, up and down wrap, the right soft key goes back. */
    @Test
    public void menuOpensWrapsAndGoesBack() {
        press(LEFT_SOFT);
        waitForState(GameCanvas.stateMenu);
        // This compares references, so it passes only when the menu shown is the main-menu array
        // itself and not the in-game one.
        waitFor("the menu is drawn", () -> game.currentMenu == game.menuLabels[0]);
        assertArrayEquals(new String[] {"开始", "设置", "帮助", "关于", "排行榜", "退出游戏"}, game.currentMenu);
        assertEquals(0, game.cursorIndex);
        // With six rows, UP from row 0 wraps to row 5, and DOWN from row 5 wraps back to 0.
        press(action(Canvas.UP));
        assertEquals(5, game.cursorIndex);
        press(action(Canvas.DOWN));
        assertEquals(0, game.cursorIndex);
        press(RIGHT_SOFT);
        waitForState(GameCanvas.stateCover);
    }

    /** Job 8: 排行榜 shows the ten rows of "RobinTop5"; fire goes back to the menu. */
    @Test
    public void recordsShowTheTableAndGoBack() {
        selectFromMainMenu(4);
        waitForState(GameCanvas.stateTop5);
        for (int row = 0; row < 10; row++) {
            // The fresh in-memory store holds ten rows, each with score 0 and the default name
            // padded with spaces.
            assertEquals(0, game.topScores[row]);
            assertEquals("李逍遥     ", new String(game.topNames[row]));
        }
        press(action(Canvas.FIRE));
        waitForState(GameCanvas.stateMenu);
        // subState still holds the cover, the screen the menu was opened from.
        assertEquals(GameCanvas.stateCover, game.subState);
    }

    /** Job 9: left/right flip the sound, fire saves it in "setting", the right soft key cancels. */
    @Test
    public void settingsSaveOrCancelTheSoundOption() throws Exception {
        selectFromMainMenu(1);
        waitForState(GameCanvas.stateSettings);
        // With no "setting" record yet, the option starts at 1; RIGHT flips it to 0.
        assertEquals(1, game.soundOption);
        press(action(Canvas.RIGHT));
        assertEquals(0, game.soundOption);
        press(action(Canvas.FIRE));
        waitForState(GameCanvas.stateMenu);
        assertEquals(0, storedSoundOption());

        // The cursor stays where it is after cancelling, so the later FIRE at 104 reopens the
        // settings row without moving.
        assertEquals("saving puts the cursor back on the first row", 0, game.cursorIndex);
        press(action(Canvas.DOWN));
        press(action(Canvas.FIRE));
        waitForState(GameCanvas.stateSettings);
        press(action(Canvas.LEFT));
        assertEquals(1, game.soundOption);
        // The right soft key leaves without saving: the option goes back to the stored 0 instead
        // of the 1 just chosen.
        press(RIGHT_SOFT);
        waitForState(GameCanvas.stateMenu);
        assertEquals("cancel keeps the stored value", 0, game.soundOption);
        assertEquals(0, storedSoundOption());
        press(action(Canvas.FIRE));
        waitForState(GameCanvas.stateSettings);
        press(action(Canvas.RIGHT));
        // The left soft key saves like FIRE does, so the stored byte becomes 1.
        press(LEFT_SOFT);
        waitForState(GameCanvas.stateMenu);
        assertEquals(1, storedSoundOption());
    }

    private static byte storedSoundOption() throws Exception {
        // Opening with create false throws instead of making a new store, so this fails if the
        // settings were never saved.
        RecordStore store = RecordStore.openRecordStore("setting", false);
        byte value = store.getRecord(1)[0];
        store.closeRecordStore();
        return value;
    }

    /** Job 10: 帮助 shows the long instructions; 返回 goes back to the menu where it was. */
    @Test
    public void helpShowsTheInstructionsAndGoesBack() {
        assertEquals("基本操作", openFormAndGoBack(2).substring(0, 4));
    }

    /** Job 11: 关于 shows the short contact text; 返回 goes back. */
    @Test
    public void aboutShowsTheContactTextAndGoesBack() {
        assertTrue(openFormAndGoBack(3).startsWith("示例游戏公司\n客服电话"));
    }

    private static String openFormAndGoBack(int row) {
        selectFromMainMenu(row);
        waitFor("the form is shown", () -> shown() instanceof HelpForm);
        HelpForm form = (HelpForm) shown();
        assertEquals("游戏说明", form.getTitle());
        String text = ((StringItem) form.get(0)).getText();
        // The back command is sent straight to the form's listener method, the same call the
        // display makes when the command is chosen.
        form.commandAction(form.backCommand, form);
        waitFor("the canvas is shown again", () -> shown() == game);
        waitForState(GameCanvas.stateMenu);
        return text;
    }
}
