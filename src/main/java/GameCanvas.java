/*
 * Runs the game's 176×208 screens as one state machine. onRender calls updateScreen and then
 * drawScreen on every frame, and both switch on screenId to call the start, update, draw and stop
 * helpers of the current screen. setScreen changes screens: it clears input, lets leaveScreen tear
 * down the old screen and prepare the new one, and resets stepCount to 0 so that the next
 * updateScreen runs the new screen's start code once. All state is static and shared: gameFlags
 * bits let each screen's helpers run, pendingFlags asks for one-off redraws, and mapSprites with
 * buttonIcons hold the soft buttons that most screens reuse. Progress for 80 slots is packed into
 * saveBuffer and kept in a record store by saveGame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Nearly every field and method is static, so all instances share one screen state; the
 * constructor only records whether the device reports pointer events.
 */
public class GameCanvas extends BaseCanvas
{
	/**
	 * Set once in the constructor from hasPointerEvents(); picks tap-wording texts and the touch
	 * help text table.
	 */
	public static boolean isPointerEnabled()
	{
		return pointerMode;
	}

	/**
	 * Key slots 7 to 15 take the digits 1 to 9, 16 and 17 take '*' and '#', 1 to 5 take game
	 * actions, and 18 and 19 take the soft keys -6 and -7. Soft key slots 18 and 19 are the ones
	 * updateMenuSprites and updateLevel test.
	 */
	public void onStart()
	{
		super.onStart();
		initKeyMappings();
		/* map device key codes to the game's key slots */
		setKeyMapping(false, 49, 7);
		setKeyMapping(false, 50, 8);
		setKeyMapping(false, 51, 9);
		setKeyMapping(false, 52, 10);
		setKeyMapping(false, 53, 11);
		setKeyMapping(false, 54, 12);
		setKeyMapping(false, 55, 13);
		setKeyMapping(false, 56, 14);
		setKeyMapping(false, 57, 15);
		setKeyMapping(false, 35, 17);
		setKeyMapping(false, 42, 16);
		// Codes 1, 6, 2, 5 and 8 are the MIDP game-action constants UP, DOWN, LEFT, RIGHT and
		// FIRE; mapKey turns navigation keys into these codes, so these entries put them in slots
		// 1 to 5.
		setKeyMapping(false, 1, 1);
		setKeyMapping(false, 6, 2);
		setKeyMapping(false, 2, 3);
		setKeyMapping(false, 5, 4);
		setKeyMapping(false, 8, 5);
		// mapKey returns -6 and -7 unchanged, so the soft keys arrive here as raw codes and land
		// in slots 18 and 19.
		setKeyMapping(false, -6, 18);
		setKeyMapping(false, -7, 19);
		BaseCanvas.setFrameRate(30);
		BaseCanvas.setIdleDelay(1000);
	}

	/**
	 * Builds the code handed to BaseCanvas. Soft keys and digit, star and pound keys come back
	 * unchanged. Any other key becomes its game action when that action is UP, DOWN, LEFT, RIGHT
	 * or FIRE, and keeps its raw code otherwise. Example: a key whose getGameAction is UP comes
	 * back as 1, which onStart maps to slot 1.
	 */
	private final int mapKey(int keyCode, int softLeft, int softRight)
	{
		if (keyCode == softLeft || keyCode == softRight)
			return keyCode;
		/* digit, star and pound keys keep their codes, other keys become game actions */
		try {
			// Digit keys skip getGameAction because some devices report digits as game actions
			// too, which would turn number presses into arrows.
			switch (keyCode) {
			case KEY_NUM0:
			case KEY_NUM1:
			case KEY_NUM2:
			case KEY_NUM3:
			case KEY_NUM4:
			case KEY_NUM5:
			case KEY_NUM6:
			case KEY_NUM7:
			case KEY_NUM8:
			case KEY_NUM9:
			case KEY_POUND:
			case KEY_STAR:
				break;
			default:
				// getGameAction throws IllegalArgumentException for a code that is not a valid key
				// code; the catch below then keeps the raw code.
				int action = getGameAction(keyCode);
				if (action == UP || action == DOWN || action == LEFT || action == RIGHT || action == FIRE)
					return action;
			}
		}
		catch (Exception e) {
			/* fall back to the raw key code */
		}
		// Reached for digit, star and pound keys, for keys whose action is none of the five (such
		// as GAME_A), and after getGameAction fails.
		return keyCode;
	}

	/**
	 * pointerMode is static, so the canvas constructed last decides the touch wording and help
	 * texts for the whole game.
	 */
	public GameCanvas(Object main, Object display)
	{
		super(main, display);
		/* check for touchscreen support */
		pointerMode = hasPointerEvents();
	}

	/**
	 * Clears held keys and stops all effects, so nothing keeps playing or stays pressed while the
	 * app is stopped.
	 */
	public void onStop()
	{
		super.onStop();
		BaseCanvas.clearKeyStates();
		Effects.stopAll();
	}

	public void onUpdate()
	{
		super.onUpdate();
		// Once a screen has passed its start step (stepCount 512 or more), the buffer is painted
		// with the background and then filled black. stepCount is pinned at 512, so the next
		// updateScreen takes the returned-to branch and runs that screen's setup again.
		if (stepCount >= 512) {
			TextRenderer.drawBackground(buffer, 0, 0, 176, 208);
			/* blank the screen */
			buffer.setColor(0);
			buffer.fillRect(0, 0, 176, 208);
			stepCount = 512;
		}
		if (screenId == 10) {
			setScreen(8);
			ResourceBank.setPaused(true);
		}
		// A level (10) moves to the pause menu (8) with ResourceBank paused. The hint screen (3)
		// also sets pendingFlags bit 16 so drawHint redraws the whole picture, then falls through
		// to play transition (1, 0) like screens 11, 7, 6 and 4.
		switch (screenId) {
		case 10:
			setScreen(8);
			ResourceBank.setPaused(true);
			break;
		case 3:
			pendingFlags |= 16;
			/* falls through */
		case 11:
		case 7:
		case 6:
		case 4:
			startTransition(1, 0);
			break;
		}
	}

	/**
	 * All three key callbacks run the code through mapKey with -6 and -7 as the soft keys, so a
	 * key's press, repeat and release reach BaseCanvas as the same translated code.
	 */
	public void keyPressed(int keyCode)
	{
		int key = mapKey(keyCode, -6, -7);
		super.keyPressed(key);
	}

	public void keyRepeated(int keyCode)
	{
		int key = mapKey(keyCode, -6, -7);
		super.keyRepeated(key);
	}

	public void keyReleased(int keyCode)
	{
		int key = mapKey(keyCode, -6, -7);
		super.keyReleased(key);
	}

	public void onRender()
	{
		// Shows a full-screen prompt (text 25, or 26 in pointer mode) until a tap anywhere or
		// fire; each frame without that input returns early. The tap or fire sets screenId to -1
		// and lets the rest of this call run, so showNotify runs once through repaintPending in
		// the same pass.
		if (screenId != -1 && !TextRenderer.isDisplayed(keyHandler)) {
			repaintPending = true;
			/* clear the whole canvas */
			buffer.setClip(0, 0, getWidth(), getHeight());
			buffer.setColor(0);
			buffer.fillRect(0, 0, getWidth(), getHeight());
			TextRenderer.loadFont(0);
			if (!TextRenderer.isLanguageLoaded())
				TextRenderer.loadLanguage(0);
			TextRenderer.setFont(0);
			int frameId = 25;
			if (isPointerEnabled())
				frameId = 26;
			// The block is wrapped to the full width and centred on the canvas; anchor 3 is
			// HCENTER | VCENTER in Graphics terms.
			TextRenderer.drawTextBlock(TextRenderer.getText(frameId), buffer, getWidth(), getWidth() / 2, getHeight() / 2, 3);
			/* wait here until the player taps or presses fire */
			if (!pointerReleasedIn(0, 0, getWidth(), getHeight()) && !isFirePressed())
				return;
			screenId = -1;
		}
		if (repaintPending) {
			repaintPending = false;
			showNotify();
		}
		updateScreen();
		// updateScreen has just run the current screen's start code, which sets stepCount to 513,
		// so the screen is drawn in the frame it starts. If updateScreen switched screens,
		// setScreen left stepCount at 0 and nothing is drawn until the next frame.
		if (stepCount > 512)
			drawScreen(buffer);
	}

	/* draw the current screen */
	static final void drawScreen(Graphics buffer)
	{
		switch (screenId) {
		case 10:
			drawLevel(buffer);
			drawMenuSprites(buffer);
			break;
		case 9:
			drawLoading(buffer);
			drawMenuSprites(buffer);
			break;
		case 0:
			drawSplash(buffer);
			break;
		case 11:
			drawMessage(buffer);
			break;
		case 15:
			drawStory(buffer);
			break;
		case 13:
			MenuScreen.paint(buffer);
			TextRenderer.setFont(0);
			TextRenderer.drawBackground(buffer, 0, 0, 176, TextRenderer.getFontHeight() * 2);
			// Title strip: the background covers two font heights, then text 27 is drawn at x 88
			// (half of 176), one font height down. Anchor 17 is TOP | HCENTER in Graphics terms.
			TextRenderer.drawTextBlock(TextRenderer.getText(27), buffer, 176, 88, TextRenderer.getFontHeight(), 17);
			drawMenuSprites(buffer);
			break;
		case 12:
			drawGallery(buffer);
			break;
		case 14:
			drawResults(buffer);
			break;
		case 4:
			MenuScreen.paint(buffer);
			drawMenuSprites(buffer);
			break;
		case 6:
			MenuScreen.paint(buffer);
			drawMenuSprites(buffer);
			break;
		case 8:
			MenuScreen.paint(buffer);
			break;
		case 7:
			drawHelp(buffer);
			break;
		case 1:
			MenuScreen.paint(buffer);
			TextRenderer.setFont(0);
			TextRenderer.drawBackground(buffer, 0, 0, 176, TextRenderer.getFontHeight() * 2);
			TextRenderer.drawTextBlock(TextRenderer.getText(23), buffer, 176, 88, TextRenderer.getFontHeight(), 3);
			// The right button is shown only when the language menu was reached from options (6),
			// as in updateScreen case 1. Setting the buttons on every draw keeps their icons
			// correct while this screen is shown.
			if (lastScreenId == 6) {
				setMenuButtons(3, 2);
				drawMenuSprites(buffer);
			}
			else {
				setMenuButtons(-1, 2);
				drawMenuSprites(buffer);
			}
			break;
		case 2:
			MenuScreen.paint(buffer);
			TextRenderer.setFont(0);
			TextRenderer.drawBackground(buffer, 0, 0, 176, TextRenderer.getFontHeight() * 2);
			TextRenderer.drawTextBlock(TextRenderer.getText(24), buffer, 176, 88, TextRenderer.getFontHeight(), 3);
			drawMenuSprites(buffer);
			break;
		case 3:
			drawHint(buffer);
			break;
		}
	}

