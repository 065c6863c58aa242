import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: the pins, the throw, the sounds and the record stores. */
public class RulesTest extends MidletDriver {
    /**
     * One MIDlet is shared by all tests here; each test sets the fields it reads.
     */
    private static Bowling game;

    @BeforeClass
    public static void startGame() {
        game = startAtMenu();
    }

    @Test
    public void pinsDeflectByTheirTables() {
        Ball pin = new Ball(game);
        pin.setPosition(new int[] {100, 61, 1});
        assertArrayEquals(new byte[] {-3, -3, -3, -3, -2, -2, -2, -1, -1, -1, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3},
                (byte[]) get(pin, "forwardTable"));
        assertArrayEquals(new byte[] {-3, -3, -2, -1, 0, 1, 2, 3, 3}, (byte[]) get(pin, "sideTable"));
        int[] directions = new int[8];
        for (int d = -3; d <= 4; d++) {
            directions[d + 3] = pin.mapDirection(d);
        }
        // d from -3 to 3 maps to 5 - d; 4 lies outside and gives 666.
        assertArrayEquals(new int[] {8, 7, 6, 5, 4, 3, 2, 666}, directions);
    }

    @Test
    public void aPinIsKnockedByTheBallAndByAnotherPin() {
        Ball[] pins = {new Ball(game), new Ball(game)};
        pins[0].setPosition(new int[] {100, 61, 1});
        pins[1].setPosition(new int[] {99, 59, 1});
        // The ball, 14 wide, passes far to the right: nothing falls.
        assertFalse(pins[0].checkCollision(pins, 150, 65, 14));
        assertEquals(0, pins[0].direction);
        // Straight on, the pin is thrown by its forward table to the left.
        assertTrue(pins[0].checkCollision(pins, 100, 65, 14));
        // Direction 8 is mapDirection(-3), and x moves by the same -3: from 100 to 97.
        assertEquals(8, pins[0].direction);
        assertEquals(97, pins[0].x);
        assertEquals(20, pins[0].stepsLeft);
        // The falling pin meets the second one, thrown by its side table.
        assertTrue(pins[1].checkCollision(pins, 0, 300, 14));
        // Direction 7 is mapDirection(-2): x moves from 99 to 97, and y from 59 to 58.
        assertEquals(7, pins[1].direction);
        assertEquals(97, pins[1].x);
        assertEquals(58, pins[1].y);
        // Passing left of a pin's centre, the ball throws it once to the right.
        Ball pin = new Ball(game);
        pin.setPosition(new int[] {100, 61, 1});
        assertTrue(pin.checkCollision(new Ball[] {pin}, 90, 65, 14));
        // Direction 4 is mapDirection(1): x moves from 100 to 101.
        assertEquals(4, pin.direction);
        assertEquals(101, pin.x);
    }

    /** Flies the ball one step from the lane's centre with this hand and spin; returns its x. */
    private static int drift(int hand, int spin) {
        Aimer aimer = Bowling.gameLogic;
        Aimer.sweepDirection = hand;
        aimer.reset();
        aimer.inputX = 98;
        Aimer.velocity = 60;
        Aimer.spin = spin;
        aimer.updateFlight();
        return aimer.posX;
    }

    @Test
    public void theSpinDriftsTheBallByHandWithinTheLane() {
        // From x 98 at spin 60, hand 0 drifts 4 left and hand 1 drifts 2 right.
        assertEquals(94, drift(0, 60));
        assertEquals(100, drift(1, 60));
        // At y 179 the lane spans minPos 7 to maxPos 158, plus the ball's margins.
        assertEquals(10, drift(0, 3000));
        assertEquals(170, drift(1, 3000));
    }

    @Test
    public void soundIdsFindTheirRowsAndAnUnknownIdChangesNothing() {
        SoundManager sounds = new SoundManager();
        sounds.play(10);
        // Sound id 10 plays row 12, and id 12 plays row 10.
        assertEquals(12, get(sounds, "currentIndex"));
        sounds.play(12);
        assertEquals(10, get(sounds, "currentIndex"));
        ArrayList<String> calls = new ArrayList<>();
        Player held = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        sounds.players[13] = held;
        // An unknown id keeps the held player and calls nothing on it.
        sounds.play(99);
        assertSame(held, sounds.players[13]);
        assertTrue(calls.isEmpty());
        // Id 0 closes row 13's player and clears it.
        sounds.play(0);
        assertNull(sounds.players[13]);
        assertTrue(calls.contains("close"));
    }

    @Test
    public void strikesInARowAskForTheirSound() {
        boolean[] strikes = (boolean[]) get(game, "strikes");
        int[] rows = new int[3];
        for (int frame = 0; frame < 3; frame++) {
            strikes[frame] = true;
            set(game, "currentFrame", frame);
            // beginTurn is called in state 4, as at the end of a throw.
            game.gameState = 4;
            game.beginTurn();
            rows[frame] = (Integer) get(Bowling.soundPlayer, "currentIndex");
        }
        // One strike asks for id 12, two in a row for 11, three for 10: rows 10, 11 and 12.
        assertArrayEquals(new int[] {10, 11, 12}, rows);
    }

    @Test
    public void recordStoresReadWriteAndDelete() throws Exception {
        // A store never written reads as a single 0.
        assertArrayEquals(new byte[] {0}, (byte[]) call(game, "readByteStore", 5));
        call(game, "writeByteStore", new byte[] {7, 1}, 5);
        assertArrayEquals(new byte[] {7, 1}, (byte[]) call(game, "readByteStore", 5));
        // The store a write made without room is found and removed under the same name.
        assertTrue((Boolean) call(game, "storeExists", 5));
        call(game, "deleteStore", 5);
        assertArrayEquals(new byte[] {0}, (byte[]) call(game, "readByteStore", 5));
        // A store without its record 1 refuses the write with an error that has no message.
        RecordStore store = RecordStore.openRecordStore("byte6", true);
        store.addRecord(new byte[1], 0, 1);
        store.deleteRecord(1);
        store.closeRecordStore();
        call(game, "writeByteStore", new byte[] {7, 1}, 6);
        assertArrayEquals(new byte[] {0}, (byte[]) call(game, "readByteStore", 6));

        // A boolean store never written reads as true for each asked entry.
        assertArrayEquals(new boolean[] {true, true}, (boolean[]) call(game, "readBooleanStore", 1, 2));
        call(game, "writeBooleanStore", new boolean[] {true, false}, 1);
        assertArrayEquals(new boolean[] {true, false}, (boolean[]) call(game, "readBooleanStore", 1, 2));
    }
}
