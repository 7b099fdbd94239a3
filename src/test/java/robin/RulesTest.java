/*
 * Checks the game rules without the real-time loop. It stops the game thread once and then
 * advances play one updateGame call at a time, so frame counts are exact. Each test starts on a
 * freshly built first level in play, sets up soldiers, swords, talismans or items by hand, and
 * checks state, score, lives, the stored table and the tone lines printed to the console.
 */
package robin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static robin.MidletHarness.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, stepped frame by frame with the game's own loop stopped. */
public class RulesTest {
    @BeforeClass
    public static void startAndStopTheLoop() throws Exception {
        startOnTheCover();
        // The loop is stopped only after the cover has built its sound player and icon, so no
        // cover setup is left half done when the thread ends.
        waitFor("the cover's sound player", () -> game.soundPlayer != null && game.iconImage != null);
        Thread loop = game.gameThread;
        game.stopThread();
        // After join, only this test thread touches the game, so no frame runs between the steps
        // below.
        loop.join();
    }

    /** A fresh first level in play, its first soldier more than a hundred frames away. */
    @Before
    public void newLevel() {
        game.level = 0;
        game.score = 0;
        game.hero.lives = 2;
        // One update after requestStart builds the level. The state is then forced to playing, and
        // renderDone is set by hand because nothing is drawn now. sounds() clears any tone that
        // setup printed.
        game.requestStart(false);
        game.updateGame();
        game.state = GameCanvas.statePlaying;
        game.renderDone = true;
        sounds();
    }

