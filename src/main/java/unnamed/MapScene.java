/*
 * Runs one playable map. initialize builds the tile stage, the player body, the spawners, the HUD
 * screen and the radar, and then a single state field steers both update and render each frame. In
 * play state the scene moves actors, fires script triggers, resolves player and actor collisions
 * by actor mode and updates the four spawners. A level-up pickup, an exit trigger or a key choice
 * moves it on. Leaving goes through goToState, which stores a pending action; a closing transition
 * plays before a new MapScene or ResultScene is handed to the GameController. GameScreen overlays
 * run in state 3, the ending text in state 4 and a yes/no dialog in state 5, with much shared data
 * held in static GameData and SaveManager fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * initialize must run before any GameListener method, since update, render and release all use the
 * objects it creates.
 */
public final class MapScene implements GameListener
{
    public GameController display;
    public GameScreen worldView;
    /**
     * Scene phase read by update and render: 0 opening transition, 1 play, 2 closing transition, 3
     * GameScreen overlay, 4 ending text, 5 dialog.
     */
    private int state = 0;
    private ScreenTransition transition;
    /**
     * What update's state 2 does once the closing transition ends: 0 next or reloaded map, 2
     * result scene, 3 the stage's zone map. It is -1 until goToState sets it.
     */
    private int pendingAction = -1;
    private MapScene nextScene;
    private ResultScene resultScene;
    public Spawner bananaSpawner;
    public Spawner goldSpawner;
    public Spawner silverSpawner;
    private String mapName;
    private Projectile[] projectiles;
    /**
     * Static, so it is shared by every MapScene and zeroed in initialize. It counts overlap hits
     * on NPCs of type 6.
     */
    public static int defeatCount = 0;
    public Body player;
    public TileMap stage;
    /**
     * Counts play-state ticks after a level-up pickup. It is -1 until the first tick, and render
     * keys the explosion sequence off it.
     */
    private int levelUpTimer = -1;
    private boolean levelUpPending = false;
    private SpriteActor[] explosions;
    public Spawner lostBananaSpawner;
    /**
     * Ending-text phase: 1 types the text out page by page, 2 shows the two closing messages.
     */
    private int textMode = 1;
    private StringBuffer textBuffer = new StringBuffer();
    private int charIndex = 0;
    /**
     * The wrapped form of textBuffer, rebuilt after every appended character.
     */
    private String[] textLines = new String[1];
    private int textOffsetY = 0;
    private boolean pageFull = false;
    /**
     * Index of the first wrapped line drawn; each page turn adds 3, one page of three lines.
     */
    private byte scrollOffset = 0;
    private boolean showNextPrompt = false;
    private Image radarImage;
    /**
     * Radius in pixels used to scale map distances onto the radar image.
     */
    private int radarRadius = 0;
    private int mapDiagonal = 0;
    private int radarCenterX = 0;
    private int radarCenterY = 0;
    /**
     * Point the radar marks, in map pixels, picked once in initialize.
     */
    private int targetX = 0;
    private int targetY = 0;
    /**
     * Render frames counted while no pulse shows; at 50 a pulse starts.
     */
    private int pulseCounter = 0;
    private boolean pulseOn = false;
    /**
     * Radius of the shrinking pulse circle; it starts at 10 and the pulse ends when it reaches 2.
     */
    private int pulseRadius;
    /**
     * Zero-based page index shown as a counter in dialog state 0.
     */
    private int selection;
    /**
     * Sub-state of dialog state 5: 0 choice, 1 success screen, 2 failure screen.
     */
    private int dialogState;
    
    /**
     * Only stores the map name; nothing is loaded until initialize.
     */
    public MapScene(final String mapName) {
        super();
        this.mapName = mapName;
    }
    
