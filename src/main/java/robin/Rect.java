package robin;

/**
 * Holds a source offset (originX, originY) and a size. ImageFrame clips to the size and shifts the
 * image back by the offset.
 */
public class Rect {
    public int height;
    public int width;
    public int originX = 0;
    public int originY = 0;

    public Rect() {
        this.height = 0;
        this.width = 0;
    }

    public void set(int x1, int y1, int w, int h) {
        this.originX = x1;
        this.originY = y1;
        this.width = w;
        this.height = h;
    }
}