    /**
     * Each call is one frame of game logic with no paint, so a test can count frames exactly.
     */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.updateGame();
        }
    }

    private static int[] recordOne() throws Exception {
        RecordStore store = RecordStore.openRecordStore("RobinTop5", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // Only the first 20 bytes are read, each widened to an int as a signed byte.
        int[] nibbles = new int[20];
        for (int i = 0; i < 20; i++) {
            nibbles[i] = record[i];
        }
        return nibbles;
    }

    @Test
    public void top5KeepsNibblesRanksTiesBelowAndDropsTheTenthRow() throws Exception {
        game.insertScore(300, "A");
        // The score is stored one hex digit per byte, lowest first: 12 + 2*16 + 1*256 = 300.
        assertEquals("[12, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 4, 0, 0]",
                java.util.Arrays.toString(recordOne()));
        game.insertScore(300, "B");
        // A score equal to one already stored goes below it, and names are padded to eight
        // characters.
        assertEquals("A       |B       ", new String(game.topNames[0]) + "|" + new String(game.topNames[1]));
        for (int score = 1000; score <= 9000; score += 1000) {
            game.insertScore(score, "S" + score / 1000);
        }
        // Nine higher scores plus A and B make eleven rows. Only ten are kept, so B, the lowest of
        // the tie, falls off and A ends on row 9.
        assertEquals("the old tenth row is dropped", "A       ", new String(game.topNames[9]));
        game.insertScore(100, "C");
        // 100 is below the 300 on the last row, so the table does not change; neither does it for
        // the 0 that follows.
        assertEquals("a score under all ten rows is not stored", 300, game.topScores[9]);
        game.insertScore(0, "");
        assertEquals(9000, game.topScores[0]);
        assertEquals(300, game.topScores[9]);

        // The rows run 9000 down to 1000, so row 4 holds 5000, and a score must be strictly above
        // it to qualify.
        assertFalse("under the fifth row", game.qualifiesForTop5(4500));
        assertFalse("a tie with the fifth row", game.qualifiesForTop5(5000));
        assertTrue(game.qualifiesForTop5(5001));
    }

    @Test
    public void fireThrowsUpToThreeSwordsAndAFullChargeThrowsThree() {
        for (int i = 0; i < 3; i++) {
            // Each tap throws one sword, and three taps leave three swords out.
            tapFire();
        }
        assertEquals(3, game.dropCount);
        assertEquals("", sounds());
        // A fourth tap is refused with the 11-byte tone instead of a throw.
        tapFire();
        assertEquals("a fourth sword is refused", 3, game.dropCount);
        assertEquals("Sound: play 11 bytes\n", sounds());
        frames(40);
        assertEquals("all swords are gone", 0, game.dropCount);

        game.keyPressed(53);
        // Fire held for 16 frames is still charging; the 17th frame turns the charge into a throw
        // and plays the 19-byte tone.
        frames(16);
        assertEquals(PlayerCharacter.STATE_CHARGE, game.hero.state);
        frames(1);
        assertEquals(PlayerCharacter.STATE_THROW, game.hero.state);
        assertEquals("Sound: play 19 bytes\n", sounds());
        // Letting go right after the throw starts gives two swords, as the test message says.
        game.keyReleased(53);
        frames(1);
        assertEquals("let go before the charge strip ends: two swords", 2, game.dropCount);
        frames(40);

        game.keyPressed(53);
        frames(17);
        // Twelve paints with no update between them run the charge strip to its end, which the
        // earlier release cut short; the next frame then throws three swords while the key is
        // still held.
        for (int i = 0; i < 12; i++) {
            screen();
        }
        frames(1);
        assertEquals("a full charge throws three swords by itself", 3, game.dropCount);
        // The outer two swords are marked as swords of a charged throw.
        assertTrue(game.tripleDrops[0] && game.tripleDrops[2]);
        game.keyReleased(53);
        frames(1);
        assertEquals(3, game.dropCount);
        frames(5);
        // Releasing adds no sword, and five frames later the hero is idle again.
        assertEquals(PlayerCharacter.STATE_IDLE, game.hero.state);
    }

    /**
     * The key is down for exactly one update and up for the next, so each call is a single tap.
     */
    private static void tapFire() {
        game.keyPressed(53);
        frames(1);
        game.keyReleased(53);
        frames(1);
    }

    @Test
    public void theHeroRetreatsOnceAndJumpsAndFallsOnTheLastLife() {
        PlayerCharacter hero = game.hero;
        hero.lives = 1;
        hero.position.set(126, 40);
        // The first retreat puts the hero back on the top row at y 30 and makes him recover; 22
        // updates bring him back to idle.
        hero.retreat();
        assertEquals(30, hero.position.posY);
        assertEquals(PlayerCharacter.STATE_RECOVER, hero.state);
        for (int i = 0; i < 22; i++) {
            hero.update();
        }
        assertEquals(PlayerCharacter.STATE_IDLE, hero.state);
        // Over the two retreats lives go from 1 to -1, and the second retreat starts a jump
        // instead of a recovery.
        hero.retreat();
        assertEquals(PlayerCharacter.STATE_JUMP, hero.state);
        assertEquals(-1, hero.lives);
        while (hero.state == PlayerCharacter.STATE_JUMP) {
            hero.update();
        }
        assertEquals(PlayerCharacter.STATE_FALL, hero.state);
        // The fall carries the hero below y 180, past the bottom of his y 30 to 140 range, and the
        // next game frame sees it and ends the run.
        assertTrue(hero.position.posY > 180);
        frames(1);
        assertEquals(GameCanvas.stateGameOver, game.state);
    }

    @Test
    public void soldiersTakeThreeTwoOrOneHitsAndAKnockdownScores() {
        for (int type = 0; type < 3; type++) {
            Soldier soldier = game.monsters[0];
            soldier.setType(game.sprites, type);
            soldier.reset((short) 0, (short) 1, (short) 1);
            soldier.setState(Soldier.STATE_FIGHT);
            int hits = 0;
            // Each tick(1) takes one hit; types 0, 1 and 2 fight for 3, 2 and 1 ticks, so hits
            // equals 3 - type.
            while (soldier.state == Soldier.STATE_FIGHT) {
                soldier.tick(1);
                hits++;
            }
            assertEquals(3 - type, hits);
            assertEquals(Soldier.STATE_RUN, soldier.state);
        }

        Soldier climber = game.monsters[0];
        climber.setType(game.sprites, 0);
        climber.reset((short) 0, (short) 1, (short) 1);
        climber.setState(Soldier.STATE_FIGHT);
        // A type-0 soldier climbing down through x 20, y 60 meets a sword at 30, 80 that is marked
        // as part of a charged throw.
        climber.setVelocity(0, 1);
        climber.position.set(20, 60);
        climber.target.set(20, 167);
        game.score = 9900;
        game.dropCount = 1;
        game.drops[0].set(30, 80);
        game.tripleDrops[0] = true;
        frames(1);
        // One charged sword downs a soldier that needs three plain hits. The score goes from 9900
        // to 10000 and the sword is moved to y -180.
        assertEquals("a sword of a charged throw counts ten hits", Soldier.STATE_RUN, climber.state);
        assertEquals(10000, game.score);
        assertEquals(-180, game.drops[0].posY);
        // Crossing 10000 points raises lives from 2 to 3.
        assertEquals("each 10,000 points adds a life", 3, game.hero.lives);
    }

    @Test
    public void aThrownObjectStunsTheHeroForThirtyOneTicks() {
        PlayerMotion thrown = new PlayerMotion(game);
        thrown.position.set(game.hero.position.posX - 4, game.hero.position.posY + 5);
        // The thrown object starts 4 to the left of the hero and 5 below him; its first update
        // hits him, ends the object and stuns him.
        assertFalse(thrown.update());
        assertEquals(PlayerCharacter.STATE_SPECIAL, game.hero.state);
        game.keyPressed(53);
        frames(1);
        game.keyReleased(53);
        // The press comes in the first of 31 frames, all while stunned, so no sword is thrown; the
        // 32nd frame frees the hero.
        frames(30);
        assertEquals("no throw while stunned", 0, game.dropCount);
        assertEquals(PlayerCharacter.STATE_SPECIAL, game.hero.state);
        frames(1);
        assertEquals(PlayerCharacter.STATE_IDLE, game.hero.state);
    }

    @Test
    public void aTalismanItemAddsATalismanAndABombKnocksTheStackAndTheWalkers() {
        Sword talisman = itemUnderASword(0);
        // Picture 0 under a sword ends in one update and adds a talisman, so the HUD's second
        // number goes from 9 to 10.
        assertFalse(talisman.update());
        assertEquals(1, game.bonusBalls);
        assertTrue(screen().startsWith("2\n10\n"));

        Soldier stacked = game.monsters[0];
        stacked.setState(Soldier.STATE_HIT);
        // One soldier is stacked at the wall (specialMonsters with enemyCursor 1) and another
        // walks on the ground at y 167; the bomb must knock down both.
        game.specialMonsters[0] = stacked;
        game.enemyCursor = 1;
        Soldier walker = game.monsters[1];
        walker.setState(Soldier.STATE_WALK);
        walker.position.set(100, 167);
        Sword bomb = itemUnderASword(1);
        int updates = 0;
        while (bomb.update()) {
            updates++;
            assertTrue(updates < 100);
        }
        assertEquals(Soldier.STATE_RUN, stacked.state);
        assertEquals(Soldier.STATE_RUN, walker.state);
        // The bomb empties the stack, so enemyCursor is back to 0, and the score reaches 400.
        assertEquals(0, game.enemyCursor);
        assertEquals("the hit, the stacked soldier and the walker", 400, game.score);

        Sword missed = new Sword(game);
        missed.spawn(60, 100);
        game.dropCount = 0;
        updates = 0;
        while (missed.update()) {
            updates++;
            assertTrue("an item that no sword hits ends by itself", updates < 300);
        }
        // With no sword out, the item runs 241 updates and then ends by itself.
        assertEquals(241, updates);
    }

    @Test
    public void aTalismanThatHitsLeavesTheOlderOneFalling() {
        Soldier walker = game.monsters[0];
        walker.setType(game.sprites, 0);
        walker.reset((short) 0, (short) 1, (short) 1);
        // The walker and both talismans share x 137 to 149; the newer talisman at y 150 is the one
        // in the walker's path, while the older one at y 188 is lower.
        walker.position.set(130, 168);
        walker.target.set(149, 168);
        game.ballCount = 2;
        game.balls[0].set(137, 188);
        game.balls[1].set(137, 150);
        frames(2);
        assertEquals(Soldier.STATE_RUN, walker.state);
        assertEquals("the older talisman is still in play", 0, game.firstActiveBall);
        // The older talisman keeps falling, from y 188 to 192 over the two frames, and
        // firstActiveBall stays 0 while it is in play.
        assertEquals(192, game.balls[0].posY);
        walker.setState(Soldier.STATE_DEAD);
        frames(10);
        // Once the walker is gone and ten more frames pass, both talismans have left play and
        // firstActiveBall moves past them to 2.
        assertEquals(2, game.firstActiveBall);
        // The single hit plays one 11-byte tone and scores 100.
        assertEquals("one hit sounds once", "Sound: play 11 bytes\n", sounds());
        assertEquals(100, game.score);
    }

    private static Sword itemUnderASword(int picture) {
        Sword item = new Sword(game);
        // spriteIndex chooses the item's picture. A single sword is placed on the item's own spawn
        // point, so its first update finds the hit.
        item.spawn(60, 100);
        item.spriteIndex = (byte) picture;
        game.dropCount = 1;
        game.drops[0].set(60, 100);
        return item;
    }
}
