/*
 * Holds one image cut into fixed-size frames, together with a position, a frame index and a
 * visibility flag. draw clips to a single frame-sized window and shifts the image so that the
 * chosen frame shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
    public int posX;
    private int posY;
    private boolean visible = true;
    public int frameWidth;
    public int frameHeight;
    public int columns;
    public int rows;
    private int frame;
    private Image image;

    SpriteSheet(Image image, int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
        // Both counts are floored at 1. For example, a 30x60 image with 30x20 frames gives 1
        // column and 3 rows.
        this.columns = image.getWidth() / width;
        if (this.columns < 1) {
            this.columns = 1;
        }
        this.rows = image.getHeight() / height;
        if (this.rows < 1) {
            this.rows = 1;
        }
        this.image = image;
    }

    int getFrame() {
        return this.frame;
    }

    void setFrame(int f) {
        this.frame = f;
    }

    void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    void setVisible(boolean v) {
        this.visible = v;
    }

    int getFrameHeight() {
        return this.frameHeight;
    }

    int getFrameWidth() {
        return this.frameWidth;
    }

    void draw(Graphics g) {
        if (this.visible && this.image != null) {
            g.setClip(this.posX, this.posY, this.frameWidth, this.frameHeight);
            // Frames are stacked vertically: frame f shifts the image up by f * frameHeight so
            // that frame lands in the clip.
            g.drawImage(this.image, this.posX, this.posY - this.frame * this.frameHeight, Graphics.TOP | Graphics.LEFT);
            // Resets the clip to the full 208x208 area so that later drawing is not confined to
            // this frame.
            g.setClip(0, 0, 208, 208);
        }
    }
}
