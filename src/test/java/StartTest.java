import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Start: the two splash screens, then the main menu. */
public class StartTest extends MidletDriver {
    @Test
    public void splashScreensLeadToTheMainMenu() {
        Bowling game = launch();
        // Screen 3 is the first splash, shown before its timer moves on.
        assertEquals(3, screen(game));
        waitForScreen(game, 4, shown(game));
        // The second splash asks for its tune, sound 13: a player is made for it.
        assertNotNull(Bowling.soundPlayer.players[13]);
        waitForScreen(game, 5, shown(game));
        List menu = (List) shown(game);
        assertEquals(Bowling.getString(2), menu.getTitle());
        assertEquals(7, menu.size());
        assertEquals(Bowling.getString(44), menu.getString(0));
        // Index 6 is the entry that select(game, 6) uses to exit.
        assertEquals(Bowling.getString(36), menu.getString(6));
    }

    @Test
    public void aKeyReleasedOnASplashSkipsToTheMenu() {
        Bowling game = launch();
        Displayable splash = shown(game);
        ((GameScreen) splash).keyReleased('5');
        waitForScreen(game, 5, splash);
        // The second splash was never entered: no sound was asked for.
        assertEquals(0, get(Bowling.soundPlayer, "currentIndex"));
    }
}
