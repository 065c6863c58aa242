import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/** Starts the real MIDlet headless in MicroEmulator and drives it the way a player does. */
class MidletDriver {
    /** Starts the MIDlet in a new emulator, with empty record stores. */
    static Bowling launch() {
        // A previous test's MIDlet may still be current; its canvas's running flag is cleared
        // before a new emulator replaces it.
        if (MIDletBridge.getCurrentMIDlet() instanceof Bowling) {
            GameScreen canvas = (GameScreen) get(MIDletBridge.getCurrentMIDlet(), "gameCanvas");
            if (canvas != null) {
                canvas.running = false;
            }
        }
        // The system class loader makes the MIDlet's classes the same ones the tests load, so the
        // casts and static fields here refer to the running game.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "Bowling"});
        return started();
    }

    private static Bowling started() {
        // The first screen is a splash, itself a GameScreen.
        waitFor("the MIDlet's first screen", () -> MIDletBridge.getCurrentMIDlet() instanceof Bowling
                && shown((Bowling) MIDletBridge.getCurrentMIDlet()) instanceof GameScreen);
        return (Bowling) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet and skips the splash screens with a key, as a player does. */
    static Bowling startAtMenu() {
        return skipSplash(launch());
    }

    static Bowling skipSplash(Bowling game) {
        Displayable splash = shown(game);
        ((GameScreen) splash).keyReleased('5');
        waitForScreen(game, 5, splash);
        return game;
    }

    /** Exits from the main menu, then starts the MIDlet again in the same emulator and its record stores. */
    static Bowling restart(Bowling game) {
        // Entry 6 of the main menu exits.
        select(game, 6);
        waitFor("the emulator's launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        // A phone starts the MIDlet in a new VM: the hand is known only from its store.
        Aimer.sweepDirection = 0;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return started();
    }

    /** Starts a new game from the main menu and waits until the arm is ready for a throw. */
    static GameScreen newGame(Bowling game) {
        choose(game, 0, 12);
        waitFor("the arm", () -> game.gameState == 0 && !game.running);
        return (GameScreen) shown(game);
    }

    /**
     * Throws one ball as a player does: a key when the arm passes aim, the power meter left to fill, a key
     * for no spin, and a key on the pins result; waits for the score card.
     */
    static void throwBall(Bowling game, int aim) {
        GameScreen canvas = (GameScreen) shown(game);
        // The arm starts at the right, so the key comes the first time posX is at or left of aim.
        waitFor("the arm at " + aim, () -> game.gameState == 0 && !game.running && Bowling.gameLogic.posX <= aim);
        canvas.keyPressed('5');
        // No key is sent in the power state; the meter stops on its own, and the key in state 2
        // stops the spin meter.
        waitFor("the spin meter", () -> game.gameState == 2);
        canvas.keyPressed('5');
        waitFor("the pins result", () -> game.gameState == 4 && !game.running);
        canvas.keyPressed('5');
        waitFor("the score card", () -> game.gameState == 5 && !game.running);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 10 ms and fails after 60 s; an interrupt aborts the test.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the game has entered screen id and the display shows it in place of before. */
    static void waitForScreen(Bowling game, int id, Displayable before) {
        // screenId alone can change before the display does, so the display must also have left
        // before and must match currentDisplay.
        waitFor("screen " + id, () -> screen(game) == id && shown(game) != before && shown(game) == get(game, "currentDisplay"));
    }

    static Displayable shown(Bowling game) {
        return Display.getDisplay(game).getCurrent();
    }

    static int screen(Bowling game) {
        return (Integer) get(game, "screenId");
    }

    /** The text of the form shown, its items joined. */
    static String text(Bowling game) {
        Form form = (Form) shown(game);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            // Every item must be a StringItem, or the cast throws.
            text.append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        // With a Class as target, the field is static. Only that class is searched, not its
        // superclasses.
        Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object call(Object target, String name, Object... args) {
        try {
            // The first method with a matching name and parameter count wins; overloads with the
            // same count are not told apart.
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException(name);
    }

    /** Picks entry index of the list shown. */
    static void select(Bowling game, int index) {
        List list = (List) shown(game);
        list.setSelectedIndex(index, true);
        // Calls the listener directly, the same way a phone reports a list selection.
        game.commandAction(List.SELECT_COMMAND, list);
    }

    /** Picks entry index of the list shown, and waits for screen next. */
    static void choose(Bowling game, int index, int next) {
        Displayable list = shown(game);
        select(game, index);
        waitForScreen(game, next, list);
    }

    /** Fires the command with the text of string id on the screen shown, and waits for screen next. */
    static void command(Bowling game, int label, int next) {
        Displayable screen = shown(game);
        for (Object c : (Vector<?>) call(screen, "getCommands")) {
            // Commands are matched by their label in the loaded language.
            if (((Command) c).getLabel().equals(Bowling.getString(label))) {
                game.commandAction((Command) c, screen);
                waitForScreen(game, next, screen);
                return;
            }
        }
        fail("no command " + Bowling.getString(label) + " on " + screen.getTitle());
    }
}
