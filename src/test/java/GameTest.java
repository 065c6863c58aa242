import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Playing: a throw, a whole game, pause and quit, and the game canvas hidden and shown again. */
public class GameTest extends MidletDriver {
    /**
     * A copy, so that a snapshot taken before a command can still be compared with the game's
     * array afterwards.
     */
    private static int[] ints(Bowling game, String name) {
        return ((int[]) get(game, name)).clone();
    }

    @Test
    public void oneThrowKnocksPinsDown() {
        Bowling game = startAtMenu();
        newGame(game);
        throwBall(game, 80);
        assertTrue(Bowling.gameLogic.posY <= 20);
        // Frame 0 starts with 10 pins; what the first ball left standing gives the count knocked
        // down.
        int knocked = 10 - ints(game, "pinsStanding")[0];
        assertTrue(knocked > 0);
        assertEquals(knocked, ints(game, "frameScores")[0]);
        // The roll asks for the sound of its pin count; a single strike for id 12, in row 10.
        assertEquals(knocked == 10 ? 10 : knocked, get(Bowling.soundPlayer, "currentIndex"));
    }

    @Test
    public void aWholeGameEndsOnTheFinalScoreAndSetsTheHighScore() {
        Bowling game = startAtMenu();
        GameScreen canvas = newGame(game);
        // The number of balls varies with strikes and the tenth frame's bonus, so only screen 21
        // tells that the game is over.
        do {
            throwBall(game, 88);
            canvas.keyPressed('5');
            waitFor("the next ball or the end", () -> screen(game) == 21 || game.gameState == 0 && !game.running);
        } while (screen(game) != 21);
        waitForScreen(game, 21, canvas);
        int total = (Integer) get(game, "finalScore");
        assertTrue(total > 0);
        assertEquals(Bowling.getString(40) + ":\n " + total, text(game));
        command(game, 32, 7);
        assertEquals(Bowling.getString(14) + ":\n " + total, text(game));
        command(game, 4, 5);
        Bowling again = skipSplash(restart(game));
        choose(again, 1, 7);
        assertEquals(Bowling.getString(14) + ":\n " + total, text(again));
    }

    @Test
    public void aStrikeOnTheBonusBallOfALastFrameSpareEndsTheGame() {
        Bowling game = startAtMenu();
        GameScreen canvas = newGame(game);
        // The tenth frame was a spare, and its one bonus ball a strike: the score card is shown.
        set(game, "currentFrame", 10);
        ((int[]) get(game, "pinsStanding"))[9] = 0;
        ((boolean[]) get(game, "strikes"))[10] = true;
        // State 5 is the score card, where a key ends the turn.
        game.gameState = 5;
        canvas.keyPressed('5');
        waitForScreen(game, 21, canvas);
    }

    @Test
    public void pauseHoldsTheGameAndQuitAsksFirst() {
        Bowling game = startAtMenu();
        GameScreen canvas = newGame(game);
        throwBall(game, 80);
        canvas.keyPressed('5');
        waitFor("the second ball", () -> game.gameState == 0 && !game.running);
        // Key 0 toggles pause. The canvas keeps drawing frames, but the arm's x must not move.
        canvas.keyPressed('0');
        int armX = Bowling.gameLogic.posX;
        long since = (Long) get(canvas, "lastFrameTime");
        waitFor("a few frames", () -> (Long) get(canvas, "lastFrameTime") > since + 200);
        assertEquals(armX, Bowling.gameLogic.posX);
        canvas.keyPressed('0');
        waitFor("the arm to move", () -> Bowling.gameLogic.posX != armX);

        int[] scores = ints(game, "frameScores");
        // Key code -7 is the right soft key; it asks to quit on screen 17.
        canvas.keyPressed(-7);
        waitForScreen(game, 17, canvas);
        // Going back with string 31 keeps the ball count and the scores.
        command(game, 31, 12);
        assertEquals(1, game.ballInFrame);
        assertArrayEquals(scores, ints(game, "frameScores"));

        canvas.keyPressed(-7);
        waitForScreen(game, 17, canvas);
        command(game, 46, 5);
        newGame(game);
        assertEquals(0, get(game, "currentFrame"));
        assertEquals(0, game.ballInFrame);
        assertEquals(10, ints(game, "pinsStanding")[0]);
        // This relies on the first throw scoring more than zero, which oneThrowKnocksPinsDown
        // asserts.
        assertNotEquals(scores[0], ints(game, "frameScores")[0]);
    }

    @Test
    public void hidingTheCanvasFirstSilencesThenPauses() {
        Bowling game = startAtMenu();
        GameScreen canvas = newGame(game);
        // The loading screen, a GameScreen too, was the first one hidden: it turned the sound flag off.
        waitFor("the loading screen hidden", () -> !game.soundEnabled);
        assertFalse(game.paused);
        canvas.keyPressed(-7);
        waitForScreen(game, 17, canvas);
        waitFor("the game canvas hidden", () -> game.paused);
        // Shown again after the game screen was left, the canvas clears the pause.
        command(game, 31, 12);
        waitFor("the pause cleared", () -> !game.paused && !game.resumeOnShow);
    }
}
