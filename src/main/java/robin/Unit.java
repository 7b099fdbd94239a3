/*
 * Holds the movement data Soldier relies on. The constructor and a field initializer create
 * position, velocity and target, so subclass constructors can set all three at once.
 */
package robin;

public class Unit {
    protected Point2D position;
    public short state;
    public Point2D velocity;

    public short lives;

    protected Point2D target = new Point2D();

    public boolean isNew;

    public RobinGame game;

    public short tickCount;

    public short offset;

    public short slotCount;

    public Unit() {
        this.position = new Point2D();
        this.velocity = new Point2D();
    }

    public short getState() {
        return this.state;
    }

    public void setVelocity(int x, int y) {
        this.velocity.set((short) x, (short) y);
    }
}
