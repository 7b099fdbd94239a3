/*
 * Drives the player figure: loadFrames cuts its sprite strips, resetState places it, update
 * advances one game tick and paint draws the current frame. An int state selects the body strip in
 * the static actionSprites array. update moves the figure through idle, charge, throw, wait,
 * recover and the special dash, and through the jump-then-fall sequence that retreat starts once
 * lives go negative. The throw writes up to three drop points into the game's shared drops and
 * tripleDrops arrays. paint advances the effect strip that update's throw waits on, so both must
 * keep being called for a throw to finish, and loadFrames must run before resetState, paint or
 * update.
 */
package robin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * position, velocity, offset, state, lives, slotCount and game are inherited, not declared here;
 * offset is the factor applied to velocity on each moving tick.
 */
public class PlayerCharacter extends Unit {
    private final short baseWidth = (short)(FRAME_WIDTH + 2);
    private final short baseHeight =  (short)(FRAME_HEIGHT + 2);
    private final short hitboxWidth = (short)(FRAME_WIDTH - 8);
    private final short startX = 0;
    // 角色可见交互宽度
    public static final short FRAME_WIDTH = 28;
    // 角色可见交互高度
    public static final short FRAME_HEIGHT = 28;

    // -------------------- State values --------------------
    /** 移动状态？ */
    public static final short STATE_IDLE = 0;
    /** 蓄力飞剑？ */
    public static final short STATE_CHARGE = 1;
    /** 释放飞剑？ */
    public static final short STATE_THROW = 2;
    /** 等待状态？ */
    public static final short STATE_WAIT = 3;
    /** 跳跃状态？ */
    public static final short STATE_JUMP = 4;
    /** 下落状态？ */
    public static final short STATE_FALL = 5;

    /**
     * Entered through retreat(); update() returns to idle once comboTimer has passed 20, which
     * happens on the 22nd tick.
     */
    public static final short STATE_RECOVER = 6;

    /**
     * Entered through endIdleState(); paint draws the dash strip above the body, and update()
     * plays it for 31 ticks and returns to idle on the 32nd.
     */
    public static final short STATE_SPECIAL = 7;
    /** 玩家移动偏移表？ */
    private final short[][] MOVE_OFFSETS =
    {{1, 0}, {0, -1}, {-1, 0}, {1, 1}, {0, 0}, {0, 0}};
    /** 动画资源？ */
    public static Animation[] actionSprites;
    /**
     * Per-instance strips, unlike the static actionSprites: dashSprites is drawn in the special
     * state, slashSprites (or jumpSprites while jumping) 29 px below the figure, and effectSprites
     * over it during a throw.
     */
    public Animation jumpSprites, dashSprites, effectSprites, slashSprites;
    /**
     * Counts update() calls in the special state; endIdleState zeroes it.
     */
    public int stateTicks;

    /**
     * Counts update() calls in the recover state; retreat zeroes it.
     */
    private int comboTimer;
    /**
     * Zeroed by resetState, so the first update() after a reset skips movement and only runs the
     * state logic.
     */
    public int frameCounter;
    public int facingDir;
    /**
     * Scratch point reused by paint for every draw that is offset from position.
     */
    public Point2D drawPoint;
    /**
     * Set to 3 only while the triple throw places its drops, and back to 0 right after.
     */
    public byte pendingThrows;
    /**
     * True from the end of charging until the throw's effect strip reaches its last frame and the
     * drops are placed; it gates the effect overlay in paint and the stateTimer count in the throw
     * state.
     */
    public boolean throwActive;

    /**
     * Counts ticks in the charge, throw and wait states; each transition out of them zeroes it.
     */
    public int stateTimer;

    /**
     * Only wires the game and scratch state; the per-instance strips stay null until loadFrames
     * runs.
     */
    public PlayerCharacter(RobinGame game) {
        drawPoint = new Point2D();
        pendingThrows = 0;
        throwActive = false;
        this.game = game;
    }

