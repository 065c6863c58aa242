import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Owns one MMAPI player slot per entry of soundTable, looked up by the id in column POS_INDEX
 * rather than by row position, so ids 10 and 12 sit in swapped rows.
 */
public class SoundManager {

    /* Sound Info */
    private static final int NUM_SOUNDS = 14;
    private static final int POS_INDEX = 0;
    private static final int POS_ID = 1;
    private static final int POS_RAM = 2;
    private static final int POS_NB_LOOPS = 3;
    private static final int POS_TYPE = 4;
    private static final int POS_ENDLOOP = 5;
    /**
     * Row column 8 is the last of the nine bytes; every row is currently 0 here, so no sound is
     * released for having a lower priority than another.
     */
    private static final int POS_PRIORITY = 8;

    /**  MMAPI supported types  */
    public static final int TYPE_MIDI = 6;
    public static final int TYPE_IMELODY = 7;
    public static final int TYPE_AMR = 10;

    /* Index of the last started track */
    private int loopingIndex;

    /* Index of the current track */
    private int currentIndex;
    
    /* Referencing the player instances */
    Object players[];
    
    /* Sound parameters */
    private byte soundTable[][] = 
    {
    	{  0,  0, 0, 1, TYPE_AMR,  0, 0, 0, 0},
    	{  1,  1, 0, 1, TYPE_AMR,  0, 0, 0, 0},
    	{  2,  2, 0, 1, TYPE_AMR,  0, 0, 0, 0},
    	{  3,  3, 0, 1, TYPE_AMR,  0, 0, 0, 0},
    	{  4,  4, 0, 1, TYPE_AMR,  0, 0, 0, 0},
    	{  5,  5, 0, 1, TYPE_AMR,  0, 0, 0, 0},
    	{  6,  6, 0, 1, TYPE_AMR,  0, 0, 0, 0},
    	{  7,  7, 0, 1, TYPE_AMR,  0, 0, 0, 0},
    	{  8,  8, 0, 1, TYPE_AMR,  0, 0, 0, 0},
    	{  9,  9, 0, 1, TYPE_AMR,  0, 0, 0, 0},
    	{ 12, 12, 0, 1, TYPE_AMR,  0, 0, 0, 0},
    	{ 11, 11, 0, 1, TYPE_AMR,  0, 0, 0, 0},
    	{ 10, 10, 0, 1, TYPE_AMR,  0, 0, 0, 0},
    	{ 13, 13, 0, 1, TYPE_MIDI, 0, 0, 0, 0}
    };

    public SoundManager() {	
        preloadSounds();
    }

    /* Loads the players */
    public void preloadSounds() {
        // Allocating a fresh array drops any players already held without closing them; only the
        // constructor calls this in the shown code.
        players = new Object[NUM_SOUNDS];

        for (int i = 0; i < NUM_SOUNDS; i++) {
            // No row has POS_RAM set to 1, so nothing is preloaded and every sound is created on
            // demand in play.
            if (soundTable[i][POS_RAM] == 1) {
                loadPlayer(i);
            }
        }
    }

    /* Resets everything and starts up a new sound */
    public void play(int sound) {       
        // An id not found in soundTable makes play a no-op, leaving current players untouched.
        currentIndex = indexOf(sound);
        
        if (currentIndex < 0) {
            return;
        } /* if */

        // Stop and unload all sounds
        for (int i = 0; i < NUM_SOUNDS; i++) {
            // Every player is stopped and closed before the new one starts, so at most one player
            // exists once play returns.
            stopAndDeallocate(i);

            /* Close the player and drop it */
            if (players[i] != null) {
                ((Player) players[i]).close();
                players[i] = null;
            } /* if */
        } /* for */

        // With the sound option off, play still stops and closes everything, acting as a silence
        // call.
        if (!Bowling.optionFlags[0]) {
            return;
        } /* if */

        // Release lower priority sounds
        for (int i = 0 ; i < NUM_SOUNDS; i++) {
            if (soundTable[i][POS_PRIORITY] < soundTable[currentIndex][POS_PRIORITY]) {
                release(i);
            } /* if */
        } /* for */

        // Start new sound
        if (soundTable[currentIndex][POS_RAM] == 1) {
            startPlayer(currentIndex);
        } else {
            // Creation can fail silently; startPlayer then sees a null slot and returns without
            // playing.
            loadPlayer(currentIndex);
            startPlayer(currentIndex);
        }
    }	

