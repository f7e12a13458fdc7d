package unnamed;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

import Main.MainLet;

/**
 * Test helper: MicroEmulator booted headless in this JVM, wired as org.microemu.app.Headless
 * does, with record stores in memory and the app properties of the project's .jad.
 * <p>
 * {@link #init()} sets up the platform only (fonts, images, record stores); {@link #boot()} also
 * starts Main.MainLet once per JVM, with its real game-loop thread. Surefire runs each test class
 * in a fresh JVM, so a class that boots starts from a fresh game and an empty save.
 * Frames are counted by GameData.frameCount, which the game loop advances once per frame.
 */
public final class Emu {
    /** URLs passed to platformRequest, in order. */
    public static final Vector requests = new Vector();
    /**
     * Non-null once init has run; init and clearStores rely on it.
     */
    private static Common common;
    private static MainLet midlet;

    private Emu() {
    }

    public static synchronized void init() {
        // Repeated calls do nothing, so every test class can call init.
        if (common != null) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return Emu.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                requests.addElement(url);
                // Each URL is only recorded and then refused, so the MIDlet sees the request fail.
                return false;
            }
        };
        common = new Common(context) {
            {
                // These are attributes the MIDlet can read. All its URLs point at localhost.
                jad.getMainAttributes().putValue("MIDlet-Name", "test");
                jad.getMainAttributes().putValue("GameCenterUrl", "http://localhost/gamecenter");
                jad.getMainAttributes().putValue("Tj1Url", "http://localhost/tj1");
                jad.getMainAttributes().putValue("Tj2Url", "http://localhost/tj2");
                jad.getMainAttributes().putValue("Tj3Url", "http://localhost/tj3");
            }
        };
        Vector params = new Vector();
        // In-memory record stores: each JVM starts with no save.
        params.addElement("--rms");
        params.addElement("memory");
        params.addElement("--resizableDevice");
        // 320x240, the same size screen() reads back.
        params.addElement("320");
        params.addElement("240");
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
    }

    /**
     * Starts the game once per JVM and returns it; later calls return the same MIDlet.
     */
    public static synchronized MainLet boot() {
        init();
        if (midlet == null) {
            midlet = new MainLet();
            MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
            try {
                access.startApp();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Two frames, so the game loop is known to be running before any test presses a key.
            waitFrames(2);
        }
        return midlet;
    }

    /**
     * Waits until the game loop has run n more frames; returns early once no frame has come for
     * 2 s (the game has quit).
     */
    public static void waitFrames(int n) {
        long last = System.currentTimeMillis();
        int frame = GameData.frameCount;
        // The 2 s limit restarts with each frame, so only a stalled loop ends the wait early.
        while (n > 0 && System.currentTimeMillis() - last < 2000) {
            sleep(5);
            if (GameData.frameCount != frame) {
                frame = GameData.frameCount;
                last = System.currentTimeMillis();
                n--;
            }
        }
    }

    /**
     * Waits until the condition holds, one frame at a time; false when it never held within max
     * frames.
     */
    public static boolean waitFor(Condition condition, int max) {
        // The time cap is max * 100 ms plus 2 s, so a slow frame rate cannot stretch the wait past
        // it.
        long end = System.currentTimeMillis() + max * 100L + 2000;
        for (int i = 0; i < max && System.currentTimeMillis() < end; i++) {
            if (condition.holds()) {
                return true;
            }
            waitFrames(1);
        }
        // One last check, so a condition that came true on the final frame still counts.
        return condition.holds();
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * Presses and releases a key (MIDP code: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 L-soft,
     * -7 R-soft; the letters r t y f g h v b n m u j are 1..9, 0, '*', '#') as the device would, a
     * few frames apart.
     */
    public static void press(int keyCode) {
        keyDown(keyCode);
        // Held for two frames, so at least one frame sees the key down before the release.
        waitFrames(2);
        keyUp(keyCode);
        waitFrames(2);
    }

    public static void keyDown(int keyCode) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        flush();
    }

    public static void keyUp(int keyCode) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
        flush();
    }

    /** Waits until the display's event queue has handled what was sent before. */
    private static void flush() {
        final boolean[] done = new boolean[1];
        // callSerially runs after the key events already queued, so the wait ends once they are
        // handled. It gives up after 5 s, or at once on interrupt.
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * The screen as the player last saw it: the emulator's 320x240 display image (RGB pixels,
     * row by row).
     */
    public static int[] screen() {
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) DeviceImpl.getEmulatorContext()
                .getDisplayComponent().getDisplayImage()).getImage();
        return image.getRGB(0, 0, 320, 240, null, 0, 320);
    }

    /**
     * A field of the game read by reflection (owner may be a Class for a static field).
     */
    public static Object get(Object owner, String name) {
        try {
            Class type = owner instanceof Class ? (Class) owner : owner.getClass();
            // getDeclaredField finds only fields of the object's own class, not inherited ones.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A method of the game without arguments called by reflection.
     */
    public static void call(Object owner, String name) {
        try {
            // Only the class's own no-argument methods are found, not inherited ones.
            Method method = owner.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void clearStores() {
        // Requires init, since common is null before it.
        common.getRecordStoreManager().deleteStores();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
