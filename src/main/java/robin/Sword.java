/*
 * Simulates one thrown sword: spawn sets its start point and sprite, update moves it and tests it
 * against the game's drops on each tick, and paint draws either the sword or its explosion. A
 * sword rises and then falls under a pull of one per tick. A hit on a drop scores, sends the sword
 * up again and lets it fall until it explodes near the bottom. The finished explosion knocks back
 * queued specialMonsters and low monsters in the shared game state.
 */
package robin;

import javax.microedition.lcdui.Graphics;

public class Sword
{
    /**
     * Set once a sword that hit a drop passes y 182; from then on it stops moving and only plays
     * explosionSprites.
     */
    public boolean exploding;
    public boolean active;
    /**
     * Index into game.ballFrames; a value of 0 also makes a hit end the sword at once and add a
     * bonus ball.
     */
    public byte spriteIndex;
    public Animation explosionSprites;
    public RobinGame game;
    public Point2D position = new Point2D();
    public Point2D velocity = new Point2D();
    public boolean hitEnemy;
    /**
     * Counts update() calls since spawn or the last hit; above 200 the sword blinks, and it ends
     * on the call where the count was 241.
     */
    public short lifeTicks;

    /** Constructor
     * RobinGame g
     */
    public Sword(RobinGame g)
    {
        game = g;
    }

    /** 生成飞剑
     * x - x坐标,y - y坐标
     * @return void
     */
    public void spawn(int x, int y)
    {
        if (y <= 45)
            y = 46;
        else if (y >= 167)
            y = 166;
        position.set((short)x, (short)y);
        // Starting at -2 and rising by 1 each tick, a sword that hits nothing moves -2, -1, 0, +1,
        // +2, +3 and +4 px (net 7 down), then stops when velocity reaches 5.
        velocity.set(0, -2);
        // Math.abs(nextInt() % 100) is 0-99, so 73 of those 100 values pick sprite 0.
        if (Math.abs(game.random.nextInt() % 100) < 73)
            spriteIndex = 0;
        else
            spriteIndex = 1;

        lifeTicks = 0;
        hitEnemy = false;
        exploding = false;
        active = true;
        explosionSprites = new Animation(2);
        explosionSprites.addFrame(ImageFrame.fromRegion(game.explosionImage, 0, 0, 20, 19));
        explosionSprites.addFrame(ImageFrame.fromRegion(game.explosionImage, 20, 0, 20, 19));
        explosionSprites.addFrame(ImageFrame.fromRegion(game.explosionImage, 40, 0, 20, 19));
        explosionSprites.addFrame(ImageFrame.fromRegion(game.explosionImage, 60, 0, 20, 19));
    }

    /** 画出飞剑
     * Graphics g
     * @return void
     */
    public void paint(Graphics g)
    {
        if (exploding)
        {
            explosionSprites.draw(g, position);
            return;
        }

        // Past 200 ticks the sword is hidden on 3 of every 5 ticks: ticks 205-207 are hidden and
        // 208-209 are shown.
        if (lifeTicks > 200 && ((int)lifeTicks % 5) < 3) {
            return;
        }
        game.ballFrames[spriteIndex].drawAt(g, position);
    }

    /**
     * 更新飞剑数据，返回 false 时飞剑结束
     */
    public boolean update()
    {
        try {
            // Without a hit, reaching velocity 5 freezes the sword; after a hit that limit no
            // longer applies, so it keeps falling until the bottom check.
            if ((velocity.posY >= 5 && !hitEnemy) || !active) {
                velocity.posY = 0;
                active = false;
            } else if (!exploding) {
                position.addScaled(velocity, 1);
                velocity.posY++;
            }

            if (!hitEnemy) {
                for (int i = 0; i < game.dropCount; i++) {
                    // Overlap test: sword x lies strictly between drop x - 20 and drop x + 22, and
                    // sword y strictly between drop y - 15 and drop y + 9.
                    if (position.posX < game.drops[i].posX + 20 + 2 && game.drops[i].posX < position.posX + 20
                            && position.posY < game.drops[i].posY + 11 - 2 && game.drops[i].posY < position.posY + 13 + 2) {
                        // y = -180 takes the drop off the field. Each hit adds 100 to score,
                        // and each time that reaches a multiple of 10000 the hero gains one
                        // life.
                        game.drops[i].posY = -180;
                        game.score += 100L;
                        if (game.score % 10000L == 0L)
                            game.hero.lives++;
                        game.soundPlayer.playHit();
                        hitEnemy = true;
                        lifeTicks = 0;
                        // A hit restarts the arc at -2 upward and resets lifeTicks, so the blink
                        // and lifetime counts start over.
                        velocity.posY = -2;
                        active = true;
                        if (spriteIndex == 0) {
                            game.bonusBalls++;
                            return false;
                        }
                    }
                }
            }
            if (hitEnemy && position.posY > 182) {
                exploding = true;
                active = false;
            }
            if (exploding) {
                if (explosionSprites.isLastFrame()) {
                    if (game.flashCounter != 0) {
                        game.flashCounter = 0;
                    }
                    if (game.enemyCursor > 0) {
                        game.specialMonsters[0].tick(10);
                        // nextInt() can be negative, so nextInt() % 3 - 1 lies in -3..1; a zero
                        // vertical value becomes 1, so every knocked target moves vertically.
                        int dir = game.random.nextInt() % 3 - 1;
                        if (dir == 0)
                            dir = 1;
                        game.specialMonsters[0].setVelocity(game.random.nextInt() % 3 - 1, dir);
                        game.score += 100L;
                        if (game.score % 10000L == 0L) {
                            game.hero.lives++;
                        }
                        for (int i = 1; i < game.enemyCursor; i++) {
                            game.specialMonsters[i - 1] = game.specialMonsters[i];
                        }
                        game.enemyCursor--;
                        // The remaining special monsters are restacked upward from y 204, each one
                        // higher than the last by its type's KNOCKBACK_OFFSETS value.
                        game.targetPoint.set(149, 204);
                        for (int i = 0; i < game.enemyCursor; i++) {
                            game.targetPoint.posY -= Soldier.KNOCKBACK_OFFSETS[game.specialMonsters[i].soldierType];
                            game.specialMonsters[i].target.posY = game.specialMonsters[i].position.posY = game.targetPoint.posY;
                        }
                    }
                    // Each of the 120 monsters in state 0 with y above 90 gets the same knock-back
                    // and 100 points.
                    for (int i = 0; i < 120; i++)
                        if (game.monsters[i].state == 0 && game.monsters[i].position.posY > 90) {
                            game.monsters[i].tick(10);
                            int dir = game.random.nextInt() % 3 - 1;
                            if (dir == 0)
                                dir = 1;
                            game.monsters[i].setVelocity(game.random.nextInt() % 3 - 1, dir);
                            game.score += 100L;
                            if (game.score % 10000L == 0L) {
                                game.hero.lives++;
                            }

                        }
                    return false;
                }
                explosionSprites.advance();
            }
            if (lifeTicks++ > 240) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return true;
        }
    }
}
