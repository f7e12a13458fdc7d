/*
 * Keeps game progress in static fields, pairing a stored slot [0] with a live slot [1] for level,
 * coins and hearts, and persists it in a record store named "KingKong". Constructing an instance
 * builds the defaults, and the static helpers index arrays that stay null until then. loadGame
 * reads every field in the same order writeSave writes them, then copies stored values into the
 * live slots. commitSave copies live values into the stored slots and then writes them.
 */
package unnamed;

public final class SaveManager {
    public static boolean saved = false;

    /**
     * Slot 0 holds the value last loaded or saved, and slot 1 the value in play; only slot 0
     * reaches the store.
     */
    public static int[] levelIndex;
    public static int[] coins;
    public static int goldCount;
    public static int silverCount;
    public static int[] hearts;
    /**
     * Upper bound for live hearts in addHearts and setHearts; it is saved and loaded with the
     * rest.
     */
    public static int maxHearts = 2;
    public static int[] levelStates;
    private static int levelCount;


    public SaveManager() {
        initDefaults();
    }

    public static int weaponCount = 0;
    public static int extraCount = 0;


    private RmsStore store;

    /**
     * Returns true only when the store already has records. weaponCount is written twice by
     * writeSave, so it is also read twice here to keep the positions aligned.
     */
    public final boolean loadGame() {
        System.out.println("load sms..................");
        store = new RmsStore("KingKong", false);
        if (store.hasRecords) {
            saved = store.readBoolean();
            weaponCount = store.readInt();
            extraCount = store.readInt();
            maxHearts = store.readInt();
            System.out.println("load MAXHEARTNUM : " + maxHearts);
            levelIndex[0] = store.readInt();
            coins[0] = store.readInt();
            goldCount = store.readInt();
            silverCount = store.readInt();
            hearts[0] = store.readInt();
            weaponCount = store.readInt();
            readLevelStates();
            restoreState("load");
            store.close();
            return true;
        }
        // With no records, the fields keep the values initDefaults gave them.
        store.close();
        return false;
    }

    public final void commitSave() {
        saved = true;
        // levelIndex only ever grows on save: a stored 12 with a live 8 keeps 12.
        if (levelIndex[0] < levelIndex[1]) {
            levelIndex[0] = levelIndex[1];
        }
        // Coins and hearts are copied unconditionally, unlike the level, which never moves back.
        coins[0] = coins[1];
        hearts[0] = hearts[1];
        writeSave();
    }

    private void writeSave() {
        // Opened with true for writing, where loadGame passes false; each write below must match
        // the read at the same position in loadGame.
        store = new RmsStore("KingKong", true);
        store.writeBoolean(saved);
        store.writeInt(weaponCount);
        store.writeInt(extraCount);
        store.writeInt(maxHearts);
        System.out.println("save MAXHEARTNUM : " + maxHearts);
        store.writeInt(levelIndex[0]);
        store.writeInt(coins[0]);
        store.writeInt(goldCount);
        store.writeInt(silverCount);
        store.writeInt(hearts[0]);
        store.writeInt(weaponCount);
        writeLevelStates();
        store.close();
    }


    private void initDefaults() {
        levelIndex = new int[2]; // [0]=存储值 [1]=当前值
        coins = new int[2]; // [0]=存储值 [1]=当前值
        hearts = new int[2]; // [0]=存储值 [1]=当前值
        levelIndex[0] = 0;
        coins[0] = 0;
        goldCount = 0;
        silverCount = 0;
        extraCount = 0;
        hearts[0] = 2;
        // writeLevelStates stores a count of 46 before the entries, and readLevelStates reads that
        // count back to size its loop.
        levelStates = new int[46]; // 存储关卡参数值
        for (int i = 0; i < 46; i++) {
            levelStates[i] = 0;
        }
        // Stored hearts are 2 here, so the live slots become level 0, coins 0 and hearts 2.
        restoreState("init");
        saved = false;
    }

    /**
     * Сбросить параметры к начальным значениям и сохранить их.
     */
    public final void resetAndSave() {
        // Overwrites the saved record at once, with saved written as false.
        initDefaults();
        writeSave();
    }

    //==========================================
    public static void addCoins(int i) {
        coins[1] += i;
        // Keeps live coins within 0..9999; 9990 plus 20 gives 9999, and 5 minus 10 gives 0.
        if (coins[1] > 9999) {
            coins[1] = 9999;
        } else if (coins[1] < 0) {
            coins[1] = 0;
        }
    }

    public static int getCoins() {
        return coins[1];
    }
    //============ 血量数据存储=============

    /**
     * 领血
     */
    public static void addHearts(int i) {
        System.out.println("heartNum11111111111[CURRENT]=" + hearts[1] + " | " + maxHearts);
        hearts[1] += i;
        System.out.println("heartNum222222222[CURRENT]=" + hearts[1] + " | " + maxHearts);
        // Clamps to 0..maxHearts; with maxHearts 2, one heart plus 3 gives 2.
        hearts[1] = hearts[1] > maxHearts ? maxHearts : hearts[1];
        System.out.println("heartNum333333333[CURRENT]=" + hearts[1] + " | " + maxHearts);
        hearts[1] = hearts[1] < 0 ? 0 : hearts[1];
        System.out.println("heartNum[CURRENT]=" + hearts[1] + " | " + maxHearts);
    }

    public static int getHearts() {
        return hearts[1];
    }

    public static void setHearts(int i) {
        hearts[1] = i;
        hearts[1] = hearts[1] > maxHearts ? maxHearts : hearts[1];
        hearts[1] = hearts[1] < 0 ? 0 : hearts[1];
    }



    /**
     * Each call with state 1 or 2 adds one to the gold or silver count, even when the level
     * already held a state.
     */
    public static void setLevelState(int i, int j) {
        levelStates[i] = j;
        if (j == 1) {
            goldCount += 1;
        } else if (j == 2) {
            silverCount += 1;
        }

    }


    private void writeLevelStates() {
        store.writeInt(46);
        for (int i = 0; i < levelStates.length; i++) {
            store.writeInt(levelStates[i]);
        }
    }

    private void readLevelStates() {
        levelCount = store.readInt(); // 关卡数目
        for (int i = 0; i < levelCount; i++) {
            levelStates[i] = store.readInt();
        }
    }

    /**
     * Восстановить сохранённый игровой процесс (при необходимости).
     */
    private static void restoreState(String str) {
        System.out.println("str=" + str);
        // When stored hearts are 0, the live slots keep their current values.
        if (hearts[0] == 0) {
            return;
        }

        levelIndex[1] = levelIndex[0];
        coins[1] = coins[0];

        hearts[1] = hearts[0];
        System.out.println("获取血量=" + hearts[1]);

    }


}
