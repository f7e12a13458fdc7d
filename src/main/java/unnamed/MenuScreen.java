/*
 * Runs the front-end menu as a frame-driven state machine. render shows the start-up logos and
 * moves on to the sound prompt by itself, while update reads GameData.selectedIndex each frame to
 * move between the title, the menu, paged text, confirmations and the intro, and finally hands
 * control to a map, result or more-games screen through GameController. Both methods read the
 * state, cursor, page fields and actors array, so each state's update and render cases must agree
 * on what those hold. wrapText sets the paging fields that drawTextPages and the network prompt
 * read. Several states consume input through GameData.resetSwitches.
 */
package unnamed;

import Main.MainLet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * initialize must run before update handles state 1 or render draws state 2 or later, because
 * those paths use the background, actors and sprites that it creates.
 */
public final class MenuScreen implements GameListener {

	private GameController game;
	private ScreenTransition introScreen;
	/**
	 * 0 logos, 1 sound prompt, 2 title, 3 scenes entering, 4 main menu, 5 continue choice, 6 help
	 * pages, 7 about pages, 8 quit confirmation, 9 intro transition, 10 reset confirmation, 11
	 * network prompt.
	 */
	private int state;
	private Image[] logoImages;
	/**
	 * Starts at 1 and is replaced by the number of logo images that loadLogos finds.
	 */
	private int logoCount = 1;
	private int frameCounter;
	private int logoIndex;
	/**
	 * With 30, each logo is drawn for 31 frames, because the frame that reaches the limit also
	 * draws before it advances.
	 */
	private static int logoDelay = 30;
	private MidiPlayer music;
	/**
	 * Selection phase of state 4: 0 waits for input, 1 runs a four-frame delay counted by
	 * subFrame, and 2 acts on cursor and then returns to 0.
	 */
	private int subState = 0;
	private int subFrame = 0;
	/**
	 * Menu slot 0 to 6, or 7 after the back input. Slots 2 and 6 share one position.
	 */
	private int cursor;
	/**
	 * Becomes 1 after the first frame of state 3 so the scene reset runs once. Only initialize
	 * clears it.
	 */
	private int initDone = 0;
	private String[] pageLines;
	/**
	 * wrapText rewrites linesPerPage and pageCount on each call, so they always describe the text
	 * loaded last.
	 */
	private int linesPerPage;
	private int pageCount;
	private int pageIndex;
	private String[] confirmLines;
	/**
	 * Choice 0 leads through states 10 and 9 to a reset save and map_0. Choice 1 leads to
	 * ResultScene.
	 */
	private int continueChoice = 1;
	private String levelText = "";
	private String percentText = "";
	
	private SpriteActor background;
	private ScrollScene[] actors;
	private SpriteActor titleSprite;
	private SpriteActor menuSprite;
	private SpriteActor arrowSprite;
	private SpriteActor soundSprite;
	private SpriteActor cursorSprite;
	private Image optionImageA;
	private Image optionImageB;
	private Image iconImageA;
	private Image iconImageB;
	private Image warningImage;
	private BitmapFont scoreFontA;
	private BitmapFont scoreFontB;
	private BitmapFont timeFontA;
	private BitmapFont timeFontB;
	private String[] confirmText;
	/**
	 * Used as the y offset of the scrolling background layer. It cycles from 121 to 360, and a
	 * second copy is drawn 240 higher.
	 */
	private int rotation = 120;
	/**
	 * Loaded when the object is built, not in initialize.
	 */
	private Image recordImage = GameUtil.loadImage("/imgRec.png");

	public final void release() {
		// The music is stopped before it is closed. Every field released here must have been set
		// by init.
		music.stop();
		music.close();
		music=null;
		background.release();
		background=null;
		for (int i=0; i<this.actors.length; i++) {
			this.actors[i].release();
			this.actors[i]=null;
		}
		
		titleSprite.release();
		titleSprite=null;
		menuSprite.release();
		menuSprite=null;
		arrowSprite.release();
		arrowSprite=null;
		soundSprite.release();
		soundSprite=null;
		cursorSprite.release();
		cursorSprite=null;
		optionImageA=null;
		optionImageB=null;
		iconImageA=null;
		iconImageB=null;
		warningImage=null;
		scoreFontA.release();
		scoreFontB.release();
		timeFontA.release();
		timeFontB.release();
		scoreFontA=null;
		scoreFontB=null;
		timeFontA=null;
		timeFontB=null;
	}

