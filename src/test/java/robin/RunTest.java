/*
 * Plays whole runs on the live game loop: losing every life, clearing levels up to the last one,
 * and entering a name for a top score. Tests stack or down soldiers by hand and then wait for the
 * state the loop reaches. Each test starts from the cover; the After step forces it back so the
 * next startPlaying can begin.
 */
package robin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static robin.MidletHarness.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class RunTest {
    @BeforeClass
    public static void startTheMidlet() throws Exception {
        // One MIDlet and one in-memory store serve every test here, so a score stored by one test
        // stays in the table for the others.
        startOnTheCover();
    }

    @After
    public void backToTheCover() {
        // Setting the state directly skips any screen a test ended on, since the next test's
        // startPlaying waits for the cover.
        game.state = GameCanvas.stateCover;
    }

    /** A soldier of the wave that is not out yet stands stacked at the wall beside the hero. */
    private static void stackASoldierBesideTheHero() {
        // Only a soldier that is down and not of type 2 is used. If none qualifies, nothing is
        // stacked and the caller's wait times out.
        for (Soldier soldier : game.monsters) {
            if (soldier.state == Soldier.STATE_DEAD && soldier.soldierType != 2) {
                soldier.target.set(149, game.hero.position.posY);
                // Placed at x 149 on the hero's own row, in the hit state and moving up, the
                // soldier stands stacked at the wall next to him.
                soldier.position.set(149, game.hero.position.posY);
                soldier.setVelocity(0, -1);
                soldier.setState(Soldier.STATE_HIT);
                return;
            }
        }
    }

    /** Job 5: a stacked soldier knocks the hero off; the level starts again with one life less. */
    @Test
    public void losingEveryLifeEndsTheRun() {
        startPlaying();
        stackASoldierBesideTheHero();
        // The first knock restarts level 1 at the intro, and the HUD now shows one life.
        waitForState(GameCanvas.stateLevelIntro);
        assertEquals("1\n9\n分数:0\n第 1 关\n", screen());
        press(48);
        waitForState(GameCanvas.statePlaying);
        sounds();
        stackASoldierBesideTheHero();
        // With no life left, the second knock ends the run; the 17-byte tone plays and the loop
        // returns to the cover by itself.
        waitFor("the run ends", () -> game.state == GameCanvas.stateGameOver);
        assertTrue(screen().endsWith("游戏结束\n"));
        waitForSound(17);
        waitForState(GameCanvas.stateCover);
    }

    /** Job 6: a downed wave shows 胜利 and 第一关结束; a key starts a bigger wave; the tenth ends the run. */
    @Test
    public void clearedLevelsLeadToTheNextAndTheTenthEndsTheRun() {
        startPlaying();
        // The wave is marked as fully out and every soldier is downed, so the loop sees level 1
        // cleared, shows the win screen and plays the 21-byte tone.
        downTheWave(10);
        assertEquals("胜利\n第一关结束\n", screen().substring(screen().indexOf("胜利")));
        waitForSound(21);
        press(48);
        waitForState(GameCanvas.stateLevelIntro);
        assertTrue(screen().endsWith("第 2 关\n"));
        int[] kinds = new int[3];
        for (int i = 0; i < 20; i++) {
            kinds[game.monsters[i].soldierType]++;
        }
        // Level 2 has 20 soldiers, [6, 10, 4], which is twice level 1's [3, 5, 2].
        assertEquals("[6, 10, 4]", java.util.Arrays.toString(kinds));
        // Raising the level to 9 makes the next clear the tenth. The wave claimed as fully out is
        // 80 soldiers, and its win screen shows the closing line.
        game.level = 9;
        press(48);
        waitForState(GameCanvas.statePlaying);
        downTheWave(80);
        assertTrue(screen().endsWith("胜利\n恭喜您通关\n"));
        // A score of 100 beats the zero rows, so the run asks for a name, and the game thread
        // blocks in WAITING until the box is confirmed.
        game.score = 100;
        press(48);
        waitFor("the name box", () -> shown() instanceof NameInputBox);
        waitFor("the game thread waits for the name", () -> game.gameThread.getState() == Thread.State.WAITING);
        NameInputBox box = (NameInputBox) shown();
        box.commandAction(box.confirmCommand, box);
        waitForState(GameCanvas.stateTop5);
        assertTrue(java.util.Arrays.stream(game.topScores).anyMatch(score -> score == 100));
    }

    /**
     * sounds() is cleared first, so the caller's waitForSound sees only the win tone.
     */
    private static void downTheWave(int size) {
        sounds();
        game.spawnedInWave = size;
        for (Soldier soldier : game.monsters) {
            soldier.setState(Soldier.STATE_DEAD);
        }
        waitForState(GameCanvas.stateWin);
    }

    /** Job 7: a top-five score asks for a name; 确定 stores it and shows the table with the row blinking. */
    @Test
    public void nameEntryStoresTheScoreAndName() throws Exception {
        // 4200 is above every stored row, so it goes to row 0. The box allows four characters, and
        // "ROB" is padded to eight.
        endARunWithTheNameBox(4200);
        NameInputBox box = (NameInputBox) shown();
        assertEquals("输入您的名字", box.getTitle());
        assertEquals(4, box.getMaxSize());
        box.setString("ROB");
        box.commandAction(box.confirmCommand, box);
        waitForState(GameCanvas.stateTop5);
        assertEquals(4200, game.topScores[0]);
        assertEquals("ROB     ", new String(game.topNames[0]));
        // The frame loop's own paints also step the blink, so it rests, hidden, while five are counted.
        game.hideNotify();
        // Once the thread is in TIMED_WAITING, only these five paints step the blink, and the new
        // row shows in two of them.
        waitFor("the frame loop to rest", () -> game.gameThread.getState() == Thread.State.TIMED_WAITING);
        int shownRows = 0;
        for (int frame = 0; frame < 5; frame++) {
            shownRows += screen().contains("4200\nROB") ? 1 : 0;
        }
        assertEquals("the new row blinks", 2, shownRows);
        game.showNotify();
        RecordStore store = RecordStore.openRecordStore("RobinTop5", false);
        // The table is stored as ten records.
        assertEquals(10, store.getNumRecords());
        store.closeRecordStore();
        press(action(Canvas.FIRE));
        waitForState(GameCanvas.stateMenu);
        press(RIGHT_SOFT);

        // Confirming a box left untouched stores 300 on row 1 under the same default name the
        // empty rows carry.
        endARunWithTheNameBox(300);
        box = (NameInputBox) shown();
        box.commandAction(box.confirmCommand, box);
        waitForState(GameCanvas.stateTop5);
        assertEquals("李逍遥     ", new String(game.topNames[1]));
        press(action(Canvas.FIRE));
        waitForState(GameCanvas.stateMenu);
    }

    /**
     * With lives at 0, the stacked soldier ends the run; the state must be 17 while the name box
     * is shown.
     */
    private static void endARunWithTheNameBox(int score) {
        startPlaying();
        game.score = score;
        game.hero.lives = 0;
        stackASoldierBesideTheHero();
        waitFor("the name box", () -> shown() instanceof NameInputBox);
        assertEquals(17, game.state);
    }
}
