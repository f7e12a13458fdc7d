/*
 * Drives the in-game overlay screens through one integer state: update() reads the pending input
 * code from GameData.selectedIndex, moves a cursor or changes state, and usually clears input with
 * GameData.resetSwitches(), while render() draws whatever the current state needs. initialize()
 * must run before update() or render(), and release() frees the sprites, fonts, music and dialog
 * that it created. Leaving the overlay hands control back to the scene through
 * MapScene.startPlaying or goToState. The shop and revive states spend and grant currency through
 * SaveManager, with prices taken from BananaPriceLoader.rows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 状态 - 0：初始状态
 *        1：显示游戏顶级菜单
 *        2：显示金币和银币的数量
 *        4：显示帮助
 *        5：确认是否离开本关
 *        6：失败后的选择界面
 *        7：播放动画
 *        8：确认是否消耗香蕉原地复活
 *        9：确认是否返回主菜单
 *        10：显示商城
 *        11：购买物品
 *        12：显示购买成功
 *        13：显示购买失败
 */
public final class GameScreen
    implements KeyCodes, GameListener
{
	/**
	 * Phase of the top menu in state 1: 0 reads cursor input, 1 waits out a short delay, and 2
	 * acts on the chosen entry.
	 */
	private int subState=0;
	/**
	 * Update ticks counted during subState 1; when it reaches 4, the menu moves to subState 2 and
	 * the counter goes back to 0.
	 */
	private int subCounter=0;
    public int state;
    public MapScene controller;
    private MessageScreen dialog;
    private MidiPlayer menu;
    /**
     * Cursor on the top menu, from 0 to 5.
     */
    private int selected;
    /**
     * Number of help pages, set by layoutText().
     */
    private int pageCount;
    private int currentPage;
    /**
     * Help lines per page, derived from the font height in layoutText().
     */
    private int linesPerPage;
    /**
     * When set, backing out of the coin or help screen resumes play through resetState() instead
     * of returning to the top menu.
     */
    public boolean helpFromPlay;
    public boolean iconAnimating;
    public boolean digitsAnimating;
    public int selectedIndex;
    /**
     * Revive prompt lines, wrapped on the first draw and kept afterwards.
     */
    private String[] wrappedText;
    private SpriteActor titleSprite;
    private SpriteActor panelSprite;
    public SpriteActor mainButtons;
    private SpriteActor arrowSprites;
    public SpriteActor shopSprite;
    public SpriteActor hudFrameSprite;
    public SpriteActor bananaIconSprite;
    public SpriteActor tensDigitSprite;
    public SpriteActor onesDigitSprite;
    public SpriteActor heartBarSprite;
    private SpriteActor countSprite;
    public SpriteActor goldIconSprite;
    public SpriteActor silverIconSprite;
    private SpriteActor resultSprite;
    public BitmapFont coinCountText;
    private BitmapFont scoreText;
    private BitmapFont priceText;
    private BitmapFont priceText2;
    public BitmapFont levelText;
    /**
     * Wrapped help lines that paintPageList() pages through.
     */
    private String[] lines;
    /**
     * Shop item code, taken from KeyCodes.keyCodes at shopIndex whenever the shop cursor moves;
     * purchases and the shop frame branch on it.
     */
    public int selectedItem;
    public GameController mainFlow;
    /**
     * Shop cursor, clamped to the bounds of KeyCodes.keyCodes.
     */
    public int shopIndex;
    /**
     * Option on the failure screen: 0 leads to state 7, and 1 leaves through goToState(2).
     */
    private int choice;

    /**
     * Only stores the scene and default selections; sprites, fonts and music are created later in
     * initialize(), so render() or release() before initialize() hits null fields.
     */
    public GameScreen(MapScene mapScene)
    {
        state = 0;
        helpFromPlay = false;
        iconAnimating = false;
        digitsAnimating = false;
        selectedIndex = -1;
        // Starts on the first shop item, matching shopIndex 0.
        selectedItem = KeyCodes.keyCodes[0];
        wrappedText = null;
        controller = mapScene;
    }

    /**
     * Must follow initialize(), since every field here is dereferenced without a null check and is
     * nulled afterwards.
     */
    public final void release()
    {
        menu.stop();
        menu.close();
        menu = null;
        titleSprite.release();
        titleSprite = null;
        panelSprite.release();
        panelSprite = null;
        mainButtons.release();
        mainButtons = null;
        arrowSprites.release();
        arrowSprites = null;
        shopSprite.release();
        shopSprite = null;
        hudFrameSprite.release();
        hudFrameSprite = null;
        bananaIconSprite.release();
        bananaIconSprite = null;
        tensDigitSprite.release();
        tensDigitSprite = null;
        onesDigitSprite.release();
        onesDigitSprite = null;
        heartBarSprite.release();
        heartBarSprite = null;
        countSprite.release();
        countSprite = null;
        goldIconSprite.release();
        goldIconSprite = null;
        silverIconSprite.release();
        silverIconSprite = null;
        resultSprite.release();
        resultSprite = null;
        coinCountText.release();
        scoreText.release();
        priceText.release();
        priceText2.release();
        levelText.release();
        coinCountText = null;
        scoreText = null;
        priceText = null;
        priceText2 = null;
        levelText = null;
        dialog.dispose();
        dialog = null;
    }

    public final void initialize(GameController gameController)
    {
        mainFlow = gameController;
        menu = new MidiPlayer("main");
        titleSprite = new SpriteActor("/U04", false);
        panelSprite = new SpriteActor("/U03", false);
        mainButtons = new SpriteActor("/U02", false);
        arrowSprites = new SpriteActor("/U10", false);
        shopSprite = new SpriteActor("/U05", false);
        hudFrameSprite = new SpriteActor("/U01", false);
        bananaIconSprite = new SpriteActor("/U06", false);
        tensDigitSprite = new SpriteActor("/U14", false);
        // Both digit sprites load the same resource but are separate objects.
        onesDigitSprite = new SpriteActor("/U14", false);
        heartBarSprite = new SpriteActor("/U07", false);
        countSprite = new SpriteActor("/N00", false);
        goldIconSprite = new SpriteActor("/E11", false);
        silverIconSprite = new SpriteActor("/E12", false);
        resultSprite = new SpriteActor("/U18", false);
        coinCountText = new BitmapFont("1234567890%/".toCharArray(), 17, 20, GameUtil.loadImage("/ua_07"));
        scoreText = new BitmapFont("1234567890%/".toCharArray(), 17, 20, GameUtil.loadImage("/ua_08"));
        priceText = new BitmapFont("1234567890-".toCharArray(), 25, 28, GameUtil.loadImage("/ua_09"));
        priceText2 = new BitmapFont("1234567890-".toCharArray(), 25, 28, GameUtil.loadImage("/ua_10"));
        levelText = new BitmapFont("0123456789-".toCharArray(), 12, 14, GameUtil.loadImage("/ua_06"));
        dialog = new MessageScreen();
    }

    public final void update()
    {
        // Each case reads GameData.selectedIndex as the input code for this tick; codes a case
        // doesn't list leave the state unchanged.
        switch(state)
        {
        case 1: // '\001'
        {
        	 switch(subState)
             {
             // Navigation phase: codes 1 and 2 move the cursor, 5 and 6 start the delay, and 7
             // resumes play.
             case 0: // '\0'
                 switch(GameData.selectedIndex)
                 {
                 case 1: // '\001'
                     // The six entries wrap from 0 to 5. Entries 3 and 4 are the two faces of one
                     // slot, picked by GameData.soundOn, so moving up from 5 lands on 3 when loaded
                     // and 4 when not, and moving up from 3 or 4 goes to 2.
                     if(selected == 5 )
                     {
                     	selected = 4;
                     	if(GameData.soundOn)
                     		selected=3;
                     }
                     else if(selected==3||selected==4)
                     	selected=2;
                     else
                         selected--;
                     // Example: from 0 the decrement gives -1, which wraps to 5.
                     selected = selected >= 0 ? selected : 5;
                     break;

                 case 2: // '\002'
                	 
                	 // Mirror of the upward move: from 2 go to 3 or 4 by GameData.soundOn, from 3
                	 // or 4 skip to 5, and wrap 6 back to 0.
                	 if(selected == 2 )
                     {
                     	selected = 4;
                     	if(GameData.soundOn)
                     		selected=3;
                     }
                     else if(selected==3||selected==4)
                     	selected=5;
                     else
                         selected++;
                     // Example: from 5 the increment gives 6, which wraps to 0.
                     selected = selected != 6 ? selected : 0;
                     break;

                 case 5: // '\005'
                 case 6: // '\006'
                 	// The chosen entry is acted on only after subState 1 has counted its ticks.
                 	subState=1;
                     
                     break;
                 case 7: // '\007'	
                     // Resumes play with the cursor reset to the first entry.
                     controller.startPlaying(1);
                     selected = 0;
                     GameData.resetSwitches();

                 default:
                     break;
                 }
                 break;
             case 1: // '\001'
             	subCounter++;
             	
             	if(subCounter==4)
             	{
             		subState=2;
             		subCounter=0;
             		
             	}
                 
                 break;

             case 2: // '\002'
                 switch(selected)
                 {
                 case 0: // '\0'
                     state = 5;
                     break;

                 case 1: // '\001'
                     state = 2;
                     GameData.resetSwitches();
                     updateFrame();
                     break;
                     
                 case 2: // '\002'
                     state = 4;
                     // Must run before state 4 renders, because paintPageList() reads lines,
                     // linesPerPage and pageCount.
                     layoutText();
                     break;
                 case 3:
                	 // Entries 3 and 4 flip GameData.soundOn and move the cursor to the other face
                	 // of the slot, staying in the menu.
                	 GameData.soundOn=false;
                	 selected=4;
                	 break;
                 case 4:
                	 GameData.soundOn=true;
                	 selected=3;
                	 break; 
                 case 5: // '\005'
                	 state = 9;
                     break;
                     

                 default:
                     break;
                 }
                 
               // Returns to navigation after every action, so the next selection runs the delay
               // again.
               subState =0;
                 break;

             default:
                 break;
             }
        	 // Input is cleared on every tick of state 1, whatever the phase.
        	 GameData.resetSwitches();
             int k = 0;
             // Frame = (soundOn ? 0 : 12) + selected, plus 6 outside the navigation phase; for
             // example, selected 2 with sound off during the delay gives frame 12 + 8 = 20.
             k = GameData.soundOn ? 0 : 12;
             int j = subState==0?selected:selected+6;
             titleSprite.sprite.play(k + j, 0);
        }
            break;

        case 2: // '\002'
            // Back from the coin count screen goes to play through resetState() if it was
            // opened from play, and to the top menu otherwise.
            if(GameData.selectedIndex == 7)
            {
                if(helpFromPlay)
                {
                    resetState();
                } else
                {
                    state = 1;
                    currentPage = 0;
                }
            }
            break;

        case 4: // '\004'
            switch(GameData.selectedIndex)
            {
            case 3: // '\003'
                // The page stays within 0 to pageCount - 1; when pageCount is 0, neither code
                // changes it.
                currentPage = currentPage <= 0 ? currentPage : currentPage - 1;
                break;

            case 4: // '\004'
                currentPage = currentPage >= pageCount - 1 ? currentPage : currentPage + 1;
                break;

            case 7: // '\007'
                if(helpFromPlay)
                {
                    resetState();
                } else
                {
                    state = 1;
                    currentPage = 0;
                }
                break;
            }
            GameData.resetSwitches();
            break;

        case 5: // '\005'
            switch(GameData.selectedIndex)
            {
            case 5: // '\005'
            case 6: // '\006'
            	// Codes 5 and 6 both accept leaving through scene state 2, while code 7 returns to
            	// the top menu.
            	controller.goToState(2);
            	GameData.resetSwitches();
                break;

            case 7: // '\007'
                state = 1;
                break;
            }
            break;

        case 6: // '\006'
            switch(GameData.selectedIndex)
            {
            case 1: // '\001'
                // Codes 1 and 2 only pick the option; code 5 or 6 then carries it out.
                choice = 0;
                break;

            case 2: // '\002'
                choice = 1;
                break;

            case 5: // '\005'
            case 6: // '\006'
                switch(choice)
                {
                case 0: // '\0'
                    state = 7;
                    break;

                case 1: // '\001'
                    controller.goToState(2);
                    break;
                }
                break;
            }
            break;

        case 7: // '\007'
            // Each tick plays further frames until frameIndex reaches 9; at that point hearts[1]
            // is raised to 1 if it is 0, and the scene restarts with goToState(0).
            if(countSprite.sprite.frameIndex == 9)
            {
            	System.out.println("333333333 : "+SaveManager.hearts[1]);
            	if(SaveManager.hearts[1]==0)
            	{
            		SaveManager.addHearts(1);
            		System.out.println("55555555");
            	}
                controller.goToState(0);
            } else
            {
            	System.out.println("44444444444");

                countSprite.sprite.playFrames(41, 0, 0);
            }
            break;

        case 8: // '\b'
            switch(GameData.selectedIndex)
            {
            case 5: // '\005'
            case 6: // '\006'
            	System.out.println("0000000000");
                // Reviving costs rows[5].count from coins[1]; for example, 400 with a price of 350
                // leaves 50, a heart is added only if hearts[1] is 0, and play restarts with
                // player.revived set.
                if(SaveManager.coins[1]>= BananaPriceLoader.rows[5].count)
                {
                    SaveManager.addCoins(-BananaPriceLoader.rows[5].count);
                    System.out.println("扣掉香蕉 : "+BananaPriceLoader.rows[5].count+" | "+SaveManager.hearts[1]);
                    if(SaveManager.hearts[1]==0)
                	{
                		System.out.println("加一条命");
                		SaveManager.addHearts(1);
                	}
                    controller.goToState(0);
                    controller.player.revived = true;
                } else
                {
                    // With too few coins the state stays at 8, and a message names the price.
                    GameData.addMessage((new StringBuilder("您的香蕉不足")).append(BananaPriceLoader.rows[5].count).append("个不能复活.").toString());
                }
                break;

            case 7: // '\007'
            	System.out.println("11111111111");
            	// Code 7 goes back to the failure choices of state 6.
            	state=6;
                break;
            }
            break;

        case 9: // '\t'
            switch(GameData.selectedIndex)
            {
            case 5: // '\005'
            case 6: // '\006'
            	// Hands control to the menu screen in its state 3; see saveProgress().
            	saveProgress();
            	GameData.resetSwitches();
                break;

            case 7: // '\007'
            	state=1;
                break;
            }
            break;

        case 10: // '\n'
            switch(GameData.selectedIndex)
            {
            case 1: // '\001'
                // shopIndex stops at the ends of KeyCodes.keyCodes rather than wrapping, and
                // selectedItem follows it.
                if(shopIndex > 0)
                    shopIndex--;
                selectedItem = KeyCodes.keyCodes[shopIndex];
                break;

            case 2: // '\002'
                if(shopIndex < KeyCodes.keyCodes.length - 1)
                    shopIndex++;
                selectedItem = KeyCodes.keyCodes[shopIndex];
                break;

            case 5: // '\005'
            case 8: // '\b'
                // Codes 5 and 8 act on the item: items 4 and 5 open levels through
                // mainFlow.openLevel (item 5 only while maxHearts is not 3), while items 8 and 9
                // buy one gold or silver coin, paid from coins[1].
                if(selectedItem == 4)
                {
                    GameData.resetSwitches();
                    mainFlow.openLevel(1);
                } else
                if(selectedItem == 5)
                {
                    GameData.resetSwitches();
                    if(SaveManager.maxHearts == 3)
                        GameData.addMessage("已购买");
                    else
                        mainFlow.openLevel(2);
                } else
                if(selectedItem == 8)
                { //购买金币
                    // Example: coins[1] 100, a price of 30 and goldCount 14 leave 70 and 15; the
                    // next try reports the cap of 15 without spending.
                    if(SaveManager.coins[1] >= BananaPriceLoader.rows[2].count)
                    {
                        if(SaveManager.goldCount < 15)
                        {
                            SaveManager.addCoins(-BananaPriceLoader.rows[2].count);
                            SaveManager.goldCount++;
                            GameData.addMessage("购买1枚金币成功");
                        } else
                        {
                            GameData.addMessage("金币已达上限");
                        }
                    } else
                    {
                        GameData.addMessage((new StringBuilder("您的香蕉不足")).append(BananaPriceLoader.rows[2].count).append("个不能购买1枚金币.(提示:按右软键可以购买香蕉)").toString());
                    }
                } else
                if(selectedItem == 9)
                { //购买银币
                    if(SaveManager.coins[1] >= BananaPriceLoader.rows[1].count)
                    {
                        // Silver works the same way, with a cap of 30 and price rows[1].count.
                        if(SaveManager.silverCount < 30)
                        {
                            SaveManager.addCoins(-BananaPriceLoader.rows[1].count);
                            SaveManager.silverCount++;
                            GameData.addMessage("购买1枚银币成功");
                        } else
                        {
                            GameData.addMessage("银币已达上限");
                        }
                    } else
                    {
                        GameData.addMessage((new StringBuilder("您的香蕉不足")).append(BananaPriceLoader.rows[1].count).append("个不能购买1枚银币.(提示:按右软键可以购买香蕉)").toString());
                    }
                }
                // The cursor returns to the first item after any action.
                shopIndex = 0;
                break;

            case 7: // '\007'
                // Code 7 leaves the shop and resumes play.
                resetState();
                break;
            }
            break;
            
            
        case 11:  
        	switch(GameData.selectedIndex)
            {
        	case 7: // '\007'
               
                resetState();
                break;
                
            case 6: // '\006'
            	
            	// State 12 is set before the grant, so the success screen follows it.
            	state=12;
            	
                // An even selectedItem adds 2000 coins; an odd one sets maxHearts to 3. Both
                // commit the save and return early, which skips the resetSwitches() after the
                // switch.
                switch(selectedItem%2)
                {
                case 0:
                	SaveManager.addCoins(2000);
                	GameController.stage.display.keyInput.commitSave();
                	GameData.resetSwitches();
                	return;
                case 1:
                	
                	SaveManager.maxHearts=3;
                	GameController.stage.display.keyInput.commitSave();
                	GameData.resetSwitches();
                	return;
                }
                break;
                
            }
        	
        	// Reached only for codes other than 6, which return early above.
        	GameData.resetSwitches();
        	break;
        case 12:
        	
        	switch(GameData.selectedIndex)
            {
        	// States 12 and 13 both close on code 6 or 7 by resuming play.
        	case 6: // '\006'
        	case 7: // '\007'
               
                resetState();
                break;
            }
        	
        	GameData.resetSwitches();
        	 
        	break;
        case 13:
        	switch(GameData.selectedIndex)
            {
        	case 6: // '\006'
        	case 7: // '\007'
               
                resetState();
                break;
            }
        	
        	GameData.resetSwitches();
        	break;
        }
    }

    private void resetState()
    {
        // Clears the help-from-play flag and the help page, calls startPlaying(1), and parks the
        // cursor on entry 5 for when the menu next opens.
        helpFromPlay = false;
        currentPage = 0;
        controller.startPlaying(1);
        selected = 5;
    }

    public final void render(Graphics g)
    {
        switch(state)
        {
        case 1: // '\001'
            titleSprite.draw(g, 160, 120);
            // The second play overrides the first.
            mainButtons.sprite.play(0, -1);
            mainButtons.sprite.play(3, -1);
            mainButtons.draw(g, 160, 120);
            break;

        case 3: // '\003'
            break;

        case 2: // '\002'
            // The coin panel draws mainButtons at offset 3 under shopSprite; the counts show as
            // current/cap, for example "7/15" for gold and "12/30" for silver.
            mainButtons.setFrameOffset(3, 0);
            mainButtons.update();
            mainButtons.draw(g, 160, 120);
            shopSprite.setFrameOffset(3, 0);
            shopSprite.update();
            shopSprite.draw(g, 160, 120);
            goldIconSprite.sprite.play(0, 0);
            goldIconSprite.draw(g, 117, 101);
            silverIconSprite.sprite.play(0, 0);
            silverIconSprite.draw(g, 117, 174);
            
            String goldText = SaveManager.goldCount + "/" + 15;
            String silverText = SaveManager.silverCount + "/" + 30;
            scoreText.drawString(g, goldText, 137, 80, 16, 1);
            scoreText.drawString(g, silverText, 137, 153, 16, 1);

            break;

        case 4: // '\004'
            paintPageList(g);
            break;

        case 5: // '\005'
            // The dialog is drawn with two mainButtons layers on top (offset 3, then 0); states 8
            // and 9 draw the same pair.
            dialog.drawMessage("确定要离开本关吗?", g);
            mainButtons.setFrameOffset(3, 0);
            mainButtons.update();
            mainButtons.draw(g, 160, 120);
            mainButtons.setFrameOffset(0, 0);
            mainButtons.update();
            mainButtons.draw(g, 160, 120);
            break;

        case 6: // '\006'
            // Clears the 320x240 screen to black before the failure choices; resultSprite's frame
            // follows choice.
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            countSprite.sprite.play(39, 0);
            countSprite.draw(g, 160, 70);
            resultSprite.sprite.play(choice, 0);
            resultSprite.draw(g, 160, 130);
            mainButtons.setFrameOffset(0, 0);
            mainButtons.update();
            mainButtons.draw(g, 160, 120);
            break;

        case 7: // '\007'
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            // Shows countSprite at whatever frame update() has advanced it to.
            countSprite.draw(g, 120, 170);
            break;

        case 8: // '\b'
            paintRevivePrompt(g);
            break;

        case 9: // '\t'
            dialog.drawMessage("确定返回主菜单？", g);
            mainButtons.setFrameOffset(3, 0);
            mainButtons.update();
            mainButtons.draw(g, 160, 120);
            mainButtons.setFrameOffset(0, 0);
            mainButtons.update();
            mainButtons.draw(g, 160, 120);
            break;

        case 10: // '\n'
            mainButtons.setFrameOffset(3, 0);
            mainButtons.update();
            mainButtons.draw(g, 160, 120);
            // The shop frame offset is the item code itself, so item codes double as frame
            // offsets.
            shopSprite.setFrameOffset(selectedItem, 0);
            shopSprite.update();
            shopSprite.draw(g, 160, 120);
            break;

        case 11:// '\013' //购买物品
        	
        	g.setColor(0);
            g.fillRect(0,0, 240, 240);
            g.setColor(0xffffff);
            
            int page = currentPage+1;
            int i = pageCount+1;
            g.setFont(GameData.smallFont);
            // Anchor 17 is Graphics.HCENTER | TOP, centering the page counter on x 160.
            g.drawString(page+"/"+i, 160, 220-GameData.fontHeight/2,17);
          
            // this list has no entries assigned, so no line is drawn
            String[] items = new String[0];
            for(int row=0;row<linesPerPage;row++)
            {
            	if(row+currentPage*linesPerPage+1>items.length)
            	{
            		row=linesPerPage;
            		continue;
            	}
            	g.drawString(items[row+currentPage*linesPerPage],20,20+row*GameData.fontHeight, 20);
            }
            g.setClip(0, 0, 320, 240);
            g.setColor(0xffffff);
            
            // MIDP treats anchor 0 as TOP | LEFT; the two labels sit in the bottom corners, and
            // the right one is inset by its own width plus 4.
            g.drawString("是",4,240-GameData.fontHeight-2,0);
			g.drawString("否",320-GameData.smallFont.stringWidth("否")-4,240-GameData.fontHeight-2,0);
 
            break;
        case 12:
        	g.setColor(0);
            g.fillRect(0,0, 320, 240);
            g.setColor(0xffffff);
            // Shift binds looser than minus, so this is (320 - width) >> 1, which centers the
            // text; for example, width 80 gives x 120.
            g.drawString("购买成功!",320-GameData.smallFont.stringWidth("购买成功!")>>1,120,0);
            g.drawString("是",4,240-GameData.fontHeight-2,0);
			g.drawString("否",320-GameData.smallFont.stringWidth("否")-4,240-GameData.fontHeight-2,0);
        	break;
        case 13:
        	g.setColor(0);
            g.fillRect(0,0,320, 240);
            g.setColor(0xffffff);
            g.drawString("购买失败",320-GameData.smallFont.stringWidth("购买失败")>>1,120,0);
            g.drawString("是",4,240-GameData.fontHeight-2,0);
			g.drawString("否",320-GameData.smallFont.stringWidth("否")-4,240-GameData.fontHeight-2,0);
        	
        	break;
        }
    }

    private void paintRevivePrompt(Graphics g)
    {
        panelSprite.setFrameOffset(0, -1);
        panelSprite.update();
        panelSprite.draw(g, 160, 120);
        // The text is fixed, so it is wrapped to 120 px only once.
        if(wrappedText == null)
        {
            String s = "耗费350香蕉即可原地复活！是否复活？";
            wrappedText = GameUtil.wrapText(GameData.smallFont, s, 120);
        }
        g.setColor(0xffffff);
        g.setFont(GameData.smallFont);
        int i = 0;
        while(i < wrappedText.length) 
        {
            // Lines stack from y 65, one font height plus 1 px apart, centered on x 160.
            g.drawString(wrappedText[i], 160, 65 + i * (GameData.smallFont.getHeight() + 1), 17);
            i++;
        }
        // The same two button layers as the confirmation states.
        mainButtons.setFrameOffset(3, 0);
        mainButtons.update();
        mainButtons.draw(g, 160, 120);
        mainButtons.setFrameOffset(0, 0);
        mainButtons.update();
        mainButtons.draw(g, 160, 120);
    }

    public final void pause()
    {
    }

    public final void resume()
    {
    }

    public final void saveProgress()
    {
        // The menu screen's state is set before switching, so it opens in state 3.
        controller.display.menuScreen.setState(3);
        controller.display.switchScreen(controller.display.menuScreen);
    }

    public void layoutText()
    {
        String text = GameStrings.helpText;
        int width = 110;
        String source = text;
        // "|" separates paragraphs; each one is wrapped to 110 px separately and the pieces are
        // joined into one line list, so every paragraph starts on a new line.
        String paragraphs[] = GameUtil.split(source, "|");
        Vector vector = new Vector();
        
        for(int k=0;k<paragraphs.length;k++)
        {
            String wrapped[] = GameUtil.wrapText(GameData.smallFont, paragraphs[k], width);
            for(int n=0;n<wrapped.length;n++)
            {
                vector.addElement(wrapped[n]);
            }
        }
        String allLines[] = new String[vector.size()];
        vector.copyInto(allLines);
        // Example: 23 lines with fontHeight 12 give 110 / 12 = 9 lines per page, and 23 / 9 = 2
        // pages plus 1 for the remainder, so 3.
        linesPerPage = 110 / GameData.fontHeight;
        pageCount = allLines.length / linesPerPage + (allLines.length % linesPerPage != 0 ? 1 : 0);
        lines = allLines;
    }

    private void paintPageList(Graphics g)
    {
        panelSprite.setFrameOffset(1, 0);
        panelSprite.update();
        panelSprite.draw(g, 160, 120);
        // The left arrow shows only when an earlier page exists, and the right arrow only when a
        // later one does.
        if(currentPage != 0)
        {
            arrowSprites.setFrameOffset(1, 0);
            arrowSprites.update();
            arrowSprites.draw(g, 130, 215);
        }
        if(currentPage < pageCount - 1)
        {
            arrowSprites.setFrameOffset(0, 0);
            arrowSprites.update();
            arrowSprites.draw(g, 190, 215);
        }
        int i = currentPage + 1;
        // Shows "1/1" when pageCount is 0, as it is for empty text.
        int j = pageCount == 0 ? 1 : pageCount;
        g.setFont(GameData.smallFont);
        
        g.drawString((new StringBuilder()).append(i).append("/").append(j).toString(), 160, 195-GameData.fontHeight/2+20, 17);
       
        for(int row=0;row<linesPerPage;row++)
        {
        	if(row+currentPage*linesPerPage+1>lines.length)
        	{
        		row=linesPerPage;
        		continue;
        	}
        	// Anchor 20 is Graphics.TOP | LEFT, with the left edge at x 107.
        	g.drawString(lines[row+currentPage*linesPerPage],107,65+row*GameData.fontHeight, 20);
        }
        
        mainButtons.setFrameOffset(3, 0);
        mainButtons.update();
        mainButtons.draw(g, 160, 120);
    }

    /**
     * Sets the title frame from the cursor, subState and GameData.soundOn, the same way as the end
     * of the state 1 update.
     */
    public void updateFrame()
    {
    	int k=0;
    	k = GameData.soundOn ? 0 : 12;
    	int j = subState==0?selected:selected+6;
        titleSprite.sprite.play(k + j, 0);
    }
}
