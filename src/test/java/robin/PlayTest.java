package robin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static robin.MidletHarness.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    private static String firstCoverSounds;

    @BeforeClass
    public static void startTheMidlet() throws Exception {
        startOnTheCover();
        waitFor("the first cover's tone", () -> !game.firstRun);
        firstCoverSounds = sounds();
    }

    @After
    public void backToTheCover() {
        game.keyReleased(action(Canvas.FIRE));
        game.state = GameCanvas.stateCover;
    }

    /** Job 3: 开始 resets the run, gives the hero 2 lives, builds the first wave and shows "第 1 关". */
    @Test
    public void newGameShowsTheFirstLevelAndTheHud() {
        game.score = 1200;
        game.level = 4;
        game.hero.lives = 0;
        selectFromMainMenu(0);
        waitForState(GameCanvas.stateLevelIntro);
        assertEquals("2\n9\n分数:0\n第 1 关\n", screen());
        int[] kinds = new int[3];
        for (int i = 0; i < 10; i++) {
            kinds[game.monsters[i].soldierType]++;
        }
        assertEquals("[3, 5, 2]", java.util.Arrays.toString(kinds));
        press(48);
        waitForState(GameCanvas.statePlaying);
    }

    /** Job 4: up and down move the hero between y 30 and 140, fire throws a flying sword, right drops a talisman. */
    @Test
    public void playMovesThrowsAndDropsATalisman() {
        startPlaying();
        game.keyPressed(50);
        waitFor("the hero reaches the top", () -> game.hero.position.posY == 30);
        sleep(200);
        assertEquals(30, game.hero.position.posY);
        game.keyReleased(50);
        game.keyPressed(56);
        waitFor("the hero reaches the bottom", () -> game.hero.position.posY == 140);
        sleep(200);
        assertEquals(140, game.hero.position.posY);
        game.keyReleased(56);
        press(53);
        waitFor("a flying sword is out", () -> game.dropCount == 1);
        press(54);
        waitFor("a talisman falls", () -> game.ballCount == 1);
        assertTrue(screen().startsWith("2\n8\n"));
    }

    /** Job 13: the left soft key in play or in the level intro opens the in-game menu. */
    @Test
    public void inGameMenuGoesOnOrBackToTheCover() {
        selectFromMainMenu(0);
        waitForState(GameCanvas.stateLevelIntro);
        press(LEFT_SOFT);
        waitForState(GameCanvas.stateMenu);
        assertEquals("继续\n设置\n帮助\n关于\n排行榜\n回主菜单\n", screen());
        press(action(Canvas.FIRE));
        waitForState(GameCanvas.stateLevelIntro);
        press(48);
        waitForState(GameCanvas.statePlaying);
        press(LEFT_SOFT);
        waitForState(GameCanvas.stateMenu);
        press(LEFT_SOFT);
        waitForState(GameCanvas.statePlaying);
        press(LEFT_SOFT);
        press(action(Canvas.UP));
        press(action(Canvas.FIRE));
        waitForState(GameCanvas.stateCover);
    }

    /** Job 14: the host pausing the MIDlet in play stops the game on 暂停; fire resumes it. */
    @Test
    public void pauseStopsPlayUntilFire() {
        startPlaying();
        midlet.pauseApp();
        assertEquals(GameCanvas.statePause, game.state);
        assertTrue(screen().endsWith("暂停\n"));
        midlet.startApp();
        press(action(Canvas.FIRE));
        waitForState(GameCanvas.statePlaying);
    }

    /** Job 15: the right soft key in play asks 退出游戏吗？; 取消 goes on, 确定 goes to the cover. */
    @Test
    public void exitPromptCancelsOrLeaves() {
        startPlaying();
        press(RIGHT_SOFT);
        waitForState(GameCanvas.stateExitConfirm);
        assertEquals("退出游戏吗？\n确定\n取消\n取消\n", screen());
        press(action(Canvas.FIRE));
        waitForState(GameCanvas.statePlaying);
        press(RIGHT_SOFT);
        waitForState(GameCanvas.stateExitConfirm);
        press(action(Canvas.LEFT));
        assertTrue(screen().endsWith("确定\n"));
        press(action(Canvas.FIRE));
        waitForState(GameCanvas.stateCover);
    }

    /** Job 16: the first cover and a full charge sound; with the sound set off, none does. */
    @Test
    public void soundsPlayUnlessTurnedOff() {
        assertEquals("Sound: play 31 bytes\n", firstCoverSounds);
        startPlaying();
        charge();
        waitForSound(19);
        press(LEFT_SOFT);
        press(action(Canvas.DOWN));
        press(action(Canvas.FIRE));
        waitForState(GameCanvas.stateSettings);
        press(action(Canvas.RIGHT));
        press(action(Canvas.FIRE));
        waitForState(GameCanvas.stateMenu);
        press(action(Canvas.FIRE));
        waitForState(GameCanvas.statePlaying);
        charge();
        assertEquals("", sounds());
    }

    /** Holds fire until the charge is full and the hero has thrown, then lets go. */
    private static void charge() {
        sounds();
        game.keyPressed(53);
        waitFor("the charge", () -> game.hero.state == PlayerCharacter.STATE_THROW);
        waitFor("the throw", () -> game.hero.state != PlayerCharacter.STATE_THROW);
        game.keyReleased(53);
    }
}
