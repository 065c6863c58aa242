/*
 * Runs a ten-pin bowling game as a MIDlet. It builds its menus, forms, alerts and canvases from a
 * packed int table and navigates between them with a history stack. It keeps the options, the aim
 * direction and the high score in RMS record stores. Commands reach handleCommand, which calls
 * setScreen; setScreen runs leaveScreen for the old screen and then enterScreen for the new one.
 * On screen 12, tick drives updateGame, paint drives paintGame and onKeyPressed reads keys.
 * setGameState moves the game between states by calling advanceTurn on the old state and then
 * beginTurn on the new one, and that bookkeeping fills the shared frame, roll, strike and pin
 * arrays.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Implements both listener interfaces, so commands on whole screens and commands attached to form
 * items both end in handleCommand.
 */
public class Bowling extends MIDlet implements CommandListener, ItemCommandListener {
    // Packed UI definitions: pairs of (element descriptor, screen id with flags)
    private int[] screenTable = {
        49152064, 1027, 49152080, 1028, 530, 5, -16776507, 5, -16662299, 1029, -16678187,
        1029, -16645611, 1029, -16629499, 1029, -16613371, 1029, -16760251, 5, 8498, 8,
        -16776523, 8, -16776763, 8, 16810051, 1048584, 1, 10, -16777195, 10, 16810051, 1048586,
        4114, 9, -16482091, 1033, -16465787, 1033, 16810051, 1048585, 209, 18, 16810051,
        1048594, 129, 19, 16810051, 1048595, 80, 4108, 225, 7, 262227, 1031, 16859203, 1049607,
        81, 16, -16777163, 16, 164579, 16, 16810483, 1048592, 11554, 6, -16776587, 6, -16776779,
        6, 16957507, 1048582, 193, 14, 65603, 1048590, 0, 4111, 97, 17, -16777163, 17, 82659, 1041,
        16974323, 1049617, 641, 21, 115203, 1049621
    };

    /**
     * Starts at -1, so startApp opens the first screen only on the initial launch.
     */
    private int screenId;
    /**
     * Each Integer packs a screen id shifted left by 8 with a value in its low byte. That value is
     * the saved list selection for the screen.
     */
    private Vector savedValues;
    /**
     * Stack of screen ids. A command carrying bit 1024 pushes onto it, and command id 2 pops from
     * it.
     */
    private Vector screenHistory;
    /**
     * Holds the first table word of the last screen-creating element. Its low 4 bits give the
     * element kind and bits 4-7 give the list kind; leaveScreen and enterScreen read both.
     */
    private int screenFlags;
    /**
     * Language blob with its 2-byte size header removed. Byte 0 selects the text encoding, and
     * little-endian 16-bit offsets into the blob follow it.
     */
    public static byte[] stringData;
    public boolean paused;
    private GameScreen gameCanvas;
    /**
     * When true, enterScreen shows screen 15 in place of the target and starts an ImageLoader
     * thread.
     */
    private boolean showLoading;
    /**
     * Target screen id kept while the loading screen stands in for it; other classes read it
     * through the static accessors.
     */
    private int pendingScreen;
    /**
     * State of one roll: 0 sweeps the aim, 1 raises velocity, 2 raises spin, 3 moves the ball, 7
     * plays the strike text, 4 shows the pin diagram and 5 shows the score sheet.
     */
    public int gameState;
    /**
     * Index 0 controls sound, which is released when it is off. Index 1 switches the backlight on
     * or off through DeviceControl.
     */
    public static boolean[] optionFlags;
    public static SoundManager soundPlayer;
    private Displayable currentDisplay;
    private List menu;
    private Vector menuTargets;
    private Form form;
    /**
     * Six slots, by painting use: 0 lane, 1 power bar frame, 2 centre overlay, 3 score cell, 4
     * pin, 5 foreground.
     */
    private Image[] images;
    private Image backgroundImage;
    private boolean imagesLoaded = false;
    /**
     * Pairs of x,y for the ten pins in the state 4 diagram; pin i uses entries 2i and 2i+1.
     */
    private int[] pinPositions = {
        58, 73, 80, 73, 105, 73, 127, 73, 72, 90,
        93, 90, 114, 90, 80, 108, 105, 108, 93, 125
    };
    /**
     * One triple per pin; resetPins passes each triple whole to that pin's setPosition.
     */
    private int[][] pinSpawnTable = {
        {86, 61, 1}, {96, 61, 1}, {106, 61, 1}, {116, 61, 1},
        {91, 65, 2}, {101, 65, 2}, {111, 65, 2}, {96, 69, 3},
        {106, 69, 3}, {101, 73, 4}
    };
    /**
     * Persisted in store 9 as two little-endian bytes.
     */
    private int highScore;
    /**
     * Running total from calculateScores, capped at 300. finishGame clears it.
     */
    private int lastScore;
    /**
     * Score of the finished game, shown on screen 21.
     */
    private int finalScore;
    static Aimer gameLogic;
    private Ball[] pins;
    private SpriteSheet pinSprite;
    private SpriteSheet[] textSprites;
    /**
     * Counts down once per paint in state 4. It starts at 60, and state 5 follows when it reaches
     * zero.
     */
    private int delayFrames;
    /**
     * animFrame counts ticks up to animLimit. animStep cycles through 0,1,2 and changes on every
     * third tick. animIndex picks one of the three text sprites.
     */
    private int animFrame;
    private int animStep;
    private int animLimit;
    private int animIndex;
    /**
     * Zero-based frame index. Frames 10 and 11 are the bonus frames after a strike or spare in
     * frame 9.
     */
    private int currentFrame;
    /**
     * 0 while the first ball of the frame is pending, 1 while the second is.
     */
    public int ballInFrame;
    private int[] frameScores;
    /**
     * Two slots per frame: slot 2f holds frame f's first ball and slot 2f+1 its second. A strike
     * leaves the second slot at 0.
     */
    private int[] rollScores;
    private int rollIndex;
    private boolean[] strikes;
    /**
     * Pins left after the frame's latest roll. resetFrames sets every entry to 10, so unplayed
     * frames score 0.
     */
    private int[] pinsStanding;
    /**
     * Set on entering screen 17, so a return to screen 12 continues the current game and does not
     * reset it.
     */
    private boolean gameOver = false;
    public boolean resumeOnShow = false;
    public boolean soundEnabled = true;
    /**
     * While true, onKeyPressed ignores every key. beginTurn raises it on each new ball, and
     * updateGame clears it.
     */
    public boolean running = true;
    private static boolean firstLaunch = true;
    /**
     * Counts sweep ticks in state 0; keys unlock after three. advanceTurn resets it when the game
     * leaves state 3.
     */
    byte introCount = 0;
    int barHeight = 0;

    /**
     * Opens the store without creating it, so any exception means the store does not exist. An
     * existing store is closed again before returning.
     */
    private boolean storeExists(int record) {
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore("byte" + record, false);
        } catch (Exception e) {
            return false;
        }

        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Deletes the store's record 1 when it is the only record, then drops the whole store. Errors
     * are ignored.
     */
    private void deleteStore(int record) {
        if (storeExists(record) == false) {
            return;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("byte" + record, false);
            if (rs.getNumRecords() == 1) {
                rs.deleteRecord(1);
            }
            rs.closeRecordStore();
            RecordStore.deleteRecordStore("byte" + record);
        } catch (Exception e) {
        }
    }

