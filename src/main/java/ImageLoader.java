/*
 * Background thread that prepares whichever screen game records as pending and then switches to
 * it. Only screen 12 does any work: it turns sound on if available, fills game's image array once
 * from the six numbered images, and moves gameState from -1 to 0.
 */
import javax.microedition.lcdui.Image;

class ImageLoader extends Thread {
    private final Bowling game;

    ImageLoader(Bowling instance) {
        this.game = instance;
    }

    @Override
    public void run() {
        Image image = null;
        switch (Bowling.getPendingScreen(game)) {
            case 12 :
                if (Bowling.isSoundAvailable()) {
                    game.soundEnabled = true;
                }
                // The six images are loaded only once, so later passes skip reloading them.
                if (!Bowling.isImagesLoaded(game)) {
                    for (int i = 0; i < 6; ++i) {
                        image = null;
                        try {
                            image = Image.createImage("/images/" + (i + 1) + ".png");
                        } catch (Exception e) {
                        }
                        // A failed load leaves null in that slot, and the loop carries on.
                        Bowling.getImages(game)[i] = image;
                    }
                    Bowling.setImagesLoaded(game, true);
                }
                if (game.gameState == -1) {
                    game.gameState = 0;
                }
                break;
            default :
                break;
        }

        Bowling.setShowLoading(game, false);
        // The pending screen is read here, before it is reset to -1 below.
        game.setScreen(Bowling.getPendingScreen(game));

        game.running = false;
        Bowling.setPendingScreen(game, -1);
    }
}
