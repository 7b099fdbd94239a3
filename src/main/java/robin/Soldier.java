/*
 * Moves one enemy soldier of three types through horizontal walking, vertical moves, a hit pause
 * and a fall, and draws it from animations shared per type. reset places the soldier and picks its
 * first target; update is called repeatedly to step it toward that target and switch state on
 * arrival; tick removes lives and starts the fall; draw renders the current frame. Each instance
 * keeps its own Animation objects only to count and time frames. The pictures come from the static
 * ANIMATIONS table, which loadImages must fill before any draw.
 */
package robin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Soldier extends Unit {

    /**
     * The code below compares state with the plain literals that match these values, not with the
     * names.
     */
    public static final short STATE_WALK = 0;
    public static final short STATE_FIGHT = 1;
    public static final short STATE_HIT = 2;
    public static final short STATE_RUN = 3;
    public static final short STATE_DEAD = 4;
    public static final short STATE_EXIT = 5;

    /**
     * Five slots per soldier; setType makes slot 4 the same object as slot 3, so clearing or
     * advancing one affects both. Each per-instance list must hold as many entries as the matching
     * ANIMATIONS list, because draw copies the index across and both isLastFrame and wrapping
     * depend on the count.
     */
    public Animation[] animations;
    private int lastFrameTick;
    public boolean reachedTarget;
    public boolean animating;
    private final int initialLevel;
    /**
     * Indexed [soldierType][state], filled once by loadImages and shared by every Soldier.
     */
    public static Animation[][] ANIMATIONS = new Animation[3][5];

    public boolean engaged;
    public byte soldierType;

    /**
     * Per type, this is how far update lowers the hero's posY when a soldier reaches the wall. It
     * also sets where the downward move stops: 204 - 37 = 167 for type 0.
     */
    public static final short[] KNOCKBACK_OFFSETS = new short[]{37, 32, 30};

    public int hitCount;
    public static final short[] STRIKE_OFFSETS = new short[]{39, 27, 22};

    public Soldier(RobinGame g) {

        this.initialLevel = 1;

        this.position.set((short) 30, (short) 4);
        this.velocity.set((short) 0, (short) 0);
        this.tickCount = 0;
        this.isNew = true;
        this.game = g;
        this.slotCount = 5;

        this.state = 0;
        this.animations = new Animation[this.slotCount];

        // Only slots 0 to 3 are created here. Slot 4 stays null until setType aliases it.
        for (int i = 0; i < this.slotCount - 1; i++) {
            this.animations[i] = new Animation(1);
        }
    }

    public void setType(Image[] images, int type) {
        try {
            for (int i = 0; i < this.slotCount - 1; i++) {
                this.animations[i].clear();
            }

            this.soldierType = (byte) type;
            ImageFrame frame = null;

            // Every frame added is null; these lists only need the right counts to mirror the
            // shared frames: 2, 2, 4 (5 for type 1) and 1. A type outside 0 to 2 adds nothing and
            // leaves lives unchanged.
            switch (this.soldierType) {
                case 0:
                    this.animations[0].addFrame(frame);
                    this.animations[0].addFrame(frame);
                    this.animations[1].addFrame(frame);
                    this.animations[1].addFrame(frame);
                    this.animations[2].addFrame(frame);
                    this.animations[2].addFrame(frame);
                    this.animations[2].addFrame(frame);
                    this.animations[2].addFrame(frame);
                    this.animations[3].addFrame(frame);
                    this.animations[4] = this.animations[3];
                    // Lives start at 3, 2 or 1 for types 0, 1 and 2, the same 3 - type that reset
                    // uses.
                    this.lives = 3;
                    break;
                case 1:
                    this.animations[0].addFrame(frame);
                    this.animations[0].addFrame(frame);
                    this.animations[1].addFrame(frame);
                    this.animations[1].addFrame(frame);
                    this.animations[2].addFrame(frame);
                    this.animations[2].addFrame(frame);
                    this.animations[2].addFrame(frame);
                    this.animations[2].addFrame(frame);
                    this.animations[2].addFrame(frame);
                    this.animations[3].addFrame(frame);
                    this.animations[4] = this.animations[3];
                    this.lives = 2;
                    break;
                case 2:
                    this.animations[0].addFrame(frame);
                    this.animations[0].addFrame(frame);
                    this.animations[1].addFrame(frame);
                    this.animations[1].addFrame(frame);
                    this.animations[2].addFrame(frame);
                    this.animations[2].addFrame(frame);
                    this.animations[2].addFrame(frame);
                    this.animations[2].addFrame(frame);
                    this.animations[3].addFrame(frame);
                    this.animations[4] = this.animations[3];
                    this.lives = 1;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reset(short lane, short speed, short startX) {
        this.position.set((short) -30, (short) 16);

        // A negative lane gives a negative remainder, and so laneOffset 0.
        int yOffset = lane % 3;
        int laneOffset = 0;
        if (yOffset == 1) laneOffset = 20;
        else if (yOffset == 2) laneOffset = 43;
        else laneOffset = 0;

        short targetY = 0;
        // The value goes into target's x, while y stays 16. For lane 4 and type 1: 4 % 3 = 1,
        // offset 20, target (13, 16). Starting from x -30 with velocity (1, 0), update walks the
        // soldier right until it reaches x 13.
        if (this.soldierType == 0) targetY = (short) (laneOffset - 16);
        else if (this.soldierType == 1) targetY = (short) (laneOffset - 7);
        else targetY = (short) (laneOffset - 3);

        this.target.set(targetY, (short) 16);
        setState((short) 0);
        this.velocity.set((short) 1, (short) 0);
        // speed becomes the scale that update passes to addScaled.
        this.offset = speed;
        this.engaged = false;
        this.tickCount = 0;
        // setState above made the state 0, so this rewinds the walk counter.
        this.animations[this.state].setFrameIndex(0);
        this.isNew = false;
        this.animating = false;
        this.reachedTarget = false;
        this.hitCount = 0;
        this.lives = (short) (3 - this.soldierType);
    }

    public void draw(Graphics g) {
        // The shared animation serves every soldier of this type, so its index is overwritten from
        // this soldier's own counter right before drawing.
        ANIMATIONS[this.soldierType][this.state].setFrameIndex(this.animations[this.state].getFrameIndex());
        ANIMATIONS[this.soldierType][this.state].draw(g, this.position);
    }

    /**
     * lives keeps falling below 0. Once it is 0 or less, every call forces state 3. Example:
     * lives 3, dt 1 reaches 0 on the third call.
     */
    public void tick(int dt) {
        this.lives -= dt;
        if (this.lives <= 0) {
            // abs(nextInt() % 100) lies in 0..99, so values below 20 give a one-in-five chance of
            // a Sword effect at position + (5, 10). setState(3) follows, so the roll runs once
            // each time lives drops to zero while the state is 1.
            if ((this.state == 1) && (Math.abs(this.game.random.nextInt() % 100) < 20)) {
                Sword aFlame = new Sword(this.game);
                aFlame.spawn(this.position.posX + 5, this.position.posY + 10);
                this.game.effects.addElement(aFlame);
            }

            setState((short) 3);
        }
    }

    public boolean isAtWall() {
        // x must equal 149 exactly, the value that update's targets and snaps write.
        return (this.position.posX == 149) && (this.state == 1);
    }

    public static void loadImages(Image[] images) {
        int[] width = {44, 36, 28};
        int[] height = {42, 37, 33};
        try {
            for (int k = 0; k < 3; k++) {
                for (int j = 0; j < 5; j++) {
                    // Duration 0 makes advance step on every call; draw only sets the index
                    // directly.
                    ANIMATIONS[k][j] = new Animation(0);
                }
            }
            // Each sheet is one row of equally sized frames; the frame order differs per soldier type.
            ANIMATIONS[0][0].addFrame(ImageFrame.fromRegion(images[0], (short) (width[0] * 6), (short) 0, (short) width[0], (short) height[0]));
            // Frame n of type k is cut at x = width[k] * n, y = 0, with size width[k] by
            // height[k]. For example, type 1's state-3 frame sits at x 36 * 9 = 324 and is 36 by
            // 37. images needs at least three entries, and an exception stops the filling part
            // way.
            ANIMATIONS[0][0].addFrame(ImageFrame.fromRegion(images[0], (short) (width[0] * 7), (short) 0, (short) width[0], (short) height[0]));
            ANIMATIONS[0][1].addFrame(ImageFrame.fromRegion(images[0], (short) (width[0] * 4), (short) 0, (short) width[0], (short) height[0]));
            ANIMATIONS[0][1].addFrame(ImageFrame.fromRegion(images[0], (short) (width[0] * 5), (short) 0, (short) width[0], (short) height[0]));
            ANIMATIONS[0][2].addFrame(ImageFrame.fromRegion(images[0], (short) 0, (short) 0, (short) width[0], (short) height[0]));
            ANIMATIONS[0][2].addFrame(ImageFrame.fromRegion(images[0], (short) width[0], (short) 0, (short) width[0], (short) height[0]));
            ANIMATIONS[0][2].addFrame(ImageFrame.fromRegion(images[0], (short) (width[0] * 2), (short) 0, (short) width[0], (short) height[0]));
            ANIMATIONS[0][2].addFrame(ImageFrame.fromRegion(images[0], (short) (width[0] * 3), (short) 0, (short) width[0], (short) height[0]));
            ANIMATIONS[0][3].addFrame(ImageFrame.fromRegion(images[0], (short) (width[0] * 8), (short) 0, (short) width[0], (short) height[0]));
            // Slot 4 reuses slot 3's object, which replaces the Animation created for it above.
            ANIMATIONS[0][4] = ANIMATIONS[0][3];
            ANIMATIONS[1][0].addFrame(ImageFrame.fromRegion(images[1], (short) (width[1] * 7), (short) 0, (short) width[1], (short) height[1]));
            ANIMATIONS[1][0].addFrame(ImageFrame.fromRegion(images[1], (short) (width[1] * 8), (short) 0, (short) width[1], (short) height[1]));
            ANIMATIONS[1][1].addFrame(ImageFrame.fromRegion(images[1], (short) (width[1] * 5), (short) 0, (short) width[1], (short) height[1]));
            ANIMATIONS[1][1].addFrame(ImageFrame.fromRegion(images[1], (short) (width[1] * 6), (short) 0, (short) width[1], (short) height[1]));
            ANIMATIONS[1][2].addFrame(ImageFrame.fromRegion(images[1], (short) 0, (short) 0, (short) width[1], (short) height[1]));
            ANIMATIONS[1][2].addFrame(ImageFrame.fromRegion(images[1], (short) width[1], (short) 0, (short) width[1], (short) height[1]));
            ANIMATIONS[1][2].addFrame(ImageFrame.fromRegion(images[1], (short) (width[1] * 2), (short) 0, (short) width[1], (short) height[1]));
            ANIMATIONS[1][2].addFrame(ImageFrame.fromRegion(images[1], (short) (width[1] * 3), (short) 0, (short) width[1], (short) height[1]));
            ANIMATIONS[1][2].addFrame(ImageFrame.fromRegion(images[1], (short) (width[1] * 4), (short) 0, (short) width[1], (short) height[1]));
            ANIMATIONS[1][3].addFrame(ImageFrame.fromRegion(images[1], (short) (width[1] * 9), (short) 0, (short) width[1], (short) height[1]));
            ANIMATIONS[1][4] = ANIMATIONS[1][3];
            ANIMATIONS[2][0].addFrame(ImageFrame.fromRegion(images[2], (short) (width[2] * 7), (short) 0, (short) width[2], (short) height[2]));
            ANIMATIONS[2][0].addFrame(ImageFrame.fromRegion(images[2], (short) (width[2] * 8), (short) 0, (short) width[2], (short) height[2]));
            ANIMATIONS[2][1].addFrame(ImageFrame.fromRegion(images[2], (short) (width[2] * 4), (short) 0, (short) width[2], (short) height[2]));
            ANIMATIONS[2][1].addFrame(ImageFrame.fromRegion(images[2], (short) (width[2] * 5), (short) 0, (short) width[2], (short) height[2]));
            ANIMATIONS[2][2].addFrame(ImageFrame.fromRegion(images[2], (short) 0, (short) 0, (short) width[2], (short) height[2]));
            ANIMATIONS[2][2].addFrame(ImageFrame.fromRegion(images[2], (short) width[2], (short) 0, (short) width[2], (short) height[2]));
            ANIMATIONS[2][2].addFrame(ImageFrame.fromRegion(images[2], (short) (width[2] * 2), (short) 0, (short) width[2], (short) height[2]));
            ANIMATIONS[2][2].addFrame(ImageFrame.fromRegion(images[2], (short) (width[2] * 3), (short) 0, (short) width[2], (short) height[2]));
            ANIMATIONS[2][3].addFrame(ImageFrame.fromRegion(images[2], (short) (width[2] * 6), (short) 0, (short) width[2], (short) height[2]));
            ANIMATIONS[2][4] = ANIMATIONS[2][3];

        } catch (Exception ex) {
            System.out.println(ex.toString() + "in Soldier's loadRes");
            ex.printStackTrace();
        }
    }

    public void setState(short aState) {
        this.state = aState;
    }

    public void update(Point2D hero) {
        // Any exception in this body is swallowed, and fields changed before it keep their new
        // values.
        try {

            // Because of the post-increment, the first call after reset only counts. State 0 also
            // waits until tickCount is 2, so movement starts on the second call. tickCount is a
            // short: past 32767 it wraps negative, and this check returns again until the count
            // climbs back to 1.
            if (this.tickCount++ < 1) return;

            if (this.state == 2) {
                // Type 2 plays the hit frames to the last one, then returns to state 1 with its
                // target at its current spot. The rest of this call then runs as state 1.
                if (this.soldierType == 2) {
                    if (!this.animations[this.state].isLastFrame()) {
                        this.animations[this.state].advance();
                        return;
                    }

                    setState((short) 1);
                    this.target.set(this.position.posX, this.position.posY);
                } else {
                    // The other types advance only while the public animating flag is set. They
                    // mark reachedTarget once the index reaches 3.
                    if (this.animating) {
                        this.animations[this.state].advance();
                    }
                    if (this.animations[this.state].getFrameIndex() == 3) {
                        this.reachedTarget = true;
                    }
                }
            }

            if (this.state == 3) {
                // While falling, offset grows by one per call and the scale passed to addScaled is
                // 2 * offset, so each step is 2 larger than the last. Once posY exceeds 207 the
                // state becomes 4.
                this.offset = (short) (this.offset + 1);
                this.position.addScaled(this.velocity, (short) (2 * this.offset));
                if (this.position.posY > 207) {
                    setState((short) 4);
                }
                return;
            }
            if (this.state == 0) {
                if (this.tickCount < 2) return;
                // Walking uses twice the scale of the other moving states.
                this.position.addScaled(this.velocity, (short) (2 * this.offset));
                this.animations[this.state].advance();
            } else if (this.state != 2) {
                // This branch also runs for states 1, 4 and 5.
                this.animations[this.state].advance();
                this.position.addScaled(this.velocity, this.offset);
            }

            if (isAtWall()) {
                // Multiplying both sides by velocity.y makes the test work in either direction.
                // With velocity.y -1 and target y 50, y 52 gives -52 >= -50, which is false, and y
                // 50 gives true. With velocity.y 0 the test always passes.
                if (this.velocity.posY * this.position.posY >= this.velocity.posY * this.target.posY) {
                    this.position.set((short) 149, this.target.posY);
                    setState((short) 2);
                    return;
                }

                if ((this.state != 2) && (this.velocity.posY > 0)) {
                    // The state here is always 1, so a soldier moving down at the wall takes a
                    // second step in the same call.
                    this.position.addScaled(this.velocity, this.offset);
                }

                return;
            }

            // The same sign trick is applied on both axes. The soldier counts as arrived only when
            // it has reached or passed the target on each axis, and it is then snapped onto it.
            if (this.position.posX * this.velocity.posX >= this.target.posX * this.velocity.posX) {
                if (this.position.posY * this.velocity.posY >= this.target.posY * this.velocity.posY) {
                    this.position.set((short) this.target.posX, this.target.posY);

                    switch (this.state) {
                        case 0:
                            // After reset the first target x is at most 43 - 3 = 40, so the first
                            // arrival takes the else branch. An x above 100 only comes from the
                            // later target at 149.
                            if (this.position.posX > 100) {
                                setState((short) 1);
                                this.velocity.set((short) 0, (short) -1);

                                // hero is the caller's object, so lowering posY here changes it
                                // for the caller. With type 0 and hero y 120, it becomes 83 and
                                // the new target is (149, 83). The soldier is also stored at
                                // specialMonsters[enemyCursor], and the cursor moves on.
                                if (hero.posY > 50) {
                                    hero.posY -= KNOCKBACK_OFFSETS[this.soldierType];
                                    this.game.specialMonsters[(this.game.enemyCursor++)] = this;
                                }

                                this.target.set((short) 149, hero.posY);
                            } else {
                                setState((short) 1);
                                this.velocity.set((short) 0, (short) 1);
                                // The downward move stops at 204 - KNOCKBACK_OFFSETS[type], for
                                // example 204 - 32 = 172 for type 1. Type 2 instead picks a random
                                // y in 0..159.
                                this.target.set((short) this.target.posX, (short) (204 - KNOCKBACK_OFFSETS[this.soldierType]));
                                if (this.soldierType == 2)
                                    this.target.posY = (short) Math.abs(this.game.random.nextInt() % 160);
                            }
                            break;
                        case 1:
                            if (this.soldierType == 2) {
                                // A roll of 80..99 (one in five), while fewer than 5 bullets
                                // exist, fires a PlayerMotion from position + (5, 5). The soldier
                                // then stops in state 2, whose frames play out in the type-2
                                // branch above.
                                if ((Math.abs(this.game.random.nextInt() % 100) >= 80) && (this.game.bullets.size() < 5)) {
                                    PlayerMotion aBallBullet = new PlayerMotion(this.game);
                                    aBallBullet.spawn(this.position.posX + 5, this.position.posY + 5);
                                    this.game.bullets.addElement(aBallBullet);
                                    setState((short) 2);
                                    this.velocity.set((short) 0, (short) 0);
                                    this.animations[this.state].setFrameIndex(0);
                                    return;
                                }

                                // rand % 120 lies in -119..119, so the new y is abs(-59..179),
                                // which gives 0..179. For example, -100 gives -40 and so y 40.
                                // Velocity then points toward the new y, or becomes 0 if the
                                // soldier is already there.
                                this.target.posY = (short) Math.abs(this.game.random.nextInt() % 120 + 60);

                                if (this.target.posY > this.position.posY) {
                                    this.velocity.set((short) 0, (short) 1);
                                } else if (this.target.posY < this.position.posY) {
                                    this.velocity.set((short) 0, (short) -1);
                                } else if (this.target.posY == this.position.posY) {
                                    this.velocity.set((short) 0, (short) 0);
                                }
                            } else {
                                // Types 0 and 1 switch from moving down to walking right toward x
                                // 149 at their current y.
                                setState((short) 0);
                                this.velocity.set((short) 1, (short) 0);
                                this.target.set((short) 149, this.target.posY);
                            }
                            break;
                    }
                    return;
                }
            }
            return;
        } catch (Exception ex) {
        }
    }
}