    // 加载供角色使用的资源图片
    public void loadFrames(Image[] images) {
        // Each retreat() takes one from lives. Starting at 2, the third retreat drops it below
        // zero and starts the jump.
        lives = RobinGame.LIVES;
        //八个动画元素？
        slotCount = 8;
        //角色动画？
        actionSprites = new Animation[8];
        // actionSprites is static and rebuilt here, so each loadFrames call replaces the frames
        // seen by every instance; its index matches the STATE_ values 0 to 7 that paint and update
        // use.
        for (int i = 0; i < slotCount; ++i) {
            actionSprites[i] = new Animation(1);
        }
        // images[0] is one row of 31x29 cells, and the cell at column n starts at x = 31*n, so
        // column 7 begins at 217. Idle takes columns 0-3 and then 7 as its five frames, and update
        // checks that fifth frame at index 4.
        final int actionWidth = 31;
        final int actionHeight = 29;
        actionSprites[0].addFrame(ImageFrame.fromRegion(
                images[0], (short)0, (short)0, (short)actionWidth, (short)actionHeight));
        actionSprites[0].addFrame(ImageFrame.fromRegion(
                images[0], (short)(actionWidth), (short)0, (short)actionWidth, (short)actionHeight));
        actionSprites[0].addFrame(ImageFrame.fromRegion(
                images[0], (short)(actionWidth * 2), (short)0, (short)actionWidth, (short)actionHeight));
        actionSprites[0].addFrame(ImageFrame.fromRegion(
                images[0], (short)(actionWidth * 3), (short)0, (short)actionWidth, (short)actionHeight));
        actionSprites[0].addFrame(ImageFrame.fromRegion(
                images[0], (short)(actionWidth * 7), (short)0, (short)actionWidth, (short)actionHeight));
        actionSprites[1].addFrame(ImageFrame.fromRegion(
                images[0], (short)(actionWidth * 4), (short)0, (short)actionWidth, (short)actionHeight));
        actionSprites[2].addFrame(ImageFrame.fromRegion(
                images[0], (short)(actionWidth * 5), (short)0, (short)actionWidth, (short)actionHeight));
        actionSprites[3].addFrame(ImageFrame.fromRegion(
                images[0], (short)(actionWidth * 6), (short)0, (short)actionWidth, (short)actionHeight));
        actionSprites[4].addFrame(ImageFrame.fromRegion(
                images[0], (short)(actionWidth * 9), (short)0, (short)actionWidth, (short)actionHeight));
        actionSprites[5].addFrame(ImageFrame.fromRegion(
                images[0], (short)(actionWidth * 9), (short)0, (short)actionWidth, (short)actionHeight));
        // States 5 and 6 pair column 9 with a null second frame, while state 4 uses column 9
        // alone.
        actionSprites[5].addFrame(null);
        actionSprites[6].addFrame(ImageFrame.fromRegion(
                images[0], (short)(actionWidth * 9), (short)0, (short)actionWidth, (short)actionHeight));
        actionSprites[6].addFrame(null);
        actionSprites[7].addFrame(ImageFrame.fromRegion(
                images[0], (short)(actionWidth * 8), (short)0, (short)actionWidth, (short)actionHeight));

        // Frame sizes: slash has 6 frames of 31x9 from images[1], jump 5 of 23x13 from images[2],
        // dash 4 of 22x12 from images[3] and effect 6 of 33x31 from images[4]. The images array
        // must hold at least five strips, each wide enough for its frames.
        slashSprites = new Animation(2);
        jumpSprites = new Animation(3);
        dashSprites = new Animation(2);
        effectSprites = new Animation(1);

        final int slashWidth = 31;
        final int slashHeight = 9;
        slashSprites.addFrame(ImageFrame.fromRegion(images[1], (short)0, (short)0, (short)slashWidth, (short)slashHeight));
        slashSprites.addFrame(ImageFrame.fromRegion(images[1], (short)(slashWidth), (short)0, (short)slashWidth, (short)slashHeight));
        slashSprites.addFrame(ImageFrame.fromRegion(images[1], (short)(slashWidth * 2), (short)0, (short)slashWidth, (short)slashHeight));
        slashSprites.addFrame(ImageFrame.fromRegion(images[1], (short)(slashWidth * 3), (short)0, (short)slashWidth, (short)slashHeight));
        slashSprites.addFrame(ImageFrame.fromRegion(images[1], (short)(slashWidth * 4), (short)0, (short)slashWidth, (short)slashHeight));
        slashSprites.addFrame(ImageFrame.fromRegion(images[1], (short)(slashWidth * 5), (short)0, (short)slashWidth, (short)slashHeight));

        final int jumpWidth = 23;
        final int jumpHeight = 13;
        jumpSprites.addFrame(ImageFrame.fromRegion(images[2], (short)0, (short)0, (short)jumpWidth, (short)jumpHeight));
        jumpSprites.addFrame(ImageFrame.fromRegion(images[2], (short)(jumpWidth * 1), (short)0, (short)jumpWidth, (short)jumpHeight));
        jumpSprites.addFrame(ImageFrame.fromRegion(images[2], (short)(jumpWidth * 2), (short)0, (short)jumpWidth, (short)jumpHeight));
        jumpSprites.addFrame(ImageFrame.fromRegion(images[2], (short)(jumpWidth * 3), (short)0, (short)jumpWidth, (short)jumpHeight));
        jumpSprites.addFrame(ImageFrame.fromRegion(images[2], (short)(jumpWidth * 4), (short)0, (short)jumpWidth, (short)jumpHeight));

        final int dashWidth = 22;
        final int dashHeight = 12;
        dashSprites.addFrame(ImageFrame.fromRegion(images[3], (short)0, (short)0, (short)dashWidth, (short)dashHeight));
        dashSprites.addFrame(ImageFrame.fromRegion(images[3], (short)(dashWidth * 1), (short)0, (short)dashWidth, (short)dashHeight));
        dashSprites.addFrame(ImageFrame.fromRegion(images[3], (short)(dashWidth * 2), (short)0, (short)dashWidth, (short)dashHeight));
        dashSprites.addFrame(ImageFrame.fromRegion(images[3], (short)(dashWidth * 3), (short)0, (short)dashWidth, (short)dashHeight));

        final int effectWidth = 33;
        final int effectHeight = 31;
        for (int frame = 0; frame < 6; ++frame) {
            effectSprites.addFrame(ImageFrame.fromRegion(
                    images[4], (short)(frame * effectWidth), (short)0, (short)effectWidth, (short)effectHeight));
        }
    }