    /**
     * Returns record 1 of store "byte"+record. On any failure it returns a single zero byte, which
     * loadOption and loadHighScore treat as having no data.
     */
    private byte[] readByteStore(int record) {
        RecordStore rs = null;
        byte[] data;

        try {
            rs = RecordStore.openRecordStore("byte" + record, false);
            data = rs.getRecord(1);
        } catch (Exception e) {
            data = new byte[1];
            data[0] = 0;
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * Creates the store if needed and adds a one-byte record when it is empty, so record 1 exists
     * for setRecord. The full data is written only when the free space is at least twice its
     * length; a 2-byte high score, for example, needs 4 bytes. If a fresh store fails that check,
     * reset stays true and the store is deleted after closing.
     */
    private void writeByteStore(byte[] data, int record) {
        RecordStore rs = null;
        boolean reset = false;

        try {
            rs = RecordStore.openRecordStore("byte" + record, true);
            if (rs.getNumRecords() < 1) {
                rs.addRecord(data, 0, 1);
                reset = true;
            }
            if (rs.getSizeAvailable() >= (data.length * 2)) {
                rs.setRecord(1, data, 0, data.length);
                reset = false;
            }
        } catch (Exception e) {
            if ("javax/microeditions/rms/RecordStoreNotFoundException".equals(e.getMessage())) {
            }
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
                if (reset) {
                    deleteStore(record);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads record number `record` from store "BooleanStorage"+record. A 0 byte decodes to true
     * and any other byte to false. On any failure every flag defaults to true, so with no saved
     * options both sound and lights start on.
     */
    private boolean[] readBooleanStore(int record, int size) {
        boolean[] flags = new boolean[size];
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore("BooleanStorage" + record, false);
            byte[] data = rs.getRecord(record);

            for (int i = 0; i < size; i++) {
                if (data[i] == 0) {
                    flags[i] = true;
                }
            }
            rs.closeRecordStore();
            return flags;
        } catch (Exception e) {
            for (int i = 0; i < size; i++) {
                flags[i] = true;
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ce) {
                }
            }
            return flags;
        }
    }

    /**
     * Uses the inverted encoding that readBooleanStore expects: true becomes 0 and false becomes
     * 1.
     */
    private void writeBooleanStore(boolean[] flags, int record) {
        byte[] data = new byte[flags.length];

        for (int i = 0; i < flags.length; i++) {
            data[i] = flags[i] ? (byte) 0 : (byte) 1;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("BooleanStorage" + record, true);

            // Adds placeholder records until the store has at least one, so that record 1 exists
            // before setRecord overwrites it.
            while (rs.getNumRecords() < 1) {
                rs.addRecord(data, 0, 1);
            }
            rs.setRecord(record, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * The first two bytes give the little-endian file length, header included, so 2 is subtracted.
     * For example, header bytes 16 and 1 give 272, and 270 bytes are read. stringData is replaced
     * only if the whole body was read; any exception leaves the previous value in place.
     */
    private void loadLanguage(String code) {
        try {
            InputStream in = getClass().getResourceAsStream("/lang/" + code + ".lng");
            byte[] header = new byte[2];

            in.read(header, 0, 2);
            int size = (((header[1] < 0) ? header[1] + 256 : header[1]) << 8 | ((header[0] < 0) ? header[0] + 256 : header[0])) - 2;
            byte[] data = new byte[size];

            if (in.read(data) == size) {
                stringData = data;
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * After the increment, offset is 2*(id+1). The string's start offset is read little-endian
     * from bytes offset+1 and offset+2, and its end offset from offset+3 and offset+4. For id 0,
     * start comes from bytes 3-4 and end from bytes 5-6. The end of string n is the start of
     * string n+1, so the table lists the boundaries once.
     */
    public static String getString(int id) {
        id++;
        int offset = id * 2;

        if (offset >= 0 && offset < stringData.length) {
            int end = ((stringData[offset + 4] < 0) ? stringData[offset + 4] + 256 : stringData[offset + 4]) << 8 | ((stringData[offset + 3] < 0) ? stringData[offset + 3] + 256 : stringData[offset + 3]);
            int start = ((stringData[offset + 2] < 0) ? stringData[offset + 2] + 256 : stringData[offset + 2]) << 8 | ((stringData[offset + 1] < 0) ? stringData[offset + 1] + 256 : stringData[offset + 1]);
            byte[] data = new byte[end - start];

            System.arraycopy(stringData, start, data, 0, data.length);

            // Byte 0 of the blob selects the decoding. 0 is bytes in the platform charset, 1 is
            // little-endian 16-bit chars, and 2 is modified UTF-8. In every case carriage returns
            // become newlines.
            switch (stringData[0]) {
                case 0:
                    return new String(data, 0, data.length).replace('\r', '\n');
                case 1:
                    StringBuffer sb = new StringBuffer(data.length / 2);

                    for (int i = 0; i < data.length - 1; i += 2) {
                        sb.append((char) ((((data[i + 1] < 0) ? data[i + 1] + 256 : data[i + 1]) << 8 | ((data[i] < 0) ? data[i] + 256 : data[i]))));
                    }
                    return sb.toString().replace('\r', '\n');
                case 2:
                    // readUTF needs a big-endian length prefix, so two length bytes are put in
                    // front of the raw bytes.
                    byte[] utf = new byte[data.length + 2];

                    utf[0] = (byte) (data.length >>> 8);
                    utf[1] = (byte) data.length;
                    System.arraycopy(data, 0, utf, 2, data.length);
                    try {
                        return new DataInputStream(new ByteArrayInputStream(utf)).readUTF().replace('\r', '\n');
                    } catch (Exception e) {
                    }
            }
            // Reached when the encoding byte is unknown or readUTF throws. An offset out of range
            // returns "" instead.
            return null;
        }
        return "";
    }

    /**
     * Acts only before any screen is set. On a resume after pauseApp the screen already shown
     * stays as it is.
     */
    protected void startApp() {
        if (screenId == -1) {
            setScreen(3);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Commands from a displayable other than currentDisplay are ignored. A list selection takes
     * its id from menuTargets at the selected index; other commands carry the id in their
     * priority. The 16383 mask keeps the low 10 bits as the target id, plus the 1024 and 2048
     * navigation flags.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable != currentDisplay) {
            return;
        }

        if (command == List.SELECT_COMMAND) {
            if (menu.getSelectedIndex() > -1) {
                handleCommand((((Integer) menuTargets.elementAt(menu.getSelectedIndex())).intValue() & 16383), false);
            }
        } else {
            handleCommand((command.getPriority() & 16383), (command.getCommandType() == Command.BACK));
        }
    }

    /**
     * For each table pair whose second word's low 10 bits equal screenId, the first word's low 4
     * bits choose the element: 0 canvas, 1 form, 2 list, 3 screen command, 5 text or list entry, 6
     * alert, 7 image item, 8 string item, 9 item command. String ids sit in bits 4-13 of the first
     * word, and command ids in bits 14-23 plus the second word's bits 10-13.
     */
    private Displayable createScreen(int screenId) {
        Displayable screen = null;
        Item lastItem = null;

        for (int i = 0; i < screenTable.length; i += 2) {
            int t0 = screenTable[i];
            int t1 = screenTable[i + 1];

            if (screenId == (t1 & 1023)) {
                switch (t0 & 15) {
                    case 0:
                        screen = new GameScreen(this, (t0 >>> 14), ((t1 & 15360) | ((t0 >> 4) & 1023)));
                        screenFlags = t0;
                        break;
                    case 1:
                        form = new Form(getString((t0 >> 4) & 1023));
                        screen = form;
                        screen.setCommandListener(this);
                        screenFlags = t0;
                        break;
                    case 2:
                        int listType = 0;

                        // Bits 4-7 of the first word choose the list kind, where 1 means implicit;
                        // leaveScreen and enterScreen later check that same value.
                        switch ((t0 >> 4) & 15) {
                            case 1:
                                listType = List.IMPLICIT;
                                break;
                            case 2:
                                listType = List.EXCLUSIVE;
                                break;
                            case 3:
                                listType = List.MULTIPLE;
                                break;
                        }
                        menu = new List(getString((t0 >> 8) & 1023), listType);
                        menuTargets = new Vector();
                        screen = menu;
                        screen.setCommandListener(this);
                        screenFlags = t0;
                        break;
                    case 3:
                        int type = Command.SCREEN;
                        // A second-word value of 1 from bit 20 up makes the command a BACK
                        // command, which commandAction passes to handleCommand as the back flag.
                        switch (t1 >>> 20) {
                            case 1:
                                type = Command.BACK;
                                break;
                        }
                        // The command id is packed into the priority, and commandAction recovers
                        // it with the 16383 mask.
                        screen.addCommand(new Command(getString((t0 >> 4) & 1023), type, ((t0 >>> 24) << 13) | (t1 & 15360) | ((t0 >> 14) & 1023)));
                        break;
                    case 5:
                        // form and menu are nulled by leaveScreen. The field that is non-null
                        // therefore tells whether the entry belongs to the form or to the list.
                        if (form != null) {
                            form.append(getString((t0 >> 4) & 1023));
                        } else if (menu != null) {
                            menu.append(getString((t0 >> 4) & 1023), null);
                            // The target id stored here is what commandAction reads back when this
                            // list entry is selected.
                            menuTargets.addElement(new Integer(((t0 >> 14) & 1023) | (t1 & 15360)));
                        }
                        break;
                    case 6:
                        Alert alert = new Alert(getString((t0 >> 4) & 1023));

                        if (screenId == 10) {
                            char[] buildDate = "01/24/06 11:10:13".toCharArray();

                            alert.setString("(c) 20" + buildDate[6] + buildDate[7] + " " + getString((t0 >> 14) & 1023) + "\n" + getAppProperty("MIDlet-Version"));
                        } else {
                            alert.setString(getString((t0 >> 14) & 1023));
                        }
                        // The top byte counts 50 ms steps, so 60 gives 3000 ms, and 0 keeps the
                        // alert up until dismissed.
                        int timeout = (t0 >>> 24) * 50;
                        alert.setTimeout((timeout == 0) ? Alert.FOREVER : timeout);
                        screen = alert;
                        break;
                    case 7:
                        if (form != null) {
                            ImageItem image = new ImageItem(getString((t0 >> 4) & 1023), null, 0, getString((t1 >> 14) & 1023));
                            form.append(image);
                            lastItem = image;
                        }
                        break;
                    case 8:
                        if (form != null) {
                            StringItem item = new StringItem(getString((t0 >> 4) & 1023), getString((t1 >> 14) & 1023), StringItem.PLAIN);
                            form.append(item);
                            lastItem = item;
                        }
                        break;
                    case 9:
                        if (lastItem != null) {
                            int commandType = Command.SCREEN;
                            switch (t1 >>> 20) {
                                case 1:
                                    commandType = Command.BACK;
                                    break;
                                case 2:
                                    commandType = Command.OK;
                                    break;
                            }
                            lastItem.addCommand(new Command(getString((t0 >> 4) & 1023), commandType, ((t0 >>> 24) << 13) | (t1 & 15360) | ((t0 >> 14) & 1023)));
                        }
                        break;
                }
                if (lastItem != null) {
                    lastItem.setItemCommandListener(this);
                }
            }
        }
        return screen;
    }

    /**
     * Shows the screen without leaveScreen or enterScreen, so screenId and currentDisplay stay
     * unchanged. After an Alert set this way, MIDP returns to the previous displayable.
     */
    private void showScreen(int screenId) {
        Display.getDisplay(this).setCurrent(createScreen(screenId));
    }

    /**
     * Acts only while the current display's class name matches one of two Form class names, so
     * item commands from any other displayable are dropped.
     */
    public void commandAction(Command cmd, Item itm) {
        if (!currentDisplay.getClass().getName().equals("javax.microedition.lcdui.Form") && !currentDisplay.getClass().getName().equals("com.siemens.mp.lcdui.Form")) {
            return;
        }
        handleCommand((cmd.getPriority() & 16383), false);
    }

    /**
     * Linear search that compares the screen id stored above the low byte.
     */
    private int findSavedIndex(int screenId) {
        for (int i = 0; i < savedValues.size(); i++) {
            if ((((Integer) savedValues.elementAt(i)).intValue() >>> 8) == screenId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The value is expected in 0..255, because getSavedValue masks it with 255. A second save for
     * the same screen replaces the first.
     */
    private void saveValue(int screenId, int value) {
        int result = (value | (screenId << 8));
        int index = findSavedIndex(screenId);

        if (index == -1) {
            savedValues.addElement(new Integer(result));
        } else {
            savedValues.setElementAt(new Integer(result), index);
        }
    }

    /**
     * Returns 0 for a screen with no saved value, which selects the first list item.
     */
    private int getSavedValue(int screenId) {
        int index = findSavedIndex(screenId);

        if (index == -1) {
            return 0;
        } else {
            return (((Integer) savedValues.elementAt(index)).intValue() & 255);
        }
    }

    public void pushScreen(int screen) {
        screenHistory.addElement(new Integer(screen));
    }

    /**
     * The history must not be empty, because lastElement throws on an empty Vector.
     */
    private int popScreen() {
        int screen = ((Integer) screenHistory.lastElement()).intValue();

        screenHistory.removeElementAt(screenHistory.size() - 1);
        return screen;
    }

    /**
     * leaveScreen must run while screenId and screenFlags still describe the old screen, because
     * it saves that screen's state.
     */
    public void setScreen(int screenId) {
        leaveScreen();
        this.screenId = screenId;
        enterScreen();
    }

    /**
     * pendingScreen keeps the requested id, because enterScreen swaps screenId for 15 when load is
     * true.
     */
    public void setScreenWithLoading(int screenId, boolean load) {
        leaveScreen();
        showLoading = load;
        pendingScreen = screenId;
        this.screenId = screenId;
        enterScreen();
    }

    /**
     * advanceTurn sees the old gameState and beginTurn the new one. beginTurn can call
     * setGameState again, for example 7 to 4.
     */
    public void setGameState(int state) {
        advanceTurn();
        gameState = state;
        beginTurn();
    }

    /**
     * The language is loaded first because every later getString call reads stringData. The
     * options are read before the backlight is set from flag 1.
     */
    public Bowling() {
        System.out.println("Compiled on 01/24/06 11:10:13");
        loadLanguage("cs");
        screenId = -1;
        gameState = -1;
        screenHistory = new Vector();
        savedValues = new Vector();
        optionFlags = readBooleanStore(1, 2);
        if (optionFlags[1]) {
            try {
                DeviceControl.setLights(0, 100);
            } catch (Exception e) {
            }
        } else {
            try {
                DeviceControl.setLights(0, 0);
            } catch (Exception e) {
            }
        }
        soundPlayer = new SoundManager();
        gameState = 0;
        try {
            // Only the array is allocated here, with all six slots null. An image that fails to
            // load ends the block early and leaves the remaining sprites unset.
            images = new Image[6];

            Image pinImg = Image.createImage("/images/7.png");

            // Each sheet image holds three frames stacked vertically, so a frame is a third of its
            // height.
            pinSprite = new SpriteSheet(pinImg, pinImg.getWidth(), pinImg.getHeight() / 3);
            textSprites = new SpriteSheet[3];
            for (int i = 0; i < 3; ++i) {
                Image textImg = Image.createImage("/images/text_" + i + ".png");

                textSprites[i] = new SpriteSheet(textImg, textImg.getWidth(), textImg.getHeight() / 3);
            }
        } catch (Exception e) {
        }
        gameLogic = new Aimer(this);
        pins = new Ball[10];
        for (int idx = 0; idx < 10; ++idx) {
            pins[idx] = new Ball(this);
        }
        // Twelve frames cover the ten regular frames and two bonus frames; 24 roll slots give two
        // per frame.
        frameScores = new int[12];
        rollScores = new int[24];
        strikes = new boolean[12];
        pinsStanding = new int[12];
        loadHighScore();
        loadOption();
    }

    /**
     * Creates and shows the display for screenId, then runs per-screen setup. Screen 12 is not
     * built here; it reuses gameCanvas so the game survives visits to menus. A loader thread
     * starts only after the loading screen is current.
     */
    private void enterScreen() {
        Displayable display = null;
        Thread loader = null;

        if (showLoading) {
            loader = new ImageLoader(this);
            // screenId becomes 15 while the loading screen is up; pendingScreen still holds the
            // real target.
            screenId = 15;
            display = createScreen(screenId);
            ((GameScreen) display).startLoop(false, true);
        } else if (screenId != 12) {
            display = createScreen(screenId);
        }
        switch (screenId) {
            case 1:
            case 2:
            case 3:
            case 4:
                try {
                    // Screens 1-4 load /images/(100+id).png, so screen 3 loads /images/103.png.
                    backgroundImage = Image.createImage("/images/" + (100 + screenId) + ".png");
                } catch (Exception e) {
                }
                ((GameScreen) display).startLoop(true, true);
                if (screenId == 4) {
                    soundPlayer.play(13);
                }
                break;
            case 5:
                // Returning to screen 5 clears the pause and game-over flags and empties the
                // history, so navigation starts fresh from it.
                gameOver = false;
                paused = false;
                backgroundImage = null;
                System.gc();
                if (screenHistory != null) {
                    screenHistory.removeAllElements();
                }
                break;
            case 6:
                // Item 1 is selected when sweepDirection is 1, and item 0 for any other value.
                if (Aimer.sweepDirection == 1) {
                    menu.setSelectedIndex(1, true);
                } else {
                    menu.setSelectedIndex(0, true);
                }
                break;
            case 7:
                form.append(getString(14) + ":\n");
                if (highScore > 0) {
                    form.append(" " + highScore);
                } else {
                    form.append(" 0");
                }
                break;
            case 8:
                menu.setSelectedFlags(optionFlags);
                break;
            case 10:
                form = (Form) display;
                for (int i = 0; i < form.size(); i++) {
                    form.delete(i);
                }
                form.append("(c) 2005, \nwww.studio.example GmbH\n" + getString(2) + "\n" + getAppProperty("MIDlet-Version") + "\n\n");
                break;
            case 12:
                // A new game resets only if the player did not leave through screen 17, which sets
                // gameOver. After that path the game carries on where it stopped.
                if (!gameOver) {
                    resetFrames();
                    gameLogic.reset();
                    resetPins();
                }
                if (gameCanvas == null) {
                    gameCanvas = (GameScreen) createScreen(screenId);
                    gameCanvas.startLoop(true, true);
                } else {
                    gameCanvas.repaintEnabled = true;
                }
                display = gameCanvas;
                break;
            case 17:
                // Sounds are released twice, with a one-second sleep in between that blocks the
                // calling thread.
                gameOver = true;
                soundPlayer.releaseAll();
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                soundPlayer.releaseAll();
                break;
            case 18:
                form.append(getString(15) + "\n\n" + getString(29));
                break;
            case 19:
                form.append(getString(9) + "\n" + getString(41) + ": \n" + getString(20) + " - " + getString(21) + ", " + getString(23) + ", " + getString(30) + " & " + getString(18) + "\n\n" + getString(34) + "/" + getString(7) + ": " + getString(19) + "\n\n" + getString(36) + ": " + getString(24));
                break;
            case 21:
                form.append(getString(40) + ":\n");
                form.append(" " + finalScore);
                break;
        }
        if (display != null) {
            if (display instanceof List) {
                // Only implicit lists restore a saved selection. It is clamped to the last item; a
                // saved 5 on a three-item list selects 2.
                if (((screenFlags >> 4) & 15) == 1) {
                    if (((List) display).size() > 0) {
                        int index = getSavedValue(screenId);

                        if (index >= ((List) display).size()) {
                            index = ((List) display).size() - 1;
                        }
                        try {
                            ((List) display).setSelectedIndex(index, true);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            Display.getDisplay(this).setCurrent(display);
            // commandAction compares against this field, so only commands from the display set
            // here are handled.
            currentDisplay = display;
        }
        if (loader != null) {
            loader.start();
        }
    }

    /**
     * Saves state of the screen being left. Screen 8 copies the checked options into optionFlags,
     * applies sound and backlight, and stores them. Forms and lists are dropped, and an implicit
     * list first records its selection.
     */
    private void leaveScreen() {
        switch (screenId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                backgroundImage = null;
                System.gc();
                break;
            case 8:
                menu.getSelectedFlags(optionFlags);
                if (optionFlags[0] == false) {
                    soundPlayer.releaseAll();
                }
                if (optionFlags[1]) {
                    try {
                        DeviceControl.setLights(0, 100);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        DeviceControl.setLights(0, 0);
                    } catch (Exception e) {
                    }
                }
                writeBooleanStore(optionFlags, 1);
                break;
            case 12:
                // Leaving an unpaused game sets resumeOnShow.
                if (!paused) {
                    resumeOnShow = true;
                }
                firstLaunch = false;
                break;
        }
        switch (screenFlags & 15) {
            case 1:
                form = null;
                break;
            case 2:
                if (((screenFlags >> 4) & 15) == 1) {
                    saveValue(screenId, menu.getSelectedIndex());
                }
                menu = null;
                menuTargets = null;
                break;
        }
    }

    /**
     * Bit 1024 pushes the current screen and goes to the low 10-bit id, and bit 2048 only shows
     * that screen. Id 2 goes back: it saves 0 for the current screen and pops the history.
     */
    public void handleCommand(int id, boolean back) {
        if ((id & 1024) != 0) {
            pushScreen(screenId);
            setScreen((id & 1023));
            return;
        }
        if ((id & 2048) != 0) {
            showScreen((id & 1023));
            return;
        }
        if ((id & 1023) == 2) {
            saveValue(screenId, 0);
            // -241 clears bits 4-7, so leaveScreen no longer sees an implicit list and does not
            // overwrite the 0 just saved.
            screenFlags &= -241;
            setScreen(popScreen());
            return;
        }
        switch (id & 1023) {
            case 0:
                // A new game resets the turn state and then opens screen 12 behind the loading
                // screen.
                setGameState(0);
                setScreenWithLoading(12, true);
                break;
            case 1:
                destroyApp(true);
                break;
            case 3:
                // Needs an existing gameCanvas, since it restarts the game in place.
                gameCanvas.repaintEnabled = true;
                resetFrames();
                Bowling.gameLogic.reset();
                resetPins();
                lastScore = 0;
                setGameState(0);
                setScreen(12);
                break;
            case 4:
                // The canvas is stopped and dropped, so the next entry to screen 12 builds a new
                // one.
                gameCanvas.repaintEnabled = false;
                gameCanvas.running = false;
                gameCanvas = null;
                setScreen(5);
                break;
            case 10:
                highScore = 0;
                saveHighScore();
                setScreen(7);
                break;
            case 11:
                // The chosen list index becomes the sweep direction and is stored in store 8.
                Aimer.sweepDirection = menu.getSelectedIndex();
                saveOption();
                setScreen(5);
                break;
        }
    }

    /**
     * Puts each pin back at its spawn triple and clears its motion, so every pin counts as
     * standing.
     */
    private void resetPins() {
        for (int i = 0; i < 10; ++i) {
            pins[i].setPosition(pinSpawnTable[i]);
            pins[i].direction = 0;
            pins[i].stepsLeft = 0;
        }
    }

    /**
     * Runs once per tick on screen 12, and nothing advances while paused except state 5. Velocity
     * grows by 2 until it reaches 60, which takes 30 ticks from 0, and then the state moves to 2.
     * Spin grows the same way until 50 and then moves to 3.
     */
    private void updateGame() {
        switch (gameState) {
            case 0:
                if (!paused) {
                    gameLogic.updateSweep();
                    // Keys stay locked for three sweep ticks after each new ball.
                    if (introCount >= 3) {
                        running = false;
                    } else {
                        ++introCount;
                    }
                }
                break;
            case 1:
                if (!paused) {
                    if (Aimer.velocity < 60) {
                        Aimer.velocity += 2;
                    } else {
                        setGameState(2);
                    }
                }
                break;
            case 2:
                if (!paused) {
                    if (Aimer.spin < 50) {
                        Aimer.spin += 2;
                    } else {
                        setGameState(3);
                    }
                }
                break;
            case 3:
                if (!paused) {
                    try {
                        // When the ball stops, the game waits one second and moves to state 7.
                        // Every pin is still tested against the ball's position and width, and a
                        // pin that is hit gets row 0.
                        boolean moving = gameLogic.stepAndPlace();

                        if (!moving) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                            }
                            setGameState(7);
                        }
                        for (byte k = 0; k < 10; ++k) {
                            if (pins[k].checkCollision(pins, gameLogic.posX, gameLogic.posY, gameLogic.ballWidth)) {
                                pins[k].row = 0;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case 5:
                running = false;
                break;
            case 7:
                if (!paused) {
                    try {
                        // Shows the text sprite frame by frame until animFrame passes animLimit;
                        // with a limit of 50 that is 51 ticks. Then the pin diagram in state 4
                        // follows.
                        if ((animFrame <= animLimit) && (animIndex >= 0)) {
                            if ((animFrame % 3) == 0) {
                                if (textSprites.length != 0) {
                                    textSprites[animIndex].setFrame(animStep);
                                }
                                animStep++;
                                animStep %= 3;
                            }
                            animFrame++;
                        } else {
                            setGameState(4);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    /**
     * Clears the 208x208 area and draws the lane, pins and ball for the current state. Each paint
     * in states 0-3 also advances every pin by one move step. Each state shows the string 34 label
     * over the overlay when paused.
     */
    private void paintGame(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 208, 208);
        switch (gameState) {
            case 0:
            case 1:
            case 2:
            case 3:
                g.drawImage(images[0], 104, 208, Graphics.BOTTOM | Graphics.HCENTER);
                for (int i = 0; i < 10; ++i) {
                    pins[i].move();
                }
                // Lane drawing depends on the ball's row so the ball is painted between the right
                // pin rows and looks in front of or behind them.
                if (gameLogic.row == 1) {
                    gameLogic.render(g);
                    drawPinsInSlot(g, 0);
                    drawPinsInSlot(g, 1);
                    drawPinsInSlot(g, 2);
                    drawPinsInSlot(g, 3);
                    drawPinsInSlot(g, 4);
                } else if (gameLogic.row == 2) {
                    drawPinsInSlot(g, 0);
                    drawPinsInSlot(g, 1);
                    gameLogic.render(g);
                    drawPinsInSlot(g, 2);
                    drawPinsInSlot(g, 3);
                    drawPinsInSlot(g, 4);
                } else if (gameLogic.row == 3) {
                    drawPinsInSlot(g, 0);
                    drawPinsInSlot(g, 1);
                    drawPinsInSlot(g, 2);
                    gameLogic.render(g);
                    drawPinsInSlot(g, 3);
                    drawPinsInSlot(g, 4);
                } else if ((gameLogic.row == 4) || (gameLogic.row == 0)) {
                    drawStandingPins(g);
                    gameLogic.render(g);
                }
                if (images[5] != null) {
                    g.drawImage(images[5], 0, 0, 0);
                }
                g.setColor(0xffffff);
                g.drawString("" + (currentFrame + 1), 197, 105, Graphics.TOP | Graphics.HCENTER);
                drawScoreBar(g);
                if (paused) {
                    drawOverlay(g);
                    String label = getString(34);
                    Font font = g.getFont();
                    int ty = 104 - font.getHeight() / 2;

                    g.setColor(16777215);
                    g.drawString(label, 104, ty, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 4:
                g.drawImage(images[0], 104, 208, Graphics.BOTTOM | Graphics.HCENTER);
                drawStandingPins(g);
                if (images[5] != null) {
                    g.drawImage(images[5], 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                drawOverlay(g);
                // Draws the ten-pin diagram: frame 0 for a pin whose direction is still 0, which
                // means standing, and frame 1 for a pin that was knocked.
                for (int i = 0; i < 10; ++i) {
                    int px = pinPositions[i * 2];
                    int py = pinPositions[i * 2 + 1];

                    pinSprite.setPosition(px, py);
                    pinSprite.setFrame(pins[i].direction == 0 ? 0 : 1);
                    pinSprite.draw(g);
                }
                if (paused) {
                    drawOverlay(g);
                    String label = getString(34);
                    Font font = g.getFont();
                    int ty = 104 - font.getHeight() / 2;

                    g.setColor(16777215);
                    g.drawString(label, 104, ty, Graphics.TOP | Graphics.HCENTER);
                } else {
                    // Counts paints, not ticks; after 60 unpaused paints the score sheet in state
                    // 5 appears.
                    --delayFrames;
                    if (delayFrames <= 0) {
                        setGameState(5);
                    }
                }
                break;
            case 5:
                g.drawImage(images[0], 104, 208, Graphics.BOTTOM | Graphics.HCENTER);
                drawStandingPins(g);
                if (images[5] != null) {
                    g.drawImage(images[5], 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                drawPinGrid(g);
                drawFrameScores(g);
                if (paused) {
                    drawOverlay(g);
                    String label = getString(34);
                    Font font = g.getFont();
                    int ty = 104 - font.getHeight() / 2;

                    g.setColor(16777215);
                    g.drawString(label, 104, ty, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 7:
                g.drawImage(images[0], 104, 208, Graphics.BOTTOM | Graphics.HCENTER);
                drawStandingPins(g);
                if (images[5] != null) {
                    g.drawImage(images[5], 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                if ((textSprites.length != 0) && (textSprites[animIndex] != null)) {
                    textSprites[animIndex].draw(g);
                }
                if (paused) {
                    drawOverlay(g);
                    String label = getString(34);
                    Font font = g.getFont();
                    int ty = 104 - font.getHeight() / 2;

                    g.setColor(16777215);
                    g.drawString(label, 104, ty, Graphics.TOP | Graphics.HCENTER);
                }
                break;
        }
    }

    /**
     * Only the game screen has per-tick updates.
     */
    public void tick() {
        switch (screenId) {
            case 12:
                updateGame();
                break;
        }
    }

    public void onKeyReleased(int key) {
    }

    /**
     * All keys are ignored while running is true. Key -7 leaves the game for screen 17. The '0'
     * key toggles pause in every state. Any other key moves states 0, 1 and 2 on to the next
     * state, skips the diagram from 4 to 5 after 0.5 s, and starts the next ball from 5.
     */
    public void onKeyPressed(int key) {
        if (running) {
            return;
        }
        switch (screenId) {
            case 12:
                if (key == -7) {
                    gameCanvas.repaintEnabled = false;
                    setScreen(17);
                } else {
                    switch (gameState) {
                        case 0:
                            if (key == '0') {
                                paused = !paused;
                            } else if (!paused) {
                                setGameState(1);
                            }
                            break;
                        case 1:
                            if (key == '0') {
                                paused = !paused;
                            } else if (!paused) {
                                setGameState(2);
                            }
                            break;
                        case 2:
                            if (key == '0') {
                                paused = !paused;
                            } else if (!paused) {
                                setGameState(3);
                            }
                            break;
                        case 3:
                            if (key == '0') {
                                paused = !paused;
                            }
                            break;
                        case 4:
                            if (key == '0') {
                                paused = !paused;
                            } else if (!paused) {
                                // running is raised so keys stay ignored until updateGame's state
                                // 5 branch clears it on the next tick.
                                running = true;
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                }
                                setGameState(5);
                            }
                            break;
                        case 5:
                            if (key == '0') {
                                paused = !paused;
                            } else if (!paused) {
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                }
                                setGameState(0);
                            }
                            break;
                        case 7:
                            if (key == '0') {
                                paused = !paused;
                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Finishes the state being left. Leaving 3 moves knocked pins to 1000,1000, outside the
     * drawing window. Leaving 5 moves the frame and ball counters and decides when the game ends.
     * Leaving 7 hides the text sprites.
     */
    public void advanceTurn() {
        int standingCount;

        switch (gameState) {
            case 3:
                standingCount = 0;
                for (int i = 0; i < 10; ++i) {
                    if (pins[i].direction == 0) {
                        ++standingCount;
                    } else {
                        pins[i].x = 1000;
                        pins[i].y = 1000;
                    }
                }
                if ((standingCount == 0) && (ballInFrame == 0)) {
                    onReset();
                }
                introCount = 0;
                break;
            case 5:
                // After a strike, beginTurn has already moved rollIndex past the first ball, and
                // this second step skips the unused slot. A strike in frame 0, for example, leaves
                // rollScores[0]=10, rollScores[1]=0 and rollIndex 2.
                if (strikes[currentFrame]) {
                    ballInFrame = 0;
                    rollIndex += 1;
                    if (rollIndex >= rollScores.length) {
                        rollIndex = rollScores.length - 1;
                    }
                    rollScores[rollIndex] = 0;
                    currentFrame++;
                    // A strike on the one bonus ball of a last-frame spare ends the game too.
                    if ((currentFrame >= 12) || ((currentFrame == 11) && !strikes[9])) {
                        finishGame();
                        return;
                    }
                } else if (ballInFrame >= 1) {
                    ballInFrame = 0;
                    currentFrame++;
                    // After frame 9, the game ends if any pins were left. A spare goes on to bonus
                    // frame 10, which gets one ball.
                    if (currentFrame == 10) {
                        if (pinsStanding[9] != 0) {
                            finishGame();
                            return;
                        }
                        return;
                    } else if (currentFrame >= 11) {
                        finishGame();
                        return;
                    }
                } else {
                    // Bonus frame 10 after a spare allows only the one ball, so a non-strike first
                    // ball ends the game.
                    if ((currentFrame == 10) && !strikes[9]) {
                        finishGame();
                        return;
                    }
                    ballInFrame = 1;
                }
                break;
            case 7:
                for (int i = 0; i < 3; ++i) {
                    if (textSprites[i] != null) {
                        textSprites[i].setVisible(false);
                    }
                }
                animIndex = 0;
                break;
        }
    }

    /**
     * Prepares the state being entered. A new ball resets the pins only on the first ball of a
     * frame, zeroes the aim and locks the keys. Entering 4 records the roll. Entering 5 scores the
     * game. Entering 7 either passes straight to 4 or starts the strike text.
     */
    public void beginTurn() {
        int standingCount;

        switch (gameState) {
            case 0:
                paused = false;
                if (ballInFrame == 0) {
                    resetPins();
                }
                Aimer.velocity = 0;
                Aimer.spin = 0;
                gameLogic.reset();
                running = true;
                break;
            case 4:
                delayFrames = 60;
                standingCount = 0;
                for (int i = 0; i < 10; ++i) {
                    if (pins[i].direction == 0) {
                        ++standingCount;
                    }
                }
                // The second ball's value subtracts the first ball's. If the first ball leaves 3
                // pins it is worth 7; if the second then leaves 1, it is worth 10-1-7=2.
                pinsStanding[currentFrame] = standingCount;
                if (ballInFrame == 0) {
                    rollScores[rollIndex] = 10 - standingCount;
                } else {
                    rollScores[rollIndex] = 10 - standingCount - rollScores[rollIndex - 1];
                }
                // A strike plays sound 12 alone, 11 after one earlier strike and 10 after two. Any
                // other roll plays the sound whose id equals its pin count.
                if (!paused) {
                    if (currentFrame >= 2) {
                        if (strikes[currentFrame]) {
                            if (strikes[currentFrame - 1]) {
                                if (strikes[currentFrame - 2]) {
                                    soundPlayer.play(10);
                                } else {
                                    soundPlayer.play(11);
                                }
                            } else {
                                soundPlayer.play(12);
                            }
                        } else {
                            playRollSound();
                        }
                    } else if (currentFrame >= 1) {
                        if (strikes[currentFrame]) {
                            if (strikes[currentFrame - 1]) {
                                soundPlayer.play(11);
                            } else {
                                soundPlayer.play(12);
                            }
                        } else {
                            playRollSound();
                        }
                    } else {
                        if (strikes[currentFrame]) {
                            soundPlayer.play(12);
                        } else {
                            playRollSound();
                        }
                    }
                }
                // Incremented after the sound so playRollSound reads the roll just stored; it is
                // clamped to the last slot.
                rollIndex += 1;
                if (rollIndex >= rollScores.length) {
                    rollIndex = rollScores.length - 1;
                }
                break;
            case 5:
                calculateScores();
                break;
            case 7:
                // Only a first-ball strike, with no pin left standing, runs the animation; any
                // other roll goes straight to the diagram.
                if (ballInFrame >= 1) {
                    setGameState(4);
                    return;
                }
                for (int i = 0; i < 10; ++i) {
                    if (pins[i].direction == 0) {
                        setGameState(4);
                        return;
                    }
                }
                animFrame = 0;
                animStep = 0;
                animLimit = 50;
                animIndex = 0;
                // The sprite shows the strike streak: index 2 after two earlier strikes, 1 after
                // one, else 0. The sprite is centred on 104,104.
                if (currentFrame >= 2) {
                    if (strikes[currentFrame - 1]) {
                        if (strikes[currentFrame - 2]) {
                            animIndex = 2;
                        } else {
                            animIndex = 1;
                        }
                    }
                } else if ((currentFrame == 1) && strikes[currentFrame - 1]) {
                    animIndex = 1;
                }
                strikes[currentFrame] = true;
                if ((animIndex >= 0) && (textSprites[animIndex] != null)) {
                    textSprites[animIndex].setVisible(true);
                    textSprites[animIndex].setPosition(104 - textSprites[animIndex].getFrameWidth() / 2, 104 - textSprites[animIndex].getFrameHeight() / 2);
                }
                break;
        }
    }

    /**
     * Plays only while the game screen is shown; the sound id is the number of pins in the current
     * roll.
     */
    private void playRollSound() {
        if (screenId == 12) {
            soundPlayer.play(rollScores[rollIndex]);
        }
    }

    /**
     * Screens 0-4 draw their background image centred on white. Screen 12 draws the game, and
     * screen 15 centres string 35 on black.
     */
    public void paint(Graphics g) {
        switch (screenId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                g.setColor(16777215);
                g.fillRect(0, 0, 208, 208);
                g.drawImage(backgroundImage, 104, 104, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 12:
                g.setColor(0);
                g.fillRect(0, 0, 208, 208);
                paintGame(g);
                break;
            case 15:
                g.setColor(0);
                g.fillRect(0, 0, 208, 208);
                g.setColor(16777215);

                String loadingText = getString(35);

                g.drawString(loadingText, 104 - Font.getDefaultFont().stringWidth(loadingText) / 2, 104 - Font.getDefaultFont().getHeight() / 2, 0);
                break;
        }
    }

    /**
     * The bar sits 2 px from the right edge with its bottom at 207. Blue rises from 206 by the
     * velocity, at most 60 px. Red starts at the same top, so it covers the upper part of the
     * blue; a spin of 25 draws 30 px, cut to 20 if velocity is 20.
     */
    private void drawScoreBar(Graphics g) {
        int barLeft = 208 - images[1].getWidth() - 2;

        g.drawImage(images[1], barLeft, 207, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(255);
        barHeight = Aimer.velocity;
        g.fillRect(barLeft + 2, 206 - barHeight, 9, barHeight);
        g.setColor(16711680);
        int spinDrawn = (Aimer.spin * 60) / 50;

        // The red overlay is scaled by 60/50 into bar pixels, so a spin of 50 fills 60 pixels,
        // and capped at the blue height.
        if (spinDrawn > barHeight) {
            spinDrawn = barHeight;
        }

        g.fillRect(barLeft + 2, 206 - barHeight, 9, spinDrawn);
    }

    private void drawOverlay(Graphics g) {
        g.drawImage(images[2], 104, 104, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Draws only pins inside the lane window, y above 42 and x between 25 and 140, so pins moved
     * to 1000 are not drawn.
     */
    private void drawStandingPins(Graphics g) {
        for (int i = 0; i < 10; ++i) {
            if ((pins[i].y > 42) && ((pins[i].x > 25) && (pins[i].x < 140))) {
                g.drawImage(images[4], pins[i].x, pins[i].y, 0);
            }
        }
    }

    /**
     * Same window as drawStandingPins, limited to pins whose row equals the slot; paintGame draws
     * the ball between slots.
     */
    private void drawPinsInSlot(Graphics g, int slot) {
        for (int i = 0; i < 10; ++i) {
            if (pins[i].row == slot) {
                if ((pins[i].y > 42) && ((pins[i].x > 25) && (pins[i].x < 140))) {
                    g.drawImage(images[4], pins[i].x, pins[i].y, 0);
                }
            }
        }
    }

    /**
     * Draws 12 score cells centred on 104,104, one per frame: the outer loop steps x across four
     * cells and the inner loop steps y down three.
     */
    private void drawPinGrid(Graphics g) {
        int startX = 104 - (images[3].getWidth() * 4) / 2;
        int startY = 104 - (images[3].getHeight() * 3) / 2;

        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 3; col++) {
                g.drawImage(images[3], startX + row * images[3].getWidth(), startY + col * images[3].getHeight(), 0);
            }
        }
    }

    /**
     * Frame f's cell is column f%4 and row f/4; frame 5, for example, is column 1, row 1. diagonal
     * draws a single "/" for a spare, and false adds a "\" to make an X for a strike.
     */
    private void drawPinLine(Graphics g, int pinIndex, boolean diagonal) {
        g.setColor(16777215);
        int startX = 104 - (images[3].getWidth() * 4) / 2;
        int startY = 104 - (images[3].getHeight() * 3) / 2;
        int x = startX + (pinIndex % 4) * images[3].getWidth() + 37;
        int y = startY + (pinIndex / 4) * images[3].getHeight() + 12;

        g.drawLine(x, y, x + 6, y - 6);
        if (!diagonal) {
            y -= 6;
            g.drawLine(x, y, x + 6, y + 6);
        }
    }

    private void drawFrameScores(Graphics g) {
        int count;

        // On a new frame's first ball currentFrame has already advanced, so the frame not yet
        // bowled is left out.
        if ((gameState == 0) && (ballInFrame == 0)) {
            count = currentFrame - 1;
        } else {
            count = currentFrame;
        }
        g.setColor(16777215);
        int startX = 104 - (images[3].getWidth() * 4) / 2;
        int startY = 104 - (images[3].getHeight() * 3) / 2;

        for (int f = 0; f <= count; f++) {
            if (strikes[f]) {
                drawPinLine(g, f, false);
                // A strike's total appears once two later frames exist and a spare's once one
                // exists, since their bonuses are not final before then. Open frames always show
                // their total.
                if ((count >= (f + 2)) && (frameScores[f] != 0)) {
                    g.drawString("" + frameScores[f],
                            startX + images[3].getWidth() * (f % 4) + 24,
                            startY + images[3].getHeight() * (f / 4) + 20,
                            Graphics.TOP | Graphics.HCENTER);
                }
            } else if (pinsStanding[f] <= 0) {
                drawPinLine(g, f, true);
                if ((count >= (f + 1)) && (frameScores[f] != 0)) {
                    g.drawString("" + frameScores[f],
                            startX + images[3].getWidth() * (f % 4) + 24,
                            startY + images[3].getHeight() * (f / 4) + 20,
                            Graphics.TOP | Graphics.HCENTER);
                }
            } else {
                g.drawString("" + frameScores[f], startX + images[3].getWidth() * (f % 4) + 24, startY + images[3].getHeight() * (f / 4) + 20, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Clears all counters and arrays for a new game.
     */
    private void resetFrames() {
        currentFrame = 0;
        ballInFrame = 0;
        rollIndex = 0;
        for (int i = 0; i < 12; ++i) {
            frameScores[i] = 0;
            strikes[i] = false;
            pinsStanding[i] = 10;
        }
        for (int i = 0; i < rollScores.length; ++i) {
            rollScores[i] = 0;
        }
    }

    /**
     * Scores each frame by pins knocked and, looking back from frame i, recomputes bonuses. A
     * strike in i-1 adds frame i's pins, and a spare in i-1 adds its first ball. Two strikes in
     * i-2 and i-1 add 10 plus frame i's first ball. Later passes overwrite earlier ones. With
     * strikes in frames 0 and 1 and then 7 and 2, the frames score 27, 19 and 9, giving totals of
     * 27, 46 and 55.
     */
    private void calculateScores() {
        for (int i = 0; i <= currentFrame; ++i) {
            frameScores[i] = 10 - pinsStanding[i];
            if (i >= 2) {
                if (strikes[i - 1]) {
                    frameScores[i - 1] = (10 - pinsStanding[i - 1]) + (10 - pinsStanding[i]);
                } else if (pinsStanding[i - 1] == 0) {
                    frameScores[i - 1] = (10 - pinsStanding[i - 1]) + rollScores[i * 2];
                }
                if (strikes[i - 2] && strikes[i - 1]) {
                    frameScores[i - 2] = (10 - pinsStanding[i - 2]) + (10 - pinsStanding[i - 1]) + rollScores[i * 2];
                } else if (!strikes[i - 2] && (pinsStanding[i - 2] == 0)) {
                    frameScores[i - 2] = (10 - pinsStanding[i - 2]) + rollScores[(i - 1) * 2];
                }
            } else if (i >= 1) {
                if (strikes[i - 1]) {
                    frameScores[i - 1] = (10 - pinsStanding[i - 1]) + (10 - pinsStanding[i]);
                } else if (pinsStanding[i - 1] == 0) {
                    frameScores[i - 1] = (10 - pinsStanding[i - 1]) + rollScores[i * 2];
                }
            }
        }
        // The per-frame values are turned into running totals, so frameScores[f] is the cumulative
        // score. The total ends at the tenth frame: the bonus frames 10 and 11 count only in its
        // bonus.
        int lastFrame = Math.min(currentFrame, 9);
        for (int i = 1; i <= lastFrame; ++i) {
            frameScores[i] += frameScores[i - 1];
        }
        lastScore = frameScores[lastFrame];
        if (lastScore > 300) {
            lastScore = 300;
        }
    }

    /**
     * Keeps a new best score, stops and drops the canvas so the next game builds a new one, and
     * shows the final score on screen 21.
     */
    private void finishGame() {
        if (lastScore > highScore) {
            highScore = lastScore;
            saveHighScore();
        }
        finalScore = lastScore;
        lastScore = 0;
        currentFrame = 0;
        ballInFrame = 0;
        gameCanvas.running = false;
        gameCanvas.repaintEnabled = false;
        gameCanvas = null;
        setScreen(21);
    }

    /**
     * Stored little-endian, so 300 is written as bytes 44 and 1.
     */
    private void saveHighScore() {
        byte[] data = new byte[2];

        data[0] = (byte) (highScore & 255);
        data[1] = (byte) ((highScore >>> 8) & 255);
        writeByteStore(data, 9);
    }

    private void saveOption() {
        byte[] data = new byte[1];

        data[0] = (byte) Aimer.sweepDirection;
        writeByteStore(data, 8);
    }

    /**
     * The single zero byte that readByteStore returns for a missing store is written back, so the
     * store exists. A saved 0 reads the same way and gets the same result.
     */
    private void loadOption() {
        byte[] data = readByteStore(8);

        if ((data.length == 1) && (data[0] == 0)) {
            data = new byte[1];
            writeByteStore(data, 8);
        }
        Aimer.sweepDirection = data[0];
    }

    /**
     * A missing store becomes two zero bytes, giving a high score of 0. Bytes 44 and 1 decode to
     * 300.
     */
    private void loadHighScore() {
        byte[] data = readByteStore(9);

        if ((data.length == 1) && (data[0] == 0)) {
            data = new byte[2];
            writeByteStore(data, 9);
        }
        highScore = ((data[1] < 0) ? data[1] + 256 : data[1]) << 8 | ((data[0] < 0) ? data[0] + 256 : data[0]);
    }

    private void onReset() {
    }

    /**
     * Static accessors that read or set private state on the given instance. The setters return
     * the value they assign.
     */
    static int getPendingScreen(Bowling bowling) {
        return bowling.pendingScreen;
    }

    static boolean isFirstLaunch() {
        return firstLaunch;
    }

    /**
     * Returns option flag 0, the sound setting.
     */
    static boolean isSoundAvailable() {
        return optionFlags[0];
    }

    static boolean isImagesLoaded(Bowling bowling) {
        return bowling.imagesLoaded;
    }

    static Image[] getImages(Bowling bowling) {
        return bowling.images;
    }

    static boolean setImagesLoaded(Bowling bowling, boolean value) {
        return bowling.imagesLoaded = value;
    }

    static boolean setShowLoading(Bowling bowling, boolean value) {
        return bowling.showLoading = value;
    }

    static int setPendingScreen(Bowling bowling, int value) {
        return bowling.pendingScreen = value;
    }
}