	public final void initialize(GameController game) {
		this.game = game;
		introScreen = new ScreenTransition();
		introScreen.start();
		music = new MidiPlayer("main");
		background = new SpriteActor("/CG00", false);
		// Entries 0 to 5 get first arguments spaced 35 apart, from -70 at i = 0 to 105 at i = 5.
		// Entry 6 is the alternative to entry 2 and is shown when sound is off.
		this.actors = new ScrollScene[7];
		for (int i=0; i<this.actors.length-1; i++) {
			this.actors[i] = new ScrollScene(((i-2)*35), i);
		}

		this.actors[6] = new ScrollScene(0, 6);
		this.titleSprite = new SpriteActor("/U03", false);
		this.menuSprite = new SpriteActor("/U02", false);
		this.arrowSprite = new SpriteActor("/U10", false);
		this.soundSprite = new SpriteActor("/U05", false);
		this.cursorSprite = new SpriteActor("/U01", false);
		this.optionImageA = GameUtil.loadImage("/ua_11");
		this.optionImageB = GameUtil.loadImage("/ua_12");
		this.iconImageA = GameUtil.loadImage("/ua_02");
		this.iconImageB = GameUtil.loadImage("/ua_04");
		this.warningImage = GameUtil.loadImage("/ua_03");
		// The score fonts include '%' and '/' for percentText, and the time fonts include '-' for
		// levelText. Within each pair only the glyph image differs, and render picks one by
		// continueChoice.
		this.scoreFontA = new BitmapFont("1234567890%/".toCharArray(), 17, 20, GameUtil.loadImage("/ua_07"));
		this.scoreFontB = new BitmapFont("1234567890%/".toCharArray(), 17, 20, GameUtil.loadImage("/ua_08"));
		this.timeFontA = new BitmapFont("1234567890-".toCharArray(), 25, 28, GameUtil.loadImage("/ua_09"));
		this.timeFontB = new BitmapFont("1234567890-".toCharArray(), 25, 28, GameUtil.loadImage("/ua_10"));
		// The level label, such as "2-3", comes from the save entry indexed by
		// SaveManager.levelIndex[0].
		byte worldNum = WorldMapLoader.tiles[SaveManager.levelIndex[0]].x;
		byte stageNum = WorldMapLoader.tiles[SaveManager.levelIndex[0]].y;
		this.levelText = worldNum + "-" + stageNum;
		// Counts silver plus gold against 45. For example, 30 gives 3000/45 = 66, shown as "66%",
		// and 46 gives 102, which is capped to 100 below.
		int percent = (SaveManager.silverCount + SaveManager.goldCount)*100/45;
		// With this, a positive count never shows 0%.
		if (SaveManager.silverCount + SaveManager.goldCount > 0) {
			percent = percent==0?1:percent;
		}

		if (percent > 100) {
			percent = 100;
		}

		this.percentText = percent + "%";
		// Each new entry starts at slot 0 and re-arms the scene reset in state 3.
		this.cursor = 0;
		this.initDone = 0;
		this.subState = 0;
	}