	/* update the current screen; step 0 means freshly entered, 512 means returned to */
	static final void updateScreen()
	{
		switch (screenId) {
		case 0:
			if (stepCount == 0) {
				stepCount = 512 + 1;
				startSplash();
			}
			updateSplash();
			break;
		case 10:
			if (stepCount == 0) {
				stepCount = 512 + 1;
				enterLevel();
				startTransition(2, 0);
			}
			else if (stepCount == 512) {
				stepCount = 512 + 1;
				gameFlags |= FLAG_LEVEL;
				returnToLevel();
				ResourceBank.setActive(true);
				startTransition(2, 0);
			}
			updateLevel();
			break;
		case 9:
			// The loading screen is set up by startLoading, which callers run before setScreen(9),
			// so entering only marks the start step as done.
			if (stepCount == 0 || stepCount == 512) {
				stepCount = 512 + 1;
			}
			updateLoading();
			break;
		case 6:
			if (stepCount == 0 || stepCount == 512) {
				stepCount = 512 + 1;
				// MenuScreen.show gets the full 176×208 area and the screen's table of text ids;
				// the last argument is true only for the pause menu (8).
				MenuScreen.show(0, 0, 176, 208, optionsMenuIds, false);
				setMenuButtons(3, 2);
			}
			MenuScreen.update();
			updateMenuSprites();
			break;
		case 1:
			if (stepCount == 0 || stepCount == 512) {
				stepCount = 512 + 1;
				endSplash();
				MenuScreen.show(0, 0, 176, 208, languageMenuIds, false);
				if (lastScreenId == 6)
					setMenuButtons(3, 2);
				else
					setMenuButtons(-1, 2);
			}
			MenuScreen.update();
			updateMenuSprites();
			break;
		case 2:
			if (stepCount == 0 || stepCount == 512) {
				stepCount = 512 + 1;
				MenuScreen.show(0, 0, 176, 208, soundMenuIds, false);
				setMenuButtons(-1, 2);
			}
			MenuScreen.update();
			updateMenuSprites();
			break;
		case 7:
			if (stepCount == 0 || stepCount == 512) {
				stepCount = 512 + 1;
				startHelp();
			}
			updateHelp();
			break;
		case 8:
			if (stepCount == 0 || stepCount == 512) {
				stepCount = 512 + 1;
				TextRenderer.loadFont(0);
				MenuScreen.show(0, 0, 176, 208, pauseMenuIds, true);
				Effects.stopAll();
			}
			MenuScreen.update();
			break;
		case 3:
			if (stepCount == 0 || stepCount == 512) {
				stepCount = 512 + 1;
				// Drawing here uses the bit 16 that startHint set, so the full picture goes into
				// the buffer once. Later drawHint calls redraw only the prompt line, unless bit 16
				// is set again, as onUpdate does for screen 3.
				drawHint(buffer);
				startTransition(1, 0);
			}
			updateHint();
			break;
		case 5:
			// Screen 5 is chosen by index 1 of the exit menu. Setting screenId to -1 matches no
			// case in updateScreen or drawScreen, and onRender's prompt check skips -1 too.
			screenId = -1;
			break;
		case 13:
			if (stepCount == 0 || stepCount == 512) {
				stepCount = 512 + 1;
				MenuScreen.show(0, 0, 176, 208, exitMenuIds, false);
				setMenuButtons(3, 2);
			}
			MenuScreen.update();
			updateMenuSprites();
			break;
		case 4:
			if (stepCount == 0 || stepCount == 512) {
				stepCount = 512 + 1;
				MenuScreen.show(0, 0, 176, 208, mainMenuIds, false);
				TextRenderer.loadFont(0);
				setMenuButtons(-1, 2);
				// A failure in Effects.isPlaying is ignored, and the main menu then opens without
				// the transition.
				try {
					if (!Effects.isPlaying(0)) {
						startTransition(1, 0);
					}
				}
				catch (Exception e) {
				}
			}
			MenuScreen.update();
			updateMenuSprites();
			break;
		case 15:
			if (stepCount == 0 || stepCount == 512) {
				startStory();
				stepCount = 512 + 1;
			}
			updateStory();
			break;
		case 12:
			if (stepCount == 0 || stepCount == 512) {
				stepCount = 512 + 1;
				startGallery();
			}
			updateGallery();
			break;
		case 11:
			if (stepCount == 0 || stepCount == 512) {
				stepCount = 512 + 1;
				startMessage();
			}
			updateMessage();
			break;
		case 14:
			if (stepCount == 0 || stepCount == 512) {
				startResults();
				stepCount = 512 + 1;
			}
			updateResults();
			break;
		}
		// Effects.update runs on every frame, after the screen's own update, whichever screen is
		// active.
		Effects.update();
	}

	/**
	 * The order matters. leaveScreen reads screenId before it changes, so teardown runs for the
	 * old screen and setup for the new one. stepCount 0 makes updateScreen run the new screen's
	 * start code, and lastScreenId keeps the old screen for advanceScreen and for the language
	 * menu's choice of buttons.
	 */
	public static final void setScreen(int newScreenId) {
		BaseCanvas.clearKeyStates();
		BaseCanvas.clearPointerStates();
		leaveScreen(newScreenId);
		stepCount = 0;
		lastScreenId = screenId;
		screenId = newScreenId;
		menuPos = 0;
	}

	/* return to the previous screen */
	private static final void advanceScreen()
	{
		if (screenId == 6)
			lastScreenId = 4;
		if (screenId == 8 && (gameFlags & FLAG_LEVEL) != 0)
			lastScreenId = 10;
		setScreen(lastScreenId);
		stepCount = 512;
	}

	/**
	 * Leaving the level (10) releases it unless the target is pause (8). Leaving pause releases it
	 * only when the target is the main menu (4). A paused level therefore survives until play
	 * resumes or the player quits to the menu.
	 */
	private static final void leaveScreen(int newScreenId) {
		/* leave the current screen */
		switch (screenId) {
		case 8:
			if (newScreenId == 4)
				ResourceBank.releaseLevel();
			break;
		// updateSplash leaves the splash only for screen 9. This reads the save record and queues
		// the loading target: 2 (sound menu) when a stored language exists, otherwise 1 (language
		// menu).
		case 0: {
			endSplash();
			int nextScreen = 2;
			// saveGame(false) loads the stored record, which sets selectedLanguage. If nothing is
			// stored, selectedLanguage keeps -1.
			saveGame(false);
			/* without a stored language the language menu comes first */
			if (selectedLanguage != -1) {
				TextRenderer.loadLanguage(selectedLanguage);
			}
			else {
				nextScreen = 1;
			}
			// Phase 1 makes updateLoading load the font, resource file "/0" and the sounds before
			// entering nextScreen.
			startLoading(nextScreen, 1);
			break;
		}
		case 9:
			stopLoading();
			break;
		case 14:
			stopResults();
			break;
		case 12:
			stopGallery();
			break;
		case 15:
			stopStory();
			break;
		case 7:
			stopHelp();
			break;
		case 2:
			MenuScreen.hide();
			Sprite.background = null;
			break;
		case 10:
			if (newScreenId != 8)
				ResourceBank.releaseLevel();
			break;
		case 3:
			stopHint();
			break;
		}
		/* prepare the new screen */
		switch (newScreenId) {
		case 10:
			Sprite.background = null;
			MenuScreen.hide();
			clearMenuButtons();
			break;
		case 4:
			// Entering the main menu releases any level and resets the game state, whichever
			// screen it comes from.
			ResourceBank.releaseLevel();
			ResourceBank.resetGame();
			break;
		}
	}

	/**
	 * The logo is centred horizontally and placed one third of the way into the free height: a
	 * 100-pixel-high image gets y = (208 − 100) / 3 = 36. Language 0 is loaded for the splash; the
	 * saved choice is read only when the splash ends.
	 */
	private static final void startSplash() {
		splashTime = System.currentTimeMillis();
		short[] splashData = { 103, 0, 0, 0 };
		splashSprite = new Sprite(splashData);
		splashSprite.setPosition((176 - splashSprite.image.getWidth()) / 2, (208 - splashSprite.image.getHeight()) / 3);
		/* create background */
		short[] splashBack = { 100, 0, 0, 176, 208 };
		splashBackground = new Sprite(splashBack);
		splashBackground.setColor(0x00FFFFFF);
		splashBackground.setFlags(256);
		TextRenderer.loadLanguage(0);
		gameFlags |= FLAG_LOADING;
	}

	/**
	 * Clearing FLAG_LOADING turns drawSplash and updateSplash into no-ops, so the sprites can be
	 * dropped right after.
	 */
	private static final void endSplash() {
		gameFlags &= ~FLAG_LOADING;
		splashSprite = null;
		splashBackground = null;
		TextRenderer.freeMemory();
	}

	private static final void drawSplash(Graphics buffer) {
		if ((gameFlags & FLAG_LOADING) == 0)
			return;
		/* background first, then the logo */
		splashBackground.draw(BaseCanvas.buffer, 0, 0);
		splashSprite.draw(BaseCanvas.buffer, 0, 0);
	}

	/**
	 * Runs only while FLAG_LOADING is set. The switch to screen 9 goes through leaveScreen case 0,
	 * which reads the save and queues the loading target.
	 */
	private static final void updateSplash() {
		if ((gameFlags & FLAG_LOADING) == 0)
			return;
		splashBackground.update();
		splashSprite.update();
		/* show the splash for three seconds */
		if (System.currentTimeMillis() >= splashTime + 3000L)
			setScreen(9);
	}

	/* show the loading screen, then go to nextScreen */
	private static final void startLoading(int nextScreen, int phase)
	{
		loadingScreen = nextScreen;
		prepareLoading();
		loadingPhase = phase;
		loadingProgress = 0;
		setMenuButtons(-1, -1);
		gameFlags |= FLAG_LOADBAR;
		pendingFlags |= 8;
	}

	/**
	 * Dropping the whole loadingSprites array means prepareLoading builds new sprites for the next
	 * loading session.
	 */
	private static final void stopLoading() {
		gameFlags &= ~FLAG_LOADBAR;
		loadingPhase = 0;
		loadingSprites = null;
		ResourceBank.unloadFrames(0);
		TextRenderer.freeMemory();
	}

	/**
	 * The indicator is centred at x 88 with its bottom at y 197: a 20×10 frame goes to (78, 187).
	 * The text line sits one font height plus 2 pixels above it, so with a 12-pixel font
	 * loadingBarY is 187 − 12 − 2 = 173.
	 */
	private static final void prepareLoading() {
		if (loadingSprites == null)
			loadingSprites = new Sprite[2];
		if (loadingSprites[1] == null) {
			short[] loadSprite = { 2, 0, 0 };
			loadingSprites[1] = new Sprite(loadSprite);
		}
		TextRenderer.loadFont(0);
		/* center the indicator near the bottom */
		Frame tileFrame = loadingSprites[1].frames;
		loadingSprites[1].setAnimation(0, 1);
		loadingSprites[1].x = (short)(88 - tileFrame.getWidth(0) / 2);
		loadingSprites[1].y = (short)(197 - tileFrame.getHeight(0));
		loadingSprites[1].baseX = loadingSprites[1].x;
		loadingSprites[1].baseY = loadingSprites[1].y;
		loadingSprites[1].setFlags(256);
		ensureLoadingSprite();
		/* text line above the loading indicator */
		loadingBarY = loadingSprites[1].y - TextRenderer.getFontHeight() - 2;
		TextRenderer.setTextStyle(10, 0, 0);
	}

