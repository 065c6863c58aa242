import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** The texts of /lang/cs.lng, and the format getString reads. */
public class LanguageTest extends MidletDriver {
    @Test
    public void screensShowTheTextsOfTheLanguageFile() {
        Bowling game = startAtMenu();
        assertEquals("Nová hra", ((List) shown(game)).getString(0));
        choose(game, 3, 8);
        assertEquals("Nastavení", shown(game).getTitle());
    }

    /** A table of one text, id 0, as loadLanguage leaves it: the encoding, two unused bytes, its start and end. */
    private static byte[] table(int encoding, int... text) {
        byte[] data = new byte[7 + text.length];
        // Byte 0 is the encoding; the start (7) and the end are each set only in one byte, so data
        // must stay under 256 bytes.
        data[0] = (byte) encoding;
        data[3] = 7;
        data[5] = (byte) data.length;
        for (int i = 0; i < text.length; i++) {
            data[7 + i] = (byte) text[i];
        }
        return data;
    }

    @Test
    public void getStringDecodesEachEncoding() {
        byte[] loaded = Bowling.stringData;
        try {
            Bowling.stringData = table(0, 'O', 'K', '\r');
            // A '\r' in the text reads as '\n'.
            assertEquals("OK\n", Bowling.getString(0));
            // UTF-16 little-endian pairs; a trailing odd byte is dropped
            Bowling.stringData = table(1, 0x7d, 0x01, '\r', 0, 'x');
            assertEquals("\u017d\n", Bowling.getString(0));
            Bowling.stringData = table(2, 0xc5, 0xbd, '\r');
            assertEquals("\u017d\n", Bowling.getString(0));
            // Encoding 3 is not decoded and gives null.
            Bowling.stringData = table(3, 'x');
            assertNull(Bowling.getString(0));
            // an id whose offsets lie past the table
            assertEquals("", Bowling.getString(3));
        } finally {
            // stringData is static and shared by later tests, so it is put back even on failure.
            Bowling.stringData = loaded;
        }
    }
}