	/**
	 * Advances the current state by one frame, using GameData.selectedIndex as that frame's input.
	 * State 0 has no case here because render steps through the logos. The playMusic call at the
	 * end runs in every state, including after break mainSwitch.
	 */
	@Override
	public final void update() {
		mainSwitch:
		switch (this.state) {
			case 1: {
				// In the first prompt, selection 5 or 6 sets GameData.soundOn to true and
				// selection 7 sets it to false. Both go to state 2, and any other input is
				// ignored.
				if (GameData.selectedIndex != 6 && GameData.selectedIndex != 5) {
					if (GameData.selectedIndex == 7) {
						GameData.soundOn = false;
						this.state = 2;
						GameData.selectedIndex = 0;
						GameData.resetSwitches();
						this.goToGameMenu();
					}
					break;
				}

				GameData.soundOn = true;
				this.state = 2;
				// selectedIndex is zeroed before goToGameMenu, so the answer key is not also taken
				// as the key that leaves the title in state 2.
				GameData.selectedIndex = 0;
				GameData.resetSwitches();
				this.goToGameMenu();
				break;
			}
	
			case 2: {
				this.goToGameMenu();
				break;
			}
	
			case 3: {
				// initDone makes the actor reset run only once per entry. When GameData.soundOn
				// is false, actors[6] takes the place of actors[2] and starts at x = 320.
				if (this.initDone == 0) {
					for (int i=0; i<this.actors.length-1; i++) {
						if (GameData.soundOn) {
							// Each scene starts with i times 4; for example, entry 3 starts with
							// 12.
							this.actors[i].reset(i<<2);
							if (i == 2) {
								this.actors[i].posX = 320;
							}
						} else if (i == 2) {
							this.actors[6].reset(i<<2);
							this.actors[6].posX = 320;
						} else if (this.actors[i] != null) {
							this.actors[i].reset(i<<2);
						}
					}
	
					this.initDone++;
				}
	
				for (int i=0; i<this.actors.length; i++) {
					if (this.actors[i] != null) {
						this.actors[i].tick();
					}
				}
	
				// Entry 5 is the last scene the loop resets. Once it reports state 2, the menu
				// starts taking input.
				if (this.actors[5].state == 2) {
					this.state = 4;
				}
	
				this.background.sprite.play(0, 0);
				break;
			}
	
			case 4: {
				stateSwitch:
				switch (subState) {
					case 0: {
						// Cursors 0..5 wrap around as a ring. Slot 2 and slot 6 are alternatives
						// for the same position, chosen by GameData.soundOn. Moving up from 3 or
						// down from 1 lands on whichever alternative is current, and leaving that
						// slot goes to 1 (up) or 3 (down).
						switch (GameData.selectedIndex) {
							case 1: {
								if (this.cursor == 3) {
									this.cursor = GameData.soundOn?2:6;
									break stateSwitch;
								}
	
								if (this.cursor != 2 && this.cursor != 6) {
									this.cursor--;
									// Example: moving up from 0 gives -1, which wraps to 5.
									this.cursor = this.cursor<0?5:this.cursor;
									break stateSwitch;
								}
	
								this.cursor = 1;
								break stateSwitch;
							}
	
							case 2: {
								if (this.cursor == 1) {
									this.cursor = GameData.soundOn?2:6;
									break stateSwitch;
								}
	
								if (this.cursor != 2 && this.cursor != 6) {
									this.cursor++;
									// Example: moving down from 5 gives 6, which is a slot
									// alternative, so it wraps to 0.
									this.cursor = this.cursor==6?0:this.cursor;
									break stateSwitch;
								}
	
								this.cursor = 3;
								break stateSwitch;
							}
	
							// Confirm inputs keep the cursor and fall through to start the delay.
							// Input 7 first moves the cursor to slot 7.
							case 5:
							case 6: {
								break;
							}
	
							case 7: {
								this.cursor = 7;
								break;
							}

							// Any other input leaves subState at 0.
							default:
								break stateSwitch;
						}
						this.subState = 1;
						break;
					}
	
					case 1: {
						// Example: subFrame goes 1, 2, 3, 4 over four frames, and the choice is
						// acted on in the following frame.
						this.subFrame++;
						if (this.subFrame == 4) {
							this.subState = 2;
							this.subFrame = 0;
						}
						break;
					}

					case 2: {
						switch (this.cursor) {
							case 0: {
								// When a save exists, state 5 offers the choice. Otherwise the
								// tutorial map starts at once, and break mainSwitch skips the
								// scene update below because this screen is being left.
								if (SaveManager.saved) {
									this.state = 5;
									break;
								}
	
								this.enterMap(true);
								break mainSwitch;
							}
	
							case 1: {
								this.state = 11;
								// loadTexts chooses its text by the new state, so state must be
								// set first. The same order holds for slots 3, 4 and 5.
								this.loadTexts();
								break;
							}
	
							// Choosing slot 2 or 6 toggles GameData.soundOn and moves the cursor
							// to the other alternative, which swaps which of actors[2] and
							// actors[6] is visible.
							case 2: {
								GameData.soundOn = false;
								this.cursor = 6;
								break;
							}
	
							case 3: {
								this.state = 6;
								this.loadTexts();
								break;
							}
	
							case 4: {
								this.state = 7;
								this.loadTexts();
								break;
							}
	
							case 5: {
								this.state = 8;
								this.loadTexts();
								break;
							}
	
							case 6: {
								GameData.soundOn = true;
								this.cursor = 2;
								break;
							}
	
							case 7: {
								// Slot 7 is reached only through input 7 and opens moreGames with
								// exitMode false. The quit confirmation in state 8 uses true.
								this.game.setScreen(this.game.moreGames);
								this.game.moreGames.exitMode = false;
								break;
							}

							default:
								break;
						}
	
						this.subState = 0;
						break;
					}

					default:
						break;
				}
	
				// Input is cleared on every state 4 frame, so an unused key does not carry into
				// the next frame.
				GameData.resetSwitches();
				this.background.sprite.play(0, 0);
				// While the menu waits, the highlighted scene gets state 1 and the others get 2.
				// During the delay and action frames the highlighted scene gets 0. Slot 7 matches
				// no scene, so every scene gets 2.
				if (this.subState == 0) {
					this.setActorStates(this.cursor, 1);
				} else if (this.subState == 1) {
					this.setActorStates(this.cursor, 0);
				} else if (this.subState == 2) {
					this.setActorStates(this.cursor, 0);
				}
	
				// Visibility follows soundOn on every frame, so a toggle from slot 2 or 6 swaps
				// the shown scene in the same frame.
				if (GameData.soundOn) {
					this.actors[2].visible = true;
					this.actors[6].visible = false;
				} else {
					this.actors[2].visible = false;
					this.actors[6].visible = true;
				}
	
				for (int i = 0; i<this.actors.length; i++) {
					if (this.actors[i] != null) {
						this.actors[i].tick();
					}
				}
				break;
			}

			case 5: {
				switch (GameData.selectedIndex) {
					case 1:
					case 2: {
						// Inputs 1 and 2 both flip continueChoice between 0 and 1.
						this.continueChoice = this.continueChoice==0?1:0;
						break;
					}

					case 5:
					case 6: {
						// continueChoice 0 needs a second confirmation in state 10. Any other value
						// moves to ResultScene and creates scriptRunner first if it is absent.
						if (this.continueChoice == 0) {
							this.state = 10;
							break;
						}

						// The screen switches first. scriptRunner is then created if absent, and
						// EntryRemover runs on it either way.
						this.game.switchScreen(new ResultScene());
						if (this.game.scriptRunner == null) {
							this.game.scriptRunner = new CommandRunner(this.game);
						}

						this.game.scriptRunner.execute(new EntryRemover());
						break;
					}

					case 7: {
						this.state = 4;
						// Backing out restores the default continueChoice of 1, so the next visit
						// starts on the same option.
						this.continueChoice = 1;
						break;
					}

					default:
						break;
				}

				GameData.resetSwitches();
				break;
			}

			case 6:
			case 7: {
				switch (GameData.selectedIndex) {
					case 3: {
						// Paging clamps instead of wrapping. With pageCount 3, forward on page 2
						// stays on 2 and back on page 0 stays on 0.
						this.pageIndex = this.pageIndex>0?this.pageIndex-1:this.pageIndex;
						break;
					}

					case 4: {
						this.pageIndex = this.pageIndex<this.pageCount-1?this.pageIndex+1:this.pageIndex;
						break;
					}

					case 7: {
						this.state = 4;
						// pageIndex is shared with state 11's drawing, so it is reset on leaving.
						this.pageIndex = 0;
						break;
					}

					default:
						break;
				}

				GameData.resetSwitches();
				break;
			}

			case 8: {
				switch (GameData.selectedIndex) {
					case 5:
					case 6: {
						// Confirming the quit opens moreGames with exitMode true.
						this.game.setScreen(this.game.moreGames);
						this.game.moreGames.exitMode = true;
						break;
					}

					case 7: {
						this.state = 4;
						break;
					}

					default:
						break;
				}
				break;
			}

			case 9: {
				// The map is entered only after the intro finishes. continueChoice 0 goes to "map_0",
				// and otherwise the saved level's map is used.
				if (this.introScreen.isFinished()) {
					if (this.continueChoice == 0) {
						this.enterMap(true);
						break;
					}
					this.enterMap(false);
				}
				break;
			}

			case 10: {
				switch (GameData.selectedIndex) {
					case 5:
					case 6: {
						// Resets the save to its defaults and writes it out, and clears the save
						// flag, before the intro starts.
						this.game.keyInput.resetAndSave();
						SaveManager.saved = false;
						// introScreen gets mode 4 before state 9 starts polling isFinished.
						this.introScreen.setMode(4);
						this.state = 9;
						break;
					}

					case 7: {
						this.state = 5;
						break;
					}

					default:
						break;
				}
				break;
			}

			case 11: {
				switch (GameData.selectedIndex) {
					case 6: {
						try {
							// Opens the URL from the GameCenterUrl application property and quits.
							// If anything throws, the exception is printed and the prompt stays
							// open.
							MainLet.instance.platformRequest(MainLet.instance.getAppProperty("GameCenterUrl"));
							MainLet.quitApp();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}

					case 7: {
						// Back returns to state 3 rather than 4. initDone is already 1, so the
						// scene reset there is skipped and only the ticking and the wait on entry
						// 5 remain.
						this.state = 3;
						this.confirmText = null;
						break;
					}

					default:
						break;
				}

				GameData.resetSwitches();
				break;
			}

			default:
				break;
		}
	
		game.playMusic();
	}

	/**
	 * Draws the current state. In state 0 it also loads and steps through the logos and switches
	 * to state 1 itself, so logo timing counts rendered frames.
	 */
	public final void render(Graphics graphics) {
		switch (this.state) {
			case 0: {
				// Logos load on the first call, and that frame draws nothing because logoIndex is
				// still 0.
				if (this.logoImages == null) {
					this.loadLogos();
					if (this.logoIndex == 0) {
						return;
					}
				}
	
				// -1 is opaque white, and anchor 3 centres the logo on the 320x240 screen.
				graphics.setColor(-1);
				graphics.fillRect(0, 0, 320, 240);
				graphics.drawImage(this.logoImages[this.logoIndex], 160, 120, 3);
				if (this.frameCounter < logoDelay) {
					this.frameCounter++;
					return;
				}
	
				this.frameCounter = 0;
				if (this.logoIndex < this.logoCount - 1) {
					// Each shown logo is dropped before the next one, and the whole array is
					// dropped after the last.
					this.logoImages[this.logoIndex] = null;
					this.logoIndex++;
					return;
				}
	
				this.logoImages = null;
				this.state = 1;
				return;
			}
	
			case 1: {
				// -16777216 is opaque black. Anchors 65, 36 and 40 centre the question on its
				// baseline and put the two answers in the bottom-left and bottom-right corners.
				graphics.setColor(-16777216);
				graphics.fillRect(0, 0, 320, 240);
				graphics.setColor(-1);
				graphics.setFont(GameData.smallFont);
				graphics.drawString("是否开启声音？", 160, 120, 65);
				graphics.drawString("是", 0, 240, 36);
				graphics.drawString("否", 320, 240, 40);
				return;
			}
	
			case 2: {
				this.background.sprite.play(1, 0);
				this.background.draw(graphics, 160, 120);
				this.rotation++;
				// Example: rotation rises from 121 to 360, and 361 wraps back to 121. The copy
				// drawn at rotation-240 fills the gap above.
				this.rotation = this.rotation>360?this.rotation-240:this.rotation;
				this.background.sprite.play(2, 0);
				this.background.draw(graphics, 160, this.rotation);
				this.background.draw(graphics, 160, this.rotation-240);
				this.background.sprite.play(0, 0);
				this.background.draw(graphics, 160, 120);
				graphics.setColor(-1);
				// hide the prompt on every tenth frame so it blinks
				if ((GameData.frameCount+1)/10*10-1 != GameData.frameCount) {
					graphics.setFont(GameData.smallFont);
					graphics.drawString("按任意键继续游戏", 160, 216, 17);
				}
				return;
			}
	
			case 3:
			case 4: {
				graphics.setColor(-16777216);
				graphics.fillRect(0, 0, 320, 240);
				this.background.sprite.play(1, 0);
				this.background.draw(graphics, 160, 120);
				this.rotation++;
				this.rotation = this.rotation>360?this.rotation-240:this.rotation;
				this.background.sprite.play(2, 0);
				this.background.draw(graphics, 160, this.rotation);
				this.background.draw(graphics, 160, this.rotation-240);
	
				for (int i = 0; i < this.actors.length; i++) {
					if (this.actors[i] != null) {
						this.actors[i].draw(graphics, this.actors[i].posX, this.actors[i].posY);
					}
				}
	
				// Anchor 0 is top-left, so the image sits flush with the bottom-right corner.
				graphics.drawImage(this.recordImage, 320-this.recordImage.getWidth(), 240-this.recordImage.getHeight(), 0);
				return;
			}
	
			case 5: {
				this.background.sprite.play(1, 0);
				this.background.draw(graphics, 160, 120);
				// The panel is two layers, offset 3 and then offset 0, drawn at the same point.
				// States 8 and 10 repeat this, and state 11 draws them in the opposite order.
				this.menuSprite.setFrameOffset(3, 0);
				this.menuSprite.update();
				this.menuSprite.draw(graphics, 160, 120);
				this.menuSprite.setFrameOffset(0, 0);
				this.menuSprite.update();
				this.menuSprite.draw(graphics, 160, 120);
				this.soundSprite.setFrameOffset(2, 0);
				this.soundSprite.update();
				this.soundSprite.draw(graphics, 160, 120);
				int cursorX;
				int cursorY;
				// Choice 0 uses option image B, icon A and font set A, with the cursor at
				// (121,170). Choice 1 uses the opposite set, with the cursor at (126,95).
				if (this.continueChoice == 0) {
					graphics.drawImage(this.optionImageB, 140, 143, 20);
					graphics.drawImage(this.iconImageA, 107, 100, 20);
					cursorX = 121;
					cursorY = 170;
					this.timeFontA.drawString(graphics, this.levelText, 140, 65, 2, 1);
					this.scoreFontA.drawString(graphics, this.percentText, 178, 103, 2, 1);
				} else {
					graphics.drawImage(this.optionImageA, 140, 143, 20);
					graphics.drawImage(this.iconImageB, 107, 100, 20);
					cursorX = 126;
					cursorY = 95;
					this.timeFontB.drawString(graphics, this.levelText, 140, 65, 2, 1);
					this.scoreFontB.drawString(graphics, this.percentText, 178, 103, 2, 1);
				}
	
				this.cursorSprite.sprite.play(0, 0);
				this.cursorSprite.draw(graphics, cursorX, cursorY);
				return;
			}
	
			case 6: {
				this.drawTextPages(graphics, true);
				return;
			}
	
			case 7: {
				this.drawTextPages(graphics, false);
				return;
			}
	
			case 8: {
				this.background.sprite.play(1, 0);
				this.background.draw(graphics, 160, 120);
				this.menuSprite.setFrameOffset(3, 0);
				this.menuSprite.update();
				this.menuSprite.draw(graphics, 160, 120);
				this.menuSprite.setFrameOffset(0, 0);
				this.menuSprite.update();
				this.menuSprite.draw(graphics, 160, 120);
				this.titleSprite.setFrameOffset(0, 0);
				this.titleSprite.update();
				this.titleSprite.draw(graphics, 160, 120);
				graphics.setFont(GameData.smallFont);
	
				// Every line is drawn without paging, spaced by the smallFont height plus 2,
				// starting at y 60.
				for (int i = 0; i < this.confirmLines.length; i++) {
					graphics.drawString(this.confirmLines[i], 160, 60+i*(GameData.smallFont.getHeight()+2), 17);
				}
				return;
			}
	
			case 9: {
				this.introScreen.paint(graphics);
				return;
			}
	
			case 10: {
				this.background.sprite.play(1, 0);
				this.background.draw(graphics, 160, 120);
				this.menuSprite.setFrameOffset(3, 0);
				this.menuSprite.update();
				this.menuSprite.draw(graphics, 160, 120);
				this.menuSprite.setFrameOffset(0, 0);
				this.menuSprite.update();
				this.menuSprite.draw(graphics, 160, 120);
				this.titleSprite.setFrameOffset(0, 0);
				this.titleSprite.update();
				this.titleSprite.draw(graphics, 160, 120);
				if (this.warningImage != null) {
					graphics.drawImage(this.warningImage, 110, 65, 20);
				}
	
				return;
			}
	
			case 11: {
				this.background.sprite.play(1, 0);
				this.background.draw(graphics, 160, 120);
				this.menuSprite.setFrameOffset(0, 0);
				this.menuSprite.update();
				this.menuSprite.draw(graphics, 160, 120);
				this.menuSprite.setFrameOffset(3, 0);
				this.menuSprite.update();
				this.menuSprite.draw(graphics, 160, 120);
				this.titleSprite.setFrameOffset(0, 0);
				this.titleSprite.update();
				this.titleSprite.draw(graphics, 160, 120);
	
				for (int i = 0; i < this.linesPerPage; i++) {
					if (i+this.pageIndex*this.linesPerPage+1>this.confirmText.length) {
						i = this.linesPerPage;
					} else {
						graphics.drawString(this.confirmText[i+this.pageIndex*this.linesPerPage], 87, 65+i*GameData.fontHeight, 20);
					}
				}
				return;
			}

			default:
				break;
		}
	}

	public final void pause() {
		game.stopMusic();
	}

	public final void resume() {
		game.playMusic();
	}

	/**
	 * The tutorial flag selects "map_0". Otherwise the map comes from the level indexed by
	 * SaveManager.levelIndex[0]. A fresh CommandRunner is installed before switching screens.
	 */
	private void enterMap(boolean tutorial) {
		String mapName = tutorial?"map_0":WorldMapLoader.tiles[SaveManager.levelIndex[0]].label;
		// stage is static on GameController and is set before the screen switch that shows it.
		GameController.stage = new MapScene(mapName);
		game.scriptRunner = new CommandRunner(game);
		game.scriptRunner.execute(new EntryRemover());
		game.switchScreen(GameController.stage);
	}

	private void goToGameMenu() {
		background.sprite.play(0, 0);
		// Any nonzero input leaves the title. Zero leaves state 2 unchanged.
		if (GameData.selectedIndex != 0) {
			this.state = 3;
			GameData.resetSwitches();
		}
	}

	private void loadLogos() {
		Vector vl =new Vector();
		// Tries /logo0.png through /logo98.png. A failed load leaves image null.
		for(int i=0;i<99;i++) {
			Image image = null;
			try {
				image = Image.createImage("/logo" + i + ".png");
			} catch (IOException e) {}
			if(image == null) {
				// A missing logo0 sets state 1, so the logo phase is skipped even though the scan
				// goes on. A gap at any later index ends the scan.
				if (i==0) {
					state = 1;
				} else {
					break;
				}
			}else {
				vl.addElement(image);
			}
			
		}
		
		// logoCount can be 0 only when logo0 is missing, and then state is already 1, so render
		// leaves state 0 on the next frame.
		logoCount=vl.size();
		logoImages = new Image[logoCount];
		vl.copyInto(logoImages);
		vl.removeAllElements();
	}

	private void loadTexts() {
		// Picks the text by the current state, so callers set state first. Each call goes through
		// wrapText and replaces linesPerPage and pageCount.
		switch (this.state) {
			case 6 : {
				this.pageLines = wrapText(GameStrings.helpText, 110, 110);
				break;
			}
	
			case 7 : {
				this.pageLines = wrapText(GameStrings.aboutText, 110, 110);
				break;
			}
	
			case 8 : {
				this.confirmLines = wrapText("确定要退出游戏吗？", 110, 90);
				break;
			}
	
			case 11 : {
				// Wrapped at 150 instead of 110, and drawn from x 87 in render state 11.
				this.confirmText = wrapText("进行联网操作将自动关闭游戏程序,是否继续？", 150, 110);
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Loads no text, so a caller entering state 6, 7, 8 or 11 this way must make sure that state's
	 * lines already exist.
	 */
	public final void setState(int state) {
		this.state = state;
	}

	/**
	 * Splits text on '|' into paragraphs, wraps each one with smallFont at the given width, and
	 * joins the lines in order. It also sets linesPerPage from pageHeight and fontHeight, and sets
	 * pageCount from the line total.
	 */
	private String[] wrapText(String text, int width, int pageHeight) {
		String[] rawLines = GameUtil.split(text, "|");
		Vector tmpVector = new Vector();
	
		for (int i = 0; i < rawLines.length; i++) {
			String[] wrapped = GameUtil.wrapText(GameData.smallFont, rawLines[i], width);
			for (int j = 0; j < wrapped.length; j++) {
				tmpVector.addElement(wrapped[j]);
			}
		}
	
		String[] result = new String[tmpVector.size()];
		tmpVector.copyInto(result);
		linesPerPage = pageHeight / GameData.fontHeight;
		// Ceiling division. For example, pageHeight 110 with fontHeight 16 gives 6 lines per page,
		// and 13 wrapped lines give 2 + 1 = 3 pages. If fontHeight is larger than pageHeight,
		// linesPerPage is 0 and this line throws ArithmeticException.
		pageCount = result.length / linesPerPage + (result.length % linesPerPage == 0 ? 0 : 1);
	
		System.out.println(" | " + pageHeight + " | " + GameData.fontHeight + " | " + linesPerPage + " | " + result.length + " | " + pageCount);
	
		return result;
	}

	/**
	 * Draws one page of pageLines for states 6 and 7. showHelp picks title frame 1 for help and
	 * frame 2 for about.
	 */
	private void drawTextPages(Graphics graphics, boolean showHelp) {
		background.sprite.play(1, 0);
		background.draw(graphics, 160, 120);
	
		menuSprite.setFrameOffset(3, 0);
		menuSprite.update();
		menuSprite.draw(graphics, 160, 120);
	
		if (showHelp) {
			titleSprite.setFrameOffset(1, 0);
		} else {
			titleSprite.setFrameOffset(2, 0);
		}
		titleSprite.update();
		titleSprite.draw(graphics, 160, 120);
	
		// The back arrow at x 130 appears only after the first page, and the forward arrow at x
		// 190 only before the last page.
		if (pageIndex != 0) {
			arrowSprite.setFrameOffset(1, 0);
			arrowSprite.update();
			arrowSprite.draw(graphics, 130, 213);
		}
	
		if (pageIndex < pageCount - 1) {
			arrowSprite.setFrameOffset(0, 0);
			arrowSprite.update();
			arrowSprite.draw(graphics, 190, 213);
		}
	
		int currentPage = pageIndex + 1;
		// An empty text has pageCount 0 but is labelled 1/1.
		int totalPages = (pageCount == 0) ? 1 : pageCount;
	
		graphics.setFont(GameData.smallFont);
		graphics.drawString(currentPage + "/" + totalPages, 160, 213 - GameData.fontHeight / 2, 17);
	
		// Stops early in the same way as render state 11, so a short last page draws only its
		// remaining lines.
		for (int i = 0; i < linesPerPage; i++) {
			if (i + pageIndex * linesPerPage + 1 > pageLines.length) {
				i = linesPerPage;
			} else {
				graphics.drawString(pageLines[i + pageIndex * linesPerPage], 107, 65 + i * GameData.fontHeight, 20);
			}
		}
	}

	/**
	 * Gives the selected scene selectedState and every other scene 2, skipping null entries. A
	 * selected value with no entry, such as 7, sets every scene to 2.
	 */
	private void setActorStates(int selected, int selectedState) {
		for (int i = 0; i < this.actors.length; i++) {
			if (i == selected) {
				if (this.actors[i] != null) {
					this.actors[i].state = selectedState;
				}
			} else if (this.actors[i] != null) {
				this.actors[i].state = 2;
			}
		}
	}
}
