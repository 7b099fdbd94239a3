/*
 * Cycles through a list of ImageFrame objects on a tick counter and draws the current one. advance
 * moves the index forward and wraps it, while the index accessors let callers read or force it.
 * Frames may be null placeholders that only count toward the length.
 */
package robin;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Animation {
    private Vector frames;
    private int frameDuration;
    private short frameIndex;
    private int tick;

    public Animation(int aInterval) {
        frameDuration = 10;
        frames = new Vector();
        frameIndex = 0;
        tick = 0;
        frameDuration = aInterval;
    }

    public void draw(Graphics g, Point2D p) {

        ImageFrame currentFrame = (ImageFrame) this.frames.elementAt(this.frameIndex);
        if (currentFrame == null) return;

        currentFrame.drawAt(g, p);
    }

    public void clear() {
        this.frames.removeAllElements();
        this.frameIndex = 0;
    }

    public void addFrame(ImageFrame aFrame) {
        this.frames.addElement(aFrame);
    }

    public short getFrameIndex() {
        return this.frameIndex;
    }

    public boolean isLastFrame() {
        return this.frameIndex == this.frames.size() - 1;
    }

    public void setFrameIndex(int aFrameIndex) {
        if (aFrameIndex < this.frames.size()) {
            this.frameIndex = (short) aFrameIndex;
        }
    }

    public void setFrameDuration(int aDuration) {
        this.frameDuration = (short) aDuration;
    }

    public void advance() {
        // tick is compared before it is incremented, so the frame changes every frameDuration + 1
        // calls. With duration 1 it advances on the second call; with duration 0 it advances on
        // every call. Wrapping divides by the frame count, so advance needs at least one frame.
        if (this.tick++ >= this.frameDuration) {
            this.tick = 0;
            this.frameIndex++;
            this.frameIndex = (short) (this.frameIndex % this.frames.size());
        }
    }
}
