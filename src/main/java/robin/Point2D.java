/*
 * Mutable integer x/y pair; addScaled(p, k) adds p times k, so (0,2) with k=3 adds 6 to posY.
 */
package robin;

public class Point2D {
    public int posX;
    public int posY = 0;

    public Point2D() {
        posX = 0;
    }

    public void set(int x, int y) {
        posX = x;
        posY = y;
    }

    public void addScaled(Point2D p, int value) {
        posX += p.posX * value;
        posY += p.posY * value;
    }
}