    public final void initialize(final GameController display) {
        this.display = display;
        this.state = 0;
        // The stage is made before the player because the Body takes it, and initState runs only
        // after loadMap has filled the stage.
        this.stage = new TileMap(this);
        this.player = new Body(0, this.stage);
        this.player.sprite.play(1, -1);
        System.out.println("mapName=" + this.mapName);
        // Start position in pixels is the saved scene ids times 16, with 40 taken off the vertical
        // one. For example entryTileX 3 and entryTileY 10 give x 48 and y 120.
        this.stage.loadMap(this.mapName, GameData.entryTileX << 4, (GameData.entryTileY << 4) - 40, false, true);
        this.player.initState();
        this.initProjectiles();
        // Mode 1 is the opening transition that state 0 waits on.
        this.transition = new ScreenTransition();
        this.transition.setMode(1);
        this.worldView = new GameScreen(this);
        this.worldView.initialize(display);
        // The four spawners share this scene; the last value is a distinct index per spawner, 0 to
        // 3.
        this.bananaSpawner = new Spawner(this, "U06", 5, 0);
        this.goldSpawner = new Spawner(this, "E11", 1, 1);
        this.silverSpawner = new Spawner(this, "E12", 1, 2);
        this.lostBananaSpawner = new Spawner(this, "U06", 5, 3);
        // Kept if already set; release nulls it, so it is loaded again on the next initialize.
        if (this.radarImage == null) {
            this.radarImage = GameUtil.loadImage("/radar");
        }
        this.createExplosions();
        // Half the image width less 10. A 70 px wide image gives 30, and the centre x is then 320
        // - 30 - 6 = 284, inside the image, which render draws against the right edge.
        this.radarRadius = this.radarImage.getWidth() - 10 >> 1;
        // Map diagonal in pixels, the divisor that scales distances onto the radar. A 640 by 480
        // map gives isqrt(409600 + 230400) = 800.
        this.mapDiagonal = (int)GameUtil.isqrt(this.stage.mapPixelWidth * this.stage.mapPixelWidth + this.stage.mapPixelHeight * this.stage.mapPixelHeight);
        this.radarCenterX = 320 - this.radarRadius - 6;
        this.radarCenterY = 35;
        // The target is the bottom centre of the first trigger rectangle. Otherwise it is offset
        // from the actor that actors.get(11) returns. If there is neither, the target keeps its
        // earlier value, 0,0 on a new scene.
        if (this.stage.triggers.length > 0) {
            this.targetX = this.stage.triggers[0].x + this.stage.triggers[0].width / 2;
            this.targetY = this.stage.triggers[0].y + this.stage.triggers[0].height;
        }
        else {
            final Actor value = this.stage.actors.get(11);
            if (value != null) {
                this.targetX = value.posX + 5;
                this.targetY = value.posY + 10;
            }
        }
        MapScene.defeatCount = 0;
    }
    
    /**
     * Five sprites reused by the level-up sequence in render; release frees and nulls each of
     * them.
     */
    private void createExplosions() {
        this.explosions = new SpriteActor[5];
        for (int i = 0; i < 5; ++i) {
            this.explosions[i] = new SpriteActor("/F_01", false);
        }
    }
    
