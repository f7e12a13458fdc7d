package unnamed;

import Main.MainLet;

/**
 * raw input slots
 */
public final class KeyStateTable {

    /**
     * key presets
     */
    private static final byte[][] presets = {
        {1, 3, 2, 1, 1, 1, 1, 2, 4},
        {1, 2, 3, 4, 5, 6, 7, 42, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57},
        {1, 6, 2, 5, 20, 21, 22, 42, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57},
        {1, 2, 3, 4, 5, 21, 22, 42, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57},
        {15, 16, 17, 18, 24, 22, 21, 42, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57}
    };

    /**
     * Key codes of the selected preset, one per slot.
     */
    private static byte[] slotKeys = new byte[19];

    /**
     * State of each slot.
     */
    private static byte[] slotStates = new byte[19];

    /**
     * Time each slot was pressed.
     */
    private static long[] slotTimes = new long[19];

    /**
     * Compared against column 5 of each preset to choose it.
     */
    private static int keyAIndex = 6;

    private static int keyBIndex = 7;

    public static void selectPreset() {
        for (int i = 1; i < presets.length; i++) {
            // The first row whose slot 5 or slot 6 matches wins; if none matches, slotKeys stays
            // all zero and no key is found.
            if ((presets[i][5] == keyAIndex) || (presets[i][6] == keyBIndex)) {
                int presetIdx = i;
                // Preset 2 becomes preset 3 on screens 320 or 149 wide.
                if ((presetIdx == 2) && ((MainLet.instance.canvas.getWidth() == 320) || (MainLet.instance.canvas.getWidth() == 149))) {
                    presetIdx = 3;
                }

                System.arraycopy(presets[presetIdx], 0, slotKeys, 0, 19);
                break;
            }
        }
    }

    /**
     * Mark the key as pressed
     * @param keyCode key value
     */
    public static void pressKey(int keyCode) {
        applyAction(0, keyCode);
    }

    /**
     * Mark the key as released
     * @param keyCode key value
     */
    public static void releaseKey(int keyCode) {
        applyAction(1, keyCode);
    }

    /**
     * Advances the timed key states.
     */
    public static void updateTimers() {
        // State machine: 2 = just pressed, 4 = press consumed, 3 = held past 500 ms, 1 = released,
        // 0 = idle; each state 1 lasts for one pass before it is reset.
        for (int i = 0; i < slotStates.length; i++) {
            switch (slotStates[i]) {
                case 2:
                    if (System.currentTimeMillis() - slotTimes[i] > 500L) {
                        // Both pressed and consumed presses become held after 500 ms.
                        applyAction(2, slotKeys[i]);
                    }
                    break;
                case 4:
                    if (System.currentTimeMillis() - slotTimes[i] > 500L) {
                        applyAction(2, slotKeys[i]);
                    }
                    break;
                case 1:
                    applyAction(3, slotKeys[i]);
            }
        }
    }

    /**
     * Marks the key from state 2 to state 4, consuming the press.
     * @param slot
     * @return true if the key was freshly pressed.
     */
    public static boolean isTapped(int slot) {
        // Returns true only once per press; later calls see state 4 until the key goes held or is
        // released.
        return applyAction(5, slotKeys[slot]);
    }

    private static int findSlot(int keyCode) {
        int code = keyCode;
        // Negated so negative platform key codes match the positive entries in the presets;
        // Integer.MIN_VALUE stays negative and never matches.
        if (keyCode < 0) {
            code = -code;
        }
        int target = code;

        // Duplicate codes in a preset resolve to the lowest slot, so later duplicates are never
        // set.
        for (int i = 0; i < slotKeys.length; i++) {
            if (slotKeys[i] == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Apply a state action to the slot of the given key code; negative key codes are matched by their absolute value.
     * @param actionIndex
     * @param keyCode
     * @return
     */
    private static boolean applyAction(int actionIndex, int keyCode) {
        int i;
        // Actions 0 to 3 and 5 to 7 act on one key's slot and return false for unknown keys; 4, 8
        // and 9 act on all slots and ignore keyCode.
        switch (actionIndex) {
            // Mark as pressed:
            case 0: {
                i = findSlot(keyCode);
                if (i < 0) {
                    return false;
                }

                slotStates[i] = 2;
                slotTimes[i] = System.currentTimeMillis();

                return true;
            }
            case 1: {
                // Mark as released:
                i = findSlot(keyCode);
                if (i < 0) {
                    return false;
                }

                slotStates[i] = 1;
                return true;
            }
            case 2: {
                i = findSlot(keyCode);
                if (i < 0) {
                    return false;
                }

                slotStates[i] = 3;
                return true;
            }
            case 3:
                // Reset state to 0:
                i = findSlot(keyCode);
                if (i < 0) {
                    return false;
                }

                slotStates[i] = 0;
                slotTimes[i] = 0L;
                return true;
            case 4:
                for (i = 0; i < slotStates.length; i++) {
                    slotStates[i] = 0;
                    slotTimes[i] = 0L;
                }
                return true;
            case 5:
                // If the key is pressed but not yet consumed:
                i = findSlot(keyCode);
                if (i < 0) {
                    return false;
                }

                if (slotStates[i] == 2) { // If the state is 2, it means "pressed once"
                    slotStates[i] = 4; // Mark the press as consumed
                    return true;
                }
                return false;
            case 6:
                // Whether the key has been held past the delay
                i = findSlot(keyCode);
                if (i < 0) {
                    return false;
                }
                if (slotStates[i] == 3) {
                    return true;
                }
                return false;
            case 7:
                // Whether the key was just released
                i = findSlot(keyCode);
                if (i < 0) {
                    return false;
                }
                if (slotStates[i] == 1) {
                    return true;
                }
                return false;
            case 8:
                // Reset all non-zero states to 0
                int cleared = 0;
                for (i = 0; i < slotStates.length; i++) {
                    if (slotStates[i] != 0) {
                        cleared++;
                        slotStates[i] = 0;
                        slotTimes[i] = 0L;
                    }
                }
                if (cleared > 0) {
                    return true;
                }
                return false;
            case 9:
                // Is there any key in a non-zero state?
                for (i = 0; i < slotStates.length; i++) {
                    if (slotStates[i] != 0) {
                        return true;
                    }
                }
                return false;
        }
        return false;
    }

}