    /**
     * Requires loadFrames to have run, since it rewinds the jump, dash and slash strips.
     */
    public void resetState() {
        // offset 3 is the velocity multiplier, so each tick moves velocity*3. This does not touch
        // lives or the actionSprites frames; only the three strips below are rewound.
        position.set(126, 60);
        setState((short)STATE_IDLE);
        offset = 3;
        velocity.set(0, 0);
        stateTimer = 0;
        frameCounter = 0;
        jumpSprites.setFrameIndex(0);
        dashSprites.setFrameIndex(0);
        slashSprites.setFrameIndex(0);
    }

    /**
     * In the special state, both the dash strip (drawn 12 px higher) and the body are shifted by
     * the MOVE_OFFSETS row picked by the dash frame index; for example, dash frame 1 gives (0,
     * -1), one pixel up. Only rows 0-3 can be reached, because dashSprites has four frames.
     */
    public void paint(Graphics graphics) {
        if (state == STATE_SPECIAL) {
            int dashX = position.posX + MOVE_OFFSETS[dashSprites.getFrameIndex()][0];
            int dashY = position.posY + MOVE_OFFSETS[dashSprites.getFrameIndex()][1];
            drawPoint.set((short)dashX, (short)(dashY - 12));
            dashSprites.draw(graphics, drawPoint);
            drawPoint.set((short)dashX, (short)dashY);
            actionSprites[state].draw(graphics, drawPoint);
        } else {
            actionSprites[state].draw(graphics, position);
        }
        // The strip under the figure starts 29 px below position, the height of a body frame.
        drawPoint.set((short)position.posX, (short)(position.posY + 29));
        if (state != STATE_JUMP) {
            slashSprites.draw(graphics, drawPoint);
        } else {
            jumpSprites.draw(graphics, drawPoint);
        }
        // paint, not update, advances the effect strip and stops at its last frame. The throw in
        // update ends only after paint has carried the strip there, and update then rewinds it.
        if ((state == STATE_THROW || state == STATE_WAIT) && throwActive) {
            if (!effectSprites.isLastFrame()) {
                effectSprites.advance();
            }
            drawPoint.set((short)(position.posX + 2), (short)(position.posY + 2));
            effectSprites.draw(graphics, drawPoint);
        }
    }

    /**
     * Moves up one 28-px row, clamped at 30, so posY 50 becomes 22 and then 30. It always enters
     * recover first, and the jump overrides that when lives go negative.
     */
    public void retreat() {
        position.posY -= 28;
        if (position.posY < 30) {
            position.posY = 30;
        }
        setState((short)STATE_RECOVER);
        comboTimer = 0;
        // Only once lives goes negative does the player jump, falling with velocity (0, 2).
        if (--lives < 0) {
            setState((short)STATE_JUMP);
            velocity.set(0, 2);
        } else {
            velocity.set(0, 0);
        }
    }

    /**
     * Enters the special state from idle, charge, throw, wait or special alike; only fall, recover
     * and jump block it. It also stops movement and restarts the tick count.
     */
    public void endIdleState() {
        if (state != STATE_FALL && state != STATE_RECOVER && state != STATE_JUMP) {
            setState((short)STATE_SPECIAL);
            stateTicks = 0;
            velocity.set(0, 0);
        }
    }

    /**
     * Plain assignment that touches no timer or strip, so callers reset those themselves.
     */
    public void setState(short newState) {
        state = newState;
    }