	/**
	 * For a level target the whole screen is first filled with a solid colour behind the sprites.
	 * The text is drawn only while pendingFlags bit 8 is set, and the bit is cleared afterwards,
	 * so it is redrawn only when startLoading or updateLoading set it again.
	 */
	private static final void drawLoading(Graphics buffer) {
		if ((gameFlags & FLAG_LOADBAR) == 0)
			return;
		if (loadingScreen == 10 && loadingSprites[0] != null) {
			buffer.setColor(0x0054A5FF);
			buffer.fillRect(0, 0, 176, 208);
		}
		/* draw the sprites, then the text */
		for (int i = 0; i < loadingSprites.length; i++) {
			if (loadingSprites[i] != null)
				loadingSprites[i].draw(buffer, 0, 0);
		}
		if ((pendingFlags & 8) != 0) {
			// The fixed word is used while selectedLanguage is -1; otherwise the word is text 17
			// of the loaded language.
			String loadText = "Loading";
			TextRenderer.setFont(0);
			if (selectedLanguage != -1) {
				TextRenderer.setFont(0);
				loadText = TextRenderer.getText(17);
			}
			// When a level has finished loading and the indicator animation is done, the line
			// shows the press prompt (text 14, or 15 in pointer mode). If text has no background
			// of its own, the strip from loadingBarY to the bottom is filled first so the earlier
			// text does not show through.
			if (loadingProgress >= 100 && loadingSprites[1].isAnimationDone() && loadingScreen == 10) {
				String pressText = TextRenderer.strings[14];
				if (isPointerEnabled()) {
					pressText = TextRenderer.strings[15];
				}
				if (!TextRenderer.textHasBackground) {
					buffer.setColor(0x0054A5FF);
					buffer.fillRect(0, loadingBarY, 176, 208 - loadingBarY);
				}
				TextRenderer.drawString(buffer, pressText, 88, loadingBarY, 1);
			}
			else {
				TextRenderer.drawTextBlock(loadText, buffer, 176, 88, loadingBarY, 1);
			}
			pendingFlags &= ~8;
		}
	}

	/**
	 * The picture is built at most once per loading session. The exit from updateLoading and
	 * releaseLoadingSprite set it to null, so the next session builds a new one.
	 */
	public static final void ensureLoadingSprite() {
		if (loadingSprites[0] == null) {
			Sprite.background = null;
			/* the loading picture depends on the target screen */
			short[] loadSprite = { 5, 0, 0, (short)(loadingScreen == 10 ? 8 : 2) };
			loadingSprites[0] = new Sprite(loadSprite);
		}
		loadingSprites[0].setFlags(256);
	}

	public static final void releaseLoadingSprite() {
		if (loadingSprites[0] != null) {
			loadingSprites[0] = null;
			Sprite.background = null;
			MenuScreen.hide();
		}
	}

