import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The running totals of the score card, as calculateScores counts the balls the game records. */
public class ScoreTest extends MidletDriver {
    private static Bowling game;

    @BeforeClass
    public static void startGame() {
        game = startAtMenu();
    }

    /** Records each ball as game state 4 does, counts the score as state 5 does, and returns the totals. */
    private static int[] play(int... balls) {
        // The game is shared, so each play starts from cleared frames.
        call(game, "resetFrames");
        int[] pinsStanding = (int[]) get(game, "pinsStanding");
        int[] rollScores = (int[]) get(game, "rollScores");
        boolean[] strikes = (boolean[]) get(game, "strikes");
        int frame = 0;
        boolean second = false;
        for (int pins : balls) {
            set(game, "currentFrame", frame);
            // Each frame has two slots in rollScores.
            rollScores[2 * frame + (second ? 1 : 0)] = pins;
            pinsStanding[frame] = (second ? pinsStanding[frame] : 10) - pins;
            strikes[frame] = !second && pins == 10;
            call(game, "calculateScores");
            // After a strike or a second ball, the next ball starts a new frame, e.g. play(10, 3,
            // 4) gives frames 0, 1, 1.
            second = !second && !strikes[frame];
            frame += second ? 0 : 1;
        }
        // Only frames reached are kept; a frame still open counts.
        return Arrays.copyOf((int[]) get(game, "frameScores"), frame);
    }

    @Test
    public void framesScoreWithTheirBonus() {
        assertArrayEquals(new int[] {7}, play(3, 4));
        assertArrayEquals(new int[] {13, 20}, play(5, 5, 3, 4));
        assertArrayEquals(new int[] {17, 24, 31}, play(10, 3, 4, 5, 2));
        assertArrayEquals(new int[] {23, 40, 47}, play(10, 10, 3, 4));
        // The tenth frame's bonus balls, rolled as frames 10 and 11, count once: in the tenth frame's total.
        assertEquals(13, play(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 5, 3)[9]);
        assertEquals(13, get(game, "lastScore"));
        assertEquals(17, play(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 3, 4)[9]);
        assertEquals(17, get(game, "lastScore"));
    }
}
