/*
 * Drives KeyStateTable's static press, release and timer calls directly, without a booted game,
 * and reads its private slotStates array by reflection to check a slot's state code after each
 * step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** KeyStateTable's press, hold and release of a key. */
public class KeyStateTableTest {

    /** FIRE (-5) sits in slot 4 of the preset chosen by default. */
    private static final int FIRE = 4;

    private static int state(int slot) {
        return ((byte[]) Emu.get(KeyStateTable.class, "slotStates"))[slot];
    }

    @Test
    public void pressHoldAndRelease() throws Exception {
        // Selecting the preset first gives each test the default key layout, since the slot table
        // is static and shared by both tests.
        KeyStateTable.selectPreset();
        KeyStateTable.pressKey(-5);
        KeyStateTable.updateTimers();
        assertEquals(2, state(FIRE));
        // Once the key has been held past 600 ms, the next update moves the slot from 2 to 3, and
        // a held key no longer counts as tapped.
        Thread.sleep(600);
        KeyStateTable.updateTimers();
        assertEquals(3, state(FIRE));
        assertFalse(KeyStateTable.isTapped(FIRE));
        KeyStateTable.releaseKey(-5);
        assertEquals(1, state(FIRE));
        KeyStateTable.updateTimers();
        assertEquals(0, state(FIRE));
    }

    @Test
    public void aPressIsTappedOnce() {
        KeyStateTable.selectPreset();
        // 53 is MIDP's KEY_NUM5; the first isTapped call reads the tap and the second finds it
        // already used.
        KeyStateTable.pressKey(53);
        assertTrue(KeyStateTable.isTapped(14));
        assertFalse(KeyStateTable.isTapped(14));
        // Release plus one update puts the slot back to 0 for any later test.
        KeyStateTable.releaseKey(53);
        KeyStateTable.updateTimers();
    }
}
