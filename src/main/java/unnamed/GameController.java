/*
 * Dispatches between the canvas and the active screen, a GameListener. The canvas calls update
 * once per frame and render from paint. update settles any pending level-offer result, turns held
 * key switches into GameData.selectedIndex, then advances whichever speech, scroll or choice
 * overlay is open, or else the script runner, and finally hands off to the screen through
 * updateScreen. render draws the screen, then on map scenes the effects and scrolling banner, then
 * the open text overlay, then the queued popup. Key events set GameData.switches and recompute
 * GameData.switchCount; switchScreen releases the old screen and shows a loading loop while the
 * new one initializes.
 */
package unnamed;

import Main.MainLet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameController {
    private GameCanvas canvas;
    private GameListener currentScreen;
    private GameListener previousScreen;
    /**
     * Set by handleKeyDown and cleared by the next update after it maps the switches, so
     * selectedIndex is non-zero only for the one update that follows a press.
     */
    private boolean inputPending = false;
    public MenuScreen menuScreen;
    public static MapScene stage;
    public CommandRunner scriptRunner;
    private DisplayLoop displayLoop;
    public SaveManager keyInput;
    public GameListScreen moreGames;
    private Image[] icons = new Image[3];
    private MidiPlayer music;
    /**
     * Banner text x. It starts at 310, moves left textSpeed pixels per render, and is reset to 310
     * once the text has fully left the screen.
     */
    private int textX = 310;
    private int textY = 200;
    private int textSpeed = 5;
    private int textWidth = 0;
    private AnimationPlayer bannerSprite;
    /**
     * Pixels the scroll text moves per step: 1 normally, 2 after any key other than skip during a
     * scroll, and set back to 1 by closeSkip.
     */
    private int scrollStep = 1;
    private int frameCounter;
    /**
     * frameCounter cycles through 0 to frameDivisor-1, so with 2 the scroll moves on every second
     * render.
     */
    private int frameDivisor = 2;
    public AnimationPlayer overlaySprite;
    private int pageCounter = 0;
    /**
     * Index of the first message line on the current speech page; advanced by linesPerPage and
     * reset to 0 when speech closes.
     */
    private int pageStart;
    /**
     * Static and normally 3; the choice dialog renderer widens it for one drawColoredText call and
     * then restores it.
     */
    private static int linesPerPage = 3;
    /**
     * Characters revealed on the current page. Each drawColoredText call adds one, update jumps it
     * to the page length, and it is set to 0 when a new page starts.
     */
    public static int charsShown;
    private static int margin = 5;
    private static int panelHeight;
    public static int labelX = 25;
    public static int labelOffset = 60;
    private static int listRowHeight = 86;
    /**
     * Set true by switchScreen; while it is true, GameCanvas.hideNotify does not pause the game.
     */
    public static boolean transitioning = false;
    private boolean actionPending;
    public int offsetX;
    public int offsetY;
    public int screenWidth = 320;
    public int screenHeight = 240;
    public int canvasWidth = 320;
    public int canvasHeight = 240;
    
    private LevelScreen levelScreen;
    /**
     * True from openLevel until an update sees LevelScreen.inputState take any value other than
     * -1.
     */
    private boolean levelPending;
    /**
     * Which offer openLevel opened; update uses it to pick the reward.
     */
    private int levelIndex;
    
    /**
     * Created on the first speech render and released when update closes the speech.
     */
    public static AnimationPlayer speechPointer;

    static {
        // Narration panel height: three font lines plus margin at top and bottom. For example,
        // with fontHeight 16 it is 16*3 + 10 = 58.
        panelHeight = GameData.fontHeight * linesPerPage + (margin << 1);
    }

    /**
     * Must run after setCanvas, because the display loop is built from canvas.midlet. The save is
     * loaded before GameData.loadAll, and both happen before any screen initializes.
     */
    public final void initialize() {
        this.keyInput = new SaveManager();
        this.keyInput.loadGame();
        GameData.loadAll();
        
        this.moreGames = new GameListScreen();
        this.moreGames.initialize(this);
        
        this.menuScreen = new MenuScreen();
        this.currentScreen = this.menuScreen;
        this.icons[0] = GameUtil.loadImage("/icon_01");
        this.icons[1] = GameUtil.loadImage("/icon_02");
        this.icons[2] = GameUtil.loadImage("/icon_03");
        
        // The menu is initialized directly, not through switchScreen, so no previous screen is
        // released and no loading display is shown.
        currentScreen.initialize(this);
        this.displayLoop = new DisplayLoop(this.canvas.midlet);
    }

    public final void returnToMenu() {
        GameData.musicEnabled = false;
        // The state is set before switchScreen so it is already in place when switchScreen calls
        // the menu's initialize.
        this.menuScreen.setState(3);
        this.switchScreen(this.menuScreen);
    }

    public final void setCanvas(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void pauseScreen() {
        currentScreen.pause();
    }

    public final void resumeScreen() {
        currentScreen.resume();
    }

    /**
     * The player is built once and then reused; GameData.soundOn decides whether it plays or stays
     * stopped.
     */
    public final void playMusic() {
        if (this.music == null) {
            this.music = new MidiPlayer("main");
            if (GameData.soundOn) {
                this.music.start();
            } else {
                this.music.stop();
            }
        } else {
            if (GameData.soundOn) {
                this.music.start();
            } else {
                this.music.stop();
            }
        }
    }

    /**
     * Stops and closes the player and drops it, so the next playMusic builds a fresh one.
     */
    public final void stopMusic() {
        if (music != null) {
            music.stop();
            music.close();
            music = null;
        }
    }

    public final void render(Graphics g) {
        currentScreen.render(g);
        if (this.currentScreen instanceof MapScene) {
            for (int index = 0; index < GameData.effects.size(); ++index) {
                Entity actor = (Entity) GameData.effects.elementAt(index);
                // Only Effect entries are repositioned, and only while stage is set; every entry
                // is then drawn offset by the stage camera.
                if (actor instanceof Effect && stage != null) {
                    Effect entry = (Effect) actor;
                    Body actorRef = stage.player;
                    // Effects with startFrame 2, 5, 10 or 11 sit 60 pixels above the player, 4
                    // sits 40 to the left and 6 sits 40 to the right. Each one shows frame
                    // startFrame+12 while its matching selectedIndex or switchCount value is
                    // active; for example, startFrame 4 highlights on value 3.
                    switch (entry.startFrame) {
                        case 10:
                            entry.offsetX = actorRef.posX;
                            entry.offsetY = actorRef.posY - 60;
                            if (GameData.selectedIndex == 9 || GameData.switchCount == 9) {
                                entry.frame = entry.startFrame + 12;
                                break;
                            }
                            entry.frame = entry.startFrame;
                            break;
                        case 11:
                            entry.offsetX = actorRef.posX;
                            entry.offsetY = actorRef.posY - 60;
                            if (GameData.selectedIndex == 10 || GameData.switchCount == 10) {
                                entry.frame = entry.startFrame + 12;
                                break;
                            }
                            entry.frame = entry.startFrame;
                            break;
                        case 4:
                            entry.offsetX = actorRef.posX - 40;
                            entry.offsetY = actorRef.posY;
                            if (GameData.selectedIndex == 3 || GameData.switchCount == 3) {
                                entry.frame = entry.startFrame + 12;
                                break;
                            }
                            entry.frame = entry.startFrame;
                            break;
                        case 2:
                            entry.offsetX = actorRef.posX;
                            entry.offsetY = actorRef.posY - 60;
                            if (GameData.selectedIndex == 1 || GameData.switchCount == 1) {
                                entry.frame = entry.startFrame + 12;
                                break;
                            }
                            entry.frame = entry.startFrame;
                            break;
                        case 6:
                            entry.offsetX = actorRef.posX + 40;
                            entry.offsetY = actorRef.posY;
                            if (GameData.selectedIndex == 4 || GameData.switchCount == 4) {
                                entry.frame = entry.startFrame + 12;
                                break;
                            }
                            entry.frame = entry.startFrame;
                            break;
                        case 5:
                            entry.offsetX = actorRef.posX;
                            entry.offsetY = actorRef.posY - 60;
                            if (GameData.selectedIndex == 5 || GameData.switchCount == 5) {
                                entry.frame = entry.startFrame + 12;
                                break;
                            }
                            entry.frame = entry.startFrame;
                            break;
                    }
                }
                actor.draw(g, stage.stage.cameraX, stage.stage.cameraY);
            }
            // Only the head of messageQueue scrolls. With a 100-pixel text starting at 310 and
            // moving 5 per render, textX+100 first drops below 0 on render 83, when the text is
            // dropped and the next one starts at 310.
            if (GameData.messageQueue.size() > 0) {
                if (this.bannerSprite == null) {
                    this.bannerSprite = new AnimationPlayer("/U17");
                }
                if (bannerSprite != null) {
                    bannerSprite.render(g, 160, textY);
                }
                String sss = (String) GameData.messageQueue.elementAt(0);
                this.textWidth = GameData.smallFont.stringWidth(sss);
                g.setFont(GameData.smallFont);
                // The text baseline is raised by half the font height so the line is centred on
                // textY, the same y as the banner animation.
                g.drawString(sss,this.textX,this.textY - (GameData.smallFont.getHeight() >> 1), 0);
                this.textX -= this.textSpeed;
                if (this.textX + this.textWidth < 0) {
                    GameData.messageQueue.removeElementAt(0);
                    this.textX = 310;
                }
            }
        }
        if (GameData.speechOpen) {
            if (speechPointer == null) {
                speechPointer = new AnimationPlayer("/U15");
            }
            int anchorX = 0;
            int anchorY = 0;
            int targetHeight = 60;
            if (speechPointer != null) {
                Actor target = stage.stage.actors.findActiveById(GameData.speakerId);
                // The label is anchored to the actor whose id is in GameData.speakerId; its y is
                // clamped to at least 252 for layer 0 and 188 for layers 1 and 2.
                anchorX = target.getPosX() - stage.stage.cameraX;
                anchorY = target.getBottom() - stage.stage.cameraY;
                if (target.zOrder == 0) {
                    anchorY = anchorY < 252 ? 252 : anchorY;
                } else if (target.zOrder == 1) {
                    anchorY = anchorY < 188 ? 188 : anchorY;
                } else if (target.zOrder == 2) {
                    anchorY = anchorY < 188 ? 188 : anchorY;
                }
                targetHeight = target.height;
                // Animation 1 plays when the anchor is right of the screen centre (x above 160),
                // otherwise animation 0.
                speechPointer.play(anchorX > 160 ? 1 : 0, -1);
                speechPointer.render(g, anchorX, anchorY - targetHeight);
            }
            // Text starts half of labelOffset left of the anchor, and 185 pixels plus the
            // speaker's height above the clamped bottom.
            this.drawColoredText(g, anchorX - labelOffset / 2, anchorY - 185 - targetHeight);
        } else if (GameData.narrationOpen) {
            g.setFont(GameData.smallFont);
            // Narration text starts margin below the top of a panelHeight-high band at the screen
            // bottom. Name and place use anchors 36 and 40, the Graphics BOTTOM|LEFT and
            // BOTTOM|RIGHT combinations, so they sit in the band's lower corners.
            this.drawColoredText(g, labelX, 240 - panelHeight + margin);
            Gfx.drawText(g, GameData.narrationName, labelX, 240 - margin, 36);
            Gfx.drawText(g, GameData.narrationPlace, 320 - labelX, 240 - margin, 40);
        } else if (GameData.dialogOpen) {
            // The block of messages, choices and one spare line is centred vertically; '-' binds
            // tighter than '>>'. For example, 2 messages and 3 choices at fontHeight 16 give 96
            // pixels, so the top is at (240-96)/2 = 72.
            int contentHeight = (GameData.messages.length + GameData.choices.length + 1) * GameData.fontHeight;
            // Widening linesPerPage to the message count lets drawColoredText show every message
            // line at once, then it goes back to 3 for speech paging.
            linesPerPage = GameData.messages.length;
            this.drawColoredText(g, 40 + labelX, (240 - contentHeight >> 1) + margin);
            linesPerPage = 3;
            g.setFont(GameData.smallFont);
            int row;
            for (row = 0; row < GameData.choices.length; ++row) {
                // The highlighted row is the value of the global named by EventKeys.keys[2], which
                // update moves with up and down.
                if (ScriptUtil.findGlobal(EventKeys.keys[2]).getValue() == row) {
                    g.setColor(-65536);
                } else {
                    g.setColor(-1);
                }

                // Choice rows start below the message lines, half a line lower, one font height
                // apart, anchored TOP|LEFT (20).
                Gfx.drawText(g, GameData.choices[row], 80, (240 - contentHeight >> 1) + GameData.fontHeight
                        / 2 + (GameData.messages.length +
                        row) * GameData.fontHeight, 20);
            }
        } else if (GameData.scrollOpen) {
            g.setColor(-16777216);
            g.fillRect(0, 0, 320, 240);
            g.setColor(-1);
            g.setFont(GameData.smallFont);
            int line;
            for (line = 0; line < GameData.messages.length; ++line) {
                // GameData.scrollY is the scroll position and GameData.scrollX the x position; only
                // lines whose y falls inside the screen are drawn.
                if (GameData.scrollY + line * g.getFont().getHeight() > 0 && GameData.scrollY + line
                        * g.getFont().getHeight() < 240) {
                    Gfx.drawText(g, GameData.messages[line], GameData.scrollX, GameData.scrollY + line
                            * g.getFont().getHeight(), 20);
                }
            }
            if (this.overlaySprite != null) {
                this.overlaySprite.play(0, -1);
                this.overlaySprite.render(g, 160, 120);
            }

            // The step applies only when the counter wraps to 0, so the scroll speed is scrollStep
            // pixels per frameDivisor renders.
            this.frameCounter = (this.frameCounter + 1) % this.frameDivisor;
            if (this.frameCounter == 0) {
                GameData.scrollY -= this.scrollStep;
            }
            // Once the last line has scrolled above the top, the scroll ends. For example, 10
            // lines of 16 pixels end when scrollY drops below -160.
            if (GameData.scrollY + GameData.messages.length * g.getFont().getHeight() < 0) {
                this.closeSkip();
            }

            g.setColor(-1);
            // The skip label is anchored BOTTOM|RIGHT (40) at the screen's bottom-right corner;
            // update closes the scroll on switchCount 7.
            Gfx.drawText(g, "跳过", 320, 240, 40);
        }
        // Popups advance from render. With none shown, a queued panel is taken and painting waits
        // for the next frame. A shown panel is replaced once popupTime ms have passed since
        // popupShownAt, otherwise it is painted.
        if (!GameData.popupShown) {
            if (GameData.popupQueue.size() > 0) {
                this.showNextPopup();
                return;
            }
        } else {
            if (System.currentTimeMillis() - GameData.popupShownAt > GameData.popupTime) {
                showNextPopup();
                return;
            }
            GameData.popup.paint(g);
        }
    }

    /**
     * Ends the scroll, puts the speed back to 1 and frees the overlay animation; reached when the
     * text runs out or on the skip key.
     */
    private void closeSkip() {
        GameData.scrollOpen = false;
        scrollStep = 1;
        if (overlaySprite != null) {
            overlaySprite.release();
            overlaySprite = null;
        }
    }

    /**
     * Draws the current page of GameData.messages one character at a time and stops after
     * charsShown characters. Colours come from parallel arrays: itemCounts holds character offsets
     * into the whole text where a colour starts, and itemIds holds the colour for each offset.
     */
    private void drawColoredText(Graphics g, int x, int y) {
        // Incremented before drawing, so each render reveals one more character until update jumps
        // it to the page length.
        ++GameController.charsShown;
        g.setColor(0);
        int drawX = x;
        int drawY = y;
        int lineHeight = g.getFont().getHeight();
        int charIndex = 0;
        int drawn = 0;
        // charIndex becomes the page's first character's offset in the whole text. For example,
        // pageStart 3 after lines of 10, 12 and 8 characters gives 30.
        for (int line = 0; line < this.pageStart; ++line) {
            charIndex += GameData.messages[line].length();
        }
        // pick the colour in effect at the first character of this page
        if (charIndex <= GameData.itemCounts[GameData.itemCounts.length - 1]) {
            for (int i = 0; i < GameData.itemCounts.length; ++i) {
                // The first offset larger than charIndex means the colour at i-1 is in effect, so
                // itemCounts[0] must not exceed the page's first offset, or i-1 would be -1.
                if (charIndex < GameData.itemCounts[i]) {
                    g.setColor(GameData.itemIds[i - 1]);
                    break;
                }
            }
        } else {
            g.setColor(GameData.itemIds[GameData.itemCounts.length - 1]);
        }
        g.setFont(GameData.smallFont);
        for (int line = this.pageStart; line < GameData.messages.length && line < this.pageStart + GameController.linesPerPage; ++line) {
            for (int col = 0; col < GameData.messages[line].length(); ++col) {
                for (int i = 0; i < GameData.itemCounts.length; ++i) {
                    // A colour change takes effect exactly at the character whose offset is
                    // listed.
                    if (charIndex == GameData.itemCounts[i]) {
                        g.setColor(GameData.itemIds[i]);
                        break;
                    }
                }
                char ch = GameData.messages[line].charAt(col);
                g.drawChar(ch, drawX, drawY, 0);
                drawX += g.getFont().charWidth(ch);
                ++charIndex;
                ++drawn;
                // only the characters revealed so far are drawn
                if (drawn == GameController.charsShown) {
                    return;
                }
            }
            // The next line starts again at x, one font height lower; lines beyond
            // pageStart+linesPerPage are not drawn.
            drawX = x;
            drawY += lineHeight;
        }
    }

    /**
     * Takes the first queued TextPanel as the shown panel and records when it started. An empty
     * queue only clears popupShown.
     */
    public static void showNextPopup() {
        if (GameData.popupQueue.size() == 0) {
            GameData.popupShown = false;
        } else {
            GameData.popupShown = true;
            TextPanel panel = (TextPanel) GameData.popupQueue.elementAt(0);
            GameData.popup = panel;
            GameData.popupTime = panel.displayTime;
            GameData.popupQueue.removeElement(panel);
            GameData.popupShownAt = System.currentTimeMillis();
        }
    }

    public final void update() {
        // While the canvas is paused, no logic runs at all.
        if (canvas.isPaused()) {
            return;
        }
        // For each result below, LevelScreen.inputState picks the group and levelIndex the reward;
        // each reward is written with commitSave. States 0, 1, 3 and 4 reward only offer 0, with
        // weaponCount 1. States 2 and 5 give offer 0 weaponCount 2, offer 1 1000 coins, and offer
        // 2 maxHearts 3. Any value other than -1 ends the wait.
        levelCheck:
        if (levelPending) {
            GameController controller = this;
            switch (LevelScreen.inputState) {
                case -1:
                    // no result yet, keep waiting
                    break levelCheck;
                case 0:
                case 1:
                case 3:
                case 4:
                	switch(controller.levelIndex){
                        case 0:
                            SaveManager.weaponCount = 1;
                            controller.keyInput.commitSave();
                            break;
                    }
                    break;
                case 2:
                case 5:
                	switch(controller.levelIndex){
                        case 0:
                            SaveManager.weaponCount = 2;
                            controller.keyInput.commitSave();
                            break;
                        case 1:
                            SaveManager.addCoins(1000);
                            controller.keyInput.commitSave();
                            break;
                        case 2:
                            SaveManager.maxHearts = 3;
                            controller.keyInput.commitSave();
                            break;
                       }
                       break;
            }

            controller.levelPending = false;
        }

        // Cleared at the start of every update, so keysIgnored only blocks presses that arrive
        // before the next update.
        GameData.keysIgnored = false;
        // Uses the same priority as updateDirection, plus 11, 12 and 13 for switches 7, 8 and 16.
        // Switches 10 and 14 alone give 0. For example, holding the switches 2 and 3 together
        // gives 8, not 4.
        if (inputPending) {
            if ((GameData.switches[2] || GameData.switches[11]) && (GameData.switches[3] || GameData.switches[13])) {
                GameData.selectedIndex = 8;
            } else if (GameData.switches[4] || GameData.switches[12]) {
                GameData.selectedIndex = 5;
                System.out.println("确定键");
            } else if (GameData.switches[3] || GameData.switches[13]) {
                GameData.selectedIndex = 4;
            } else if (GameData.switches[2] || GameData.switches[11]) {
                GameData.selectedIndex = 3;
            } else if (GameData.switches[0] || GameData.switches[9]) {
                GameData.selectedIndex = 1;
            } else if (GameData.switches[1] || GameData.switches[15]) {
                GameData.selectedIndex = 2;
            } else if (GameData.switches[5]) {
                GameData.selectedIndex = 6;
            } else if (GameData.switches[6]) {
                GameData.selectedIndex = 7;
            } else if (GameData.switches[17]) {
                GameData.selectedIndex = 9;
            } else if (GameData.switches[18]) {
                GameData.selectedIndex = 10;
            } else if (GameData.switches[7]) {
                GameData.selectedIndex = 11;
            } else if (GameData.switches[8]) {
                GameData.selectedIndex = 12;
            } else if (GameData.switches[16]) {
                GameData.selectedIndex = 13;
            } else {
                GameData.selectedIndex = 0;
            }
            this.inputPending = false;
        } else {
            GameData.selectedIndex = 0;
        }

        // The script runner only advances when no overlay is open and no popup is visible.
        // Otherwise the open overlay uses switchCount and the switches are reset, so one press
        // acts only once.
        if (!GameData.speechOpen && !GameData.dialogOpen && !GameData.scrollOpen) {
            if ((!GameData.popupShown || !GameData.popup.visible) && this.scriptRunner != null) {
                this.scriptRunner.update();
                // A popup queued by the script is shown at once rather than waiting for render to
                // pick it up.
                if (!GameData.popupShown && GameData.popupQueue.size() > 0) {
                    showNextPopup();
                }
            }
        } else {
            if (GameData.speechOpen) {
                // Select first fills in the rest of the current page. A second press moves on
                // by linesPerPage lines or, after the last page, closes the speech.
                if (GameData.switchCount == 5) {
                    // pageChars counts the characters on the current page; for example, lines of
                    // 10 and 12 characters give 22.
                    int pageChars = 0;
                    for (int line = this.pageStart; line < GameData.messages.length && line < this.pageStart + GameController.linesPerPage; ++line) {
                        pageChars += GameData.messages[line].length();
                    }
                    if (GameController.charsShown < pageChars) {
                        GameController.charsShown = pageChars;
                    } else {
                        if (this.pageStart + GameController.linesPerPage >= GameData.messages.length) {
                            this.pageStart = 0;
                            if (speechPointer != null) {
                                speechPointer.release();
                                speechPointer = null;
                            }
                            GameData.speechOpen = false;
                        } else {
                            GameController.charsShown = 0;
                            this.pageStart += GameController.linesPerPage;
                        }
                    }
                }
            } else if (GameData.scrollOpen) {
                if (GameData.switchCount == 7) {
                    this.closeSkip();
                } else if (GameData.switchCount != 0) {
                	// Any key other than 7 doubles the scroll speed until the scroll ends; key 7 skips.
                	this.scrollStep = 2;
                }
            } else if (GameData.dialogOpen) {
                // Up (switchCount 1) and down (2) move the highlighted choice. Select (5) closes
                // the dialog and leaves the chosen index in this global.
                NamedValue choice = ScriptUtil.findGlobal(EventKeys.keys[2]);
                // For example, with 3 choices, up from 0 gives (0+3-1)%3 = 2.
                if (GameData.switchCount == 1) {
                    // Up and down wrap around the choices; adding choices.length keeps the value
                    // from going negative.
                    choice.setValue((choice.getValue() + GameData.choices.length - 1) % GameData.choices.length);
                } else if (GameData.switchCount == 2) {
                    // For example, with 3 choices, down from 2 gives (2+3+1)%3 = 0.
                    choice.setValue((choice.getValue() + GameData.choices.length + 1) % GameData.choices.length);
                } else if (GameData.switchCount == 5) {
                    GameData.dialogOpen = false;
                }
            }

            // Clearing the switches here means a held key does not act on an overlay again in the
            // next update.
            GameData.resetSwitches();
        }

        this.updateScreen();
    }

    public final void updateScreen() {
        // While a visible popup is up, the screen gets no updates; select (selectedIndex 5) moves
        // to the next queued popup or closes it.
        if (GameData.popupShown && GameData.popup.visible) {
            if (GameData.selectedIndex == 5) {
                showNextPopup();
                GameData.resetSwitches();
                this.actionPending = false;
            }
        } else {
            currentScreen.update();
        }
    }

    /**
     * Swaps the screen without releasing the old one or initializing the new one, unlike
     * switchScreen.
     */
    public final void setScreen(GameListener screen) {
        this.currentScreen = screen;
    }

    /**
     * Needs initialize to have built displayLoop. The old screen is released before the new one
     * initializes. displayLoop runs on its own thread and is shown during initialize, then done is
     * set so it can finish. Init errors are caught, so done is still set.
     */
    public final void switchScreen(GameListener screen) {
        this.previousScreen = this.currentScreen;
        this.currentScreen = screen;
        this.previousScreen.release();
        this.previousScreen = null;
        // Set before the display changes, so the canvas's hideNotify during this switch does not
        // pause the game.
        transitioning = true;
        this.displayLoop.reset();
        new Thread(this.displayLoop).start();
        this.canvas.midlet.display.setCurrent(this.displayLoop);
        try {
            this.currentScreen.initialize(this);
        } catch (Exception e) {
            new StringBuffer().append("init errro:").append(e.toString()).toString();
        }
        this.displayLoop.done = true;
        GameData.resetSwitches();
    }

    public final void handleKeyDown(int keyCode) {
        int index;
        int mappedKey = GameData.mapKeyCode(keyCode);
        // While awaitingKey is set, the raw mapped code goes to GameData.capturedKey before the
        // ignored and locked-key filters.
        if (GameData.awaitingKey) {
            GameData.capturedKey = mappedKey;
        }
        if (GameData.keysIgnored) {
            return;
        }
        // Codes listed in lockedKeys are ignored.
        for (index = 0; index < GameData.lockedKeys.size(); ++index) {
            if (mappedKey == ((Integer) GameData.lockedKeys.elementAt(index)).intValue()) {
                return;
            }
        }
        // Key -1 to -7 set switches 0 to 6 (for example, -5 sets 4). Canvas digit codes 48 to 57
        // set 7 to 16, KEY_STAR (42) sets 17 and KEY_POUND (35) sets 18. Other codes set nothing.
        switch (mappedKey) {
            case 35:
                GameData.switches[18] = true;
                break;
            case 42:
                GameData.switches[17] = true;
                break;
            case -7:
                GameData.switches[6] = true;
                break;
            case -6:
                GameData.switches[5] = true;
                break;
            case -5:
                GameData.switches[4] = true;
                break;
            case -4:
                GameData.switches[3] = true;
                break;
            case -3:
                GameData.switches[2] = true;
                break;
            case -2:
                GameData.switches[1] = true;
                break;
            case -1:
                GameData.switches[0] = true;
                break;
            case 48:
                GameData.switches[7] = true;
                break;
            case 49:
                GameData.switches[8] = true;
                break;
            case 50:
                GameData.switches[9] = true;
                break;
            case 51:
                GameData.switches[10] = true;
                break;
            case 52:
                GameData.switches[11] = true;
                break;
            case 53:
                GameData.switches[12] = true;
                break;
            case 54:
                GameData.switches[13] = true;
                break;
            case 55:
                GameData.switches[14] = true;
                break;
            case 56:
                GameData.switches[15] = true;
                break;
            case 57:
                GameData.switches[16] = true;
                break;
        }

        // Set even for unmapped codes, so the next update recomputes selectedIndex; switchCount is
        // recomputed at once.
        this.inputPending = true;
        updateDirection();
    }

    /**
     * Clears the switch that handleKeyDown sets. It does not check keysIgnored or lockedKeys, so a
     * release always clears the switch, and it leaves inputPending alone.
     */
    public final void handleKeyUp(int keyCode) {
        int mappedKey = GameData.mapKeyCode(keyCode);
        switch (mappedKey) {
            case 35:
                GameData.switches[18] = false;
                break;
            case 42:
                GameData.switches[17] = false;
                break;
            case -7:
                GameData.switches[6] = false;
                break;
            case -6:
                GameData.switches[5] = false;
                break;
            case -5:
                GameData.switches[4] = false;
                break;
            case -4:
                GameData.switches[3] = false;
                break;
            case -3:
                GameData.switches[2] = false;
                break;
            case -2:
                GameData.switches[1] = false;
                break;
            case -1:
                GameData.switches[0] = false;
                break;
            case 48:
                GameData.switches[7] = false;
                break;
            case 49:
                GameData.switches[8] = false;
                break;
            case 50:
                GameData.switches[9] = false;
                break;
            case 51:
                GameData.switches[10] = false;
                break;
            case 52:
                GameData.switches[11] = false;
                break;
            case 53:
                GameData.switches[12] = false;
                break;
            case 54:
                GameData.switches[13] = false;
                break;
            case 55:
                GameData.switches[14] = false;
                break;
            case 56:
                GameData.switches[15] = false;
                break;
            case 57:
                GameData.switches[16] = false;
                break;
        }
        updateDirection();
    }

    /**
     * Turns held switches into one code in GameData.switchCount by fixed priority: 2 or 11
     * together with 3 or 13 gives 8, then 4 or 12 gives 5, 3 or 13 gives 4, 2 or 11 gives 3, 0 or
     * 9 gives 1, 1 or 15 gives 2, 5 gives 6, 6 gives 7, 17 gives 9 and 18 gives 10. Anything else
     * gives 0.
     */
    private static void updateDirection() {
        if ((GameData.switches[2] || GameData.switches[11]) && (GameData.switches[3] || GameData.switches[13])) {
            GameData.switchCount = 8;
            return;
        } else if (GameData.switches[4] ||
        		GameData.switches[12]) {
        	GameData.switchCount = 5;
            return;
        } else if (GameData.switches[3] ||
        		GameData.switches[13]) {
        	GameData.switchCount = 4;
            return;
        } else if (GameData.switches[2] ||
        		GameData.switches[11]) {
        	GameData.switchCount = 3;
            return;
        } else if (GameData.switches[0] ||
        		GameData.switches[9]) {
        	GameData.switchCount = 1;
            return;
        } else if (GameData.switches[1] || GameData.switches[15]) {
        	GameData.switchCount = 2;
            return;
        } else if(GameData.switches[5]){
            GameData.switchCount = 6;
            return;
        }else if(GameData.switches[6]){
            GameData.switchCount = 7;
            return;
        }else if(GameData.switches[17]){
            GameData.switchCount = 9;
            return;
        }else if(GameData.switches[18]){
            GameData.switchCount = 10;
            return;
        }
        else {
        	GameData.switchCount = 0;
        }
    }

    /**
     * Shows a LevelScreen for offer index, numbered index+1, with that index's price tier and
     * message, and sets levelPending so update collects the result. index must be in range for the
     * PurchaseData arrays.
     */
    public final void openLevel(int index) {
        int levelCopy = index;
        GameController controller = this;
        this.levelIndex = levelCopy;
        controller.levelScreen = new LevelScreen(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, levelCopy + 1, PurchaseData.priceTiers[levelCopy],
                PurchaseData.purchaseMessages[levelCopy], 2, 0);
        MainLet.instance.display.setCurrent(controller.levelScreen);
        controller.levelScreen.start();
        controller.levelPending = true;
    }
}
