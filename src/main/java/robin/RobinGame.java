/*
 * Runs a canvas game in which the hero throws drops and balls at waves of monsters, using object
 * pools that the constructor allocates once. keyPressed and keyReleased only set or clear bits in
 * heldKeys. On each play tick updateGame reads those bits through updateHero, and keyBusy keeps
 * the two sides from changing the bits at the same moment. updateGame drives the state machine:
 * stateLoading resets a level and builds its wave, stateLevelIntro waits for a key, and
 * statePlaying spawns monsters, resolves hits, scores, and checks lives and the win. drawPlaying
 * paints that state, and the score table is kept in the record store "RobinTop5": qualifiesForTop5
 * reads it and insertScore rewrites it.
 */
package robin;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class RobinGame extends GameCanvas {
    /**
     * Size of the drops and tripleDrops pools. The bounds checks in updateDrops and updateHero use
     * the literal 60, which must stay equal to this.
     */
    public static final short MAX_DROPS = 60;
    /**
     * Number of rows in the score table. Each row is stored as one 48-byte record, with IDs 1 to
     * 10 in row order.
     */
    public static final short TOP_RECORDS = 10;
    /**
     * Balls the hero may throw per level before bonusBalls is added. The HUD shows SHOT_LIMIT -
     * ballCount + bonusBalls, so after 3 throws with no bonus it reads 6.
     */
    private static final short SHOT_LIMIT = 9;
    private static final short HIT_RADIUS = 20;
    public static final short FRAME_STEP = 4;
    /**
     * Base delay, in ticks, between monster spawns. The loading step sets it to MAX_SPAWN_DELAY /
     * (level / 10 + 1), which gives 200 for levels 0 to 9.
     */
    public int spawnInterval;
    public static final short MAX_SPAWN_DELAY = 200;
    /**
     * Lives given when a new game starts from the cover menu. When a life is lost, updateGame
     * keeps the current count instead of restoring this value.
     */
    public static final short LIVES = 2;
    /**
     * Each time the score reaches an exact multiple of this, the hero gains a life. Scores rise
     * only in steps of 100, so the multiple is always hit exactly.
     */
    public static final long LEVEL_SCORE = 10000;
    public static final short NO_ACTION = 0;
    public static final short MAX_BALLS = 100;
    public static final short MAX_SLOTS = 6;
    public static final short MAX_ENEMIES = 120;
    /**
     * Re-entry guard for loadResources. While it is set, updateGame returns at once, and the
     * name-saved step clears it.
     */
    public boolean transitioning;
    /**
     * Monsters per wave, indexed by level. Level 10 and above uses index 9. The loading step also
     * uses this table to decide how many monsters of each type the wave gets.
     */
    public static final short[] LEVEL_ENEMY_COUNTS = {10, 20, 30, 40, 50, 60, 70, 80, 80, 80};
    /**
     * Scratch image array reused across loading steps. It first holds the hero's five images, then
     * the ball sheet in slot 0, then the three monster sheets. At level load it is handed to
     * Soldier.setType.
     */
    Image[] sprites;
    /**
     * Point passed to every monster's update. The loading step sets it to (149, 204) at the start
     * of each level.
     */
    public Point2D targetPoint;
    /**
     * Count of drop slots in use. It is also the index of the next free slot, whose position
     * updateDrops keeps at the hero's hand so that a throw starts from there.
     */
    public int dropCount;
    public Point2D[] drops;
    /**
     * Toggles between 0 and 1, so updateDrops moves the drops only on every second call.
     */
    public int dropTimer;
    public ImageFrame iconSprite;
    /**
     * Marks each ball that has already struck a monster. A ball scores only once, and updateBalls
     * then drops it out of view with a sound.
     */
    public boolean[] ballHit;
    /**
     * Next free ball slot, which equals the number of balls thrown this level. It is reset to 0 at
     * level load.
     */
    public int ballCount;
    /**
     * Extra balls allowed on top of SHOT_LIMIT. It is cleared at level load.
     */
    public int bonusBalls;
    public Point2D[] balls;
    /**
     * Toggles between 0 and 1, so updateBalls advances the balls only on every second call.
     */
    private int ballTimer;
    public int enemyCursor;
    /**
     * Holds PlayerMotion objects. updateGame removes each one whose update returns false, and
     * drawPlaying draws the rest.
     */
    public Vector bullets;
    /**
     * Index of the first ball still falling. Loops in drawPlaying, updateBalls and the collision
     * pass start here, so balls that have left the screen cost nothing.
     */
    public int firstActiveBall;
    public boolean firstRun;
    /**
     * Drives the white flash in drawPlaying. While its old value is below 7, paints alternate
     * between white and normal. The loading step sets it to 10, which paints normally from the
     * first frame.
     */
    public int flashCounter;
    public boolean spawnFlag;
    public int pendingCount;
    HelpForm helpScreen;
    public ImageFrame dropIcon;
    public ImageFrame barIcon;
    public ImageFrame ballIcon;
    public Image explosionImage;
    public ImageFrame bulletIcon;
    public ImageFrame[] ballFrames;
    /**
     * Set while a key handler or updateHero is changing heldKeys and handledKeys. updateGame spins
     * until it is clear before calling updateHero.
     */
    public boolean keyBusy;
    /**
     * Marks drops thrown as part of a triple throw. Such a drop ticks a monster by 10 instead of
     * 1.
     */
    public boolean[] tripleDrops = new boolean[MAX_DROPS];
    /**
     * Counts play ticks up to 10 and then stops. It is reset at level load.
     */
    public long frameCount;
    /**
     * Has two uses. During play it counts down to the next spawn. On the score screen it drives
     * the blink of the new entry, and both score methods reset it to 0.
     */
    private long timer;
    /**
     * Holds Sword objects. They are updated and removed like bullets, and drawn after them.
     */
    public Vector effects;
    public Soldier[] specialMonsters;
    public PlayerCharacter hero;
    /**
     * Row of the score table that blinks in drawRecords. It is -1 when no row was just inserted,
     * and -6 after a record-store error; in both cases no row matches and nothing blinks.
     */
    private short topIndex;
    public Soldier[] monsters;
    /**
     * Count of monsters currently out: it goes up on each spawn and down when a monster reaches
     * state 4. Spawning stops at 120, and the search for a free slot starts from this value modulo
     * 120.
     */
    private short spawnedCount;
    /**
     * Slot used for the next spawn. When a monster reaches state 4 it becomes that monster's
     * index, so freed slots are reused first.
     */
    public int spawnCursor;
    /**
     * Monsters spawned so far in this wave. The wave is won only once this equals the level's
     * enemy count and none of them are left alive.
     */
    public int spawnedInWave;
    /**
     * Scratch point reused to place the HUD icons.
     */
    public Point2D scorePoint;
    /**
     * Score column of the score table, with 10 rows. It is refilled from the record store on each
     * read.
     */
    public long[] topScores;
    /**
     * Name column of the score table, 8 chars per row. insertScore pads names with spaces; the
     * placeholder in qualifiesForTop5 ends with a 0 char instead.
     */
    public char[][] topNames;

    /**
     * Loads all images and builds the pools. If any load throws, the exception is printed and
     * every step after it is skipped, so the fields those steps would fill stay null.
     */
    public RobinGame(RobinMIDlet midlet, Displayable displayable) {
        super(false);
        this.bullets = new Vector();
        this.ballFrames = new ImageFrame[2];
        this.effects = new Vector();
        this.ballHit = new boolean[100];
        this.firstActiveBall = 0;
        this.specialMonsters = new Soldier[10];
        this.spawnInterval = 100;
        this.spawnedInWave = 0;
        this.sprites = new Image[5];
        this.scorePoint = new Point2D();
        this.transitioning = false;
        this.firstRun = true;
        this.topScores = new long[10];
        this.topNames = new char[10][8];
        this.keyBusy = false;
        GameCanvas.midlet = midlet;
        // -1 means no row of the score table is highlighted.
        this.topIndex = (short) -1;
        this.fadeLevel = 0;
        this.state = stateSplash;
        this.fadeStep = (short) 30;
        // Seeded from the clock, so spawn timing, monster order and hit angles differ from run to
        // run.
        this.random = new Random(System.currentTimeMillis());
        try {
            this.menuBackground = Image.createImage("/176208/simp/back.png");
            this.coverImage = Image.createImage("/176208/simp/cover.png");
            this.explosionImage = Image.createImage("/176208/simp/baozha.png");
            this.hero = new PlayerCharacter(this);
            this.sprites[0] = Image.createImage("/176208/simp/1.png");
            this.sprites[1] = Image.createImage("/176208/simp/jianzhuan.png");
            this.sprites[2] = Image.createImage("/176208/simp/jianzha.png");
            this.sprites[3] = Image.createImage("/176208/simp/yunhua.png");
            this.sprites[4] = Image.createImage("/176208/simp/j7.png");
            // The hero must take its frames here, because slots 0 to 2 of sprites are replaced by
            // other sheets further down.
            this.hero.loadFrames(this.sprites);
            this.hero.resetState();
            this.drops = new Point2D[60];
            Image dropSheet = Image.createImage("/176208/simp/wupin.png");
            // The drop, bullet and icon images and both ball frames are cut from the single sheet
            // loaded above.
            this.dropIcon = ImageFrame.fromRegion(dropSheet, 0, 3, 22, 9);
            this.bulletIcon = ImageFrame.fromRegion(dropSheet, 52, 4, 7, 7);
            this.iconSprite = ImageFrame.fromRegion(dropSheet, 73, 3, 9, 9);
            this.ballFrames[0] = ImageFrame.fromRegion(dropSheet, 22, 0, 22, 15);
            this.ballFrames[1] = ImageFrame.fromRegion(dropSheet, 66, 0, 22, 15);
            this.drops[0] = new Point2D();
            for (int i = 1; i < 60; i++) {
                this.drops[i] = new Point2D();
            }
            this.balls = new Point2D[100];
            // Slot 0 is reused for the ball sheet, and both HUD icons are cut from it.
            this.sprites[0] = Image.createImage("/176208/simp/ball.png");
            this.barIcon = ImageFrame.fromRegion(this.sprites[0], 11, 0, 11, 11);
            this.ballIcon = ImageFrame.fromRegion(this.sprites[0], 0, 0, 11, 11);
            this.balls[0] = new Point2D();
            for (int i = 1; i < 100; i++) {
                this.balls[i] = new Point2D();
            }
            this.monsters = new Soldier[120];
            this.sprites[0] = Image.createImage("/176208/simp/guaiwu1.png");
            this.sprites[1] = Image.createImage("/176208/simp/guaiwu2.png");
            this.sprites[2] = Image.createImage("/176208/simp/guaiwu3.png");
            // The monster sheets must be loaded before the 120 Soldier objects are built, and the
            // whole pool is created up front.
            Soldier.loadImages(this.sprites);
            for (int i = 0; i < MAX_ENEMIES; i++) {
                this.monsters[i] = new Soldier(this);
            }
            this.targetPoint = new Point2D();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Measures from the ball's position plus 3 px on each axis to the monster's position. The pair
     * is near when both offsets lie in -20..20. For a ball at (100, 50) and a monster at (80, 70),
     * dx = 23, so the result is false.
     */
    public boolean isMonsterNearBall(int monsterIndex, int ballIndex) {
        int dx = (this.balls[ballIndex].posX + 3) - this.monsters[monsterIndex].position.posX;
        int dy = (this.balls[ballIndex].posY + 3) - this.monsters[monsterIndex].position.posY;
        if (dx < -20 || dx > 20 || dy < -20 || dy > 20) {
            return false;
        }
        return true;
    }

    /**
     * Runs the loading work for the current splash or cover state. transitioning makes a nested or
     * repeated call return at once. An exception ends the step early but still clears the guard.
     */
    public void loadResources() {
        if (this.transitioning) {
            return;
        }
        this.transitioning = true;
        try {
            switch (this.state) {
                case stateSplash:
                    // The splash starts its fade from 0 with a step of 10, so fadeLevel is 10
                    // after this step.
                    this.fadeLevel = 0;
                    this.fadeStep = 10;
                    this.fadeLevel += this.fadeStep;
                    this.levelImage = Image.createImage("/176208/simp/cover1.png");
                    this.handledKeys = 0;
                    this.heldKeys = 0;
                    break;
                case stateCover:
                    // Reloads the cover and menu images only when idleTicks is exactly 5 or 55.
                    // The level and title images are released and gc is run first, to make room
                    // for them.
                    if (5 == this.idleTicks || 55 == this.idleTicks) {
                        this.levelImage = null;
                        this.titleImage = null;
                        System.gc();
                        this.coverImage = Image.createImage("/176208/simp/cover.png");
                        this.iconImage = Image.createImage("/176208/simp/lmenu.png");
                        Image ballSprite = Image.createImage("/176208/simp/ball.png");
                        this.ballIcon = ImageFrame.fromRegion(ballSprite, 0, 0, 11, 11);
                        loadSoundSetting();
                        // The opening tune plays only on the first cover visit. firstRun is
                        // cleared after that.
                        if (this.firstRun) {
                            this.soundPlayer.playOpening();
                        }
                        this.firstRun = false;
                        break;
                    }
                    break;
                case stateSplashFade:
                    this.titleImage = Image.createImage("/176208/simp/cover2.png");
                    // This step adds fadeStep twice, once on each side of creating the sound
                    // player.
                    this.fadeLevel += this.fadeStep;
                    // soundPlayer is created here; the cover step and exitGame call it.
                    this.soundPlayer = new SoundPlayer(this);
                    this.fadeLevel += this.fadeStep;
                    this.coverCursor = 0;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            this.transitioning = false;
        }
        this.transitioning = false;
    }

    /**
     * Paints one frame. The name-entry states get a plain wait screen; the play screen draws, in
     * order, the background, hero, monsters, drops, balls, bullets, effects and HUD. Any exception
     * is printed, and the frame is left as far as it got.
     */
    public void drawPlaying(Graphics g) {
        try {
            if (this.state == stateNameSaved || stateNameEntry == this.state) {
                g.setColor(16777215);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                // Anchor 17 is TOP|HCENTER, so the text is centred at x = 88 on the 176-px screen.
                g.drawString("请稍后...", 88, 60, 17);
                return;
            }
            // Only statePlaying can flash, because the short-circuit skips the increment in other
            // states. With an old value of 0 the new value is 1, which is odd, so that frame is
            // white; an old value of 1 gives 2, which draws normally. From 7 upward every frame
            // draws normally.
            if (this.state != statePlaying || (this.flashCounter++ >= 7 || this.flashCounter % 2 != 1)) {
                // Centres the background on the 176 x 208 screen using the image's own size.
                g.drawImage(this.menuBackground, (176 - this.menuBackground.getWidth()) / 2, (208 - this.menuBackground.getHeight()) / 2, 20);
                this.hero.paint(g);
                for (int i = 0; i < MAX_ENEMIES; i++) {
                    // Monsters in state 4 are skipped; updateGame treats those slots as free.
                    if (this.monsters != null && this.monsters[i] != null && this.monsters[i].state != 4) {
                        this.monsters[i].draw(g);
                    }
                }
                // The clip is reset to the whole canvas before the drops, so no earlier clip can
                // crop them.
                g.setClip(0, 0, getWidth(), getHeight());
                for (int i2 = 0; i2 < this.dropCount; i2++) {
                    // Drops that have moved left of x = -10 are no longer drawn. updateDrops keeps
                    // moving them until they pass -20.
                    if (this.drops[i2].posX >= -10) {
                        this.dropIcon.draw(g, this.drops[i2].posX, this.drops[i2].posY);
                    }
                }
                g.setColor(102, 255, 0);
                int ballIndex = this.firstActiveBall;
                while (ballIndex < this.ballCount) {
                    this.ballFrames[0].drawAt(g, this.balls[ballIndex]);
                    ballIndex++;
                }
                for (int i3 = 0; i3 < this.bullets.size(); i3++) {
                    PlayerMotion bullet = (PlayerMotion) this.bullets.elementAt(i3);
                    this.bulletIcon.drawAt(g, bullet.position);
                }
                for (int i4 = 0; i4 < this.effects.size(); i4++) {
                    ((Sword) this.effects.elementAt(i4)).paint(g);
                }
                // While few drops are out, the hero is shown still holding one.
                if (this.dropCount < 3 && this.hero.state != 3) {
                    // Hero state 1 draws the held drop at (+5, +15) from the hero and state 2 at
                    // (0, +5). Any other state draws no held drop.
                    switch (this.hero.state) {
                        case 1:
                            this.dropIcon.draw(g, (short) (this.hero.position.posX + 5), (short) (this.hero.position.posY + 15));
                            break;
                        case 2:
                            this.dropIcon.draw(g, (short) this.hero.position.posX, (short) (this.hero.position.posY + 5));
                            break;
                    }
                }
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                this.scorePoint.set(15, 4);
                this.barIcon.drawAt(g, this.scorePoint);
                g.setColor(255, 0, 0);
                // A negative life count is shown as 0.
                if (this.hero.lives >= 0) {
                    g.drawString(String.valueOf(this.hero.lives), 27, 5, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString("0", 27, 5, Graphics.TOP | Graphics.LEFT);
                }
                int labelX = 145;
                this.scorePoint.set((short) labelX, 4);
                this.ballIcon.drawAt(g, this.scorePoint);
                g.setColor(255, 0, 0);
                // Shows the balls left. Example: with bonusBalls 2 and 4 thrown, 9 - 4 + 2 = 7.
                g.drawString(String.valueOf(SHOT_LIMIT - this.ballCount + this.bonusBalls), labelX + 12, 5, 20);
                g.setColor(0, 0, 0);
                // The running score grows by 100 per hit.
                g.drawString(new StringBuffer().append("分数:").append(String.valueOf(this.score)).toString(), 80, 5, Graphics.TOP | Graphics.HCENTER);
            } else {
                // Screen flash at level start.
                g.setColor(16777215);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the score table over a background that is loaded once and kept in cachedImage. If that
     * load fails, the method returns after setting colour, font and clip, and draws nothing.
     */
    public void drawRecords(Graphics g) {
        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        try {
            if (this.cachedImage == null) {
                this.cachedImage = Image.createImage("/176208/simp/topback.png");
            }
        } catch (IOException e) {
            return;
        }
        g.drawImage(this.cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < TOP_RECORDS; i++) {
            // The newly inserted entry blinks.
            if (this.topIndex != i || this.timer++ % 5 >= 3) {
                // Anchor 24 is TOP|RIGHT, so scores line up at x = 171 and names start at x = 30.
                // Rows are 15 px apart, starting at y = 30.
                g.drawString(String.valueOf(this.topScores[i]), 171, 30 + (i * 15), 24);
                g.drawString(String.valueOf(this.topNames[i]), 30, 30 + (i * 15), 20);
            }
        }
    }

    /**
     * Only a monster in state 1 can be hit by a drop. The drop must sit 4 to 15 px right of the
     * monster and 2 to 32 px below it, bounds included. For a monster at (50, 40), a drop at (60,
     * 70) gives dx = 10 and dy = 30, so it hits.
     */
    public boolean monsterCanHitDrop(int monsterIndex, int dropIndex) {
        if (this.monsters[monsterIndex].state != 1) {
            return false;
        }
        int dx = this.drops[dropIndex].posX - this.monsters[monsterIndex].position.posX;
        int dy = this.drops[dropIndex].posY - this.monsters[monsterIndex].position.posY;
        if (dx < 4 || dx > 15 || dy < 2 || dy > 32) {
            return false;
        }
        return true;
    }

    /**
     * Returns false while the hero is in state 4 or 5. Otherwise the monster must be 0 to 40 px
     * right of the hero and within 15 px above or below.
     */
    public boolean isMonsterNearHero(int monsterIndex) {
        if (this.hero.state == 4 || this.hero.state == 5) {
            return false;
        }
        int dx = this.monsters[monsterIndex].position.posX - this.hero.position.posX;
        int dy = this.monsters[monsterIndex].position.posY - this.hero.position.posY;
        if (dx < 0 || dx > 40 || dy < -15 || dy > 15) {
            return false;
        }
        return true;
    }

    @Override // robin.GameCanvas
    public void pauseGame() {
        this.state = statePause;
    }

    @Override // robin.GameCanvas
    public void openMenu() {
        if (this.state == statePlaying) {
            this.subState = this.state;
            this.state = stateExitConfirm;
        }
    }

    @Override // robin.GameCanvas
    public void resetLevel() {
    }

    /**
     * Loads the stored table into topScores and topNames, then returns true when finalScore is
     * strictly greater than one of the first five rows. This changes the in-memory table and
     * resets timer and topIndex as a side effect.
     */
    public boolean qualifiesForTop5(long finalScore) {
        this.timer = 0L;
        try {
            RecordStore file = RecordStore.openRecordStore("RobinTop5", true);
            byte[] record = new byte[48];
            // Records are read from ID 1 up to the last ID issued. insertScore recreates the store
            // before writing, so those IDs match rows 0 to 9.
            int db = file.getNextRecordID() - 1;
            for (int n = 0; n < TOP_RECORDS; n++) {
                this.topScores[n] = 0;
            }
            this.topIndex = (short) -1;
            // Each record holds the score as 16 nibbles, then 8 chars of 4 nibbles each.
            for (int row = 0; row < db && row < TOP_RECORDS; row++) {
                file.getRecord(row + 1, record, 0);
                for (int j = 0; j < 16; j++) {
                    // Each byte holds one 4-bit digit of the score, lowest first. A score of 300
                    // (0x12C) is stored as 12, 2, 1, 0..., which rebuilds to 12 + (2 << 4) + (1 <<
                    // 8) = 300.
                    this.topScores[row] |= ((long) record[j]) << (j * 4);
                }
                for (int j2 = 0; j2 < 32; j2 += 4) {
                    this.topNames[row][j2 / 4] = 0;
                    // Each char is rebuilt from four 4-bit digits in bytes 16 + 4k .. 19 + 4k,
                    // lowest first. 'A' (0x41) is stored as 1, 4, 0, 0.
                    this.topNames[row][j2 / 4] |= (char) record[16 + j2];
                    this.topNames[row][j2 / 4] |= (char) (record[16 + j2 + 1] << 4);
                    this.topNames[row][j2 / 4] |= (char) (record[16 + j2 + 2] << 8);
                    this.topNames[row][j2 / 4] |= (char) (record[16 + j2 + 3] << 12);
                }
            }
            file.closeRecordStore();
            // A zero first row is taken as an empty table. Every row then gets score 0 and a
            // three-letter placeholder name ending in a 0 char.
            if (this.topScores[0] == 0) {
                this.topScores[0] = 2;
                this.topScores[1] = 1;
                this.topScores[2] = 1;
                this.topScores[3] = 0;
                this.topScores[4] = 0;
                for (int row = 0; row < TOP_RECORDS; row++) {
                    this.topScores[row] = 0;
                    this.topNames[row][0] = 'C';
                    this.topNames[row][1] = 'P';
                    this.topNames[row][2] = 'U';
                    this.topNames[row][3] = 0;
                }
            }
            // Ties do not qualify. Example: with rows 500, 400, 300, 200, 100, a score of 150
            // beats row 4 and returns true, but a score of 100 returns false.
            int rank = 0;
            while (rank < 5) {
                if (this.topScores[rank] >= finalScore) {
                    rank++;
                } else {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Any failure while reading marks topIndex with -6 and reports no place in the table.
            this.topIndex = (short) -6;
            return false;
        }
    }

    /**
     * Moves thrown drops left and parks the next free slot at the hero's hand. Once every drop in
     * use is past x = -20, dropCount drops back to 0 and the slots are reused. Exceptions are
     * swallowed, so a bad tick is simply skipped.
     */
    public void updateDrops() {
        try {
            int removed = 0;
            // On the first call dropTimer is 0, so nothing moves and it becomes 1. On the next
            // call it is reset and every drop moves 10 px left.
            if (this.dropTimer++ > 0) {
                this.dropTimer = 0;
                for (int i = 0; i < this.dropCount; i++) {
                    // Drops already past -20 stop moving and are counted. A drop knocked to y =
                    // -180 by a hit still keeps moving left until it passes -20.
                    if (this.drops[i].posX < -20) {
                        removed++;
                        this.tripleDrops[i] = false;
                    } else {
                        this.drops[i].posX -= 10;
                    }
                }
            }
            // removed is counted only on moving calls, so the slots can be reclaimed only on those
            // calls.
            if (removed == this.dropCount) {
                this.dropCount = 0;
            }
            // The next drop slot follows the hero's hand.
            if (this.dropCount < 60) {
                Point2D heroPos = this.hero.position;
                // The offset depends on the hero's state. States without a case here leave the
                // slot where it was.
                switch (this.hero.state) {
                    case 0:
                    case 6:
                        this.drops[this.dropCount].set((short) (heroPos.posX - 6), (short) (heroPos.posY + 14));
                        break;
                    case 1:
                    case 3:
                        this.drops[this.dropCount].set((short) (heroPos.posX - 4), (short) (heroPos.posY + 15));
                        break;
                    case 2:
                        this.drops[this.dropCount].set((short) heroPos.posX, (short) (heroPos.posY + 15));
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Balls fall 4 px on every second call. A ball that hit a monster plays the hit sound once and
     * drops out of sight to y = 208. firstActiveBall moves past the leading balls that reached
     * y = 208, and drawing and updates start from it, so an older ball still falling stays in play.
     */
    public void updateBalls() {
        // ballTimer toggles like dropTimer, so the balls advance on every second call.
        if (this.ballTimer++ > 0) {
            this.ballTimer = 0;
        } else {
            return;
        }
        int ball = this.firstActiveBall;
        while (ball < this.ballCount) {
            if (this.ballHit[ball] && this.balls[ball].posY < 208) {
                this.soundPlayer.playHit();
                this.balls[ball].posY = 208;
            } else if (this.balls[ball].posY < 208) {
                this.balls[ball].posY += 4;
            } else if (ball == this.firstActiveBall) {
                this.firstActiveBall = ball + 1;
            }
            ball++;
        }
    }

    /**
     * During play, puts the hero into state 1 with stateTimer set to 17.
     */
    public void chargeThrow() {
        if (this.state == statePlaying) {
            this.hero.state = (short) 1;
            this.hero.stateTimer = 17;
        }
    }

    public void exitGame() {
        // The loop thread is stopped before the sound player is released, so no tick can play a
        // sound after the release.
        stopThread();
        this.soundPlayer.release();
        this.midlet.notifyDestroyed();
    }

    /**
     * Reloads the table, then inserts finalScore above the first row it strictly beats. Rows below
     * shift down, and the old row 9 is dropped. On an insert the whole store is deleted and
     * written again, topIndex marks the new row, and the state becomes stateTop5. A score of 0 can
     * never beat a row, so insertScore(0L, "") only loads the table for display.
     */
    public void insertScore(long finalScore, String playerName) {
        this.timer = 0L;
        try {
            RecordStore file = RecordStore.openRecordStore("RobinTop5", true);
            byte[] record = new byte[48];
            int db = file.getNextRecordID() - 1;
            for (int n = 0; n < TOP_RECORDS; n++) {
                this.topScores[n] = 0;
            }
            this.topIndex = (short) -1;
            // Each record holds the score as 16 nibbles, then 8 chars of 4 nibbles each.
            for (int row = 0; row < db && row < TOP_RECORDS; row++) {
                file.getRecord(row + 1, record, 0);
                for (int j = 0; j < 16; j++) {
                    this.topScores[row] |= ((long) record[j]) << (j * 4);
                }
                for (int j2 = 0; j2 < 32; j2 += 4) {
                    this.topNames[row][j2 / 4] = 0;
                    this.topNames[row][j2 / 4] |= (char) record[16 + j2];
                    this.topNames[row][j2 / 4] |= (char) (record[16 + j2 + 1] << 4);
                    this.topNames[row][j2 / 4] |= (char) (record[16 + j2 + 2] << 8);
                    this.topNames[row][j2 / 4] |= (char) (record[16 + j2 + 3] << 12);
                }
            }
            // For an empty table every row is set to score 0 and a three-char default name padded
            // with spaces to 8 chars.
            if (this.topScores[0] == 0) {
                this.topScores[0] = 20000;
                this.topScores[1] = 15000;
                this.topScores[2] = 10000;
                this.topScores[3] = 6000;
                this.topScores[4] = 3000;
                for (int row = 0; row < TOP_RECORDS; row++) {
                    this.topScores[row] = 0;
                    this.topNames[row][0] = '\u674e';
                    this.topNames[row][1] = '\u900d';
                    this.topNames[row][2] = '\u9065';
                    for (int j = 3; j < 8; j++) {
                        this.topNames[row][j] = ' ';
                    }
                }
            }
            for (int rank = 0; rank < TOP_RECORDS; rank++) {
                if (this.topScores[rank] < finalScore) {
                    // The store is rewritten from scratch with the new ranking.
                    file.closeRecordStore();
                    RecordStore.deleteRecordStore("RobinTop5");
                    file = RecordStore.openRecordStore("RobinTop5", true);
                    // For rank 2, rows 9 down to 3 each take the row above, so row 8 moves to 9
                    // and row 2 moves to 3.
                    for (int row = 9; row > rank; row--) {
                        this.topScores[row] = this.topScores[row - 1];
                        for (int j = 0; j < 8; j++) {
                            this.topNames[row][j] = this.topNames[row - 1][j];
                        }
                    }
                    this.topScores[rank] = finalScore;
                    // The name is cut to 8 chars or padded with spaces up to 8.
                    for (int j = 0; j < 8; j++) {
                        if (j < playerName.length()) {
                            this.topNames[rank][j] = playerName.charAt(j);
                        } else {
                            this.topNames[rank][j] = ' ';
                        }
                    }
                    db++;
                    this.topIndex = (short) rank;
                    for (int row = 0; row < TOP_RECORDS; row++) {
                        for (int j = 0; j < 16; j++) {
                            // Writes the score as sixteen 4-bit digits, lowest first. 300 becomes
                            // 12, 2, 1, then zeros, the same layout the reading loop expects.
                            record[j] = (byte) ((this.topScores[row] >> (j * 4)) & 15);
                        }
                        for (int j = 0; j < 32; j += 4) {
                            // Each name char is split into four 4-bit digits, lowest first, in
                            // bytes 16 + 4k .. 19 + 4k.
                            record[16 + j] = (byte) (this.topNames[row][j / 4] & 15);
                            record[16 + j + 1] = (byte) ((this.topNames[row][j / 4] >> 4) & 15);
                            record[16 + j + 2] = (byte) ((this.topNames[row][j / 4] >> 8) & 15);
                            record[16 + j + 3] = (byte) ((this.topNames[row][j / 4] >> 12) & 15);
                        }
                        // The store was just created, so the rows receive IDs 1 to 10 in order,
                        // which is how the read loops find them.
                        file.addRecord(record, 0, 48);
                    }
                    this.state = stateTop5;
                    break;
                }
            }
            file.closeRecordStore();
        } catch (Exception e) {
            // A record-store failure marks topIndex with -6, so no row blinks.
            this.topIndex = (short) -6;
        }
    }

    /**
     * Held keys are kept as bits in heldKeys. updateHero compares them with handledKeys so that
     * each press is acted on once. keyBusy lets updateGame wait while the bits change.
     */
    @Override // robin.GameCanvas
    public void keyPressed(int keyCode) {
        this.keyBusy = true;
        int key;
        try {
            // Key code -6 is treated like the fire action (8). Key code -7 maps to -1, which
            // matches no case below.
            if (keyCode == -6) {
                key = 8;
            } else if (keyCode == -7) {
                key = -1;
            } else {
                key = getGameAction(keyCode);
            }
        } catch (Exception e) {
            key = -1;
        }
        // The digit keys 2, 4, 5, 6 and 8 are forced to the MIDP game actions UP (1), LEFT (2),
        // FIRE (8), RIGHT (5) and DOWN (6). The keypad then acts like the direction pad even where
        // getGameAction maps those keys differently.
        if (keyCode >= 48 && keyCode <= 57) {
            switch (keyCode) {
                case 50:
                    key = 1;
                    break;
                case 52:
                    key = 2;
                    break;
                case 53:
                    key = 8;
                    break;
                case 54:
                    key = 5;
                    break;
                case 56:
                    key = 6;
                    break;
            }
        }
        // Each action sets its own bit. updateHero reads bit 2 as up, bit 8 as down, bit 5 as the
        // drop throw and bit 6 as the ball throw.
        switch (key) {
            case 1:
                this.heldKeys |= bitMasks[2];
                break;
            case 2:
                this.heldKeys |= bitMasks[4];
                break;
            case 5:
                this.heldKeys |= bitMasks[6];
                break;
            case 6:
                this.heldKeys |= bitMasks[8];
                break;
            case 8:
                this.heldKeys |= bitMasks[5];
                break;
        }
        this.keyBusy = false;
        // Before the current frame is rendered, only the held-key bit is recorded. The state
        // changes below wait for a later press.
        if (!this.renderDone) {
            this.waitingRepaint = true;
            return;
        }
        // State 3 is a cleared level, and any key but the left soft key (the menu, in handleKey)
        // moves to the next one. After level index 9 the run ends with name entry (17) or the
        // score table (7).
        if (this.state == stateWin && keyCode != -6) {
            this.level = (short) (this.level + 1);
            if (this.level == 10) {
                // At the end of the last level, a qualifying score goes to name entry. Otherwise
                // insertScore(0L, "") only reloads the table for the score screen.
                if (qualifiesForTop5(this.score)) {
                    this.state = stateNameEntry;
                } else {
                    this.state = stateTop5;
                    insertScore(0L, "");
                }
            } else {
                // requestStart(false) sends the next level through the loading step in updateGame.
                requestStart(false);
                this.renderDone = false;
            }
        } else if (this.state == stateLevelIntro && keyCode != -6) {
            this.state = statePlaying;
        } else if (!handleKey(keyCode) && !this.storeBusy && !this.hiddenFlag && keyCode != -11 && this.state != stateGameOver && this.state != stateWin) {
            if (this.state == stateCover) {
                switch (key) {
                    case 1:
                        // Moves through 4 cover entries with wrap-around. Up adds 3 mod 4, which
                        // is one step back, so entry 0 goes to 3; down goes from 3 to 0.
                        this.coverCursor = (short) ((this.coverCursor + 3) % 4);
                        break;
                    case 6:
                        this.coverCursor = (short) ((this.coverCursor + 1) % 4);
                        break;
                }
                repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                serviceRepaints();
                return;
            }
            switch (key) {
                case 2:
                case 5:
                    // Left or right flips the yes/no choice of the exit prompt.
                    if (this.state == stateExitConfirm) {
                        this.exitConfirmYes = !this.exitConfirmYes;
                        break;
                    }
                    break;
            }
        }
    }

    @Override // robin.GameCanvas
    public void keyReleased(int keyCode) {
        this.keyBusy = true;
        int key;
        try {
            if (keyCode == -6) {
                key = 8;
            } else if (keyCode == -7) {
                key = -1;
            } else {
                key = getGameAction(keyCode);
            }
        } catch (Exception e) {
            key = -1;
        }
        if (keyCode >= 48 && keyCode <= 57) {
            switch (keyCode) {
                case 50:
                    key = 1;
                    break;
                case 52:
                    key = 2;
                    break;
                case 53:
                    key = 8;
                    break;
                case 54:
                    key = 5;
                    break;
                case 56:
                    key = 6;
                    break;
            }
        }
        switch (key) {
            case 1:
                this.heldKeys &= ~bitMasks[2];
                break;
            case 2:
                this.heldKeys &= ~bitMasks[4];
                break;
            case 5:
                this.heldKeys &= ~bitMasks[6];
                break;
            case 6:
                this.heldKeys &= ~bitMasks[8];
                break;
            case 8:
                this.heldKeys &= ~bitMasks[5];
                break;
        }
        this.keyBusy = false;
        if (!this.renderDone) {
            this.waitingRepaint = true;
            return;
        }
        // Releasing -6 in the exit prompt cancels it and returns to the state saved by openMenu.
        if (keyCode == -6 && this.state == stateExitConfirm) {
            this.state = this.subState;
        } else {
            switch (key) {
                // A fire release resumes from pause. In the exit prompt it goes to the cover when
                // yes is chosen, and back to the saved state otherwise.
                case 8:
                    switch (this.state) {
                        case statePause:
                            this.state = statePlaying;
                            this.renderDone = false;
                            break;
                        case stateExitConfirm:
                            if (this.exitConfirmYes) {
                                this.state = stateCover;
                            } else {
                                this.state = this.subState;
                            }
                            this.renderDone = false;
                            break;
                    }
            }
        }
    }

    /**
     * Turns the held-key bits into hero actions once per play tick, using handledKeys to tell a
     * new press from a held one. Hero states 4, 5 and 7 ignore input. While fire is held the
     * method returns early, so the hero does not move while charging.
     */
    public void updateHero() {
        if (this.hero.state == 4 || this.hero.state == 5 || this.hero.state == 7) {
            return;
        }
        // Holding the fire key charges a throw.
        if ((this.heldKeys & bitMasks[5]) != 0) {
            // Only the first frame of a hold starts the charge. handledKeys marks the press as
            // handled until release.
            if ((this.handledKeys & bitMasks[5]) == 0) {
                this.hero.setState((short) 1);
                // Each charge starts as a single throw. throwActive and the effect animation frame
                // are reset here, and the release reads them back to pick 1, 2 or 3 drops.
                this.hero.pendingThrows = 1;
                this.hero.stateTimer = 0;
                this.hero.throwActive = false;
                this.hero.effectSprites.setFrameIndex(0);
                this.handledKeys |= bitMasks[5];
                return;
            }
            return;
        }
        // Releasing the fire key throws one to three drops.
        if ((this.handledKeys & bitMasks[5]) != 0) {
            this.handledKeys &= ~bitMasks[5];
            // Nothing is thrown if the hero is busy, no charge is pending or all 60 drop slots are
            // in use.
            if (this.hero.state == 4 || this.hero.state == 5 || this.hero.state == 7 || this.hero.pendingThrows == 0 || this.dropCount >= 60) {
                return;
            }
            this.hero.setState((short) 3);
            this.hero.stateTimer = 0;
            this.tripleDrops[this.dropCount] = false;
            // The throw starts from the free slot that updateDrops parked at the hero's hand,
            // raised by 10 px.
            short x = (short) this.drops[this.dropCount].posX;
            short y = (short) (this.drops[this.dropCount].posY - 10);
            this.hero.pendingThrows = 1;
            // If throwActive is set by release time, the throw becomes 2 drops, or 3 once the
            // effect animation has reached its last frame.
            if (this.hero.throwActive) {
                if (!this.hero.effectSprites.isLastFrame()) {
                    this.hero.pendingThrows = 2;
                } else {
                    this.hero.pendingThrows = 3;
                }
            }
            // A single throw is refused, with a sound, while 3 or more drops are out. Multi-drop
            // throws are not limited this way.
            if (this.hero.pendingThrows == 1 && this.dropCount >= 3) {
                this.soundPlayer.playRefused();
                return;
            }
            short handX = x;
            // Worked example with the hand slot at (100, 50): 3 drops go to (95, 40), (100, 50)
            // and (95, 60); 2 drops go to (95, 40) and (95, 60); 1 drop keeps the slot's own (100,
            // 50). Drops stop being placed once 60 slots are used.
            for (int i = 0; i < this.hero.pendingThrows; i++) {
                if (this.dropCount < 60) {
                    if (this.hero.pendingThrows == 1) {
                        y = (short) this.drops[this.dropCount].posY;
                    } else {
                        if (i == 0 || i == 2) {
                            x = (short) (handX - 5);
                        }
                        if (this.hero.pendingThrows == 2 && i == 1) {
                            x = (short) (handX - 5);
                        }
                        if (this.hero.pendingThrows == 3 && i == 1) {
                            x = handX;
                        }
                    }
                    this.drops[this.dropCount].set(x, y);
                    if (this.hero.pendingThrows == 3) {
                        this.tripleDrops[this.dropCount] = true;
                    } else {
                        this.tripleDrops[this.dropCount] = false;
                    }
                    if (this.hero.pendingThrows == 3) {
                        y = (short) (y + 10);
                    } else if (this.hero.pendingThrows == 2) {
                        y = (short) (y + 20);
                    }
                    this.dropCount++;
                }
            }
            this.hero.pendingThrows = 0;
            return;
        }
        // Up wins if up and down are both held. The first tick of a new press restarts the hero's
        // frame and state counters. With neither key held, the velocity is zeroed and both press
        // marks are cleared.
        if ((this.heldKeys & bitMasks[2]) != 0) {
            this.hero.velocity.set(0, -1);
            if ((this.handledKeys & bitMasks[2]) == 0) {
                this.hero.frameCounter = 0;
                this.hero.stateTimer = 0;
                this.handledKeys |= bitMasks[2];
            }
        } else if ((this.heldKeys & bitMasks[8]) != 0) {
            this.hero.velocity.set(0, 1);
            if ((this.handledKeys & bitMasks[8]) == 0) {
                this.hero.frameCounter = 0;
                this.hero.stateTimer = 0;
                this.handledKeys |= bitMasks[8];
            }
        } else {
            this.hero.velocity.set(0, 0);
            this.handledKeys &= ~bitMasks[2];
            this.handledKeys &= ~bitMasks[8];
        }
        // Each new press of this key throws one ball from x = 137, 20 px below the hero. During
        // play at most SHOT_LIMIT + bonusBalls balls can be thrown per level, so 9 with no bonus.
        if ((this.heldKeys & bitMasks[6]) != 0) {
            if ((this.handledKeys & bitMasks[6]) == 0) {
                this.handledKeys |= bitMasks[6];
                if (this.hero.state == 7 || this.hero.state == 4 || this.hero.state == 5) {
                    return;
                }
                if (this.state == statePlaying && this.ballCount < SHOT_LIMIT + this.bonusBalls) {
                    this.balls[this.ballCount].set(137, (short) (this.hero.position.posY + 20));
                    this.ballCount++;
                }
            }
        } else {
            this.handledKeys &= ~bitMasks[6];
        }
    }

    @Override // robin.GameCanvas
    public void handleSelect() {
        switch (this.subState) {
            case stateCover:
                // Spins until no store write or game-over step is in progress.
                while (this.storeBusy || this.gameOver) {
                }
                switch (this.cursorIndex) {
                    case 0:
                        // A new game sets score and level to 0 and lives to LIVES. The state
                        // becomes stateLoading, and updateGame builds level 0 on its next tick.
                        requestStart(true);
                        this.score = 0;
                        this.level = 0;
                        requestStart(true);
                        this.hero.lives = LIVES;
                        this.loadPending = true;
                        this.subState = this.state;
                        break;
                    case 1:
                        requestSwitch();
                        this.renderDone = false;
                        this.state = stateSettings;
                        break;
                    case 2:
                        this.helpScreen = null;
                        System.gc();
                        // Shows a help form in place of this canvas. hiddenFlag then makes
                        // keyPressed skip the menu handling. The two help entries differ only in
                        // the flag passed to HelpForm.
                        this.helpScreen = new HelpForm("游戏说明", true);
                        this.helpScreen.canvas = this;
                        this.helpScreen.midlet = this.midlet;
                        this.hiddenFlag = true;
                        Display.getDisplay(this.midlet).setCurrent(this.helpScreen);
                        this.renderDone = false;
                        requestSwitch();
                        break;
                    case 3:
                        this.helpScreen = null;
                        System.gc();
                        this.helpScreen = new HelpForm("游戏说明", false);
                        this.helpScreen.canvas = this;
                        this.helpScreen.midlet = this.midlet;
                        this.hiddenFlag = true;
                        Display.getDisplay(this.midlet).setCurrent(this.helpScreen);
                        requestSwitch();
                        this.renderDone = false;
                        break;
                    case 4:
                        // Loads the stored table without changing it, then shows it.
                        insertScore(0L, "");
                        this.state = stateTop5;
                        this.renderDone = false;
                        break;
                    case 5:
                        exitGame();
                        return;
                }
                break;
            default:
                switch (this.cursorIndex) {
                    case 0:
                        // Resumes the state saved when the menu opened. When that is play, the
                        // time since hideTime is added to pausedDuration.
                        this.state = this.subState;
                        if (this.state == statePlaying) {
                            this.pausedDuration += System.currentTimeMillis() - this.hideTime;
                            break;
                        }
                        break;
                    case 1:
                        requestSwitch();
                        this.renderDone = false;
                        this.state = stateSettings;
                        break;
                    case 2:
                        prepareCoverScreen();
                        this.helpScreen = null;
                        System.gc();
                        this.helpScreen = new HelpForm("游戏说明", true);
                        this.helpScreen.canvas = this;
                        this.helpScreen.midlet = this.midlet;
                        this.hiddenFlag = true;
                        Display.getDisplay(this.midlet).setCurrent(this.helpScreen);
                        this.renderDone = false;
                        this.loadPending = true;
                        requestSwitch();
                        break;
                    case 3:
                        prepareCoverScreen();
                        this.helpScreen = null;
                        System.gc();
                        this.helpScreen = new HelpForm("游戏说明", false);
                        this.helpScreen.canvas = this;
                        this.helpScreen.midlet = this.midlet;
                        this.hiddenFlag = true;
                        Display.getDisplay(this.midlet).setCurrent(this.helpScreen);
                        this.renderDone = false;
                        this.loadPending = true;
                        requestSwitch();
                        break;
                    case 4:
                        insertScore(0L, "");
                        this.state = stateMenuInfo;
                        this.renderDone = false;
                        requestSwitch();
                        break;
                    case 5:
                        this.state = stateCover;
                        this.renderDone = false;
                        this.loadPending = true;
                        break;
                }
        }
    }

    /**
     * Only moves to stateLoading. updateGame does the reset on its next call, and loadPending
     * records whether the loading overlay is wanted.
     */
    public void requestStart(boolean showOverlay) {
        this.loadPending = showOverlay;
        this.state = stateLoading;
    }

    public void prepareCoverScreen() {
    }

    @Override // robin.GameCanvas
    public final void updateGame() {
        try {
            // Shows the name box and blocks this thread in wait() on this object until another
            // thread calls notify on it.
            if (stateNameEntry == this.state) {
                try {
                    this.hiddenFlag = true;
                    prepareCoverScreen();
                    this.nameBox = new NameInputBox("输入名字");
                    this.nameBox.game = this;
                    this.nameBox.midlet = this.midlet;
                    this.nameBox.score = this.score;
                    Display.getDisplay(this.midlet).setCurrent(this.nameBox);
                    this.renderDone = false;
                    synchronized (this) {
                        wait();
                    }
                } catch (InterruptedException e) {
                }
            }
            if (stateNameSaved == this.state) {
                repaint();
                serviceRepaints();
                this.state = stateTop5;
                // An empty name is replaced by a default name padded with spaces. The score saved
                // in the name box is then inserted.
                String playerName = this.nameBox.getString();
                if ("".equals(playerName)) {
                    playerName = "李逍遥     ";
                }
                this.hiddenFlag = false;
                this.transitioning = false;
                insertScore(this.nameBox.score, playerName);
                this.renderDone = false;
                return;
            } else if (this.state == stateLoading) {
                this.flashCounter = 10;
                this.spawnCursor = 0;
                this.exitConfirmYes = false;
                this.bonusBalls = 0;
                short enemyTotal;
                if (this.level >= 10) {
                    enemyTotal = LEVEL_ENEMY_COUNTS[9];
                } else {
                    enemyTotal = LEVEL_ENEMY_COUNTS[this.level];
                }
                this.spawnedInWave = 0;
                // Example: levels 0 to 9 give 200 / 1 = 200 ticks, and levels 10 to 19 would give
                // 100.
                this.spawnInterval = MAX_SPAWN_DELAY / ((this.level / 10) + 1);
                // The first spawn of a level comes after 125 ticks when spawnInterval is 200.
                this.timer = this.spawnInterval - 75;
                this.spawnedCount = 0;
                // Every monster slot is set to state 4, which the spawner treats as free.
                for (int j = 0; j < 120; j++) {
                    this.monsters[j].setState((short) 4);
                }
                this.hero.resetState();
                this.dropCount = 0;
                this.dropTimer = 0;
                this.ballCount = 0;
                this.ballTimer = 0;
                this.bonusBalls = 0;
                for (int i = 0; i < 100; i++) {
                    this.ballHit[i] = false;
                }
                this.firstActiveBall = 0;
                this.bullets.removeAllElements();
                this.effects.removeAllElements();
                this.frameCount = 0L;
                this.targetPoint.set(149, 204);
                this.state = statePlaying;
                // Types are set by index before the shuffle. Example for level 0 with 10 monsters:
                // indexes 0 to 4 get type 1, 5 to 7 get type 0, and 8 to 9 get type 2.
                for (int i = 0; i < enemyTotal; i++) {
                    int mt = 0;
                    if (i < (LEVEL_ENEMY_COUNTS[this.level % 10] * 5) / 10) {
                        mt = 1;
                    } else if (i < (enemyTotal * 8) / 10) {
                        mt = 0;
                    } else {
                        mt = 2;
                    }
                    this.monsters[i].setType(this.sprites, mt);
                }
                // Shuffle the wave so monster types come in random order.
                for (int i = 0; i < enemyTotal; i++) {
                    Soldier temp = this.monsters[i];
                    // Math.abs of nextInt() % enemyTotal lies in 0..enemyTotal-1, so only the
                    // wave's own slots are swapped.
                    int tmp = Math.abs(this.random.nextInt() % enemyTotal);
                    this.monsters[i] = this.monsters[tmp];
                    this.monsters[tmp] = temp;
                }
                this.enemyCursor = 0;
                this.spawnFlag = false;
                this.state = statePlaying;
                this.subState = statePlaying;
                // The level ends up in stateLevelIntro, and a key press in keyPressed switches it
                // to statePlaying.
                this.state = stateLevelIntro;
            } else if (this.state == stateGameOver) {
                // A score that makes the top five opens name entry. Otherwise the game goes back
                // to the cover menu with the cursor on the first entry.
                if (qualifiesForTop5(this.score)) {
                    prepareCoverScreen();
                    this.nameBox = null;
                    System.gc();
                    this.hiddenFlag = true;
                    this.nameBox = new NameInputBox("输入您的名字");
                    this.state = stateNameEntry;
                    this.nameBox.game = this;
                    this.nameBox.midlet = this.midlet;
                    NameInputBox.busy = false;
                    this.nameBox.score = this.score;
                    Display.getDisplay(this.midlet).setCurrent(this.nameBox);
                    this.loadPending = true;
                    return;
                }
                this.state = stateCover;
                this.renderDone = false;
                this.loadPending = true;
                this.stateChanged = false;
                this.cursorIndex = 0;
                return;
            }
            if (this.transitioning) {
                return;
            }
            // No game logic runs while loading, paused, on the splash, or in any state whose value
            // is at or above stateCover.
            if (this.state == stateLoading || this.state >= stateCover || this.state == statePause || this.state == stateSplash) {
                return;
            }
            if (this.frameCount < 10) {
                this.frameCount++;
            }
            if (this.state != stateGameOver && this.state != stateWin) {
                if (this.state == statePlaying) {
                    // Wait until the key handlers have finished with the input state.
                    while (this.keyBusy) {
                    }
                    this.keyBusy = true;
                    updateHero();
                    this.keyBusy = false;
                } else {
                    this.keyBusy = false;
                }
                if (this.state != statePlaying) {
                    return;
                }
                short enemyTotal;
                if (this.level >= 10) {
                    enemyTotal = LEVEL_ENEMY_COUNTS[9];
                } else {
                    enemyTotal = LEVEL_ENEMY_COUNTS[this.level];
                }
                // Spawns when the countdown runs out, provided fewer than 120 monsters are out and
                // the wave is not complete.
                if (this.timer-- <= 0 && this.spawnedCount < 120 && this.spawnedInWave < enemyTotal) {
                    // nextInt() % 150 lies in -149..149, so with spawnInterval 200 the next delay
                    // is from -24 to 274 ticks. A negative value spawns on the next tick.
                    this.timer = ((this.random.nextInt() % 150) + this.spawnInterval) - 75;
                    // Speed is 1 + level / 3 plus -1, 0 or 1, with a floor of 1. Level 0 gives 1
                    // or 2, and level 6 gives 2 to 4.
                    int mv = (2 + (this.level / 3) + (this.random.nextInt() % 2)) - 1;
                    if (mv <= 0) {
                        mv = 1;
                    }
                    // If the slot at spawnCursor is taken, it scans up to 120 slots, wrapping,
                    // from spawnedCount onward for one in state 4.
                    if (this.monsters[this.spawnCursor].state != 4) {
                        int slot = this.spawnedCount;
                        while (slot < this.spawnedCount + 120 && this.monsters[slot % 120].state != 4) {
                            slot++;
                        }
                        if (slot < this.spawnedCount + 120) {
                            this.spawnCursor = slot % 120;
                        }
                    }
                    this.monsters[this.spawnCursor].reset((short) this.random.nextInt(), (short) mv, (short) 1);
                    this.spawnedCount = (short) (this.spawnedCount + 1);
                    this.spawnedInWave++;
                }
                // Counts monsters that went through the hit checks this tick and ended in neither
                // state 3 nor state 4. The win check below needs it to be 0.
                int alive = 0;
                for (int i2 = 0; i2 < 120; i2++) {
                    if (this.monsters[i2].state != 4) {
                        this.monsters[i2].update(this.targetPoint);
                        // Monsters in state 3 skip all checks. State 2 takes the hero-contact
                        // branch further down. Every other state is tested against drops and then
                        // balls.
                        if (this.monsters[i2].state != 3) {
                            if (this.monsters[i2].state != 2) {
                                int drop = 0;
                                // A monster can be hit by at most one drop per tick, and drops
                                // stop mattering once it is at the wall.
                                while (drop < this.dropCount && !this.monsters[i2].isAtWall()) {
                                    if (monsterCanHitDrop(i2, drop)) {
                                        if (this.tripleDrops[drop]) {
                                            this.monsters[i2].tick(10);
                                        } else {
                                            this.monsters[i2].tick(1);
                                        }
                                        // State 3 after the tick counts as a knock-down. The drop
                                        // is moved to y = -180, off screen, and 100 points are
                                        // scored. Points only come in steps of 100, so score %
                                        // 10000 == 0 is hit exactly at each multiple of 10000, and
                                        // each one adds a life.
                                        if (this.monsters[i2].state == 3) {
                                            this.monsters[i2].setVelocity((this.random.nextInt() % 3) - 1, 1);
                                            this.drops[drop].posY = -180;
                                            this.tripleDrops[drop] = false;
                                            this.score += 100L;
                                            if (this.score % LEVEL_SCORE == 0) {
                                                this.hero.lives++;
                                            }
                                            this.soundPlayer.playHit();
                                        } else {
                                            // A drop that hits without a knock-down is still used
                                            // up. A monster in state 1 is pushed 2 px up.
                                            this.drops[drop].posY = -180;
                                            if (this.monsters[i2].state == 1) {
                                                this.monsters[i2].position.posY -= 2;
                                            }
                                        }
                                        break;
                                    } else {
                                        drop++;
                                    }
                                }
                                int ball = this.firstActiveBall;
                                while (ball < this.ballCount && !this.monsters[i2].isAtWall()) {
                                    // Each ball can hit one monster only, and it always ticks the
                                    // monster by 10. The vertical direction is forced to -1 or 1,
                                    // so the monster never gets 0.
                                    if (!this.ballHit[ball] && isMonsterNearBall(i2, ball)) {
                                        this.monsters[i2].tick(10);
                                        int angle = (this.random.nextInt() % 3) - 1;
                                        if (angle == 0) {
                                            angle = 1;
                                        }
                                        this.monsters[i2].setVelocity((this.random.nextInt() % 3) - 1, angle);
                                        this.ballHit[ball] = true;
                                        this.score += 100L;
                                        if (this.score % LEVEL_SCORE == 0) {
                                            this.hero.lives++;
                                        }
                                        break;
                                    } else {
                                        ball++;
                                    }
                                }
                                // A monster freed this tick gives its slot to the next spawn and
                                // lowers the out-count. alive-- offsets the alive++ below, because
                                // state 4 is not 3.
                                if (this.monsters[i2].state == 4) {
                                    this.spawnCursor = i2;
                                    this.spawnedCount = (short) (this.spawnedCount - 1);
                                    alive--;
                                }
                                if (this.monsters[i2].state != 3) {
                                    alive++;
                                }
                            } else {
                                // A state-2 monster next to the hero starts its animation. If it
                                // has also reached its target, the hero is knocked back into state
                                // 4 with a random sideways speed of -2 to 2.
                                if (isMonsterNearHero(i2)) {
                                    this.monsters[i2].animating = true;
                                    if (this.monsters[i2].reachedTarget) {
                                        this.hero.retreat();
                                        this.hero.setState((short) 4);
                                        this.hero.velocity.set((short) (this.random.nextInt() % 3), 1);
                                    }
                                } else {
                                    this.monsters[i2].animating = false;
                                    this.monsters[i2].reachedTarget = false;
                                    if (this.monsters[i2].isAtWall()) {
                                        this.monsters[i2].animations[this.monsters[i2].state].setFrameIndex(0);
                                    }
                                }
                            }
                        }
                    }
                }
                // State 5 ends a life. With no lives left the game is over; otherwise the level
                // restarts, and the life count is saved and put back around requestStart.
                if (this.hero.state == 5) {
                    if (this.hero.lives <= 0) {
                        this.state = stateGameOver;
                        this.soundPlayer.playEnd(false);
                        return;
                    }
                    short lives = this.hero.lives;
                    requestStart(false);
                    this.hero.lives = lives;
                }
                // The level is won only when the whole wave has spawned and none remain alive.
                if (alive == 0 && this.spawnedInWave == enemyTotal) {
                    this.state = stateWin;
                    this.soundPlayer.playEnd(true);
                    return;
                }
                this.hero.update();
                for (int i3 = 0; i3 < this.bullets.size(); i3++) {
                    PlayerMotion bullet = (PlayerMotion) this.bullets.elementAt(i3);
                    if (!bullet.update()) {
                        this.bullets.removeElement(bullet);
                        // Stepping the index back keeps the element that moved into the removed
                        // one's place from being skipped.
                        i3--;
                    }
                }
                int effectCount = this.effects.size();
                for (int i4 = 0; i4 < effectCount; i4++) {
                    Sword sword = (Sword) this.effects.elementAt(i4);
                    if (!sword.update()) {
                        this.effects.removeElement(sword);
                        effectCount--;
                        i4--;
                    }
                }
                // Drops and balls move after the collision pass, so hits are tested against their
                // positions from the previous tick.
                updateDrops();
                updateBalls();
            } else {
                // On the win screen only the hero keeps updating.
                this.hero.update();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