    /* Stop this sound, regardless of priority */
    public void release(int id) {
        int index = indexOf(id);
        
        if (index < 0) {
            return;
        } /* if */

        stopAndDeallocate(index);
    }

    /* Release all sounds */
    public void releaseAll() {
        // Only stops and deallocates; players stay referenced so they can be restarted without
        // recreating them.
        for (int i = NUM_SOUNDS; --i >= 0; ) {
            stopAndDeallocate(i);
        } /* for */
    }

    /* Internally stop a sound */
    private void stopAndDeallocate(int index) {
        switch (soundTable[index][POS_TYPE]) {
        case TYPE_MIDI:
        case TYPE_IMELODY:
        case TYPE_AMR:

                if (players[index] != null) {
                    Player player = ((Player) players[index]);

                    try {
                        player.stop();
                        // Stop before deallocate; failures from either are swallowed so one broken
                        // player cannot stop the loop.
                        player.deallocate();
                    } catch (Exception pe) { }
                } /* if */
                break;

            default:
                return;

        } /* switch */
    }

    /* Internally load a sound */
    private void loadPlayer(int index) {
        if (players[index] != null) {
            return;
        }/* if */

        String extension = null;
        String mediaType = null;

        switch (soundTable[index][POS_TYPE]) {
			case TYPE_MIDI:
				extension = ".mid";
				mediaType = "audio/midi";
				break;
			case TYPE_IMELODY:
				extension = ".iml";
				mediaType = "audio/imelody";
				break;
			case TYPE_AMR:
				extension = ".amr";
				mediaType = "audio/amr";
				break;
			default:
				return;
		} /* switch */

        // Both checks are already covered above and cannot fire here, but the guard keeps a null
        // name from reaching the resource path.
        if (players[index] != null || extension == null|| mediaType == null) {
            return; // Already loaded or unsupported type
        } /* if */

        // The path is built from the id byte and the type's extension, for example id 13 with MIDI
        // gives "/sounds/13.mid".
        InputStream is = getClass().getResourceAsStream("/sounds/" + soundTable[index][POS_ID] + extension);

        try {
            players[index] = Manager.createPlayer(is, mediaType);
            
            if (players[index] != null) {
                ((Player) players[index]).prefetch();
            } /* if */
        } catch (Exception e) {}
    }

    /* Internally start up a sound */
    private void startPlayer(int index) {
        switch (soundTable[index][POS_TYPE]) {
			case TYPE_MIDI:
			case TYPE_IMELODY:
			case TYPE_AMR:
				if (players[index] == null) return;

				Player player = ((Player) players[index]);

				int state = player.getState();

				// Refuses to start while the last started sound is still playing; because play
				// closes every player first, that check normally finds a null slot.
				if ((state != Player.REALIZED && state != Player.PREFETCHED) || (players[loopingIndex] != null && ((Player) players[loopingIndex]).getState() == Player.STARTED)) {
				    return; // Not ready or another sound is still playing
				}/* if */

				if (soundTable[index][POS_ENDLOOP] < 0) {
				    player.setLoopCount(-1);
				}/* if */
				else {
				    // An end-loop value of n plays the sound n + 1 times; negative values loop
				    // forever. Every row uses 0, so each sound plays once.
				    player.setLoopCount(soundTable[index][POS_ENDLOOP] + 1);
				}/* else */

				try {
			        try { player.setMediaTime(0); } catch (Exception pe) { }

			        player.start();
			        // Recorded only after a successful start, so a failed start leaves the
			        // previous index in place.
			        loopingIndex = index;
				} catch (Exception me) { }

				// Drop the player when it is not to be kept
				if (soundTable[index][POS_NB_LOOPS] == 0) {
				    players[index] = null;
				}

				break;

			default:
				return;
		} /* switch */
    }

    /* Find the index for the given id */
    private int indexOf(int id) {
        for (int i = 0; i < NUM_SOUNDS; i++) {
            if (soundTable[i][POS_INDEX] == id) {
                return i;
            } /* if */
        } /* for */

        return -1;
    }
}
