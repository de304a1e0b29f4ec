/*
 * Draws a title screen: the constructor loads three images from resources, and paint fills the
 * screen black, tiles one image in rows, then centres one title image at the top and one near the
 * bottom.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TitleCanvas extends Canvas {
    Image tileImage;
    Image titleImage;
    Image titleImage2;
    /**
     * Screen size is read once when the object is created, and paint draws with these stored
     * values.
     */
    int height = this.getHeight();
    int width = this.getWidth();

    public TitleCanvas() {
        try {
            this.tileImage = Image.createImage("/firstCanvas.png");
            this.titleImage = Image.createImage("/title.png");
            this.titleImage2 = Image.createImage("/title2.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.width, this.height);

        // Tile the background image down the screen in 30-pixel rows.
        for(int row = 0; 30 * row <= this.height; ++row) {
            graphics.drawImage(this.tileImage, 0, 30 * row, Graphics.TOP | Graphics.LEFT);
        }

        graphics.drawImage(this.titleImage, this.width / 2, 0, Graphics.TOP | Graphics.HCENTER);
        // The top of the second title sits 38 pixels above the bottom edge.
        graphics.drawImage(this.titleImage2, this.width / 2, this.height - 38, Graphics.TOP | Graphics.HCENTER);
    }
}
