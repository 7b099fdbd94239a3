/*
 * Describes one rectangular region of an image and draws only that region at a screen point. The
 * region is kept as a Rect whose origin is the offset inside the source image. Drawing clips to
 * the region's size at the target point, then draws the whole image shifted back by that origin. A
 * nonzero mode sends the draw through Nokia's DirectGraphics instead of Graphics.
 */
package robin;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageFrame {
    private Image image;
    private Rect bounds;
    private int blendMode;

    /**
     * Working instances come from fromImage or fromRegion. The public no-arg constructor and
     * release leave image and bounds null, yet both draw methods dereference bounds.
     */
    private ImageFrame(Image img, int x, int y, int w, int h) {
        image = img;
        bounds = new Rect();
        bounds.set(x, y, w, h);
        blendMode = 0;
    }

    public ImageFrame() {
        blendMode = 0;
    }

    public static ImageFrame fromImage(Image img) {

        return new ImageFrame(img, 0, 0, img.getWidth(), img.getHeight());
    }

    public static ImageFrame fromRegion(Image img, int x, int y, int w, int h) {

        return new ImageFrame(img, x, y, w, h);
    }

    public void release() {

        this.image = null;
        this.bounds = null;
    }

    public void draw(Graphics g, int x, int y) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();

        // This clip replaces the caller's clip for one draw, so only the region's pixels land at
        // (x, y). The saved clip is put back afterwards.
        g.setClip(x, y, this.bounds.width, this.bounds.height);
        if (blendMode != 0) {
            // A nonzero blendMode is passed as the manipulation argument of
            // DirectGraphics.drawImage. 0x14 is Graphics.TOP | Graphics.LEFT.
            DirectUtils.getDirectGraphics(g).drawImage(image, x - this.bounds.originX, y - this.bounds.originY, 0x14, this.blendMode);
        } else {
            g.drawImage(image, x - this.bounds.originX, y - this.bounds.originY, 0x14);
        }
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    public void drawAt(Graphics g, Point2D p) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();

        // Negative coordinates are clamped to 0, and the clip shrinks by the same amount. For
        // example, posX -5 with width 44 clips from x 0 with width 39.
        int px = p.posX > 0 ? p.posX : 0;
        int py = p.posY > 0 ? p.posY : 0;
        int rw = p.posX > 0 ? this.bounds.width : this.bounds.width + p.posX;
        int rh = p.posY > 0 ? this.bounds.height : this.bounds.height + p.posY;

        g.setClip(px, py, rw, rh);
        if (blendMode != 0) {
            DirectUtils.getDirectGraphics(g).drawImage(image, p.posX - this.bounds.originX, p.posY - this.bounds.originY, 0x14, this.blendMode);
        } else {
            g.drawImage(image, p.posX - this.bounds.originX, p.posY - this.bounds.originY, 0x14);
        }
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    public Image getImage() {
        return this.image;
    }

    public void setBlendMode(int mode) {
        this.blendMode = mode;
    }

}