    public void update() {
        // Post-increment: the check sees 0 on the first tick after resetState, so no movement
        // happens then. In the jump state the figure stays put until the jump strip has finished.
        if (frameCounter++ > 0) {
            if (state != STATE_SPECIAL) {
                if (state != STATE_JUMP) {
                    position.addScaled(velocity, offset);
                } else if (jumpSprites.isLastFrame()) {
                    position.addScaled(velocity, offset);
                }
            } else {
                dashSprites.advance();
            }
        }

        switch (state) {
            // The fall state has no position clamp, so the figure keeps moving by velocity times
            // offset on every tick.
            case STATE_FALL:
                actionSprites[state].advance();
                break;
            case STATE_JUMP:
                // Past y 180 the jump becomes a fall. After the jump strip ends, offset grows by
                // one per tick so the fall speeds up: with velocity (0, 2) and offset 3 the figure
                // moves 6, then 8, then 10 px.
                if (position.posY > 180) {
                    setState((short)STATE_FALL);
                }
                if (jumpSprites.isLastFrame()) {
                    offset++;
                } else {
                    jumpSprites.advance();
                }
                break;
            case STATE_SPECIAL:
                // stateTicks is compared before it is incremented, so the special state animates
                // for 31 ticks and returns to idle on the 32nd.
                if (stateTicks++ > 30) {
                    setState((short)STATE_IDLE);
                    break;
                }
                actionSprites[state].advance();
                slashSprites.advance();
                break;
            default:
                // Every other state keeps y within 30 to 140, applied after this tick's movement.
                if (position.posY > 140)
                    position.set(position.posX, 140);
                else if (position.posY < 30)
                    position.set(position.posX, 30);

                if (state == STATE_CHARGE) {
                    // Charging takes 17 ticks. The throw then rewinds the effect strip and plays
                    // the charge sound.
                    if (++stateTimer >= 17) {
                        setState((short)STATE_THROW);
                        stateTimer = 0;
                        effectSprites.setFrameIndex(0);
                        throwActive = true;
                        game.soundPlayer.playCharged();
                    }
                } else if (state == STATE_THROW) {
                    if (throwActive)
                        stateTimer++;
                    // The throw waits for paint to bring the effect strip to its last frame. If
                    // all 60 drop slots are taken at that moment, it stays in the throw state and
                    // tries again on each tick.
                    if (effectSprites.isLastFrame())
                        if (game.dropCount < 60)
                        {
                            throwActive = false;
                            effectSprites.setFrameIndex(0);
                            pendingThrows = 3;
                            setState((short)STATE_WAIT);
                            stateTimer = 0;
                            // Three drops are placed around the point (x, y) held in the next free
                            // slot: (x, y-10), (x-5, y) and (x, y+10). pendingThrows is 3, so each
                            // one is marked in tripleDrops.
                            short dropX = (short)game.drops[game.dropCount].posX;
                            short dropY = (short)(game.drops[game.dropCount].posY - 10);
                            // The inner check stops at 60, so with dropCount 58 only two of the
                            // three drops are placed.
                            for (int i = 0; i < pendingThrows; i++)
                                if (game.dropCount < 60) {
                                    game.drops[game.dropCount].set(dropX, dropY);
                                    if (i == 0) {
                                        dropX -= 5;
                                    } else if (i == 1) {
                                        dropX += 5;
                                    }
                                    dropY += 10;
                                    if (pendingThrows > 1) {
                                        game.tripleDrops[game.dropCount] = true;
                                    }
                                    game.dropCount++;
                                }

                            pendingThrows = 0;
                        }
                } else if (state == STATE_WAIT) {
                    stateTimer++;
                    // The wait state lasts 5 ticks: stateTimer goes from 1 to 5, and the fifth
                    // tick returns to idle.
                    if (stateTimer >= 5) {
                        setState((short)STATE_IDLE);
                        stateTimer = 0;
                    }
                } else if (state == STATE_RECOVER) {
                    if (comboTimer++ > 20) {
                        setState((short)STATE_IDLE);
                    }
                }

                // At the fifth idle frame (index 4), a random draw below 95 out of 0-99 rewinds
                // the strip to frame 0; otherwise that frame gets a frame duration of 4. Reaching
                // frame 0 sets the duration back to 1.
                if (state == STATE_IDLE) {
                    if (actionSprites[state].getFrameIndex() == 4) {
                        if (Math.abs(game.random.nextInt()) % 100 < 95) {
                            actionSprites[state].setFrameIndex(0);
                        } else {
                            actionSprites[state].setFrameDuration(4);
                        }
                    } else if (actionSprites[state].getFrameIndex() == 0) {
                        actionSprites[state].setFrameDuration(1);
                    }
                }

                actionSprites[state].advance();
                if (state != STATE_JUMP)
                    slashSprites.advance();
                else {
                    if (!jumpSprites.isLastFrame()) {
                        jumpSprites.advance();
                    }
                }
        }

    }
}