    @Override
    public final void update() {
        // Set by the trigger loop. The loop stops at the first ScriptTrigger whose trigger returns
        // true, so at most one fires per tick.
        boolean handled = false;
        switch (this.state) {
            case 0: {
                // Stays in state 0 until the opening transition reports finished, so no play logic
                // runs during it.
                if (this.transition.isFinished()) {
                    this.state = 1;
                    break;
                }
                break;
            }
            case 1: {
                // The camera follows only while both cameraLock and money are 0.
                if (GameData.cameraLock == 0 && GameData.money == 0) {
                    this.stage.updateCamera();
                }
                if (GameData.playerInControl) {
                    for (int i = 0; i < this.stage.eventList.size() && !(handled = ((ScriptTrigger)this.stage.eventList.elementAt(i)).trigger(this)); ++i) {}
                }
                // Level-up countdown: about 40 ticks after the pickup, the scene either starts the
                // ending text or leaves through goToState(2) to the result scene.
                if (this.levelUpPending) {
                    ++this.levelUpTimer;
                    System.out.println("levelUpClock=" + this.levelUpTimer);
                    if (this.levelUpTimer == 40) {
                        this.levelUpTimer = 0;
                        System.out.println("MyData.idWorldMapData[MyData.CURRENT]=" + SaveManager.levelIndex[1]);
                        System.out.println("WorldMapData.datas.length=" + WorldMapLoader.tiles.length);
                        // Reaching the last world-map entry ends the game. For example, with 5
                        // entries, an index raised to 4 by the pickup equals 5 - 1, so state 4
                        // begins.
                        if (SaveManager.levelIndex[1] == WorldMapLoader.tiles.length - 1) {
                            this.resetText();
                            System.out.println("STATE_GAMESUCCESSSTATE_GAMESUCCESSSTATE_GAMESUCCESSSTATE_GAMESUCCESSSTATE_GAMESUCCESS");
                            this.state = 4;
                        }
                        else {
                            this.goToState(2);
                        }
                    }
                }
                final GameScreen worldView = this.worldView;
                boolean mode = false;
                // Some selectedIndex values open a GameScreen overlay: 6 sets its state 1, 7 sets
                // state 10 (only with a nonzero weaponCount), 11 sets help state 4. Each clears
                // the switches so the press is not seen again.
                if (GameData.playerInControl) {
                    final GameScreen gameScreen = worldView;
                    switch (GameData.selectedIndex) {
                        case 6: {
                            final GameScreen gameScreen2 = gameScreen;
                            gameScreen2.state = 1;
                            GameData.resetSwitches();
                            gameScreen.updateFrame();
                            mode = true;
                            break;
                        }
                        case 7: {
                            if (SaveManager.weaponCount != 0) {
                                final GameScreen gameScreen3 = gameScreen;
                                gameScreen3.selectedItem = KeyCodes.keyCodes[0];
                                gameScreen3.shopIndex = 0;
                                gameScreen3.state = 10;
                                GameData.resetSwitches();
                                gameScreen.updateFrame();
                                mode = true;
                                break;
                            }
                            break;
                        }
                        case 11: {
                            worldView.helpFromPlay = true;
                            worldView.layoutText();
                            worldView.state = 4;
                            GameData.resetSwitches();
                            mode = true;
                            break;
                        }
                    }
                }
                // The scene moves to overlay state 3, but the rest of this play tick still runs
                // below.
                if (mode) {
                    this.state = 3;
                }
                this.tickObjects();
                // Player state 19 opens an overlay: state 6 on a map whose name contains "00",
                // otherwise state 8. Pending messages are dropped first.
                if (this.player.state == 19) {
                    GameData.messageQueue.removeAllElements();
                    this.state = 3;
                    if (this.mapName.indexOf("00") > -1) {
                        this.worldView.state = 6;
                    }
                    else {
                        this.worldView.state = 8;
                    }
                    this.player.setAnim(0);
                }
                // An exit trigger under the player's centre leaves for the zone map, but only
                // while hearts[1] is above 0.
                if (this.stage.hitTrigger(this.player.centerX, this.player.centerY) && SaveManager.hearts[1] > 0) {
                    this.goToState(3);
                }
                // Collisions are checked after every actor has moved this tick; the spawners and
                // the stage update after that.
                this.checkCollisions();
                this.bananaSpawner.update();
                this.goldSpawner.update();
                this.silverSpawner.update();
                this.lostBananaSpawner.update();
                this.stage.update();
                break;
            }
            case 2: {
                // Runs once the closing transition is finished. Action 0 loads the current stage
                // again when the player asked for a reload, and otherwise the world-map entry at
                // the saved level index.
                if (this.transition.isFinished()) {
                    final int pendingAction = this.pendingAction;
                    if (pendingAction == 2) {
                        this.resultScene = new ResultScene();
                        this.display.switchScreen(this.resultScene);
                    }
                    else if (pendingAction == 0) {
                        String mapName;
                        // reloadMap reloads the current stage map, not the world map entry; it
                        // is cleared so the next exit goes forward again.
                        if (this.player.reloadMap) {
                            mapName = this.stage.mapName;
                        }
                        else {
                            mapName = WorldMapLoader.tiles[SaveManager.levelIndex[1]].label;
                        }
                        this.player.reloadMap = false;
                        this.nextScene = new MapScene(mapName);
                        this.display.switchScreen(this.nextScene);
                    }
                    else if (pendingAction == 3) {
                        this.nextScene = new MapScene(this.stage.zoneName);
                        this.display.switchScreen(this.nextScene);
                    }
                    // The controller's static stage field is pointed at the new scene.
                    GameController.stage = this.nextScene;
                    break;
                }
                break;
            }
            case 3: {
                // The overlay owns input and logic in state 3; this scene does nothing more here.
                this.worldView.update();
                break;
            }
            case 4: {
                // Typewriter: each tick appends one character and wraps the buffer again at 300
                // px. Line counts that are multiples of 3 mark a page as full. Once a fourth line
                // spills over (for example 4 lines, 4 % 3 == 1, with pageFull set), typing stops
                // and the next-page prompt shows.
                if (this.textMode == 1) {
                    if ((this.textLines.length % 3 != 1 || this.textLines.length <= 3 || !this.pageFull) && this.charIndex < "终于，猴小哥又站在了猪妹妹的面前，沧海桑田，物是人非，感情不在。两人相顾无言，唯有泪千行。猪妹妹的儿子的儿子的儿子，已经可以打酱油了。  猴小哥，你太慢了......".length() - 1) {
                        this.textBuffer.append("终于，猴小哥又站在了猪妹妹的面前，沧海桑田，物是人非，感情不在。两人相顾无言，唯有泪千行。猪妹妹的儿子的儿子的儿子，已经可以打酱油了。  猴小哥，你太慢了......".charAt(this.charIndex));
                        this.textLines = GameUtil.wrapText(GameData.smallFont, this.textBuffer.toString(), 300);
                        ++this.charIndex;
                    }
                    else {
                        this.showNextPrompt = true;
                    }
                    if (this.textLines.length % 3 == 0) {
                        this.pageFull = true;
                    }
                    // With the prompt up, index 5 or 6 either turns the page (offset +3, typing
                    // resumes) or, when the text is done, moves on to the closing messages.
                    if (this.showNextPrompt) {
                        switch (GameData.selectedIndex) {
                            case 6:
                            case 5: {
                                if (this.charIndex < "终于，猴小哥又站在了猪妹妹的面前，沧海桑田，物是人非，感情不在。两人相顾无言，唯有泪千行。猪妹妹的儿子的儿子的儿子，已经可以打酱油了。  猴小哥，你太慢了......".length() - 1) {
                                    this.scrollOffset += 3;
                                    this.pageFull = false;
                                }
                                else {
                                    this.textMode = 2;
                                }
                                this.showNextPrompt = false;
                                break;
                            }
                        }
                    }
                    break;
                }
                // Index 5 or 6 leaves the ending for the menu screen in its state 3.
                if (this.textMode == 2) {
                    switch (GameData.selectedIndex) {
                        case 5:
                        case 6: {
                            this.display.menuScreen.setState(3);
                            this.display.switchScreen(this.display.menuScreen);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 5: {
                switch (this.dialogState) {
                    // After a success, index 6 or 7 goes to the ending on the last level, and
                    // otherwise to the result scene.
                    case 1: {
                        switch (GameData.selectedIndex) {
                            case 7:
                            case 6: {
                                if (SaveManager.levelIndex[1] == WorldMapLoader.tiles.length - 1) {
                                    this.resetText();
                                    this.state = 4;
                                    break;
                                }
                                this.goToState(2);
                                break;
                            }
                        }
                        GameData.resetSwitches();
                        break;
                    }
                    case 2: {
                        switch (GameData.selectedIndex) {
                            case 7:
                            case 6: {
                                this.worldView.saveProgress();
                                break;
                            }
                        }
                        GameData.resetSwitches();
                        break;
                    }
                    // Index 6 and 7 set weaponCount to 2 or 1 and commit the save; 3 moves the
                    // page back, but not below 0.
                    case 0: {
                        final MapScene mapScene11 = this;
                        switch (GameData.selectedIndex) {
                            case 6: {
                                mapScene11.dialogState = 1;
                                SaveManager.weaponCount = 2;
                                mapScene11.openMenu();
                                break;
                            }
                            case 7: {
                                mapScene11.dialogState = 2;
                                SaveManager.weaponCount = 1;
                                mapScene11.openMenu();
                                break;
                            }
                            case 3: {
                                mapScene11.selection = ((mapScene11.selection > 0) ? (mapScene11.selection - 1) : mapScene11.selection);
                                break;
                            }
                            case 4: {
                                mapScene11.selection = ((mapScene11.selection == 0) ? mapScene11.selection : (mapScene11.selection + 1));
                                break;
                            }
                        }
                        GameData.resetSwitches();
                        break;
                    }
                }
                break;
            }
        }
        // Called on every update in every state, so the music is kept going after any overlay or
        // dialog.
        this.worldView.mainFlow.playMusic();
    }
    
    /**
     * Prepares state 4. The offset centres three lines plus 6 px on the 240 px screen. A 16 px
     * font gives (240 - 48 - 6) >> 1 = 93.
     */
    private void resetText() {
        this.textMode = 1;
        this.textBuffer.delete(0, this.textBuffer.length());
        this.charIndex = 0;
        this.textOffsetY = 240 - GameData.smallFont.getHeight() * 3 - 6 >> 1;
        this.pageFull = false;
        this.scrollOffset = 0;
        this.showNextPrompt = false;
    }
    
    @Override
    public final void render(final Graphics graphics) {
        switch (this.state) {
            case 1: {
                this.renderWorld(graphics);
                this.renderObjects(graphics);
                this.bananaSpawner.draw(graphics);
                this.goldSpawner.draw(graphics);
                this.silverSpawner.draw(graphics);
                this.lostBananaSpawner.draw(graphics);
                // Every 5 ticks after the pickup one more explosion is drawn at a fixed screen
                // spot, each playing once.
                if (this.levelUpTimer > 5) {
                    this.explosions[1].sprite.play(0, 1);
                    this.explosions[1].draw(graphics, 200, 135);
                }
                if (this.levelUpTimer > 10) {
                    this.explosions[2].sprite.play(0, 1);
                    this.explosions[2].draw(graphics, 100, 200);
                }
                if (this.levelUpTimer > 15) {
                    this.explosions[3].sprite.play(0, 1);
                    this.explosions[3].draw(graphics, 52, 120);
                }
                if (this.levelUpTimer > 20) {
                    this.explosions[4].sprite.play(0, 1);
                    this.explosions[4].draw(graphics, 182, 150);
                }
                if (this.levelUpTimer > 25) {
                    this.explosions[0].sprite.play(0, 1);
                    this.explosions[0].draw(graphics, 45, 100);
                }
                if (this.levelUpTimer > 30) {
                    this.explosions[1].sprite.play(0, 1);
                    this.explosions[1].draw(graphics, 200, 135);
                }
                if (this.levelUpTimer > 35) {
                    this.explosions[2].sprite.play(0, 1);
                    this.explosions[2].draw(graphics, 200, 135);
                }
                if (this.levelUpTimer > 40) {
                    this.explosions[3].sprite.play(0, 1);
                    this.explosions[3].draw(graphics, 52, 120);
                }
                // radar: target position relative to the player, scaled to the radar image
                final int dotX = (this.targetX - (this.player.posX + 15)) * this.radarRadius / this.mapDiagonal + this.radarCenterX;
                final int dotY = (this.targetY - this.player.posY) * this.radarRadius / this.mapDiagonal + this.radarCenterY;
                // Anchor 24 is TOP|RIGHT, so the image's right edge sits at screen x 320.
                graphics.drawImage(this.radarImage, 320, 0, 24);
                graphics.setColor(16777215);
                // A white 3 by 3 mark at the centre stands for the player, and a red one for the
                // target.
                graphics.fillRect(this.radarCenterX - 1, this.radarCenterY - 1, 3, 3);
                graphics.setColor(16711680);
                graphics.fillRect(dotX - 1, dotY, 3, 3);
                // Pulse timing advances per render call: 50 frames idle, then a red circle of
                // radius 10 shrinking by 1 a frame. It is drawn at radii 10 down to 3 and ends
                // when the radius hits 2.
                if (!this.pulseOn) {
                    ++this.pulseCounter;
                    if (this.pulseCounter >= 50) {
                        this.pulseCounter = 0;
                        this.pulseOn = true;
                        this.pulseRadius = 10;
                    }
                }
                else {
                    --this.pulseRadius;
                    if (this.pulseRadius == 2) {
                        this.pulseOn = false;
                        this.pulseCounter = 0;
                    }
                }
                if (this.pulseOn) {
                    graphics.setColor(16711680);
                    graphics.drawArc(dotX - this.pulseRadius - 1, dotY - this.pulseRadius - 1, 2 * this.pulseRadius, 2 * this.pulseRadius, 0, 360);
                    break;
                }
                break;
            }
            case 4: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                graphics.setColor(16777215);
                graphics.setFont(GameData.smallFont);
                switch (this.textMode) {
                    case 1: {
                        // The clip is the centred band of three lines: 240 minus twice the offset,
                        // 54 px for the 93 example. Rows after the third are cut off.
                        graphics.setClip(0, this.textOffsetY, 320, 240 - (this.textOffsetY << 1));
                        if (this.textLines != null) {
                            // Row i shows line i + scrollOffset, spaced font height plus 3, so a
                            // page turn shifts the next three lines to the top.
                            for (int i = 0; i < this.textLines.length - this.scrollOffset; ++i) {
                                if (this.textLines[i + this.scrollOffset] != null) {
                                    graphics.drawString(this.textLines[i + this.scrollOffset], 10, this.textOffsetY + i * (3 + GameData.smallFont.getHeight()), 0);
                                }
                            }
                        }
                        graphics.setClip(0, 0, 320, 240);
                        // Anchor 36 is BOTTOM|LEFT, so the prompt sits in the bottom-left corner
                        // on a cleared black strip.
                        if (this.showNextPrompt) {
                            final String s = "下一页";
                            graphics.setColor(0);
                            graphics.fillRect(0, 240 - GameData.smallFont.getHeight(), 320, GameData.smallFont.getHeight());
                            graphics.setColor(15460841);
                            graphics.drawString(s, 0, 240, 36);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // Anchor 17 is TOP|HCENTER, so both messages are centred on x 160, the
                        // second 50 px lower.
                        graphics.drawString(GameStrings.popupMessages[0], 160, 240 - GameData.smallFont.getHeight() >> 1, 17);
                        graphics.drawString(GameStrings.popupMessages[1], 160, (240 - GameData.smallFont.getHeight() >> 1) + 50, 17);
                        break;
                    }
                }
                break;
            }
            case 5: {
                // Each dialog screen clears to black and draws its labels in the bottom-left and
                // bottom-right corners.
                switch (this.dialogState) {
                    case 1: {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 320, 240);
                        graphics.setColor(16777215);
                        graphics.drawString("购买成功!", 320 - GameData.smallFont.stringWidth("购买成功!") >> 1, 120, 0);
                        graphics.drawString("是", 4, 240 - GameData.fontHeight - 2, 0);
                        graphics.drawString("否", 320 - GameData.smallFont.stringWidth("否") - 4, 240 - GameData.fontHeight - 2, 0);
                        break;
                    }
                    case 2: {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 320, 240);
                        graphics.setColor(16777215);
                        graphics.drawString("购买失败", 320, 240, 0);
                        graphics.drawString("是", 4, 240 - GameData.fontHeight - 2, 0);
                        graphics.drawString("否", 320 - GameData.smallFont.stringWidth("否") - 4, 240 - GameData.fontHeight - 2, 0);
                        break;
                    }
                    case 0: {
                        final Graphics graphics13 = graphics;
                        final MapScene mapScene4 = this;
                        graphics13.setColor(0);
                        graphics13.fillRect(0, 0, 240, 240);
                        graphics13.setColor(16777215);
                        final String string = String.valueOf(mapScene4.selection + 1) + "/" + 1;
                        graphics13.setFont(GameData.smallFont);
                        graphics13.drawString(string, 160, 220 - GameData.fontHeight / 2, 17);
                        graphics13.setClip(0, 0, 320, 240);
                        graphics13.setColor(16777215);
                        graphics13.drawString("是", 4, 240 - GameData.fontHeight - 2, 0);
                        graphics13.drawString("否", 320 - GameData.smallFont.stringWidth("否") - 4, 240 - GameData.fontHeight - 2, 0);
                        break;
                    }
                }
                break;
            }
            case 2: {
                this.renderTransition(graphics);
                break;
            }
            case 0: {
                // The opening transition is painted over the world so the map shows through it.
                this.renderWorld(graphics);
                this.renderTransition(graphics);
                break;
            }
            case 3: {
                // In overlay state the world comes first, then the GameScreen, then the actors'
                // overlays on top.
                this.renderWorld(graphics);
                this.worldView.render(graphics);
                this.renderObjects(graphics);
                break;
            }
        }
    }
    
    @Override
    public final void release() {
        // Assumes initProjectiles has run, which only initialize does.
        for (int i = 0; i < 10; ++i) {
            this.projectiles[i].sprite.release();
        }
        this.projectiles = null;
        this.bananaSpawner.clear();
        this.goldSpawner.clear();
        this.silverSpawner.clear();
        this.stage.clear();
        this.worldView.release();
        // Each explosion is released and its slot nulled; createExplosions is needed before reuse.
        for (int j = 0; j < this.explosions.length; ++j) {
            this.explosions[j].release();
            this.explosions[j] = null;
        }
        this.lostBananaSpawner.clear();
        // These are GameData vectors shared across scenes, emptied so the next scene starts
        // without leftover effects, messages, locked keys or running commands.
        GameData.effects.removeAllElements();
        GameData.messageQueue.removeAllElements();
        GameData.lockedKeys.removeAllElements();
        this.radarImage = null;
        CommandRunner.running.removeAllElements();
    }
    
    @Override
    public final void pause() {
        // Music stops on pause, and resume plays it again.
        this.worldView.mainFlow.stopMusic();
    }
    
    @Override
    public final void resume() {
        this.worldView.mainFlow.playMusic();
    }
    
    /**
     * Moves every actor once per play tick through its own autoMove, in list order from head.
     */
    private void tickObjects() {
        // Visits every actor in the stage list, following the next links from head.
        for (Actor actor = this.stage.actors.head; actor != null; actor = actor.next) {
            actor.autoMove();
        }
    }
    
    /**
     * Checks each actor in the stage list against the player by actor mode: 4 pickups, 5 hand
     * attachments, 7 charge actors, 3 NPCs.
     */
    private void checkCollisions() {
        for (Actor actor = this.stage.actors.head; actor != null; actor = actor.next) {
            switch (actor.mode) {
                case 4: {
                    // A pickup counts when the player's box 1 or box 0 overlaps it.
                    if (!this.player.collidesWith(1, 0, actor) && !this.player.collidesWith(0, 0, actor)) {
                        break;
                    }
                    final Pickup pickup = (Pickup)actor;
                    // A kind 0 pickup with hearts left is the level-up. It fires once, and only in
                    // player state 0 or 1. Any other pickup, or kind 0 with no hearts, is
                    // collected.
                    if (pickup.kind == 0 && SaveManager.hearts[1] > 0) {
                        System.out.println("islevelUpReady=" + this.levelUpPending);
                        if (!this.levelUpPending && (this.player.state == 0 || this.player.state == 1)) {
                            // The index is capped at the last entry. With 5 entries an index of 4
                            // stays 4, yet the level-up still proceeds.
                            if (SaveManager.levelIndex[1] < WorldMapLoader.tiles.length - 1) {
                                ++SaveManager.levelIndex[1];
                            }
                            this.levelUpPending = true;
                            // Saves progress at once, before the countdown and scene change.
                            this.openMenu();
                            this.player.setAnim(22);
                        }
                    }
                    else {
                        pickup.collect();
                    }
                    break;
                }
                case 5: {
                    // A type 5 actor is attached to the matching hand only while that hand is
                    // out. The two checks are separate, so both hands may attach in the same
                    // frame.
                    if (this.player.collidesWith(3, 3, actor) && this.player.handOut[3]) {
                        this.player.setHold(1);
                        this.player.holder.setController(actor);
                    }
                    if (this.player.collidesWith(4, 3, actor) && this.player.handOut[4]) {
                        this.player.setHold(2);
                        this.player.holder.setController(actor);
                        break;
                    }
                    break;
                }
                case 7: {
                    // In player state 14, touching a charge actor with either hand grabs it. The
                    // hand is taken in and the actor steps from the hand's x. When not
                    // touching, a held actor in state 1 is released and both hands are out
                    // again.
                    if (this.player.collidesWith(3, 3, actor) && this.player.state == 14) {
                        final ChargeAction chargeAction = (ChargeAction)actor;
                        if (!this.player.holding) {
                            this.player.handOut[3] = false;
                            this.player.holding = true;
                            chargeAction.handOffsetX = this.player.handOffsetX(3);
                            chargeAction.setState(1);
                        }
                    }
                    else if (this.player.collidesWith(4, 3, actor) && this.player.state == 14) {
                        final ChargeAction chargeAction2 = (ChargeAction)actor;
                        if (!this.player.holding) {
                            this.player.handOut[4] = false;
                            this.player.holding = true;
                            chargeAction2.handOffsetX = this.player.handOffsetX(4);
                            chargeAction2.setState(1);
                        }
                    }
                    else {
                        final ChargeAction chargeAction3 = (ChargeAction)actor;
                        if (chargeAction3.state == 1) {
                            chargeAction3.setState(2);
                            chargeAction3.handOffsetX = 0;
                            this.player.handOut[3] = true;
                            this.player.handOut[4] = true;
                            this.player.holding = false;
                        }
                    }
                    break;
                }
                case 3: {
                    // First every charge actor overlapping this NPC hits it, takes it as the NPC's
                    // target, spawns an effect and goes to state 3. Then the player is tested
                    // against the NPC.
                    final NpcActor npc = (NpcActor)actor;
                    for (Actor actor2 = this.stage.actors.head; actor2 != null; actor2 = actor2.next) {
                        switch (actor2.mode) {
                            case 7: {
                                final ChargeAction chargeAction4 = (ChargeAction)actor2;
                                if (chargeAction4.collidesWith(1, 0, npc)) {
                                    npc.target = chargeAction4;
                                    npc.takeHit(chargeAction4);
                                    this.spawnProjectile(chargeAction4);
                                    chargeAction4.setState(3);
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    // The player hits the NPC through box 1, or through body contact while
                    // blocking, but never types 7 or 8 by blocking. The player then bounces off,
                    // and each type 6 hit raises defeatCount.
                    if (this.player.collidesWith(1, 0, actor) || (this.player.collidesWith(0, 0, actor) && this.player.blocking && npc.type != 7 && npc.type != 8)) {
                        npc.target = this.player;
                        npc.takeHit(this.player);
                        this.spawnProjectile(this.player);
                        this.player.bounceOff(actor, 0);
                        if (npc.type == 6) {
                            ++MapScene.defeatCount;
                        }
                    }
                    else if (this.player.collidesWith(0, 1, actor) && !this.player.invincible && !this.player.blocking) {
                        this.spawnProjectile(this.player);
                        System.out.println("000000000000000敌人伤害主角");
                        this.player.hitBy(actor);
                    }
                    else if (this.player.collidesWith(0, 0, actor) && !this.player.stunned && !this.player.invincible) {
                        System.out.println("敌人主角碰撞:" + actor.zOrder);
                        switch (npc.type) {
                            case 8:
                            case 7: {
                                npc.hitState = 1;
                                break;
                            }
                        }
                        if (npc.type == 7) {
                            System.out.println("aaaaaaaaaaaaaaaa");
                            this.player.setActive(false);
                            this.player.setAnim(20);
                            // Type 7 hides the player and parks it 60 px above the NPC, input off.
                            // Type 8 puts the player at the NPC's spot in state 8 and hides the
                            // NPC instead.
                            this.player.posX = npc.posX;
                            this.player.posY = npc.posY - 60;
                            this.player.visible = false;
                        }
                        else if (npc.type == 8) {
                            System.out.println("bbbbbbbbbbbbbbb");
                            this.player.setState(8);
                            this.player.setActive(false);
                            this.player.posX = npc.posX;
                            this.player.posY = npc.posY;
                            this.player.setAnim(21);
                            npc.visible = false;
                        }
                        else {
                            System.out.println("ccccccccccccccccccc : " + this.player.pushed);
                            if (!this.player.pushed) {
                                this.player.bounceOff(actor, 1);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Commits the save through the controller's key input; called on level-up and from dialog
     * choices 6 and 7.
     */
    private void openMenu() {
        this.display.keyInput.commitSave();
    }
    
    /**
     * Draws the stage, then the HUD, then the hit effects and the player, so the player is on top
     * of the HUD.
     */
    private void renderWorld(final Graphics graphics) {
        this.stage.render(graphics);
        // HUD: frame, banana icon and count, hearts, coin icon and control hints
        final GameScreen hud = this.worldView;
        hud.hudFrameSprite.sprite.play(0, -1);
        hud.hudFrameSprite.draw(graphics, 160, 120);
        // The banana icon plays its animation once until frame 3, then shows its still frame.
        if (hud.iconAnimating) {
            hud.bananaIconSprite.sprite.playFrames(1, 0, 0);
            hud.bananaIconSprite.draw(graphics, 25, 45);
            if (hud.bananaIconSprite.sprite.frameIndex == 3) {
                hud.iconAnimating = false;
            }
        }
        else {
            hud.bananaIconSprite.sprite.play(0, 0);
            hud.bananaIconSprite.draw(graphics, 25, 45);
        }
        // While the digits animate, the count is split into sprites. For example 27 gives tens 2
        // at x 57 and ones 7 at x 70, while 7 alone puts the ones digit at x 57. The plain text
        // count returns when the ones sprite finishes.
        if (hud.digitsAnimating) {
            final int tens = SaveManager.coins[1] / 10;
            final int ones = SaveManager.coins[1] % 10;
            if (tens != 0) {
                hud.tensDigitSprite.sprite.playFrames(tens, 0, 0);
                hud.tensDigitSprite.draw(graphics, 57, 47);
                hud.onesDigitSprite.sprite.playFrames(ones, 0, 0);
                hud.onesDigitSprite.draw(graphics, 70, 47);
            }
            else {
                hud.onesDigitSprite.sprite.playFrames(ones, 0, 0);
                hud.onesDigitSprite.draw(graphics, 57, 47);
            }
            if (hud.onesDigitSprite.sprite.isFinished()) {
                hud.digitsAnimating = false;
            }
        }
        else {
            hud.coinCountText.drawString(graphics, SaveManager.coins[1] + "", 50, 31, 16, 4);
        }
        // The heart bar frame is the heart count, moved up by 5 when extraCount is 2. For example
        // 3 hearts give frame 8.
        final int hearts = SaveManager.extraCount == 2 ? SaveManager.hearts[1] + 5 : SaveManager.hearts[1];
        hud.heartBarSprite.sprite.play(hearts, -1);
        hud.heartBarSprite.draw(graphics, 160, 120);
        final SpriteActor coinIcon;
        // The coin icon shows which coin was taken on this stage's level; any value other
        // than 1 or 2 draws no icon.
        if (SaveManager.levelStates[hud.controller.stage.stageNumber] == 1) {
            coinIcon = hud.goldIconSprite;
            coinIcon.sprite.play(1, -1);
            coinIcon.draw(graphics, 24, 84);
        }
        else if (SaveManager.levelStates[hud.controller.stage.stageNumber] == 2) {
            coinIcon = hud.silverIconSprite;
            coinIcon.sprite.play(1, -1);
            coinIcon.draw(graphics, 24, 84);
        }
        // Button hints show only while the HUD's controller is in play state; the second hint
        // needs a nonzero weaponCount.
        if (hud.controller.state == 1) {
            hud.mainButtons.sprite.play(2, 1);
            hud.mainButtons.draw(graphics, 160, 120);
            if (SaveManager.weaponCount != 0) {
                hud.mainButtons.sprite.play(4, 1);
                hud.mainButtons.draw(graphics, 160, 120);
            }
        }
        this.renderProjectiles(graphics);
        this.player.render(graphics);
    }
    
    /**
     * Lets each actor draw its overlay layer after the world.
     */
    private void renderObjects(final Graphics graphics) {
        for (Actor actor = this.stage.actors.head; actor != null; actor = actor.next) {
            actor.renderOverlay(graphics);
        }
    }
    
    private void renderTransition(final Graphics graphics) {
        this.transition.paint(graphics);
    }
    
    /**
     * A fixed pool of 10 hit-effect sprites, drawn by renderProjectiles and freed by release.
     */
    private void initProjectiles() {
        this.projectiles = new Projectile[10];
        for (int i = 0; i < 10; ++i) {
            this.projectiles[i] = new Projectile("F_05", 0, 0, 0, 0);
        }
    }
    
    /**
     * Called on each NPC hit; places a hit effect at the actor's posX and posY.
     */
    private void spawnProjectile(final Actor actor) {
        final int posX = actor.posX;
        final int posY = actor.posY;
        int i;
        for (i = 0; i < 10; ++i) {
            this.projectiles[i].active = false;
        }
        if (i == 10) {
            final Projectile projectile = this.projectiles[0];
            projectile.sprite.reset();
            projectile.x = posX;
            projectile.y = posY;
            projectile.active = true;
        }
    }
    
    /**
     * Puts the scene straight into play state, with no transition.
     */
    public final void startPlaying(final int mode) {
        this.state = 1;
    }
    
    /**
     * Map positions become screen positions by subtracting the stage camera. Each active effect
     * plays once and goes inactive when its sprite finishes.
     */
    private void renderProjectiles(final Graphics graphics) {
        for (int i = 0; i < 10; ++i) {
            if (this.projectiles[i] != null) {
                final Projectile projectile = this.projectiles[i];
                final int cameraX = this.stage.cameraX;
                final int cameraY = this.stage.cameraY;
                if (projectile.active) {
                    projectile.sprite.play(0, 1);
                    projectile.sprite.render(graphics, projectile.x - cameraX, projectile.y - cameraY);
                    if (projectile.sprite.isFinished()) {
                        projectile.active = false;
                        projectile.sprite.loops = 1;
                    }
                }
            }
        }
    }
    
    /**
     * Starts the closing transition (mode 4) and stores the action that update runs when it ends.
     * The scene keeps rendering only the transition meanwhile.
     */
    public final void goToState(final int pendingAction) {
        this.state = 2;
        this.transition.setMode(4);
        this.pendingAction = pendingAction;
    }
    
    /**
     * Switches to the named map at once, with no closing transition, and records the new scene in
     * the controller's stage field.
     */
    public final void changeMap(final String s) {
        this.nextScene = new MapScene(s);
        this.display.switchScreen(this.nextScene);
        GameController.stage = this.nextScene;
    }
}
