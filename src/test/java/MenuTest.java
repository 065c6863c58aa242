/*
 * Drives the real MIDlet through the main menu's entries with the MidletDriver helpers, reading
 * its private fields and calling its private store methods by reflection. Each test starts a fresh
 * emulator with empty record stores; those checking saved settings restart the MIDlet in the same
 * emulator, so only values kept in record stores survive.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** The main menu's screens: High score, Hand, Options, Help, About and Exit. */
public class MenuTest extends MidletDriver {
    @Test
    public void highScoreResetAsksFirst() {
        Bowling game = startAtMenu();
        // Both the store and the field hold 120, so the later check of store 9 proves the reset
        // cleared the saved value and not just the one in memory.
        call(game, "writeByteStore", new byte[] {120, 0}, 9);
        set(game, "highScore", 120);
        choose(game, 1, 7);
        assertEquals(Bowling.getString(14) + ":\n 120", text(game));
        command(game, 5, 16);
        // The answer with label 31 backs out and leaves the score at 120; only label 46 clears it.
        command(game, 31, 7);
        assertEquals(Bowling.getString(14) + ":\n 120", text(game));
        command(game, 5, 16);
        command(game, 46, 7);
        assertEquals(Bowling.getString(14) + ":\n 0", text(game));
        assertArrayEquals(new byte[] {0, 0}, (byte[]) call(game, "readByteStore", 9));
    }

    @Test
    public void theOtherHandIsSavedAndReadAtTheNextStart() {
        Bowling game = startAtMenu();
        choose(game, 2, 6);
        List hands = (List) shown(game);
        assertEquals(Bowling.getString(39), hands.getString(hands.getSelectedIndex()));
        hands.setSelectedIndex(1, true);
        command(game, 4, 5);
        // The hand takes effect as soon as the menu is shown again, before any restart.
        assertEquals(1, Aimer.sweepDirection);
        // restart zeroes sweepDirection, so a 1 afterwards can only come from the saved store.
        Bowling again = skipSplash(restart(game));
        assertEquals(1, Aimer.sweepDirection);
        choose(again, 2, 6);
        assertEquals(1, ((List) shown(again)).getSelectedIndex());
    }

    /** What the MIDlet prints on standard output while action runs. */
    private static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println land in the buffer at once, so nothing is lost when the
        // stream is swapped back.
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            // Restoring in finally keeps later tests printing to the console even if the action
            // fails.
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void soundAndBacklightOffAreAppliedAndSaved() {
        Bowling game = startAtMenu();
        choose(game, 3, 8);
        List options = (List) shown(game);
        assertTrue(options.isSelected(0) && options.isSelected(1));
        options.setSelectedFlags(new boolean[] {false, false});
        // The DeviceControl stub prints the lights call, so its output proves both options were
        // applied when leaving the screen.
        assertTrue(printed(() -> command(game, 4, 5)).contains("setLights(0, 0)"));
        // A one-slot array lets the lambda hand back the restarted MIDlet.
        Bowling[] again = new Bowling[1];
        assertTrue(printed(() -> again[0] = restart(game)).contains("setLights(0, 0)"));
        assertFalse(Bowling.optionFlags[0] || Bowling.optionFlags[1]);
        // The second splash asks for its tune, but with the sound off no player is made.
        waitForScreen(again[0], 4, shown(again[0]));
        assertEquals(13, get(Bowling.soundPlayer, "currentIndex"));
        assertNull(Bowling.soundPlayer.players[13]);
    }

    @Test
    public void helpShowsTheRulesAndTheControls() {
        Bowling game = startAtMenu();
        choose(game, 4, 9);
        choose(game, 0, 18);
        assertEquals(Bowling.getString(15) + "\n\n" + Bowling.getString(29), text(game));
        command(game, 4, 9);
        choose(game, 1, 19);
        // Only the start is compared, as further control texts follow.
        assertTrue(text(game).startsWith(Bowling.getString(9) + "\n" + Bowling.getString(41) + ": \n"));
        command(game, 4, 9);
        command(game, 4, 5);
    }

    @Test
    public void aboutShowsTheNameTheStudioAndTheVersion() {
        Bowling game = startAtMenu();
        choose(game, 5, 10);
        String about = text(game);
        assertTrue(about.contains("www.studio.example"));
        assertTrue(about.contains(Bowling.getString(2) + "\n" + game.getAppProperty("MIDlet-Version")));
        assertEquals("1.0.0", game.getAppProperty("MIDlet-Version"));
    }

    @Test
    public void exitEndsTheMidlet() {
        Bowling game = startAtMenu();
        // select, not choose: exiting leaves no MIDlet screen to wait for.
        select(game, 6);
        waitFor("the emulator's launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
