import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A game canvas paints every game state with the art that ImageLoader loads. */
public class PaintTest extends MidletDriver {
    private static int colour(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Masks off the alpha byte and keeps the RGB.
        return pixel[0] & 0xffffff;
    }

    @Test
    public void eachGameStatePaints() {
        Bowling game = startAtMenu();
        GameScreen canvas = newGame(game);
        // Paused, the game loop changes nothing while the states are painted here.
        canvas.keyPressed('0');
        Image frame = Image.createImage(208, 208);
        // A new throw shows the arm at its start, bottom right.
        Bowling.gameLogic.reset();
        game.paint(frame.getGraphics());
        assertEquals(0xe6b48c, colour(frame, 185, 190));
        // The power stopped at 20: the full spin meter fills the power bar and no more.
        Aimer.velocity = 20;
        Aimer.spin = 50;
        game.gameState = 2;
        game.paint(frame.getGraphics());
        assertEquals(0xff0000, colour(frame, 195, 186));
        assertEquals(0x808080, colour(frame, 195, 206));
        for (int state : new int[] {0, 1, 2, 3, 7, 4, 5}) {
            game.gameState = state;
            game.paint(frame.getGraphics());
        }
        // These pixels come from the last paint, in state 5.
        assertEquals(0x966432, colour(frame, 104, 200));
        assertEquals(0x006400, colour(frame, 20, 60));
    }
}