	/**
	 * Each call takes one step of the current phase until loadingProgress reaches 100. The screen
	 * then waits for the indicator animation to finish before it enters loadingScreen.
	 */
	private static final void updateLoading() {
		if ((gameFlags & FLAG_LOADBAR) == 0)
			return;
		/* load resources step by step, depending on the phase */
		switch (loadingPhase) {
		// Phase 0 (reopening a slot) only counts up, 10 per frame, so progress reaches 100 after
		// ten frames.
		case 0:
			loadingProgress += 10;
			break;
		// Phase 6 follows the sound menu with target 3. Starting from 0, progress goes to 20 while
		// the font loads; the next call goes to the else branch, which starts the hint and sets
		// progress to 100.
		case 6:
			if (0 <= loadingProgress && loadingProgress < 20) {
				TextRenderer.loadFont(0);
				loadingProgress += 20;
			}
			else if (40 <= loadingProgress && loadingProgress < 60) {
				loadingProgress += 20;
				TextRenderer.freeMemory();
			}
			else {
				startHint();
				loadingProgress = 100;
			}
			break;
		// Phase 1 from 0 goes 0 → 20 (font) → 30 (font) → 50 (resource file and sounds) → 70 →
		// 100, so loading ends after five steps.
		case 1:
			if (0 <= loadingProgress && loadingProgress < 20) {
				TextRenderer.loadFont(0);
				loadingProgress += 20;
			}
			else if (20 <= loadingProgress && loadingProgress < 30) {
				TextRenderer.loadFont(0);
				loadingProgress += 10;
			}
			else if (30 <= loadingProgress && loadingProgress < 40) {
				try {
					// Paths are built by concatenation, so "/" + 7 gives "/7"; the same file is
					// loaded into all three sound slots 0 to 2. A failure is printed and loading
					// goes on.
					loadResourceFile("/" + 0);
					Effects.allocateSounds(3);
					Effects.loadSound("/" + 7, 0);
					Effects.loadSound("/" + 7, 1);
					Effects.loadSound("/" + 7, 2);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				loadingProgress += 20;
			}
			else if (40 <= loadingProgress && loadingProgress < 60) {
				loadingProgress += 20;
			}
			else if (60 <= loadingProgress && loadingProgress < 100) {
				loadingProgress = 100;
			}
			break;
		// Phase 4 loads a level in ten steps. Each +10 range picks the next part, for example
		// progress 30 loads part 3, and the addition after the chain brings progress to 100 right
		// after part 9.
		case 4:
			if (loadingProgress == 0) {
				ResourceBank.loadLevelPart(0);
			}
			else if (10 <= loadingProgress && loadingProgress < 20) {
				ResourceBank.loadLevelPart(1);
			}
			else if (20 <= loadingProgress && loadingProgress < 30) {
				ResourceBank.loadLevelPart(2);
			}
			else if (30 <= loadingProgress && loadingProgress < 40) {
				ResourceBank.loadLevelPart(3);
			}
			else if (40 <= loadingProgress && loadingProgress < 50) {
				ResourceBank.loadLevelPart(4);
			}
			else if (50 <= loadingProgress && loadingProgress < 60) {
				ResourceBank.loadLevelPart(5);
			}
			else if (60 <= loadingProgress && loadingProgress < 70) {
				ResourceBank.loadLevelPart(6);
			}
			else if (70 <= loadingProgress && loadingProgress < 80) {
				ResourceBank.loadLevelPart(7);
			}
			else if (80 <= loadingProgress && loadingProgress < 90) {
				ResourceBank.loadLevelPart(8);
			}
			else if (90 <= loadingProgress && loadingProgress < 100) {
				ResourceBank.loadLevelPart(9);
			}
			loadingProgress += 10;
			break;
		}
		/* don't leave the loading screen while the animation is playing */
		if (loadingProgress >= 100 && loadingSprites[1] != null && loadingSprites[1].isAnimationDone()) {
			// For a level the screen waits for fire, confirm or key slot 11 (the 5 key in
			// onStart's mapping). Meanwhile the indicator gets flag 64, and bit 8 is set on every
			// frame so the press prompt keeps being drawn.
			if (loadingScreen == 10 && !isFirePressed() && !isConfirmPressed() && !isKeyTriggered(11)) {
				/* wait for a key before entering the level */
				if (!loadingSprites[1].hasFlags(64))
					loadingSprites[1].setFlags(64);
				pendingFlags |= 8;
			}
			else {
				// setScreen runs leaveScreen(9), which calls stopLoading and drops loadingSprites.
				// The return skips the sprite loop below, which would otherwise index the dropped
				// array.
				loadingSprites[0] = null;
				Sprite.background = null;
				setScreen(loadingScreen);
				return;
			}
		}
		for (int i = 0; i < loadingSprites.length; i++) {
			if (loadingSprites[i] != null)
				loadingSprites[i].update();
		}
	}

	/**
	 * Loads the picture at path "/3" with second argument 1 (startGallery loads the same path with
	 * 2). It also sets FLAG_HINT and pendingFlags bit 16, so the first drawHint draws the whole
	 * picture.
	 */
	private static final void startHint()
	{
		hintImage = TextRenderer.loadImage("/" + 3, 1);
		TextRenderer.setTextStyle(10, 0, 0);
		gameFlags |= FLAG_HINT;
		pendingFlags |= 16;
	}

	private static final void stopHint() {
		gameFlags &= ~FLAG_HINT;
		hintImage = null;
		TextRenderer.freeMemory();
	}

	/**
	 * After the first call only the bottom strip changes: the prompt sits two font heights above
	 * the bottom, so with a 12-pixel font it starts at y 208 − 24 = 184.
	 */
	private static final void drawHint(Graphics buffer) {
		if ((gameFlags & FLAG_HINT) == 0)
			return;
		TextRenderer.drawBackground(buffer, 0, 0, 176, 208);
		/* the picture is only drawn once */
		if ((pendingFlags & 16) != 0 && hintImage != null)
			buffer.drawImage(hintImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
		pendingFlags &= ~16;
		String pressToPlayText = TextRenderer.strings[14];
		if (isPointerEnabled()) {
			pressToPlayText = TextRenderer.strings[15];
		}
		int wordDrawHeight = 208 - 2 * TextRenderer.getFontHeight();
		/* restore the picture behind the text line */
		if (!TextRenderer.textHasBackground)
			buffer.drawRegion(hintImage, 0, wordDrawHeight, 176, 208 - wordDrawHeight, 0, 0, wordDrawHeight, 0);
		TextRenderer.drawString(buffer, pressToPlayText, 88, wordDrawHeight, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Any key or fire goes to the main menu. Keys and pointer are cleared again after setScreen so
	 * the same press does not act in the new menu.
	 */
	private static final void updateHint() {
		if ((gameFlags & FLAG_HINT) == 0)
			return;
		if (isFirePressed() || isAnyKeyPressed()) {
			setScreen(4);
			clearKeyStates();
			clearPointerStates();
		}
	}

	/**
	 * Indices follow the order of mainMenuIds: 0 opens the gallery (12) with
	 * ResourceBank.startLevel at 0, 1 opens options (6) and 2 opens the exit menu (13).
	 */
	public static final void onMainMenuSelected()
	{
		switch (MenuScreen.selectedIndex) {
		case 0:
			ResourceBank.startLevel = 0;
			setScreen(12);
			Effects.stopAll();
			break;
		case 1:
			setScreen(6);
			break;
		case 2:
			setScreen(13);
			break;
		}
	}

	/**
	 * Every transition and sound played through here uses effect slot 0, which is why the main
	 * menu tests Effects.isPlaying(0) before starting another.
	 */
	public static final void startTransition(int effectA, int effectB)
	{
		Effects.play(0, effectA, effectB, 100, 1);
	}

	/**
	 * Index 0 turns sound off and index 1 turns it on and plays transition (0, 1). Either way the
	 * loading screen then runs phase 6, which leads to the hint screen (3).
	 */
	public static final void onSoundChosen() {
		switch (MenuScreen.selectedIndex) {
		case 0:
			BaseCanvas.setSoundEnabled(false);
			stepCount = 512 + 1;
			break;
		case 1:
			BaseCanvas.setSoundEnabled(true);
			startTransition(0, 1);
			stepCount = 512 + 1;
			break;
		}
		startLoading(3, 6);
		setScreen(9);
	}

	/**
	 * Index 0 toggles sound in place. Turning it on enables sound before playing the transition;
	 * turning it off stops and releases all effects before disabling sound. The other entries open
	 * the language menu (1), help (7) or the message screen (11).
	 */
	public static final void onOptionsSelected() {
		switch (MenuScreen.selectedIndex) {
		case 1:
			setScreen(1);
			break;
		case 0:
			boolean soundOn = !BaseCanvas.isSoundEnabled();
			if (soundOn) {
				BaseCanvas.setSoundEnabled(soundOn);
				startTransition(1, 0);
			}
			else {
				Effects.stopAll();
				Effects.releaseAll();
				BaseCanvas.setSoundEnabled(soundOn);
			}
			MenuScreen.visible = true;
			break;
		case 2:
			setScreen(7);
			break;
		case 3:
			setScreen(11);
			break;
		}
	}

	/**
	 * The choice is saved before it is loaded, so the next start skips the language menu (see
	 * leaveScreen case 0). From options (lastScreenId 6) it goes back there; on first start it
	 * goes on to the sound menu (2).
	 */
	public static final void onLanguageSelected() {
		selectedLanguage = MenuScreen.selectedIndex;
		saveGame(true);
		TextRenderer.loadLanguage(selectedLanguage);
		if (lastScreenId == 6) {
			setScreen(6);
		}
		else {
			setScreen(2);
		}
	}

	/**
	 * Index 0 resumes. FLAG_LEVEL is cleared, advanceScreen goes back to lastScreenId (10 when
	 * paused from a level), and that screen's returned-to branch sets the flag again. Index 1
	 * reloads the current slot through the loading screen in phase 0. Index 2 quits to the main
	 * menu, which releases the level.
	 */
	public static final void onPauseSelected() {
		switch (MenuScreen.selectedIndex) {
		case 0:
			gameFlags &= ~FLAG_LEVEL;
			advanceScreen();
			ResourceBank.setActive(true);
			ResourceBank.setPaused(false);
			break;
		case 1:
			openSlot(ResourceBank.getLevel());
			break;
		case 2:
			setScreen(4);
			break;
		}
	}

	/**
	 * Index 1 ends through screen 5, and index 0 goes back to the screen before the exit menu.
	 */
	public static final void onExitChosen()
	{
		switch (MenuScreen.selectedIndex) {
		case 1:
			setScreen(5);
			break;
		case 0:
			advanceScreen();
			break;
		}
	}

	/* set the icons of both soft button sprites; buttonIcons[0] is the left button */
	private static void layoutMapSprites(int keyRight, int keyLeft, int alpha)
	{
		if (buttonIcons == null)
			buttonIcons = new int[2];
		buttonIcons[0] = keyLeft;
		buttonIcons[1] = keyRight;
		for (int i = 0; i < mapSprites.length; i += 2) {
			Sprite sprite = mapSprites[i];
			if (sprite != null) {
				if (buttonIcons[i / 2] > 0) {
					int frame;
					switch (buttonIcons[i / 2]) {
					case 1:
						frame = -1;
						break;
					case 2:
						frame = 4;
						break;
					case 3:
						frame = 5;
						break;
					case 4:
						frame = 7;
						break;
					case 5:
						frame = 6;
						break;
					default:
						frame = -1;
						break;
					}
					mapSprites[i + 1].setAnimation(frame);
					mapSprites[i + 1].clearFlags(64);
					sprite.clearFlags(64);
					mapSprites[i + 1].setFlags(256);
					sprite.setFlags(256);
				}
				else {
					/* hide the button */
					mapSprites[i + 1].setFlags(64);
					sprite.setFlags(64);
				}
			}
		}
	}

	/* the first argument is the right button's icon, the second the left one's */
	private static void setMenuButtons(int right, int left) {
		buildMenuButtons(right, left, -1);
	}

	/**
	 * Loads frame set 2 and builds the four sprites only while mapSprites or mapSpritesBack is
	 * null, so sizes are measured once until clearMenuButtons drops them. The left tile sits at x
	 * 0 and the right one at 176 − tile width, both resting on the bottom edge, and each icon is
	 * centred in its tile. With a 30×20 tile and a 10×10 arrow, the left icon goes to (10, 193).
	 * If frame set 2 is missing, all sizes stay 0.
	 */
	private static void buildMenuButtons(int right, int left, int alpha)
	{
		ResourceBank.loadFrames(2);
		Frame menuTile = ResourceBank.frames[2];
		int tileHeight = 0;
		int tileWidth = 0;
		int arrowHeight = 0;
		int arrowWidth = 0;
		if (menuTile != null) {
			tileHeight = menuTile.getHeight(0);
			tileWidth = menuTile.getWidth(0);
			arrowHeight = menuTile.getHeight(4);
			arrowWidth = menuTile.getWidth(4);
		}
		/* button backgrounds at even indices, icons at odd indices */
		if (mapSprites == null || mapSpritesBack == null) {
			mapSprites = new Sprite[4];
			mapSpritesBack = new Sprite[4];
			short[] mapData = { 2, 0, (short)(208 - tileHeight), 0 };
			mapSprites[0] = new Sprite(mapData);
			short[] arrowData = { 2, (short)((tileWidth - arrowWidth) / 2), (short)(208 - tileHeight + (tileHeight - arrowHeight) / 2), 4 };
			mapSprites[1] = new Sprite(arrowData);
			short[] mapDataBack = { 2, (short)(176 - tileWidth), (short)(208 - tileHeight), 2 };
			mapSprites[2] = new Sprite(mapDataBack);
			short[] arrowDataBack = { 2, (short)(176 - tileWidth + (tileWidth - arrowWidth) / 2), (short)(208 - tileHeight + (tileHeight - arrowHeight) / 2), 5 };
			mapSprites[3] = new Sprite(arrowDataBack);
		}
		layoutMapSprites(right, left, alpha);
		// FLAG_MAP lets drawMenuSprites and updateMenuSprites run.
		gameFlags |= FLAG_MAP;
	}

	/**
	 * Called when a level is entered; the next setMenuButtons builds new sprites.
	 */
	private static void clearMenuButtons()
	{
		mapSprites = null;
		mapSpritesBack = null;
		gameFlags &= ~FLAG_MAP;
		ResourceBank.unloadFrames(2);
		TextRenderer.freeMemory();
	}

	/* force all soft button sprites to be redrawn */
	public static void resetMenuSprites()
	{
		for (int i = 0; i < mapSprites.length; i++) {
			Sprite sprite = mapSprites[i];
			if (sprite != null)
				sprite.setFlags(256);
		}
	}

	/**
	 * Draws the four sprites in index order, so each icon (odd index) lands on top of its tile.
	 */
	private static void drawMenuSprites(Graphics buffer)
	{
		if ((gameFlags & FLAG_MAP) == 0)
			return;
		TextRenderer.setFont(0);
		for (int i = 0; i < mapSprites.length; i++) {
			Sprite sprite = mapSprites[i];
			if (sprite != null)
				sprite.draw(buffer, 0, 0);
		}
	}

	/**
	 * A triggered soft key acts only while its button shows an icon (value not 0 or -1). The right
	 * key (slot 19) goes back, opens the level or turns the gallery page forward, depending on the
	 * screen. The left key (slot 18) confirms the menu, turns the gallery page back or pauses a
	 * level. Afterwards the tile returns to its released animation and keys are cleared, so one
	 * press acts once. A held key shows the pressed animation (1 or 3) unless a touch slid off a
	 * button, which resets both tiles.
	 */
	private static final void updateMenuSprites()
	{
		if ((gameFlags & FLAG_MAP) == 0)
			return;
		// Called before reading buttonIcons, so that touches are already turned into soft key
		// events for this frame.
		boolean isAnySpritePressed = handleTouchSprites();
		boolean rightButtonShown = buttonIcons[1] != 0 && buttonIcons[1] != -1;
		boolean leftButtonShown = buttonIcons[0] != 0 && buttonIcons[0] != -1;
		if (isKeyTriggered(19) && rightButtonShown) {
			/* right soft key */
			switch (screenId) {
			case 1:
				if (lastScreenId == 6)
					advanceScreen();
				break;
			case 6:
			case 13:
			case 11:
			case 7:
				setScreen(4);
				break;
			case 15:
				openLevel(ResourceBank.getLevel());
				break;
			case 12:
				nextGalleryPage();
				break;
			}
			mapSprites[2].setAnimation(2);
			mapSprites[2].setFlags(256);
			mapSprites[3].setFlags(256);
			clearKeyStates();
		}
		else if (isKeyTriggered(18) && leftButtonShown) {
			/* left soft key */
			switch (screenId) {
			case 1:
			case 2:
			case 6:
			case 4:
			case 13:
				MenuScreen.confirmed = true;
				break;
			case 12:
				previousGalleryPage();
				break;
			case 10:
				// Pausing is skipped while ResourceBank.getState() is 2 or 3.
				if (ResourceBank.getState() != 2 && ResourceBank.getState() != 3) {
					setScreen(8);
					ResourceBank.setPaused(true);
				}
				break;
			}
			mapSprites[0].setAnimation(0);
			mapSprites[0].setFlags(256);
			mapSprites[1].setFlags(256);
			clearKeyStates();
		}
		else if (isKeyHeld(19) && rightButtonShown && !isAnySpritePressed) {
			/* show the right button as pressed */
			mapSprites[2].setAnimation(3);
			mapSprites[2].setFlags(256);
			mapSprites[3].setFlags(256);
		}
		else if (isKeyHeld(18) && leftButtonShown && !isAnySpritePressed) {
			/* show the left button as pressed */
			mapSprites[0].setAnimation(1);
			mapSprites[0].setFlags(256);
			mapSprites[1].setFlags(256);
		}
		else if (isAnySpritePressed) {
			mapSprites[0].setAnimation(0);
			mapSprites[0].setFlags(256);
			mapSprites[1].setFlags(256);
			mapSprites[2].setAnimation(2);
			mapSprites[2].setFlags(256);
			mapSprites[3].setFlags(256);
			clearKeyStates();
		}
	}

	/* turn touches on the soft button sprites into soft key events; true if a touch slid off a button */
	private static final boolean handleTouchSprites() {
		boolean result = false;
		for (int i = 0; i < mapSprites.length; i += 2) {
			Sprite sprite = mapSprites[i];
			if (sprite != null) {
				int[] effectArea = sprite.getBounds();
				if (buttonIcons[i / 2] != 0 && buttonIcons[i / 2] != -1) {
					if (pointerPressedIn(effectArea[0], effectArea[1], effectArea[2] - effectArea[0], effectArea[3] - effectArea[1])) {
						touchConsumed[i / 2] = true;
						if (i == 0) {
							keyHandler.keyPressed(-6);
						}
						else
							keyHandler.keyPressed(-7);
					}
					boolean released = pointerReleasedIn(effectArea[0], effectArea[1], effectArea[2] - effectArea[0], effectArea[3] - effectArea[1]);
					// result carries over from the left button to the right one, so a slide off
					// the left button also ends the right button's touch in the same pass.
					result = result || !BaseCanvas.pointerInside(effectArea[0], effectArea[1], effectArea[2] - effectArea[0], effectArea[3] - effectArea[1]) && touchConsumed[i / 2];
					if (released || result) {
						touchConsumed[i / 2] = false;
						if (released) {
							if (i == 0) {
								keyHandler.keyReleased(-6);
							}
							else
								keyHandler.keyReleased(-7);
						}
						clearPointerStates();
					}
				}
				else {
					touchConsumed[i / 2] = false;
				}
			}
		}
		return result;
	}

	/**
	 * Help pages: the touch and key help text tables differ only in their first text, 30 against
	 * 31. helpIcons gives the icons shown above each page, matched by position in the order table.
	 */
	private static void startHelp()
	{
		gameFlags |= FLAG_HELP;
		// Only the right button is shown; the left value 0 hides its pair.
		setMenuButtons(3, 0);
		bannerText = TextRenderer.getText(1);
		if (isPointerEnabled())
			helpTexts = touchHelpTexts;
		else
			helpTexts = keyHelpTexts;
		linesPerPage = 0;
		helpTextIndex = 0;
		ResourceBank.loadFrames(6);
		// startTextPager reads frame set 2 and mapSprites[0], which setMenuButtons has just built,
		// so the buttons must be set up before the pager starts.
		startTextPager(TextRenderer.getText(helpTexts[helpTextIndex]), 117, 138, true, helpIcons[0], ResourceBank.frames[6]);
	}

	private static final void stopHelp() {
		gameFlags &= ~FLAG_HELP;
		ResourceBank.unloadFrames(6);
		clearTextPager();
	}

	private static final void drawHelp(Graphics buffer) {
		if ((gameFlags & FLAG_HELP) == 0)
			return;
		if (Sprite.background != null)
			buffer.drawImage(Sprite.background, 0, 0, 0);
		// x 29 centres the 117-wide panel: (176 − 117) / 2 = 29 after integer division. The rows
		// start one font height plus one pixel below the banner at y 5.
		int scrollY = 5;
		TextRenderer.setFont(0);
		TextRenderer.drawTextBlock(bannerText, buffer, 176, 88, scrollY, Graphics.TOP | Graphics.HCENTER);
		drawPagerRows(buffer, 29, scrollY + TextRenderer.getFontHeight() + 1);
		resetMenuSprites();
		drawMenuSprites(buffer);
	}

	/**
	 * pollPagerInput turns pages inside the current text and returns ±1 only when paging past its
	 * ends. The next text then starts at its first page, or the previous text at its last page
	 * (the fourth argument). At the first or last text the extra press changes nothing.
	 */
	private static final void updateHelp() {
		if ((gameFlags & FLAG_HELP) == 0)
			return;
		int navigationDirection = pollPagerInput();
		if (navigationDirection > 0 && helpTextIndex + 1 < helpTexts.length) {
			helpTextIndex++;
			startTextPager(TextRenderer.getText(helpTexts[helpTextIndex]), 117, 138, true, helpIcons[helpTextIndex], ResourceBank.frames[6]);
		}
		else if (navigationDirection < 0 && helpTextIndex > 0) {
			helpTextIndex--;
			startTextPager(TextRenderer.getText(helpTexts[helpTextIndex]), 117, 138, false, helpIcons[helpTextIndex], ResourceBank.frames[6]);
		}
		updateMenuSprites();
	}

	/**
	 * Wraps the text to the panel width minus a margin on each side, where margin is the width of
	 * frame 0 of set 17 plus 1. With icons, the row is measured; if it has width, its offsets
	 * centre it in a 117×41 area and 41 pixels come off the text height. An empty icon list
	 * measures −3 wide and gets no space. Rows per page = (listBottomY − 2·margin) / line height,
	 * and pageCount rounds up: 13 lines at 6 rows per page give 2 + 1 = 3 pages.
	 */
	private static final void startTextPager(String text, int width, int height, boolean fromFirstItem, int[] iconIds, Frame iconSet)
	{
		ResourceBank.loadFrames(17);
		int margin = ResourceBank.frames[17].getWidth(0) + 1;
		wrappedText = TextRenderer.wrapText(text, width - 2 * margin);
		listBottomY = height;
		rowIds = iconIds;
		iconFrames = iconSet;
		/* make room for the icon row above the text */
		if (rowIds != null) {
			// textSizes and rowSizes are created on first use and set to null by clearTextPager,
			// so each help session creates them again.
			if (textSizes == null) {
				textSizes = new int[2];
				rowSizes = new int[4];
			}
			measurePager(textSizes);
			if (textSizes[0] > 0) {
				textOffsetX = (117 - textSizes[0]) / 2;
				textOffsetY = (41 - textSizes[1]) / 2;
				listBottomY -= 41;
			}
		}
		int lineHeight = TextRenderer.getLineHeight(0);
		int rows = (listBottomY - 2 * margin) / lineHeight;
		itemWidth = width;
		itemHeight = height;
		itemMargin = margin;
		linesPerPage = rows;
		int lineCount = TextRenderer.getLineCount();
		pageCount = lineCount / rows + (lineCount % rows > 0 ? 1 : 0);
		if (fromFirstItem)
			pageIndex = 0;
		else
			pageIndex = pageCount - 1;
		// Page arrows use frames 6 and 7 of set 2. With 12-pixel arrows the gap is 4 and the
		// bounce range 3: cellStartX = (176 − 4) / 2 = 86, the left arrow sits at 86 − 12 − 4 = 70
		// and the right one at 86 + 8 = 94.
		Frame arrows = ResourceBank.frames[2];
		int arrowHeight = arrows.getHeight(6);
		int arrowGap = arrowHeight / 3;
		scrollStep = arrowHeight / 4;
		scrollOffset = 0;
		scrollDirection = true;
		/* page arrows around the screen center */
		cellStartX = (176 - arrowGap) / 2;
		cellLeftX = cellStartX - arrowHeight - arrowGap;
		cellRightX = cellStartX + arrowGap * 2;
		// listHeight bounds the tap area for paging, so it ends at the top of the left soft button
		// and taps on the buttons do not turn pages.
		if (mapSprites[0] != null)
			listHeight = mapSprites[0].y;
	}

	private static final void clearTextPager()
	{
		wrappedText = null;
		textSizes = null;
		rowSizes = null;
		iconFrames = null;
		ResourceBank.unloadFrames(17);
	}

	/**
	 * Draws nothing unless text is wrapped and pageIndex is a valid page. On pages with icons the
	 * text starts below the 41-pixel icon row.
	 */
	private static final void drawPagerRows(Graphics buffer, int x, int y)
	{
		if (wrappedText != null) {
			if (pageIndex < pageCount) {
				drawTextBox(buffer, wrappedText, x, y);
				int rowY = y + itemMargin;
				if (rowIds != null && rowIds.length > 0) {
					drawRowIcons(buffer, x + textOffsetX, rowY + textOffsetY);
					rowY += 41 + itemMargin;
				}
				// The page start is pageIndex × linesPerPage lines into the wrapped text.
				int startRow = pageIndex * linesPerPage;
				TextRenderer.drawTextLines(wrappedText, buffer, itemWidth - 2 * itemMargin, x + itemMargin, rowY, startRow, linesPerPage, 0);
			}
		}
	}

	/* draw the text panel and the bouncing page arrows below it */
	public static final void drawTextBox(Graphics buffer, String str, int x, int top)
	{
		Effects.drawPanel(buffer, ResourceBank.frames[17], x, top, x + itemWidth, top + itemHeight, 0x08, 0x00, 0x01, 0x02, 0x03, 0x04, 0x06, 0x05, 0x07);
		top += itemHeight + itemMargin * 3;
		Frame arrow = ResourceBank.frames[2];
		arrow.drawFrame(buffer, 7, cellLeftX + scrollOffset, top, 0);
		arrow.drawFrame(buffer, 6, cellRightX - scrollOffset, top, 0);
		if (scrollDirection) {
			scrollOffset -= 1;
			if (scrollOffset < -scrollStep)
				scrollDirection = false;
		}
		else {
			scrollOffset += 1;
			if (scrollOffset > scrollStep)
				scrollDirection = true;
		}
	}

	/* turn pages; returns -1 or 1 when paging past the first or last page */
	private static final int pollPagerInput()
	{
		int pageChange = 0;
		boolean prev = false;
		boolean next = false;
		if (pointerReleasedIn(0, 0, 88, listHeight)) {
			prev = true;
			clearPointerStates();
		}
		else if (pointerReleasedIn(88, 0, 176, listHeight)) {
			next = true;
			clearPointerStates();
		}
		if (isLeftPressed()) {
			prev = true;
		}
		else if (isRightPressed()) {
			next = true;
		}
		if (prev) {
			if (pageIndex > 0)
				pageIndex--;
			else
				pageChange = -1;
		}
		if (next) {
			if (pageIndex + 1 < pageCount)
				pageIndex++;
			else
				pageChange = 1;
		}
		return pageChange;
	}

	/**
	 * Adds icon widths with a 3-pixel gap between icons, starting at −3 so that n icons add n − 1
	 * gaps, and keeps the tallest height. Four icons 10 wide and 12 high give width 4 × 13 − 3 =
	 * 49 and height 12.
	 */
	private static void measurePager(int[] extent) {
		if (rowIds != null) {
			int rx = -3;
			int ry = 0;
			for (int i = 0; i < rowIds.length; i++) {
				iconFrames.getRect(rowSizes, rowIds[i], 0, 0, 0, 0);
				rx += rowSizes[2] + 3;
				if (rowSizes[3] > ry)
					ry = rowSizes[3];
			}
			extent[0] = rx;
			extent[1] = ry;
		}
	}

	/**
	 * Uses the same 3-pixel spacing as measurePager, so the drawn row matches the width used to
	 * centre it.
	 */
	private static void drawRowIcons(Graphics buffer, int x, int y) {
		if (rowIds != null) {
			int ax = x;
			for (int i = 0; i < rowIds.length; i++) {
				int row = rowIds[i];
				iconFrames.getRect(rowSizes, row, 0, 0, 0, 0);
				iconFrames.drawFrame(buffer, row, ax, y, 0);
				ax += rowSizes[2] + 3;
			}
		}
	}

	/**
	 * Only the right button (icon 3) is shown, and in updateMenuSprites it leads back to the main
	 * menu. Text 22 is formatted once and prepared for scrolling with 138, the same value as the
	 * help panel height.
	 */
	private static void startMessage()
	{
		gameFlags |= FLAG_LIST;
		setMenuButtons(3, -1);
		messageText = TextRenderer.formatText(TextRenderer.getText(22));
		TextRenderer.prepareScroll(messageText, 138);
	}

	/**
	 * The text is redrawn into MenuScreen.itemPanels[0] only when TextRenderer reports it dirty;
	 * the soft buttons are redrawn on every frame.
	 */
	private static void drawMessage(Graphics buffer)
	{
		if ((gameFlags & FLAG_LIST) == 0)
			return;
		if (TextRenderer.isScrollDirty()) {
			TextRenderer.drawScroll(messageText, buffer, MenuScreen.itemPanels[0], null);
		}
		resetMenuSprites();
		drawMenuSprites(buffer);
	}

	private static void updateMessage()
	{
		if ((gameFlags & FLAG_LIST) == 0)
			return;
		updateMenuSprites();
	}

	/**
	 * Loads through the loading screen in phase 0, whose target is the story screen (15).
	 */
	private static final void openSlot(int id)
	{
		Effects.stopAll();
		ResourceBank.setLevel(id);
		startLoading(15, 0);
		setScreen(9);
	}

	/**
	 * Phase 4 loads level parts 0 to 9, after which the loading screen waits for a key before
	 * entering the level (10).
	 */
	private static final void openLevel(int id)
	{
		Effects.stopAll();
		ResourceBank.setLevel(id);
		startLoading(10, 4);
		setScreen(9);
	}

	private static final void enterLevel()
	{
		gameFlags |= FLAG_LEVEL;
	}

	private static final void returnToLevel()
	{
		gameFlags |= FLAG_LEVEL;
	}

	private static final void drawLevel(Graphics buffer) {
		if ((gameFlags & FLAG_LEVEL) == 0)
			return;
		ResourceBank.paint(buffer);
	}

	/**
	 * The pause tap area runs from the button rect's left edge and TouchInput.buttonTop down to
	 * the screen bottom at 208; its width is rect[2] − rect[0]. ResourceBank.update still runs in
	 * the frame that asks for pause.
	 */
	private static final void updateLevel() {
		if ((gameFlags & FLAG_LEVEL) == 0)
			return;
		int[] rect = TouchInput.getButtonRect();
		/* left soft key or a tap on the pause button */
		if (isKeyTriggered(18) || pointerPressedIn(rect[0], TouchInput.buttonTop, rect[2] - rect[0], 208 - TouchInput.buttonTop)) {
			setScreen(8);
			ResourceBank.setPaused(true);
		}
		ResourceBank.update();
	}

	/**
	 * Positions of 80 or more are ignored; a negative position throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final void storeSlot(int positionToEdit, byte cardType, int level) {
		if (positionToEdit < 80) {
			slotKinds[positionToEdit] = cardType;
			slotValues[positionToEdit] = level;
		}
	}

	/**
	 * No range check: an index outside 0 to 79 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int getSlotValue(int i) {
		return slotValues[i];
	}

	/**
	 * Indices of 80 or more count as unlocked. Example: at slot 79, slot 80 reads as open, so
	 * layoutResults shows the next card and activateResultsCard then goes to the gallery.
	 */
	public static final boolean isSlotLocked(int i) {
		if (i < 80)
			return slotUnlocked[i] != 1;
		return false;
	}

	/**
	 * Unlocks the slot after i; calling it with 79 does nothing.
	 */
	public static final void unlockSlot(int i) {
		int next = i + 1;
		if (next < 80) {
			slotUnlocked[next] = 1;
		}
	}

	/* each slot takes 6 bytes starting at offset 12 */
	public static final void writeSaveBuffer() {
		// Slot 0 is forced open before writing, and readSaveBuffer does the same after reading.
		slotUnlocked[0] = 1;
		for (int i = 0; i < 80; i++) {
			// Slot i's kind is read back at offset 12 + 6i, its unlocked byte at +1 and its value
			// as an int at +2, so slot 3 uses 30, 31 and 32. A 12-byte header plus 80 × 6 bytes
			// fills exactly the 492-byte buffer.
			writeInt(saveBuffer, 12 + 6 * i, slotKinds[i]);
			writeInt(saveBuffer, 12 + 6 * i + 1, slotUnlocked[i]);
			writeInt(saveBuffer, 12 + 6 * i + 2, slotValues[i]);
		}
	}

	public static final void readSaveBuffer() {
		for (int i = 0; i < 80; i++) {
			slotKinds[i] = readByte(saveBuffer, 12 + 6 * i);
			slotUnlocked[i] = readByte(saveBuffer, 12 + 6 * i + 1);
			slotValues[i] = readInt(saveBuffer, 12 + 6 * i + 2);
		}
		slotUnlocked[0] = 1;
	}

	/* write the save record when saving, otherwise read it */
	public static void saveGame(boolean saving) {
		if (saving) {
			writeInt(saveBuffer, 0, selectedLanguage);
			writeInt(saveBuffer, 8, ResourceBank.getStoredValue());
			writeSaveBuffer();
		}
		RecordStore record = null;
		try {
			// openRecordStore with true creates the store when it is missing, so getNumRecords is
			// 0 on the first run.
			record = RecordStore.openRecordStore("/bb_rec.sav", true);
			if (record.getNumRecords() <= 0) {
				/* nothing stored yet */
				if (!saving) {
					record.closeRecordStore();
					return;
				}
				// The first record added to a new store gets id 1, the id that setRecord and
				// getRecord use below.
				record.addRecord(saveBuffer, 0, 492);
			}
			else if (saving) {
				record.setRecord(1, saveBuffer, 0, 492);
			}
			else
				record.getRecord(1, saveBuffer, 0);
			record.closeRecordStore();
		}
		catch (Exception e) {
			/* a failed read or write still closes the store */
			try {
				if (record != null)
					record.closeRecordStore();
			}
			catch (Exception closing) {
			}
		}
		if (!saving) {
			selectedLanguage = readInt(saveBuffer, 0);
			ResourceBank.setStoredValue(readInt(saveBuffer, 8));
			readSaveBuffer();
		}
	}

	/**
	 * Columns: tries 4 down to 1 and keeps the first count whose leftover width is more than one
	 * gap per column, ending at 1 if none fits. With 30-pixel thumbs the gap is 5, and 4 columns
	 * leave 176 − 140 − 5 = 31 > 20, so 4; rows leave 208 − 140 − 5 = 63 > 20, so 4, giving 16 per
	 * page with origin x (176 − 145) / 2 = 15.
	 */
	private static void startGallery() {
		gameFlags |= FLAG_PANEL;
		setMenuButtons(5, 4);
		if (Sprite.background == null)
			Sprite.background = TextRenderer.loadImage("/" + 3, 2);
		ResourceBank.loadFrames(21);
		thumbWidth = ResourceBank.frames[21].getWidth(0);
		thumbGap = thumbWidth / 6;
		/* determine how many columns and rows fit onto the screen */
		for (int i = 4; i > 0; i--) {
			int remainingSpace = 176 - (thumbWidth + thumbGap) * i - thumbGap;
			thumbCols = i;
			if (remainingSpace > i * thumbGap)
				break;
		}
		for (int i = 4; i > 0; i--) {
			int remainingSpace = 208 - (thumbWidth + thumbGap) * i - thumbGap;
			thumbRows = i;
			if (remainingSpace > i * thumbGap)
				break;
		}
		gallerySelected = 0;
		thumbOriginX = (176 - (thumbWidth + thumbGap) * thumbCols - thumbGap) / 2;
		thumbOriginY = (208 - (thumbWidth + thumbGap) * thumbRows - thumbGap) / 2;
		galleryPage = 0;
		thumbsPerPage = thumbCols * thumbRows;
	}

	private static void stopGallery() {
		gameFlags &= ~FLAG_PANEL;
		ResourceBank.unloadFrames(21);
	}

	/**
	 * Draws the cells of the current page, stopping at slot 80. The counter shows the selected
	 * slot counted from 1 out of 80, so page 1 with 16 per page and selection 3 shows "20/80".
	 */
	private static void drawGallery(Graphics buffer) {
		if ((gameFlags & FLAG_PANEL) == 0)
			return;
		buffer.drawImage(Sprite.background, 0, 0, 0);
		Frame itemTiles = ResourceBank.frames[21];
		int initialItemIndex = galleryPage * thumbCols * thumbRows;
		int totalItemCount = initialItemIndex;
		int y;
		int x;
		for (int j = 0; j < thumbRows; j++) {
			y = thumbOriginY + j * (thumbWidth + thumbGap);
			for (int i = 0; i < thumbCols && totalItemCount < initialItemIndex + thumbsPerPage; i++) {
				if (totalItemCount >= 80)
					break;
				x = thumbOriginX + i * (thumbWidth + thumbGap);
				int frameToDraw = galleryKindAt(totalItemCount, (gallerySelected == totalItemCount - initialItemIndex));
				itemTiles.drawFrame(buffer, frameToDraw, x, y, 0);
				totalItemCount++;
			}
		}
		TextRenderer.drawTextBlock((initialItemIndex + gallerySelected + 1) + "/" + 80, buffer, 176, 88, 208 - 5 * TextRenderer.getFontHeight() / 3, 1);
		/* show the next-page button only when another page exists */
		int nextButton = 0;
		int prevButton;
		// Left icon 4 when an earlier page exists, else 3. Right icon 5 only while more slots
		// remain past this page: with 16 per page, page 4 covers slots 64 to 79, and 80 − 64 = 16
		// is not more than 16, so no next button.
		if (galleryPage > 0)
			prevButton = 4;
		else
			prevButton = 3;
		if (80 > thumbCols * thumbRows && 80 - galleryPage * thumbCols * thumbRows > thumbCols * thumbRows)
			nextButton = 5;
		setMenuButtons(nextButton, prevButton);
		drawMenuSprites(buffer);
	}

	/**
	 * Locked slots use frame 0, or 1 when selected. Open slots use 10 plus the kind (14 plus it
	 * when selected), with the kind held to 0..3: kind 2 gives 12, or 16 when selected; kinds
	 * above 3 give 13 or 17, and negative kinds 10 or 14.
	 */
	private static int galleryKindAt(int galleryIndex, boolean isSelected) {
		int frameIndex = 0;
		if (isSlotLocked(galleryIndex)) {
			if (isSelected)
				frameIndex = 1;
		}
		else {
			byte kind = slotKinds[galleryIndex];
			if (isSelected) {
				frameIndex = 14;
				if (kind >= 1)
					frameIndex = 15;
				if (kind >= 2)
					frameIndex = 16;
				if (kind >= 3)
					frameIndex = 17;
			}
			else {
				frameIndex = 10;
				if (kind >= 1)
					frameIndex = 11;
				if (kind >= 2)
					frameIndex = 12;
				if (kind >= 3)
					frameIndex = 13;
			}
		}
		return frameIndex;
	}

	/**
	 * Uses the same grid as drawGallery: a press on a thumbnail selects it and a release on it
	 * opens it. Left and right move the selection and turn the page at either end, and up and down
	 * move by one row within the page.
	 */
	private static void updateGallery()
	{
		if ((gameFlags & FLAG_PANEL) == 0)
			return;
		int firstItem = galleryPage * thumbCols * thumbRows;
		int totalItemCount = firstItem;
		int y;
		int x;
		for (int j = 0; j < thumbRows; j++) {
			y = thumbOriginY + j * (thumbWidth + thumbGap);
			for (int i = 0; i < thumbCols && totalItemCount < firstItem + thumbsPerPage; i++) {
				x = thumbOriginX + i * (thumbWidth + thumbGap);
				if (pointerPressedIn(x, y, thumbWidth, thumbWidth))
					gallerySelected = totalItemCount - firstItem;
				else if (pointerReleasedIn(x, y, thumbWidth, thumbWidth)) {
					selectGalleryItem();
				}
				totalItemCount++;
			}
		}
		if (isLeftPressed()) {
			if (gallerySelected > 0) {
				gallerySelected--;
			}
			else
				previousGalleryPage();
		}
		else if (isRightPressed()) {
			if (gallerySelected + 1 < thumbsPerPage) {
				gallerySelected++;
			}
			else
				nextGalleryPage();
		}
		else if (isUpPressed()) {
			// Moving up from the first row goes to cell 0 instead of keeping the column; moving
			// down is refused when it would pass the last cell.
			gallerySelected -= thumbCols;
			if (gallerySelected < 0)
				gallerySelected = 0;
		}
		else if (isDownPressed()) {
			if (gallerySelected + thumbCols < thumbsPerPage)
				gallerySelected += thumbCols;
		}
		else if (isFirePressed()) {
			selectGalleryItem();
		}
		updateMenuSprites();
	}

	/**
	 * Turns the selection on the page into a slot index: page 2 with 16 per page and selection 5
	 * is slot 37. A locked slot does nothing; an open one resets the game, sets the level and goes
	 * to the story screen (15).
	 */
	private static void selectGalleryItem() {
		int selectedIndex = 0;
		if (galleryPage == 0)
			selectedIndex = gallerySelected;
		else
			selectedIndex = gallerySelected + galleryPage * thumbCols * thumbRows;
		if (!isSlotLocked(selectedIndex)) {
			ResourceBank.resetGame();
			ResourceBank.setLevel(selectedIndex);
			setScreen(15);
			gallerySelected = 0;
		}
	}

	/**
	 * Forward moves only while slots remain after the current page, and back from page 0 leaves
	 * for the main menu. thumbsPerPage is then recomputed so the last page can be partial: with 12
	 * per page, page 6 starts at slot 72 and holds min(12, 8) = 8 cells.
	 */
	private static void scrollGalleryPage(int offset) {
		if (offset > 0) {
			int remainingItems = 80 - (galleryPage + 1) * thumbCols * thumbRows;
			int pageItems = Math.min(thumbCols * thumbRows, remainingItems);
			if (pageItems > 0) {
				galleryPage++;
				gallerySelected = 0;
			}
		}
		else {
			if (galleryPage > 0) {
				galleryPage--;
				gallerySelected = 0;
			}
			else
				/* paging back from the first page leaves the gallery */
				setScreen(4);
		}
		int remainingItems = 80 - galleryPage * thumbCols * thumbRows;
		thumbsPerPage = Math.min(thumbCols * thumbRows, remainingItems);
	}

	private static void nextGalleryPage() {
		scrollGalleryPage(1);
	}

	private static void previousGalleryPage() {
		scrollGalleryPage(-1);
	}

	private static void loadMenuMarkers()
	{
		// The language index picks the marker frame set: 0 picks set 18, 1 picks set 20, 2 picks
		// set 19, and any other value picks set 18. loadMenuMarkers, unloadMenuMarkers and
		// currentMenuMarkers must keep the same mapping.
		switch (selectedLanguage) {
		case 0:
			ResourceBank.loadFrames(18);
			break;
		case 1:
			ResourceBank.loadFrames(20);
			break;
		case 2:
			ResourceBank.loadFrames(19);
			break;
		default:
			ResourceBank.loadFrames(18);
			break;
		}
	}

	private static void unloadMenuMarkers()
	{
		switch (selectedLanguage) {
		case 0:
			ResourceBank.unloadFrames(18);
			break;
		case 1:
			ResourceBank.unloadFrames(20);
			break;
		case 2:
			ResourceBank.unloadFrames(19);
			break;
		default:
			ResourceBank.unloadFrames(18);
			break;
		}
	}

	private static Frame currentMenuMarkers()
	{
		switch (selectedLanguage) {
		case 0:
			return ResourceBank.frames[18];
		case 1:
			return ResourceBank.frames[20];
		case 2:
			return ResourceBank.frames[19];
		default:
			return ResourceBank.frames[18];
		}
	}

	/**
	 * The results panel is laid out once here, so values read later by drawResults must not change
	 * the completion state in between.
	 */
	private static void startResults() {
		gameFlags |= FLAG_PANEL;
		setMenuButtons(5, 4);
		TextRenderer.loadFont(0);
		// Loads the background picture every time, replacing any picture that is set.
		Sprite.background = TextRenderer.loadImage("/" + 3, 2);
		ResourceBank.loadFrames(17);
		loadMenuMarkers();
		cardSelection = 0;
		showNewRecord = true;
		showCompleted = true;
		showNextCard = true;
		// layoutResults reads frame set 17 and the marker set, both loaded above, and it fixes
		// every row position drawResults uses.
		layoutResults();
	}

	private static void stopResults() {
		gameFlags &= ~FLAG_PANEL;
		Sprite.background = null;
		ResourceBank.unloadFrames(17);
		unloadMenuMarkers();
	}

	/**
	 * Marker frame 0 heads a completed level and 3 an uncompleted one. The three star slots use
	 * frame 9 for earned stars and 10 otherwise, and the star count is 0 unless the level is
	 * completed. The star row is centred: with 12-wide stars, starLeft = (176 − 42 − 2) / 2 = 66.
	 */
	private static void drawResults(Graphics buffer) {
		if ((gameFlags & FLAG_PANEL) == 0)
			return;
		buffer.drawImage(Sprite.background, 0, 0, 0);
		Frame panel = ResourceBank.frames[17];
		Effects.drawPanel(buffer, panel, 1, 1, 175, contentBottom, 8, 0, 1, 2, 3, 4, 6, 5, 7);
		Frame markers = currentMenuMarkers();
		int markerIndex = 0;
		if (!ResourceBank.isLevelCompleted())
			markerIndex = 3;
		markers.drawFrame(buffer, markerIndex, (176 - markers.getWidth(markerIndex)) / 2, menuTop, 0);
		int starWidth = panel.getWidth(9);
		int starLeft = (176 - (starWidth + 2) * 3 - 2) / 2;
		byte stars = ResourceBank.isLevelCompleted() ? ResourceBank.getStars() : (byte) 0;
		for (int i = 0; i < 3; i++) {
			int variant = 10;
			if (i < stars && stars > 0)
				variant = 9;
			panel.drawFrame(buffer, variant, starLeft + (starWidth + 2) * i, rowTop3, 0);
		}
		// Icons start 1.5 widths of frame 4 from the left edge, so a 10-wide frame gives x 15.
		int iconX = 3 * panel.getWidth(4) / 2;
		int score = ResourceBank.getPoints();
		drawResultRow(buffer, panel, 17, " " + TextRenderer.getText(54) + ": " + score, rowHeight, rowTop4, iconX);
		drawResultRow(buffer, panel, 18, " " + TextRenderer.getText(55) + ": " + ResourceBank.getTime(), rowHeight, rowTop5, iconX);
		int moves = ResourceBank.getMoves();
		drawResultRow(buffer, panel, 19, " " + TextRenderer.getText(56) + ": " + moves, rowHeight, rowTop6, iconX);
		int bonus = ResourceBank.getBonus();
		drawResultRow(buffer, panel, 20, " " + TextRenderer.getText(57) + ": " + bonus, rowHeight, rowTop7, iconX);
		if (showNewRecord) {
			markers.drawFrame(buffer, 1, (176 - markers.getWidth(1)) / 2, rowTop8, 0);
		}
		if (showCompleted) {
			markers.drawFrame(buffer, 2, (176 - markers.getWidth(2)) / 2, rowTop9, 0);
		}
		TextRenderer.drawTextBlock(TextRenderer.getText(53) + ": " + ResourceBank.getTotalScore(), buffer, 176, 88, rowTop10, 1);
		/* the three buttons at the bottom, highlighted when selected */
		int frameId = 11;
		if (cardSelection == 0)
			frameId = 12;
		panel.drawFrame(buffer, frameId, cardLeft, cardTop, 0);
		frameId = 13;
		if (cardSelection == 1)
			frameId = 14;
		panel.drawFrame(buffer, frameId, cardMid, cardTop, 0);
		if (showNextCard) {
			frameId = 15;
			if (cardSelection == 2)
				frameId = 16;
			panel.drawFrame(buffer, frameId, cardRight, cardTop, 0);
		}
	}

	/* draw an icon with its label; returns the y of the next row */
	private static int drawResultRow(Graphics buffer, Frame panel, int rowIndex, String text, int gap, int y, int x) {
		int rowWidth = panel.getWidth(rowIndex);
		int rowH = panel.getHeight(rowIndex);
		panel.drawFrame(buffer, rowIndex, x, y, 0);
		TextRenderer.drawTextBlock(text, buffer, 176, x + rowWidth, y + rowH / 2, Graphics.VCENTER);
		return y + (rowH + gap);
	}

	private static void updateResults() {
		if ((gameFlags & FLAG_PANEL) == 0)
			return;
		// Each card is selected on press and activated on release inside it. The third card counts
		// only while showNextCard is set.
		if (pointerPressedIn(cardLeft, cardTop, cardSize, cardSize)) {
			cardSelection = 0;
		}
		else if (pointerReleasedIn(cardLeft, cardTop, cardSize, cardSize))
			activateResultsCard();
		if (pointerPressedIn(cardMid, cardTop, cardSize, cardSize)) {
			cardSelection = 1;
		}
		else if (pointerReleasedIn(cardMid, cardTop, cardSize, cardSize))
			activateResultsCard();
		if (showNextCard) {
			if (pointerPressedIn(cardRight, cardTop, cardSize, cardSize)) {
				cardSelection = 2;
			}
			else if (pointerReleasedIn(cardRight, cardTop, cardSize, cardSize))
				activateResultsCard();
		}
		// Keys move the selection over 2 or 3 cards, depending on showNextCard, without wrapping.
		if (isLeftPressed()) {
			if (cardSelection > 0)
				cardSelection--;
		}
		else if (isRightPressed()) {
			int count = 3;
			if (!showNextCard)
				count = 2;
			if (cardSelection + 1 < count)
				cardSelection++;
		}
		else if (isFirePressed())
			activateResultsCard();
	}

	/**
	 * Card 0 reopens the current slot through the loading screen, card 1 goes to the gallery, and
	 * card 2 opens the next slot or, after slot 79, the gallery.
	 */
	private static void activateResultsCard() {
		if (cardSelection == 0) {
			openSlot(ResourceBank.getLevel());
		}
		else if (cardSelection == 1) {
			setScreen(12);
		}
		else if (cardSelection == 2) {
			int nextSlot = ResourceBank.getLevel() + 1;
			if (nextSlot < 80)
				openSlot(nextSlot);
			else
				setScreen(12);
		}
	}

	/**
	 * Stacks the rows from the top with 4- or 8-pixel gaps below a margin one frame 4 high;
	 * contentBottom ends one font height under the total line. The buttons are squares of cardSize
	 * on the bottom edge, half a card apart: with 24-pixel cards the row is 96 wide, so cardLeft =
	 * (176 − 96) / 2 = 40, then 76 and 112.
	 */
	private static void layoutResults() {
		Frame panel = ResourceBank.frames[17];
		Frame markers = currentMenuMarkers();
		rowTopA = panel.getHeight(4);
		rowHeight = 4;
		menuTop = rowTopA + 8;
		rowTop3 = menuTop + (markers.getHeight(ResourceBank.isLevelCompleted() ? 0 : 3) + 4);
		rowTop4 = rowTop3 + (panel.getHeight(9) + 8);
		rowTop5 = rowTop4 + (panel.getHeight(17) + 4);
		rowTop6 = rowTop5 + (panel.getHeight(18) + 4);
		rowTop7 = rowTop6 + (panel.getHeight(19) + 4);
		rowTop8 = rowTop7 + (panel.getHeight(20) + 4);
		int recordHeight = markers.getHeight(1);
		rowTop9 = rowTop8 + (recordHeight + 4);
		int markerHeight = markers.getHeight(2);
		rowTop10 = rowTop9 + (markerHeight + 4);
		contentBottom = rowTop10 + TextRenderer.getFontHeight();
		cardSize = panel.getWidth(15);
		cardTop = 208 - cardSize;
		int gap = cardSize / 2;
		cardLeft = (176 - ((cardSize + gap) * 2 + cardSize)) / 2;
		cardMid = cardLeft + cardSize + gap;
		cardRight = cardMid + cardSize + gap;
		/* drop the optional rows that don't fit above the buttons */
		showNewRecord = (ResourceBank.isLevelCompleted() && ResourceBank.isNewRecord() && (contentBottom + rowTopA < cardTop));
		if (!showNewRecord) {
			int delta = recordHeight + 4;
			rowTop9 -= delta;
			rowTop10 -= delta;
			contentBottom -= delta;
		}
		showCompleted = (ResourceBank.isLevelCompleted() && contentBottom + rowTopA < cardTop);
		if (!showCompleted) {
			int delta = markerHeight + 4;
			rowTop10 -= delta;
			contentBottom -= delta;
		}
		// The next card appears when the level is completed or the next slot is already open.
		showNextCard = (ResourceBank.isLevelCompleted() || !isSlotLocked(ResourceBank.getLevel() + 1));
	}

	/**
	 * Builds the animated sprite from frame set 22 at (17, 6) and lays out the panel from its
	 * current frame's rect. creditsX is bounds[0] and the panel is mirrored, so with creditsX 10
	 * the width is 176 − 20 = 156 and the inset 156 / 30 = 5. The text is chosen in order of
	 * testing: 49 perfect, 48 great, 50 good, 51 poor, otherwise 47.
	 */
	public static void startStory() {
		gameFlags |= FLAG_OVERLAY;
		ResourceBank.loadFrames(22);
		ResourceBank.loadFrames(17);
		creditsRoller = new Effects();
		creditsRoller.setFrames(ResourceBank.frames[22]);
		creditsRoller.setAnimation(0);
		TextRenderer.loadFont(0);
		creditsRoller.setPosition(17, 6);
		if (Sprite.background == null) {
			Sprite.background = TextRenderer.loadImage("/" + 3, 2);
		}
		/* the panel starts where the animated sprite ends */
		int[] bounds = new int[4];
		creditsRoller.getFrameSet().getRect(bounds, creditsRoller.getCurrentFrame(), 0, creditsRoller.posX, creditsRoller.posY, 0);
		creditsX = bounds[0];
		creditsY = bounds[3];
		creditsRight = 176 - bounds[0];
		creditsBottom = 166;
		creditsWidth = 176 - 2 * bounds[0];
		creditsStep = creditsWidth / 30;
		// Only the right button (icon 5) is shown; in updateMenuSprites it opens the level of the
		// current slot.
		setMenuButtons(5, 0);
		int textX = creditsX + creditsStep;
		int textY = creditsY + creditsStep;
		int text = 47;
		if (ResourceBank.isPerfectFinish()) {
			text = 49;
		}
		else if (ResourceBank.isGreatFinish()) {
			text = 48;
		}
		else if (ResourceBank.isGoodFinish()) {
			text = 50;
		}
		else if (ResourceBank.isPoorFinish()) {
			text = 51;
		}
		storyText = text;
		// The scroll area is inset by creditsStep on every side inside the panel, which ends at y
		// 166.
		TextRenderer.setScrollArea(TextRenderer.getText(text), creditsWidth - 2 * creditsStep, creditsBottom - textY - creditsStep, textX, textY);
	}

	public static void drawStory(Graphics buffer) {
		if ((gameFlags & FLAG_OVERLAY) == 0)
			return;
		buffer.drawImage(Sprite.background, 0, 0, 0);
		Effects.drawPanel(buffer, ResourceBank.frames[17], creditsX, creditsY, creditsRight, creditsBottom, 8, 0, 1, 2, 3, 4, 6, 5, 7);
		creditsRoller.paintContent();
		// Redrawn only when TextRenderer reports the scroll dirty, while the background, panel and
		// animation are painted on every frame.
		if (TextRenderer.isScrollDirty()) {
			// Redraws the text startStory chose in the scroll area set there.
			TextRenderer.drawScroll(TextRenderer.getText(storyText), buffer, null, null);
		}
		resetMenuSprites();
		drawMenuSprites(buffer);
	}

	/**
	 * Advances the animation on every frame and handles the soft buttons.
	 */
	public static void updateStory() {
		creditsRoller.updateFrame();
		updateMenuSprites();
	}

	public static void stopStory() {
		Sprite.background = null;
		ResourceBank.unloadFrames(22);
		ResourceBank.unloadFrames(17);
		creditsRoller = null;
		gameFlags &= ~FLAG_OVERLAY;
	}

	private static boolean pointerMode;
	private static boolean repaintPending;
	/**
	 * Bit set of FLAG_* values: a screen's start sets its bit, its stop clears it, and its draw
	 * and update helpers return early while the bit is clear.
	 */
	public static int gameFlags;
	public static int FLAG_LOADING;
	public static int FLAG_LIST;
	public static int FLAG_LEVEL;
	public static int FLAG_LOADBAR;
	public static int FLAG_HINT;
	public static int FLAG_HELP;
	public static int FLAG_MAP;
	public static int FLAG_SCORE;
	public static int FLAG_EXTRA;
	public static int FLAG_PANEL;
	public static int FLAG_OVERLAY;
	/**
	 * Bit 8 makes drawLoading draw its text line and bit 16 makes drawHint draw the whole picture;
	 * each drawer clears its bit.
	 */
	public static int pendingFlags;
	private static int lastScreenId;
	private static int menuPos;
	/**
	 * 0 after setScreen, 512 when returned to or pinned by onUpdate, 513 once the screen's start
	 * code has run.
	 */
	private static int stepCount;
	private static long splashTime;
	private static Sprite splashSprite;
	private static Sprite splashBackground;
	/**
	 * [0] is the loading picture and [1] the animated indicator; set to null by stopLoading.
	 */
	private static Sprite[] loadingSprites;
	private static int loadingPhase;
	/**
	 * Runs from 0 up to 100; at 100 the loading screen can leave for loadingScreen.
	 */
	private static int loadingProgress;
	private static int loadingScreen;
	private static int loadingBarY;
	private static Image hintImage;
	public static int sceneIndex;

	/* menu entries of the menu screens */
	private static final int[] languageMenuIds;
	private static final int[] soundMenuIds;
	public static final int[] mainMenuIds;
	public static int[] optionsMenuIds;
	public static final int[] yesNoTextIds;
	public static final int[] pauseMenuIds;
	private static final int[] exitMenuIds;

	/**
	 * -1 until a language is chosen or read from the save record; it also picks the menu marker
	 * set.
	 */
	private static int selectedLanguage;

	/**
	 * Left tile, left icon, right tile and right icon at indices 0 to 3; null while no buttons are
	 * built.
	 */
	public static Sprite[] mapSprites;
	public static Sprite[] mapSpritesBack;

	/**
	 * [0] is the left button's icon value and [1] the right one's; 0 and -1 both mean hidden for
	 * input.
	 */
	private static int[] buttonIcons;
	/**
	 * One entry per button, true while a touch that started on it is held.
	 */
	private static boolean[] touchConsumed;

	private static String menuText;
	private static String bannerText;
	private static final int[] keyHelpTexts;
	private static final int[] touchHelpTexts;
	private static final int[][] helpIcons;
	private static int[] helpTexts;
	private static int helpTextIndex;

	/**
	 * Text pager state: set by startTextPager and read by drawPagerRows, drawTextBox and
	 * pollPagerInput.
	 */
	private static int linesPerPage;
	private static int pageCount;
	private static int itemWidth;
	private static int itemHeight;
	private static int itemMargin;
	private static int pageIndex;
	private static String wrappedText;
	private static int listHeight;
	private static int textOffsetX;
	private static int textOffsetY;
	private static int[] textSizes;
	private static int[] rowSizes;
	private static int[] rowIds;
	private static Frame iconFrames;
	private static int listBottomY;
	private static int cellStartX;
	private static int cellLeftX;
	private static int cellRightX;
	private static int scrollStep;
	private static int scrollOffset;
	private static boolean scrollDirection;

	private static String messageText;
	private static int helpIndex;
	private static int helpLines;
	private static boolean exitRequested;
	private static String pendingKeyText;

	/**
	 * Per-slot data for 80 slots: the kind picks gallery frames, slotUnlocked is 1 for an open
	 * slot, and all three arrays are packed into saveBuffer.
	 */
	private static final byte[] slotKinds;
	private static final int[] slotValues;
	private static final byte[] slotUnlocked;
	/**
	 * 492 bytes: a 12-byte header plus 6 bytes for each of the 80 slots.
	 */
	static byte[] saveBuffer;

	/**
	 * galleryPage counts pages and gallerySelected is the cell within the current page; the rest
	 * is the grid geometry from startGallery.
	 */
	private static int galleryPage;
	private static int gallerySelected;
	private static int thumbWidth;
	private static int thumbGap;
	private static int thumbCols;
	private static int thumbRows;
	private static int thumbsPerPage;
	private static int thumbOriginX;
	private static int thumbOriginY;

	private static int cardSelection;
	private static boolean showNewRecord;
	private static boolean showCompleted;
	private static boolean showNextCard;

	/**
	 * Row positions computed by layoutResults and read by drawResults.
	 */
	private static int rowHeight;
	private static int rowTopA;
	private static int contentBottom;
	private static int menuTop;
	private static int rowTop3;
	private static int rowTop4;
	private static int rowTop5;
	private static int rowTop6;
	private static int rowTop7;
	private static int rowTop8;
	private static int rowTop9;
	private static int rowTop10;
	private static int cardLeft;
	private static int cardMid;
	private static int cardRight;
	private static int cardTop;
	private static int cardSize;

	private static Effects creditsRoller;
	private static int creditsX;
	private static int creditsY;
	private static int creditsRight;
	private static int creditsBottom;
	private static int creditsWidth;
	private static int creditsStep;
	private static int storyText;

	static {
		// The screen size is set once here, but the layout code repeats 176 and 208 as literals,
		// so both places must change together.
		BaseCanvas.setScreenWidth(176);
		BaseCanvas.setScreenHeight(208);
		pointerMode = false;
		repaintPending = false;
		gameFlags = 0;
		FLAG_LOADING = 0x0001;
		FLAG_LIST = 0x0002;
		FLAG_LEVEL = 0x0004;
		FLAG_LOADBAR = 0x0008;
		FLAG_HINT = 0x0010;
		FLAG_HELP = 0x0020;
		FLAG_MAP = 0x0040;
		FLAG_SCORE = 0x0080;
		FLAG_EXTRA = 0x0100;
		FLAG_PANEL = 0x0200;
		FLAG_OVERLAY = 0x0400;
		pendingFlags = 0;
		lastScreenId = 0;
		menuPos = 0;
		stepCount = 0;
		splashTime = 0L;
		splashSprite = null;
		loadingSprites = new Sprite[2];
		loadingPhase = 0;
		loadingProgress = 0;
		loadingScreen = 0;
		hintImage = null;
		sceneIndex = 0;
		// Entry order sets MenuScreen.selectedIndex, which the handlers such as onMainMenuSelected
		// switch on, so reordering an array changes what each index does.
		languageMenuIds = new int[] { 4, 5, 7 };
		soundMenuIds = new int[] { 19, 18 };
		mainMenuIds = new int[] { 13, 16, 0 };
		optionsMenuIds = new int[] { 10, 2, 1, 21 };
		yesNoTextIds = new int[] { 18, 19 };
		pauseMenuIds = new int[] { 20, 58, 8 };
		exitMenuIds = new int[] { 19, 18 };
		selectedLanguage = -1;
		mapSprites = null;
		mapSpritesBack = null;
		buttonIcons = new int[] { -1, -1 };
		touchConsumed = new boolean[] { false, false };
		menuText = null;
		bannerText = null;
		// Help text ids in page order. helpIcons gives each page's icons by the same position.
		keyHelpTexts = new int[] { 31, 32, 33, 34, 42, 37, 35, 41, 38, 39, 36, 45, 40, 43, 46, 44 };
		touchHelpTexts = new int[] { 30, 32, 33, 34, 42, 37, 35, 41, 38, 39, 36, 45, 40, 43, 46, 44 };
		// Sixteen entries, one per text in either table: the first four pages have no icons and
		// page 14 shows four.
		helpIcons = new int[][] {
			new int[0],
			new int[0],
			new int[0],
			new int[0],
			{ 9 },
			{ 12 },
			{ 1 },
			{ 10 },
			{ 5 },
			{ 7 },
			{ 11 },
			{ 13 },
			{ 0 },
			{ 3 },
			{ 15, 16, 17, 18 },
			{ 14 }
		};
		// Defaults match the 117×138 panel that startHelp passes to startTextPager, with a margin
		// of 1.
		itemWidth = 117;
		itemHeight = 138;
		itemMargin = 1;
		// Tap area height for paging until startTextPager sets it to the top of the left soft
		// button.
		listHeight = 138;
		scrollOffset = 0;
		helpIndex = 0;
		helpLines = 35;
		exitRequested = false;
		pendingKeyText = "";
		slotKinds = new byte[80];
		slotValues = new int[80];
		slotUnlocked = new byte[80];
		saveBuffer = new byte[492];
		galleryPage = 0;
		gallerySelected = 0;
		thumbWidth = 0;
		thumbGap = 0;
		thumbCols = 0;
		thumbRows = 0;
		thumbsPerPage = 0;
		thumbOriginX = 0;
		thumbOriginY = 0;
		cardSelection = 0;
		showNewRecord = true;
		showCompleted = true;
		showNextCard = true;
		rowHeight = 0;
		rowTopA = 0;
		contentBottom = 0;
		menuTop = 0;
		rowTop3 = 0;
		rowTop4 = 0;
		rowTop5 = 0;
		rowTop6 = 0;
		rowTop7 = 0;
		rowTop8 = 0;
		rowTop9 = 0;
		rowTop10 = 0;
		cardLeft = 0;
		cardMid = 0;
		cardRight = 0;
		cardTop = 0;
		cardSize = 0;
		creditsX = 0;
		creditsY = 0;
		creditsRight = 0;
		creditsBottom = 0;
		creditsWidth = 0;
		creditsStep = 0;
	}
}
