package robin;

public class PlayerMotion {

    public RobinGame game;
    public Point2D position = new Point2D();
    public Point2D velocity = new Point2D();

    public PlayerMotion(RobinGame game) {
        this.game = game;
    }

    public void spawn(int x, int y) {
        position.set((short) x, (short) y);
        // Java's remainder keeps the sign, so the Y velocity is -1, 0 or 1; the X velocity is
        // always 2.
        velocity.set(2, game.random.nextInt() % 2);
    }

    public boolean update() { 
        try {
            position.addScaled(velocity, 2); //moving
            /*when the projectile passes a certain area, double a slow Y velocity;
             all projectiles are spawned with the same X velocity*/
            if (position.posX >= 88 && Math.abs(velocity.posY) < 2) {
                // Runs at most once per projectile: ±1 becomes ±2 and fails the test afterwards,
                // while 0 stays 0.
                velocity.posY *= 2;
            }
            //hits robin
            if (position.posX < game.hero.position.posX + 28 && game.hero.position.posX < position.posX + 7 && position.posY < game.hero.position.posY + 28 && game.hero.position.posY < position.posY + 7) { 
                game.hero.endIdleState();
                return false;   
            } else { // not hitting robin
                for (int i = 0; i < game.dropCount; i++) {
                    if (position.posX < game.drops[i].posX + 22 && game.drops[i].posX < position.posX + 7 && position.posY < game.drops[i].posY + 15 && game.drops[i].posY < position.posY + 7) {
                        game.drops[i].posY = -180; //drop has been caught (so reset the drop)
                        game.score += 100L;

                        // A bonus comes only when score lands exactly on a multiple of 10000.
                        if (game.score % (200 * 50) == 0L) {
                            game.hero.lives++;
                        }
                        return false;
                    }
                }

                if (position.posX < game.hero.position.posX + 28 && game.hero.position.posX < position.posX + 7 && position.posY < game.hero.position.posY + 28 && game.hero.position.posY < position.posY + 7) {
                    game.hero.endIdleState();
                    return false;
                }

                // No left-edge check is needed because X velocity is always positive.
                if (position.posX > 176 /*out of bounds*/ || position.posY > 208 /*out of bounds below*/ || position.posY < 0 /*out of bounds above*/) { //to check if projectiles are out of bounds to deactivate
                    return false;
                } else {
                    return true;
                }

            }

        } catch (Exception e) {

        }
        return true;
    }

}
