/*
 * A libGDX game in which an isometric grid of tiles and items slides past a car fixed at the
 * screen centre, with a menu, a ten-entry score table kept in Preferences, and a help screen. The
 * string field status picks the screen: InitScreen rebuilds the scene2d groups for it, and render
 * dispatches per-frame work on it and then depth-sorts and draws two stages. During play, render
 * reaches DrawScreenGame, which slides every tile and item, recycles the edge row after each cell
 * of travel, checks items under the car and refreshes time and labels. A touch on either half of
 * the screen shifts the item layer sideways; hitting a non-fuel item opens a splash whose close
 * button saves the score and starts a new run. Fields such as obj, rect, lbl and str are scratch
 * values that each method overwrites.
 */
package com.pelviza.drivehard;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Comparator;

/**
 * Serves as the application listener, the gesture listener and the raw input processor at once;
 * create registers it twice through one multiplexer, with the gesture detector ahead of it.
 */
public class DriveHard implements ApplicationListener, GestureDetector.GestureListener, InputProcessor  {
	
	BitmapFont font, fontSmall, fontBig;
	Texture imgBGMenu, imgBGOptions, imgButtonBG;
	Texture imgTile, imgCar, imgSplash;
	Texture imgButtonMenu, imgButtonPause, imgButtonMusic, imgButtonSound, imgButtonRestart;
	Texture imgBLevelBG, imgTitle;
	Sound SoundChange, SoundDrop, SoundMenuEnter, SoundMenuSelect, SoundRemove, SoundSplash;
	Music music;
 	FPSLogger fps = new FPSLogger();
        /**
         * stage holds the menu, HUD and splash in fixed screen coordinates; stage2 holds the tile
         * and item groups and is given cam, so pan and zoom move only the map.
         */
        Stage stage, stage2;
	Preferences prefs;
	/**
	 * masItems (layer 1) and masTiles (layer 0) each hold fw*fh = 961 cells in row order.
	 * InitTiles fills each row from x = fw-1 down to 0, so cell (x, y) sits at index y*fw +
	 * (fw-1-x).
	 */
	Array<GameObject> masItems = new Array<GameObject>();
	Array<GameObject> masTiles = new Array<GameObject>();
	Array<GameObject> masParticles = new Array<GameObject>();
	/**
	 * Always ten entries after LoadScores; SaveScores inserts one and pops one, so the size stays
	 * ten.
	 */
	Array<GameObject> masScores = new Array<GameObject>();
	Array<GameObject> masTextScore = new Array<GameObject>();
	Array<String> masHelp = new Array<String>();
	Array<String> masMenu = new Array<String>();
	GL20 gl;
    SpriteBatch batch;
    GameObject objCar;
    GameObject obj, obj2, objLeft, objRight, objUp, objDown, objTextScore;
    GameObject objTemp = new GameObject();
    GameObject objTemp2 = new GameObject();
    GameObject objTile = new GameObject();
    Vector2 posPre = new Vector2();
   	TextureRegion rect, rect2;
   	Image img, btn, btnMenu, btnPause, btnMusic, btnSound, imgResult;
   	Actor actor, actorCar, actBGStats;
   	ParticleEffect parEffect, parEffect2;
   	ParticleEmitter parEmitter;
    String Lang, StringPlay, StringAuthor, StringEnterName, StringClose, StringCredits;
    String StringHelp, StringOptions, StringLives, StringTime, StringScores, StringExit, StringScore;
    String StringLevel, StringMenu, StringLevels, StringNext, StringPlayer;
    OrthographicCamera cam;
 	Input input, input2;
    Group grp, grpGame, grpSplash, grpItems, grpTiles;
    Label lbl, lblFPS, lblRun, lblScore, lblTime;
    Label.LabelStyle style, styleBig, styleSmall;
    InputProcessor inputProc, inputProc2;
    Input.TextInputListener textListener;
    int[] mas, masLevel;
    int[][] map;
    int countMin, countSec, countHour, mode, type, typeResult, pre, tempMas, temp;
    int bGameWidth, bGameHeight, run;
    int buttonWidth, buttonHeight;
    int fw = 31; int fh = 31; // размеры поля
    int scorePerItem, score, lives = 3, level, levelStartX, levelStartY, xStart, yStart, numCells, shift, shiftCount = 3;
    /**
     * WC is the reference width: every size in create is scaled by ss = W / WC.
     */
    int W, H, WC = 800, HC = 480, WS = 640, HS = 480, WM = 1280, HM = 800, n, levelX, levelY;
    int maxBonus = 4, position = 1, bgNum = 1, levelNum, levelNumPre, levelSaved;
    int rnd, countAngle, BLevelWidth, BLevelHeight, colsLevels = 10, rowsLevels = 5, num;
    int moveDir, emptyCount, count, scoreHigh, k, enterX, enterY, exitX, exitY;
    int xp, yp, menuX, menuY, c, countPerTime, scoreLevel;
    int startCell, cellNear, countGoals, countCells, countCell, cell;
    int menuNum, menuNumPre, scorePerClick, shiftTime;
    int id, xPos, yPos, levelSpaceX, levelSpaceY, menuWidth, menuHeight, menuSpace, menuStartX, menuStartY, xSel, ySel;
    int countSlide, fillCount, countCollect;
    int countTextResult, emptySpaces, countPower, OldTime, countItems, scoreLife, fillCountTotal;
    int sx = 0, sy = 0;
    int numlines = 0;
    int numAntiXoni;
    /**
     * cs is the on-screen cell size in pixels; cf is the fraction of the screen that the stage2
     * camera views until resize replaces its viewport size.
     */
    float cs, ss, cf = 0.1f;
    float curFrameTime, curFrame, mouseX, mouseY, scrollX, scrollY, dt, speed, speedX, speedY, way;
    float angle, dist, distPre, distX, distY, x1, x2, y1, y2;
    boolean android = true, musicPlay = true, soundPlay = true, left, right, up, down, touched;
    boolean select, mouseDown, paused, start, move, showResult, splash, found, buttonOver;
    boolean ExitMap, drawDebug, RoadFlag, DestroyFlag;
    /**
     * status is compared against the screen names used in InitScreen and render. dirMove starts as
     * "down", which sets the scroll direction in MoveObjects and the edge recycled by AddTiles.
     */
    String gameFolder = "drivehard", playerName = "PLAYER1", status, dirMove = "down", str, message;

    int countMove;
    int countMoveMax = 20;
    int numBalls = 7;
	String GameTime;
	int GameTimeCount;
	String GameTimeSec;
	String GameTimeMin;
	String GameTimeHour;
  
  /**
   * Receives showAds(true) when the menu or the splash appears and showAds(false) when they are
   * left, but only while android is true.
   */
  private IActivityRequestHandler myRequestHandler;

	// sorts actors from top to bottom by Y
	Comparator<Actor> comp = new Comparator<Actor>() {
	        @Override
	        public int compare(Actor act1, Actor act2) {
        	// A negative result puts act1 first; for example act1 at y = 300 and act2 at y = 100
        	// gives -1, so the higher actor is drawn first.
        	return (act2.getY() < act1.getY() ? -1 : (act2.getY() > act1.getY()) ? 1 : 0);
	        }
	    };

  /**
   * The handler is kept only for the ad calls made on screen changes.
   */
  public DriveHard(IActivityRequestHandler handler) {
    myRequestHandler = handler;
  }  

  @Override
  public void create() {

	status = "menu";
	
	W = Gdx.graphics.getWidth();
	H = Gdx.graphics.getHeight();

// resize depends on screen size
	ss = (float)W / WC;
	bGameWidth = (int)(48f * ss);
	bGameHeight = (int)(48f * ss);
	BLevelWidth = (int)(64f * ss);
	BLevelHeight = (int)(64f * ss);
	buttonWidth = (int)(160f * ss);
	buttonHeight = (int)(40f * ss);
	levelSpaceX = (int)(8f * ss);
	levelSpaceY = (int)(8f * ss);
	menuWidth = (int)(192f * ss);
	menuHeight = (int)(48f * ss);
	menuSpace = (int)(0f * ss);
  level = 1;
  // Truncated to whole pixels, so at ss = 1.6 a cell is 102 px rather than 102.4.
  cs = (int)(64f * ss);
  // sx works out to (W - fw*cs)/2. The centre cell x = y = 15 then lands at sx + 15*cs = W/2 -
  // cs/2, so it is horizontally centred.
  sx = (int)(((W) - fw * cs) / 2f);
  // This equals (H - fh*cs)/2, so with AddTile's (fh/2)*cs term the centre cell's y is H/2 - cs/2
  // and the car's cell sits in the vertical middle.
  sy = (int)((H) - (H + fh * cs) / 2f);
 
    gl = Gdx.graphics.getGL20();
    stage = new Stage(new StretchViewport(W, H));
    stage2 = new Stage(new StretchViewport(W, H));
    
    // The camera starts at a tenth of the screen size and is centred on the screen; resize later
    // overwrites its viewport size with the window size.
    cam = new OrthographicCamera(cf * W, cf * H);
    cam.position.set(W/2, H/2, 0);
    cam.zoom = 1;
    stage2.getViewport().setCamera(cam);
    
    InputMultiplexer multi = new InputMultiplexer();
    GestureDetector gesture = new GestureDetector(this);
    // The gesture detector goes first so that pan and zoom see each touch; because this class's
    // handlers return false, the events also reach the class's own InputProcessor methods.
    multi.addProcessor(gesture);
    multi.addProcessor(this);

    input = Gdx.app.getInput();
    input.setInputProcessor(multi);
    // Without catching BACK, Android would close the app before keyDown could return to the menu.
    input.setCatchBackKey(true);

  	// Preferences are kept under the name in gameFolder, and the score keys are read from them in
  	// LoadScores.
  	prefs = Gdx.app.getPreferences(gameFolder);
	prefs.flush();

// LOAD FONT
	font = new BitmapFont(Gdx.files.internal("data/fonts/font.fnt"), false);  
  	// Three copies of one font file, so each can carry its own scale: 0.4, 0.2 and 0.6 times ss.
  	fontSmall = new BitmapFont(Gdx.files.internal("data/fonts/font.fnt"), false);  
  	fontBig = new BitmapFont(Gdx.files.internal("data/fonts/font.fnt"), false);
  	font.getData().setScale(0.4f * ss);
  	fontSmall.getData().setScale(0.2f * ss);
  	fontBig.getData().setScale(0.6f * ss);
	style = new Label.LabelStyle(font, font.getColor());
	styleBig = new Label.LabelStyle(fontBig, fontBig.getColor());
	styleSmall = new Label.LabelStyle(fontSmall, fontSmall.getColor());

// INIT OBJECTS
	obj = new GameObject();
	objLeft = new GameObject();
	objRight = new GameObject();
	objUp = new GameObject();
	objDown = new GameObject();

// GROUPS	
	grpGame = new Group();
	grpItems = new Group();
	grpSplash = new Group();
	grpTiles = new Group();


	imgBGMenu = new Texture(Gdx.files.internal("data/images/bgMenu.jpg"));
	imgBGOptions = new Texture(Gdx.files.internal("data/images/bgOptions.jpg"));
	imgBLevelBG = new Texture(Gdx.files.internal("data/images/level.png"));
	imgButtonBG = new Texture(Gdx.files.internal("data/images/buttonBG.png"));
	imgButtonMenu = new Texture(Gdx.files.internal("data/images/ButtonMenu.png"));
	imgButtonMusic = new Texture(Gdx.files.internal("data/images/ButtonMusic.png"));
	imgButtonPause = new Texture(Gdx.files.internal("data/images/ButtonPause.png"));
	imgButtonRestart = new Texture(Gdx.files.internal("data/images/ButtonRestart.png"));
	imgButtonSound = new Texture(Gdx.files.internal("data/images/ButtonSound.png"));
	imgCar = new Texture(Gdx.files.internal("data/images/car.png"));
	imgSplash = new Texture(Gdx.files.internal("data/images/splash.png"));
    imgTile = new Texture(Gdx.files.internal("data/images/tiles.png"));
	imgTitle = new Texture(Gdx.files.internal("data/images/title.png"));

	// Linear filtering smooths the car sprite, which is scaled from 62x45 source frames to a
	// cs-sized square.
	imgCar.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

  	batch = new SpriteBatch();

// INIT
	Init();
	InitAudio();

// LOAD DATA

	LoadInfo();

// SHOW MENU
	InitScreen();

  }

  @Override
  public void dispose() {

	font.dispose();
	fontSmall.dispose();
	fontBig.dispose();
	imgBGMenu.dispose();
	imgBGOptions.dispose();
	imgBLevelBG.dispose();
	imgButtonBG.dispose();
	imgButtonMenu.dispose();
	imgButtonMusic.dispose();
	imgButtonPause.dispose();
	imgButtonRestart.dispose();
	imgButtonSound.dispose();
	imgCar.dispose();
	imgSplash.dispose();
    imgTile.dispose();
	imgTitle.dispose();
	batch.dispose();
	stage.dispose();
	stage2.dispose();
	
	// The music and the six sounds are released along with the textures, batch and stages; all of
	// them are created in create.
	music.dispose();
    SoundChange.dispose();
    SoundDrop.dispose();
    SoundMenuEnter.dispose();
    SoundMenuSelect.dispose();
    SoundRemove.dispose();
    SoundSplash.dispose();

  }

  /**
   * Lang is fixed to "en" here, so only the English branch fills the strings. masMenu's order
   * decides the button names bMenu0..bMenu2 that InitMenu's listener maps to game, scores and
   * info.
   */
  public void Init(){

	Lang = "en";
	
// INIT TEXT	
	if (Lang.equals("en")) {
		StringAuthor = "Ivan Petrov";
        StringClose = "CLOSE";
        StringCredits = "CREDITS";
        StringEnterName = "enter your name";
        StringExit = "EXIT";
        StringHelp = "HELP";
  		StringLevel = "Level";
  		StringLevels = "LEVELS";
        StringLives = "Lives";
        StringMenu = "MENU";
        StringNext = "NEXT";
        StringOptions = "OPTIONS";
        StringPlay = "PLAY";
        StringPlayer = "Player";
        StringScore = "Score";
        StringScores = "SCORES";
        StringTime = "Time";

		masHelp.add("Drive your car as far as you can.");
		masHelp.add("Touch the screen to move a car.");
		masHelp.add("Avoid obstacles and collect fuel.");

		}

	if (Lang.equals("ru")) {
		StringAuthor = "Иван Петров";
        StringClose = "ЗАКРЫТЬ";
        StringCredits = "АВТОРЫ";
        StringEnterName = "введите ваше имя";
        StringExit = "ВЫХОД";
        StringHelp = "ПОМОЩЬ";
  		StringLevel = "Уровень";
  		StringLevels = "УРОВНИ";
        StringLives = "Жизни";
        StringMenu = "МЕНЮ";
        StringNext = "ДАЛЬШЕ";
        StringOptions = "ОПЦИИ";
        StringPlay = "СТАРТ";
        StringPlayer = "Игрок";
        StringScore = "Очки";
        StringScores = "ОЧКИ";
        StringTime = "Время";

		masHelp.add("");
		masHelp.add("");
		masHelp.add("");
		masHelp.add("");

		}

	masMenu.add(StringPlay);
	masMenu.add(StringScores);
	masMenu.add("INFO");

  }

  /**
   * Rebuilds the whole scene for the current status: both stages and all groups are emptied first,
   * so nothing from the previous screen survives. The groups are re-added at the end, tiles before
   * items and game before splash, so items draw over tiles and the splash over the HUD.
   */
  public void InitScreen(){

	stage.clear();
	stage2.clear();
    grpGame.clear();
    grpItems.clear();
    grpSplash.clear();
    grpTiles.clear();

// BACKGROUND
	if (status.equals("menu")){
		InitBG(imgBGMenu);
		InitTitle();
		InitMenu();
		}

	else if (status.equals("levels")) {
    	InitBG(imgBGOptions);
		}

	else if (status.equals("game")) {
		InitScreenGame();
		}

    else if (status.equals("end")) {
    	// EndGame switches status to game and calls InitScreen again, so this call nests a full
    	// rebuild inside the current one.
    	EndGame();
    	}

    else {
		InitBG(imgBGOptions);
    	if (status.equals("scores")) {
    		InitTextScores();
    		}
    	if (status.equals("info")) {
    		InitTextHelp();
    		}
		}

// BUTTON MENU
	if (!status.equals("menu")) {
		InitButtonMenu();
		}

	stage2.addActor(grpTiles);
	stage2.addActor(grpItems);
	
	stage.addActor(grpGame);
	stage.addActor(grpSplash);

  }

  /**
   * Builds the HUD row 32*ss below the top edge; DrawText rewrites the texts of these labels every
   * frame while play runs.
   */
  public void InitText() {

    lblRun = new Label(" ", style);
    lblRun.setX(180f * ss);
    lblRun.setY(H - ss * 32f);
    grpGame.addActor(lblRun);

    lblScore = new Label(StringScore + ": ", style);
    lblScore.setX((W - lblScore.getWidth()) / 2f);
    lblScore.setY(H - ss * 32f);
    grpGame.addActor(lblScore);
    
    lblTime = new Label("00:00:00", style);
    lblTime.setX(W - ss * 170f);
    lblTime.setY(H - ss * 32f);
    grpGame.addActor(lblTime);

    lblFPS = new Label("", style);
    lblFPS.setX(12f * ss);
    lblFPS.setY(H - ss * 80f);
    grpGame.addActor(lblFPS);

  }

  public void InitMenu() {

	n = 0;
    menuStartX = (W - menuWidth) / 2;
    // Centres the stack vertically. Example at ss = 1, H = 480: menuHeight 48, menuSpace 0 and
    // three items give (480 - 144)/2 = 168.
    menuStartY = (H - (masMenu.size * (menuHeight + menuSpace)) + menuSpace) / 2;

	for (int i = 0; i < masMenu.size; i++){

		menuX = menuStartX;
		// menuY counts downward from the top, so the image y = H - menuY puts item 0 highest. With
		// the numbers above, items sit at y = 264, 216 and 168.
		menuY = menuStartY + n * (menuHeight + menuSpace) + menuHeight;

		// The button background sheet is split into halves, and the image is built from the left
		// half.
		rect = new TextureRegion(imgButtonBG, 0, 0, imgButtonBG.getWidth() / 2, imgButtonBG.getHeight());
		rect2 = new TextureRegion(imgButtonBG, imgButtonBG.getWidth() / 2, 0, imgButtonBG.getWidth() / 2, imgButtonBG.getHeight());
		img = new Image(rect);
	    img.setName("bMenu" + n);
	    img.setWidth(menuWidth);
	    img.setHeight(menuHeight);
	    img.setX(menuX);
	    img.setY(H - menuY);
	    img.addListener(new ClickListener() {
	        @Override
	        public void clicked(InputEvent e, float x, float y) {

	        // The target's name carries the item index, and that index selects the next status.
	        str = e.getTarget().getName();

	    	if (soundPlay) 
	    	SoundMenuSelect.play();

	    	if (str.equals("bMenu0")) {
	    		status = "game";
	    		}

	    	if (str.equals("bMenu1")) {
	    		status = "scores";
	    		}

	    	if (str.equals("bMenu2")) {
	    		status = "info";
	    		}

	    	if (android)
	    		myRequestHandler.showAds(false);

		    InitScreen();

	    }});
	    grpGame.addActor(img);
		
		// The label is centred on its button and made untouchable, so clicks pass through to the
		// image underneath.
		lbl = new Label(masMenu.get(i), style);
	    lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth()) / 2);
	    lbl.setY(img.getY() + (img.getHeight() - lbl.getHeight()) / 2);
	    lbl.setTouchable(Touchable.disabled);
	    grpGame.addActor(lbl);

	    n++;
	    
		}
	}

  /**
   * Saves the finished run, then starts a new one at once by rebuilding the game screen.
   */
  public void EndGame(){

	SaveScores();

    status = "game";
    InitScreen();

    }

  public void ShowScore() {

	InitTextScores();
	status = "scores";
	InitScreen();

  }

  public void LoadInfo(){

	LoadScores();

  }


  /**
   * Keys are numbered from 1: scores1..scores10, run1..run10 and time1..time10. The Preferences
   * getters return 0 or an empty string for keys never written, so a fresh install yields ten
   * zero-score rows.
   */
  public void LoadScores(){

	masScores.clear();
	for (int i = 0; i < 10; i++) {

		obj = new GameObject();
  		obj.score = prefs.getInteger("scores" + (i+1));
  		obj.run = prefs.getInteger("run" + (i+1));
  		obj.textPlace = Integer.toString(i+1);
  		obj.textUser = "Player";
  		obj.textScores = Integer.toString(obj.score);
  		obj.textRun = Integer.toString(obj.run);
  		obj.textTime = prefs.getString("time" + (i+1));
  		if (obj.textTime == "") {
  			obj.textTime = "00:00:00";
  			}
        masScores.add(obj);

		}

  }

  public void SaveInfo(){

	if (level > levelSaved){
		levelSaved = level;
		prefs.putInteger("level", levelSaved);
		}

	prefs.flush();

  }

  /**
   * Walks the table top-down and inserts the new run before the first entry whose score is not
   * higher, so ties rank above older runs. pop then drops the tenth place. Example: scores 50, 30,
   * 30 and a run of 30 goes to index 1. A score of 0 is never inserted, but the table is still
   * written back.
   */
  public void SaveScores() {

	for (int i = 0; i < masScores.size; i++) {
		obj = masScores.get(i);

		if (score > 0 && score >= obj.score) {
			obj2 = new GameObject();
			obj2.score = score;
			obj2.run = run;
			obj2.textPlace = Integer.toString(i+1);
	  		obj2.textUser = "Player";
			obj2.textScores = Integer.toString(score);
			obj2.textRun = Integer.toString(run);
			obj2.textTime = GameTime;
			
			masScores.insert(i, obj2);
			masScores.pop();

			break;

		}
	}

	// SAVE
	for (int i = 0; i < masScores.size; i++) {
		obj = masScores.get(i);

		prefs.putInteger("scores" + (i+1), obj.score);
		prefs.putInteger("run" + (i+1), obj.run);
		prefs.putString("time" + (i+1), obj.textTime);

	}

	prefs.flush();

  }

  public void InitTextScores() {

	// Row i sits at (H + 9*lineHeight)/2 - i*lineHeight, so rows 0 to 9 span 4.5 line heights
	// above and below the screen middle.
	for (int i = 0; i < masScores.size; i++) {
		obj = masScores.get(i);

  		Label lblNum = new Label(Integer.toString(i+1) + ".", style);
	    // Columns start at 20% of the width, and the name, score, distance and time columns are
	    // offset by 50, 170, 270 and 380 scaled pixels.
	    lblNum.setX((W - W * 0.6f) / 2f);

	    lblNum.setY((H + font.getLineHeight() * 9) / 2f - font.getLineHeight() * i);

	    lblNum.setTouchable(Touchable.disabled);
	    grpGame.addActor(lblNum);

  		Label lblName = new Label(obj.textUser, style);
	    lblName.setX(lblNum.getX() + 50f * ss);
	    lblName.setY((H + font.getLineHeight()  * 9) / 2f - font.getLineHeight() * i);
	    lblName.setTouchable(Touchable.disabled);
	    grpGame.addActor(lblName);

  		Label lblScore = new Label(obj.textScores, style);
	    lblScore.setX(lblNum.getX() + 170f * ss);
	    lblScore.setY((H + font.getLineHeight()  * 9) / 2f - font.getLineHeight() * i);
	    lblScore.setTouchable(Touchable.disabled);
	    grpGame.addActor(lblScore);

  		Label lblRun = new Label(obj.textRun + " m", style);
	    lblRun.setX(lblNum.getX() + 270f * ss);
	    lblRun.setY((H + font.getLineHeight()  * 9) / 2f - font.getLineHeight() * i);
	    lblRun.setTouchable(Touchable.disabled);
	    grpGame.addActor(lblRun);

  		Label lblTime = new Label(obj.textTime, style);
	    lblTime.setX(lblNum.getX() + 380f * ss);
	    lblTime.setY((H + font.getLineHeight()  * 9) / 2f - font.getLineHeight() * i);
	    lblTime.setTouchable(Touchable.disabled);
	    grpGame.addActor(lblTime);

		}
	}

  /**
   * Button anchored 4*ss from the top-right corner; its click does nothing while the splash is
   * open.
   */
  public void InitButtonMenu() {

	rect = new TextureRegion(imgButtonMenu, 0, 0, 64, 64);
    btn  = new Image(rect);
    btn.setWidth(bGameWidth);
    btn.setHeight(bGameHeight);
    btn.setX(W - btn.getWidth() - ss * 4);
    btn.setY(H - btn.getHeight() - ss * 4);
    btn.addListener(new ClickListener() {
        @Override
        public void clicked(InputEvent e, float x, float y) {

        str = e.getTarget().getName();

        if (!splash){
    	paused = false;
        music.stop();
    	PlaySound(SoundMenuSelect);
        ExitToMenu();
        }
      }});

      grpGame.addActor(btn);

  }

  public void ExitToMenu(){

	// ExitToMenu stops the music only when music is enabled, so the button handler above stops it
	// unconditionally first.
	if (musicPlay)
	    music.stop();

	// Only a run in progress is recorded; leaving the scores or info screen saves nothing.
	if (status.equals("game"))
	SaveScores();

	status = "menu";
	paused = false;
	splash = false;
    InitScreen();

    if (android)
      myRequestHandler.showAds(true);

 }

  void PlaySound(Sound snd){

  if (soundPlay)
    snd.play();

  }

  /**
   * The pause sheet holds two 64-pixel frames: x 0 is shown while paused and x 64 while running.
   * The click handler repeats the same choice after toggling.
   */
  public void InitButtonPause() {

  if (paused)
  rect = new TextureRegion(imgButtonPause, 0, 0, 64, 64);
  else
  rect = new TextureRegion(imgButtonPause, 64, 0, 64, 64);

  btnPause  = new Image(rect);
  btnPause.setWidth(bGameWidth);
  btnPause.setHeight(bGameHeight);
  btnPause.setX(ss * 4);
  btnPause.setY(H - bGameHeight - ss * 4);
  grpGame.addActor(btnPause);
  btnPause.addListener(new ClickListener() {
    @Override
    public void clicked(InputEvent e, float x, float y) {

    str = e.getTarget().getName();

  	if (!splash){

    	if (soundPlay) 
    		SoundMenuSelect.play();

    	// Pausing stops DrawScreenGame from moving the map, counting time and checking collisions;
    	// music is paused or resumed only if enabled.
    	paused = !paused;
      if (paused){
      	if (musicPlay)
      		music.pause();
      }
      else{
      	if (musicPlay)
      		music.play();
      }

      if (paused)
        rect = new TextureRegion(imgButtonPause, 0, 0, 64, 64);
        else
        rect = new TextureRegion(imgButtonPause, 64, 0, 64, 64);

      btnPause.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));

    }}});

  }

  public void InitButtonMusic() {

  if (musicPlay)
  rect = new TextureRegion(imgButtonMusic, 0, 0, 64, 64);
  else
  rect = new TextureRegion(imgButtonMusic, 64, 0, 64, 64);

  btnMusic  = new Image(rect);
  btnMusic.setWidth(bGameWidth);
  btnMusic.setHeight(bGameHeight);
  // Placed one button width plus a 4*ss gap to the right of the pause button, so btnPause must
  // exist before this runs.
  btnMusic.setX(btnPause.getX() + (btnPause.getWidth() + ss * 4));
  btnMusic.setY(btnPause.getY());
  grpGame.addActor(btnMusic);
  btnMusic.addListener(new ClickListener() {
    @Override
    public void clicked(InputEvent e, float x, float y) {

    str = e.getTarget().getName();

  	// Ignored while paused, so the music cannot be restarted under a paused game.
  	if (!splash && !paused){

    	if (soundPlay) 
    		SoundMenuSelect.play();

    	musicPlay = !musicPlay;
        if (!musicPlay)
            music.stop();
          else
            music.play();

      if (musicPlay)
        rect = new TextureRegion(imgButtonMusic, 0, 0, 64, 64);
        else
        rect = new TextureRegion(imgButtonMusic, 64, 0, 64, 64);

        btnMusic.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));

    }}});

  }

  public void InitButtonSound() {

  if (soundPlay)
  rect = new TextureRegion(imgButtonSound, 0, 0, 64, 64);
  else
  rect = new TextureRegion(imgButtonSound, 64, 0, 64, 64);

  btnSound  = new Image(rect);
  btnSound.setWidth(bGameWidth);
  btnSound.setHeight(bGameHeight);
  btnSound.setX(btnPause.getX() + 2 * (btnPause.getWidth() + ss * 4));
  btnSound.setY(btnPause.getY());
  grpGame.addActor(btnSound);
  btnSound.addListener(new ClickListener() {
    @Override
    public void clicked(InputEvent e, float x, float y) {

    str = e.getTarget().getName();

  	if (!splash && !paused){

    	// The click sound is checked before the toggle, so switching sound off still clicks and
    	// switching it on is silent.
    	if (soundPlay) 
    		SoundMenuSelect.play();

    	soundPlay = !soundPlay;

    	if (soundPlay)
    		rect = new TextureRegion(imgButtonSound, 0, 0, 64, 64);
    		else
    		rect = new TextureRegion(imgButtonSound, 64, 0, 64, 64);

    		btnSound.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));

    }}});

  }

  public void InitButtonRestart() {

  rect = new TextureRegion(imgButtonRestart, 0, 0, 64, 64);
  btn  = new Image(rect);
  btn.setWidth(bGameWidth);
  btn.setHeight(bGameHeight);
  // Uses the same offset as the sound button, two slots right of pause, and reads btnPause, so it
  // needs InitButtonPause first.
  btn.setX(btnPause.getX() + 2 * (btnPause.getWidth() + ss * 4));
  btn.setY(btnPause.getY());
  btn.addListener(new ClickListener() {
    @Override
    public void clicked(InputEvent e, float x, float y) {

    str = e.getTarget().getName();

	if (!splash && !paused){
    if (soundPlay) 
    	SoundMenuSelect.play();
    }

  }});

  grpGame.addActor(btn);

  }

  public void InitParticles(){

    parEffect = new ParticleEffect();
    // Each effect loads its emitter file from data/particles and its images from the same folder;
    // they are placed 64 px to either side of the screen centre.
    parEffect.load(Gdx.files.internal("data/particles/par1"), Gdx.files.internal("data/particles"));
    parEffect.setPosition(W / 2 + 64, H / 2);

    parEffect2 = new ParticleEffect();
    parEffect2.load(Gdx.files.internal("data/particles/par2"), Gdx.files.internal("data/particles"));
    parEffect2.setPosition(W / 2 - 64, H / 2);

  }

  public void InitAudio(){

    music = NewMusic("data/music.ogg");
    // Looping lets the track run for the whole game; StartUp starts it and the pause and music
    // buttons stop or resume it.
    music.setLooping(true);

    SoundChange = NewSound("data/sounds/change.wav");
    SoundDrop = NewSound("data/sounds/drop.wav");
    SoundMenuEnter = NewSound("data/sounds/menuEnter.wav");
    SoundMenuSelect = NewSound("data/sounds/menuSelect.wav");
    SoundRemove = NewSound("data/sounds/remove.wav");
    SoundSplash = NewSound("data/sounds/splash.wav");
    
  }

  public Music NewMusic(String file){
    return Gdx.audio.newMusic(Gdx.files.getFileHandle(file, Files.FileType.Internal));
  }

  public Sound NewSound(String file){
    return Gdx.audio.newSound(Gdx.files.getFileHandle(file, Files.FileType.Internal));
  }

  /**
   * The order is required: InitCar reads the centre tile that InitTiles made, the music and sound
   * buttons are placed relative to the pause button, and StartUp resets the counters last.
   */
  public void InitScreenGame() {

	masTextScore.clear();

    InitTiles();
    InitCar();
	InitText();
	InitButtonPause();
	InitButtonMusic();
	InitButtonSound();

	StartUp();
  }

  public void StartUp(){

	curFrame = 0;
	countSec = 0;
	countMin = 0;
	countHour = 0;
	score = 0;
	// Speed is in pixels per frame, not scaled by dt, so the scroll rate follows the frame rate;
	// at ss = 1 it is 2 px per frame.
	speed = 2 * ss;
	way = 0;
	run = 0;
	start = false;
	move = false;

	GameTime = "00:00:00";

	if (musicPlay)
    music.play();

  }

  public void InitBG(Texture img) {

	// Crops the texture to its middle 768 rows before stretching it to the screen. Example: a
	// 1024-high image gives shift 128 and keeps rows 128 to 896.
	int shift = (img.getHeight() - 768) / 2;
	rect = new TextureRegion(img, 0, shift, img.getWidth(), img.getHeight() - shift * 2);
	actor = new Image(rect);
	actor.setWidth(W);
	actor.setHeight(H);
	grpGame.addActor(actor);
	
  }

  public void InitTitle() {

	int row = 0;
	
	if (Lang == "en")
		row = 0;
	if (Lang == "ru")
		row = 1;
	
	// The title sheet stores one 1024x128 banner per language in successive rows; row 0 is English
	// and row 1 Russian.
	rect = new TextureRegion(imgTitle, 0, row * 128, 1024, 128);
	actor = new Image(rect);
	
	actor.setWidth(W);
	actor.setHeight(128f * ss);
	actor.setX((W - actor.getWidth()) / 2f);
	actor.setY(H - actor.getHeight());
	grpGame.addActor(actor);
	
  }


  /**
   * Every cell gets a ground tile of type 1 and an empty item of type 0, so a new run starts with
   * no obstacles; the descending x loop sets the reversed order inside each row.
   */
  public void InitTiles() {

    masItems.clear();
    masTiles.clear();
    for (int y = 0; y < fh; y++)
    for (int x = fw - 1; x >= 0; x--) {

    rnd = 1;
    AddTile(rnd, 0, x, y);
	AddTile(0, 1, x, y);

    }

  }

  /**
   * Places a cell in isometric projection: each step in x moves cs/2 right and cs/4 up, and each
   * step in y moves cs/2 right and cs/4 down. Example at ss = 1 (cs = 64): x = 1, y = 0 gives
   * screen x sx + 32 and y sy + 976. Layer 1 is lowered by cs/4 - 3*ss, which is 13 px here. The
   * sprite is column type*64 of the tile sheet.
   */
  public void AddTile(int type, int layer, int x, int y){

	obj = new GameObject();
	obj.id = x + y * fw;
    obj.name = "field" + obj.id;
	obj.width = cs;
    obj.height = cs;
    obj.layer = layer;
    obj.x = sx + (x + y) * cs / 2;
    obj.y = sy + (fh / 2) * cs + (x - y) * cs / 4 - layer * (cs / 4 - 3 * ss);
    obj.xp = x;
    obj.yp = y;
    obj.cell = x + y * fw;
    obj.type = type;

    if (layer == 0)
      AddRegion(grpTiles, obj, imgTile, obj.type * 64, 0, 64, 64);
    if (layer == 1)
      AddRegion(grpItems, obj, imgTile, obj.type * 64, 0, 64, 64);

    if (layer == 0)
      masTiles.add(obj);
    if (layer == 1)
      masItems.add(obj);

  }

  void InitCar(){
	  
		// With fw = fh = 31 this is index 480; under the reversed row order that is still x = 15,
		// y = 15, the centre cell.
		id = fw * (fh / 2) + fw / 2;
		obj = masTiles.get(id);
		objCar = new GameObject();
	    objCar.name = "car";
	    objCar.width = cs;
	    objCar.height = cs;
	    objCar.x = obj.x;
	    // Raised cs/4 + 4*ss above its tile, 20 px at ss = 1. Being outside masItems, the car is
	    // never moved by MoveObjects and stays centred while the world slides.
	    objCar.y = obj.y + cs / 4 + 4 * ss;
	    objCar.xp = obj.xp;
	    objCar.yp = obj.yp;
	    objCar.cell = obj.cell;
	    objCar.frame = 0;
	    objCar.frames = 10;
	    // Added to grpItems so that the per-frame sort layers the car among the items around it.
	    AddRegion(grpItems, objCar, imgCar, 0, 0, 62, 45);

  }

  public void CheckEnd() {

	// items touching the car: type 4 is collected, anything else ends the game
    for (int i = masItems.size - 1; i >= 0; i--) {
    obj = masItems.get(i);
    
	// Type 0 marks an empty cell and is skipped. A hit needs |dx| < cs/2 and |dy| < cs/4, which at
	// cs = 64 means within 32 px across and 16 px vertically.
	if (obj.type > 0) {
	    if (Math.abs(objCar.x - obj.x) < cs / 2 && Math.abs(objCar.y - obj.y) < cs / 4) {
	    	
	    	// Fuel is consumed in place: the cell becomes type 0 and its drawable switches to
	    	// sprite column 0.
	    	if (obj.type == 4) {
	    		obj.type = 0;
	    		score += 10;
	    	    PlaySound(SoundSplash);
	    		rect = new TextureRegion(imgTile, obj.type * 64, 0, 64, 64);
		    	obj.img.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));
	    		}
			else
				ShowSplash("lose");
	    } 
    } 
   }
  }

  public void AddTextScore(Group grp, GameObject obj){

	// The label starts one cell above the object and shows scorePerItem; DrawTextScore later
	// floats it up and removes it.
	objTextScore = new GameObject();
	objTextScore.x = obj.x + obj.width / 2f;
	objTextScore.y = obj.y;
	objTextScore.count = 0;

	objTextScore = new GameObject();
	objTextScore.x = obj.x;
	objTextScore.y = obj.y + cs;
	objTextScore.count = 0;

	objTextScore.lbl = new Label(scorePerItem + "", style);
    objTextScore.lbl.setX(objTextScore.x);
	objTextScore.lbl.setY(objTextScore.y);
	objTextScore.count = 0;
    objTextScore.lbl.setTouchable(Touchable.disabled);
    grp.addActor(objTextScore.lbl);

    masTextScore.add(objTextScore);

  }

  /**
   * Logs mas as fw-wide rows, with a space before values under 10 so the columns line up.
   */
  public void ShowField() {

  String fieldString = "";
  for (int y = 0; y < fh; y++) {
    for (int x = 0; x < fw; x++) {
	  if (mas[x + y * fw] < 10) 
	    fieldString += " " + mas[x + y * fw] + ", ";
	  else 
	    fieldString += mas[x + y * fw] + ", ";
    }  
      log(fieldString);
      fieldString = "";
	}

      log("");
	
  }

  /**
   * All log overloads use an empty tag and convert numbers to text first.
   */
  public void log(String input) {

	Gdx.app.log("", input);

  }

  public void log(int input) {

	Gdx.app.log("", Integer.toString(input));

  }

  public void log(float input) {

	Gdx.app.log("", Float.toString(input));

  }

  public void AddImage(Group grp, GameObject obj, Texture img){

	// A positive size overrides width and height to make a square.
	if (obj.size > 0) {
	 obj.width = obj.size;
	 obj.height = obj.size;
	}

	obj.img = new Image(img);
	obj.img.setWidth(obj.width);
	obj.img.setHeight(obj.height);
	obj.img.setX(obj.x);
	obj.img.setY(obj.y);
	grp.addActor(obj.img);

  }

  /**
   * The origin is set to the centre so any rotation or scaling pivots on the middle. The image
   * takes obj.name so listeners can identify it by getTarget().getName().
   */
  public void AddRegion(Group grp, GameObject obj, Texture img, int x, int y, int w, int h){

	rect = new TextureRegion(img, x, y, w, h);

	obj.img = new Image(rect);
    obj.img.setName(obj.name);

    obj.img.setWidth(obj.width);
    obj.img.setHeight(obj.height);

	obj.img.setOriginX(obj.width / 2);
	obj.img.setOriginY(obj.height / 2);

	obj.img.setX(obj.x);
	obj.img.setY(obj.y);

    grp.addActor(obj.img);
  }

  /**
   * Same as the Group overload, except the image is added straight to a stage.
   */
  public void AddRegion(Stage stage, GameObject obj, Texture img, int x, int y, int w, int h){

	rect = new TextureRegion(img, x, y, w, h);

	obj.img = new Image(rect);
    obj.img.setName(obj.name);

    obj.img.setWidth(obj.width);
    obj.img.setHeight(obj.height);

	obj.img.setOriginX(obj.width / 2);
	obj.img.setOriginY(obj.height / 2);

	obj.img.setX(obj.x);
	obj.img.setY(obj.y);

    stage.addActor(obj.img);
  }

  @Override
  public void render() {

    dt = Gdx.graphics.getDeltaTime();
    mouseX = input.getX() - scrollX;
    // Flips the input y, which counts down from the top, to y-up screen coordinates so it can be
    // compared with actor positions and H.
    mouseY  = (H - input.getY()) - scrollY;

    gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    cam.update();
    // The batch draws through the map camera, so anything drawn between begin and end follows pan
    // and zoom.
    batch.getProjectionMatrix().set(cam.combined);

    batch.begin();
    batch.setColor(Color.WHITE);

	if (status == "menu")
    	DrawScreenMenu();
	else if (status == "levels")
		DrawScreenLevels();
    else if (status == "game")
    	DrawScreenGame();
    else if (status == "scores")
    	DrawScreenScore();
    else if (status == "options")
    	DrawScreenOptions();
    else if (status == "help")
    	DrawScreenHelp();
    else if (status == "credits")
    	DrawScreenCredits();

    batch.end();

    // The groups are sorted after the per-frame updates so the draw order matches the positions
    // moved this frame.
    grpTiles.getChildren().sort(comp);
    grpItems.getChildren().sort(comp);

    // stage2 is drawn before stage so the map always lies under the HUD, menu and splash.
    stage2.act(dt);
    stage2.draw();

    stage.act(dt);
    stage.draw();

  }

  public void DrawScreenMenu() {

 }

  public void DrawScreenLevels() {

  }

  public void DrawScreenGame(){

	// Controls are read even while paused; CheckControls itself ignores new touches while paused
	// or during the splash.
	CheckControls();

	if (!paused) {

    CountTime();
    DrawMap();
    DrawCar();
    DrawText();
    DrawTextScore();
    DrawTextResult();
   	}
 	}

void DrawMap(){

	MoveObjects(masTiles);
	MoveObjects(masItems);

	// way counts horizontal travel, and cs/2 is one cell's horizontal step, so each increment of
	// run is one cell. Example at ss = 1: 2 px per frame reaches 32 after 16 frames. By then the
	// old last row has slid into the next slot, and AddTiles fills the vacated edge slot.
	if (way >= cs / 2){
		way = 0;
		run++;
		AddTiles(dirMove);
	}

	way += speed;

	CheckEnd();
	
}

/**
 * Each direction moves 2 px across for every 1 px vertically, the same slope as the grid axes, so
 * objects slide along a grid line. For "down" the motion is left and up, the reverse of AddTile's
 * step for increasing y.
 */
void MoveObjects(Array<GameObject> mas){

	for (int i = 0; i < mas.size; i++) {
		obj = mas.get(i);

		if (dirMove.contentEquals("left")) {
			obj.x += speed;
			obj.y += speed / 2;
		}
		if (dirMove.contentEquals("right")) {
			obj.x -= speed;
			obj.y -= speed / 2;
		}
		
		if (dirMove.contentEquals("down")) {
			obj.x -= speed;
			obj.y += speed / 2;
		}

		if (dirMove.contentEquals("up")) {
			obj.x += speed;
			obj.y -= speed / 2;
		}
		
		obj.img.setX(obj.x);
		obj.img.setY(obj.y);
	}

}

  void DrawCar() {

   // Advances the frame every fourth call, so the ten car frames loop every 40 frames.
   Animate(objCar, 3);

	rect = new TextureRegion(imgCar, objCar.frame * 62, 0, 62, 45);
	objCar.img.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));

  }


  /**
   * The speed parameter is the number of calls to wait between frames and shadows the scroll speed
   * field. countAni climbs to speed, then resets while frame moves on, wrapping from frames-1 back
   * to 0.
   */
  public void Animate(GameObject obj, int speed){

	if (obj.countAni < speed)
    	obj.countAni++;
    else {
    	obj.countAni = 0;
    	if (obj.frame < obj.frames - 1)
        	obj.frame++;
        else
         	obj.frame = 0;

      }
   }

  public void DrawText() {

	lblRun.setText(Integer.toString(run) + " m");
	lblScore.setText(StringScore + ": " + Integer.toString(score));
	lblTime.setText(GameTime);
	
  }

  public void DrawTextScore() {

    for (int i = 0; i < masTextScore.size; i++) {

	  obj = masTextScore.get(i);
      obj.y += 0.5f;
      obj.count++;
      obj.lbl.setY(obj.y);

      // Each label rises 0.5 px per frame and is removed after cs frames, 32 px of travel at cs =
      // 64.
      if (obj.count >= cs){
    	grpGame.removeActor(obj.lbl);
    	masTextScore.removeIndex(i);
      }
    }
  }

  public void DrawTextResult() {

	if (showResult){

	countTextResult++;

	// Grows 3% per frame for 20 frames, ending about 1.8 times its size. It is re-centred with the
	// scaled size each frame because scaling leaves the position unchanged.
	imgResult.setScaleX(imgResult.getScaleX() * 1.03f);
	imgResult.setScaleY(imgResult.getScaleY() * 1.03f);
	imgResult.setX((W - imgResult.getWidth() * imgResult.getScaleX()) / 2f);
	imgResult.setY((H - imgResult.getHeight() * imgResult.getScaleY()) / 2f);

	if (countTextResult == 20){
		countTextResult = 0;
		showResult = false;
		grpGame.removeActor(imgResult);
	}

	}
  }


  public void DrawScreenScore(){

  }

  public void DrawScreenOptions(){

  }

  public void DrawScreenHelp(){

  }

  public void DrawScreenCredits(){

  }

  public void InitTextHelp() {

	// Line i lands at yStart + (H - h)/2 - i*lineHeight, so the lines are one line height apart,
	// starting half the block height above the middle.
	for (int i = 0; i < masHelp.size; i++) {

	yStart = (int)(masHelp.size * fontBig.getLineHeight() / 2f);
  	lbl = new Label(masHelp.get(i), styleBig);
    lbl.setX((W - lbl.getWidth()) / 2f);
    lbl.setY(yStart + ((H - lbl.getHeight() - i * fontBig.getLineHeight() * 2f) / 2f));
    lbl.setTouchable(Touchable.disabled);
    grpGame.addActor(lbl);

		}

	// The credits are added to the same group, so the help screen shows both.
	InitTextCredits();

  }

  public void InitTextCredits() {

  	Array<String> masCredits = new Array<String>();
	masCredits.add(StringAuthor + " (c) 2017");
	masCredits.add("www.studio.example");

	for (int i = 0; i < masCredits.size; i++) {

	yStart = (int)(masCredits.size * fontBig.getLineHeight() / 2f);
  	lbl = new Label(masCredits.get(i), styleBig);
    lbl.setX((W - lbl.getWidth()) / 2f);
    // Unlike the help text this formula has no H term, so the credit lines sit near the bottom
    // edge, one line height apart.
    lbl.setY(yStart + ((lbl.getHeight() - i * fontBig.getLineHeight() * 2f) / 2f));
    lbl.setTouchable(Touchable.disabled);
    grpGame.addActor(lbl);

		}


  }

  public void CountTime() {

  // Once a second has accumulated the remainder is dropped rather than carried. Seconds carry into
  // minutes and minutes into hours; for example 59 s plus one tick becomes "00:01:00".
  curFrame += dt;
  if (curFrame >= 1 / 1){
    curFrame = 0;
    countSec ++;
    if (countSec == 60){
      countSec = 0;
      countMin ++;
      }
    if (countMin == 60){
      countMin = 0;
      countHour ++;
      }

    // Each part is zero-padded to two digits; hours past 99 simply grow longer.
    if (countSec < 10)
      GameTimeSec = "0" + countSec;
    else
      GameTimeSec = Integer.toString(countSec);

    if (countMin < 10)
      GameTimeMin = "0" + countMin;
    else
      GameTimeMin = Integer.toString(countMin);
    
    if (countHour < 10)
        GameTimeHour = "0" + countHour;
      else
        GameTimeHour = Integer.toString(countHour);

    GameTime = GameTimeHour + ":" + GameTimeMin + ":" + GameTimeSec;
    }
  }

  public void CheckControls() {

	// KEYS
    input.isKeyPressed(Input.Keys.PLUS);
	input.isKeyPressed(Input.Keys.MINUS);


	// ANDROID
    if (input.justTouched()){

    // The position is taken from mouseX and mouseY, which render has already flipped to y-up.
    posPre.x = mouseX;
    posPre.y = mouseY;

    if (!splash && !paused){
    	
	// Ignores the top 48*ss band, where the pause, music, sound and menu buttons sit, so pressing
	// them does not also shift the items.
	if (mouseY < H - 48 * ss) {
		
		obj = masTiles.get(ySel * fw + xSel);

		StartMoveTiles(xSel, ySel);
		
		}

   touched = true;
    }
   }

    // On release the direction flags are cleared once and touched resets, so this runs only on the
    // first frame after a touch ends.
    if (!input.isTouched() && touched){
    touched = false;

    left = false;
    right = false;
    up = false;
    down = false;

 }
  }

  public void StartMoveTiles(int x, int y) {

	// A touch left of centre shifts the item types with the "right" pass and a touch right of
	// centre with the "left" pass.
	if (mouseX < W / 2)
		MoveTiles(masItems, "right");
	else
		MoveTiles(masItems, "left");

  }

  /**
   * Only types and drawables are copied; the actors stay in place, so the shift shows at once.
   * Each pass walks in the order that reads every source cell before it is overwritten. The
   * vacated edge row or column is then refilled through SelectTileType.
   */
  public void MoveTiles(Array<GameObject> mas, String dir) {

	if (dir.contentEquals("right")) {
	  for (int y = 0; y < fh; y ++) {
		for (int x = 0; x < fw - 1; x ++) {
		  k = (y * fw) + x;
		  objTemp = mas.get(k);
		  objTemp2 = mas.get(k + 1);
		  SetTileType(objTemp, objTemp2.type);
	    }
	  }

	  for (int k = 0; k < fh; k++) {
	  // Under the reversed row order, index (k+1)*fw - 1 is x = 0 of row k, the cell the "right"
	  // shift leaves empty.
	  objTemp = mas.get((k + 1) * fw - 1);
	  type = SelectTileType();
	  SetTileType(objTemp, type);
	  }
	}

	if (dir.contentEquals("left")) {
	  for (int y = 0; y < fh; y ++) {
		for (int x = fw - 1; x > 0; x --) {
		  k = (y * fw) + x;
		  objTemp = mas.get(k);
		  objTemp2 = mas.get(k - 1);
		  SetTileType(objTemp, objTemp2.type);
	    }
	  }

	  for (int k = 0; k < fh; k++) {
	  objTemp = mas.get(k * fw);
	  type = SelectTileType();
      SetTileType(objTemp, type);
	  }
	}
	
	if (dir.contentEquals("up")) {
	  for (int k = fw * fh - 1; k >= fw; k --) {
		  objTemp = mas.get(k);
		  objTemp2 = mas.get(k - fw);
	      SetTileType(objTemp, objTemp2.type);
	  }
	  
	  for (int k = 0; k < fw; k++) {
	  objTemp = mas.get(k);
	  type = SelectTileType();
      SetTileType(objTemp, type);
	  }
	}

	
	if (dir.contentEquals("down")) {
	  for (int k = 0; k < (fw * (fh - 1)); k ++) {
		  objTemp = mas.get(k);
		  objTemp2 = mas.get(fw + k);
	      SetTileType(objTemp, objTemp2.type);
		}


		for (int k = fw * (fh - 1); k < fw * fh; k++) {
		objTemp = mas.get(k);
		type = SelectTileType();
	      SetTileType(objTemp, type);
		}
	  }
	}

  public int SelectTileType() {

		// Each value from 0 to 29 is equally likely, so types 2, 4, 5 and 6 each come up with
		// chance 1/30 and empty cells (0) with 26/30. Type 4 is the fuel that CheckEnd collects.
		rnd = (int)(Math.random() * 30);  // 0..29

		if (rnd == 0)
			type = 2;
		else if (rnd == 1)
			type = 4;
		else if (rnd == 2)
			type = 5;
		else if (rnd == 3)
			type = 6;
		else
			type = 0;
		
		return type;
	}


  /**
   * Sprite column type*64 of the tile sheet is the image for each type, so the drawable always
   * matches the stored type.
   */
  public void SetTileType(GameObject objTemp, int type){

	objTemp.type = type;
	rect = new TextureRegion(imgTile, type * 64, 0, 64, 64);
    objTemp.img.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));

  }

  public void AddTiles(String dir) {

	  // remove tiles
	  if (dir.contentEquals("left")) {

		  // Walks rows from the bottom so each removal happens before any index below it shifts.
		  for (int i = fh - 1; i >= 0; i--) {
		      obj = masTiles.get((i + 1) * fw - 1);
		      grpTiles.removeActor(obj.img);
		      masTiles.removeIndex((i + 1) * fw - 1);

		  }

		  // add new tiles
		  for (int i = 0; i < fh; i++) {

			  int type = (int)(Math.random() * 3) + 0; // 0..2
			  AddTile(type, 0, 0, i);

		  }

	  }

	  if (dir.contentEquals("right")) {

		  for (int i = fh - 1; i >= 0; i--) {
		      obj = masTiles.get(fw * i);
		      grpTiles.removeActor(obj.img);
		      masTiles.removeIndex(fw * i);

		  }

		  // add new tiles
		  for (int i = 0; i < fh; i++) {

			  int type = (int)(Math.random() * 3) + 0; // 0..2
			  AddTile(type, 0, fw - 1, i);

		  }

      }

	  if (dir.contentEquals("up")) {

		  for (int i = 1; i <= fw; i++) {
		      obj = masTiles.get(fw * fh - i);
		      grpTiles.removeActor(obj.img);
		      masTiles.removeIndex(fw * fh - i);

		  }

		  // add new tiles
		  for (int i = 0; i < fw; i++) {

			  int type = (int)(Math.random() * 3) + 0; // 0..2
			  AddTile(type, 0, i, 0);

		  }

      }

	  if (dir.contentEquals("down")) {

		  // Removes the first row from both layers, going from its end toward index 0 so the
		  // indices still to be removed stay valid.
		  for (int i = fw - 1; i >= 0; i--) {
		      obj = masTiles.get(i);
		      grpTiles.removeActor(obj.img);
		      masTiles.removeIndex(i);
		      
		      obj = masItems.get(i);
		      grpItems.removeActor(obj.img);
		      masItems.removeIndex(i);

		  }

		  // add new tiles
		  for (int i = fw - 1; i >= 0; i--) {

				int type = (int)(Math.random() * 3) + 0; // 0..2

				type = 1;
				AddTile(type, 0, i, fh - 1);

				type = SelectTileType();
				AddTile(type, 1, i, fh - 1);

		  }
    }

  }

  public void CheckZoom() {

    int countTouch = 0;

    for(int i = 0; i < 2; i++) {
      if (input.isTouched(i))
      countTouch++;
	  }

	// Compares the finger spread with the value from the previous call, zooming in by 0.05 when
	// fingers spread and out otherwise; the zoom has no bounds here.
	if(countTouch == 2) {  // ZOOM OUT

	  x1 = input.getX(0);
	  y1 = input.getY(0);
	  x2 = input.getX(1);
	  y2 = input.getY(1);
	  dist = (float)Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));

		if (dist > distPre) {
			cam.zoom -= 0.05f;
			distPre = dist;
			}
		else {
			cam.zoom += 0.05f;
			distPre = dist;
			}
	}
  }

  public float FindAngle(float x1, float y1, float x2, float y2){

    // Returns degrees counter-clockwise from the +x axis; for example (0,0) to (0,1) gives 90.
    return (float)(Math.atan2(y2 - y1, x2 - x1) * 180 / Math.PI);

  }

  public void ShowSplash(String result){

    PlaySound(SoundSplash);

    // splash blocks every button handler and new touches on the map; paused stops movement and
    // collision checks, so the collision cannot fire again each frame.
    paused = true;
    splash = true;
    music.stop();

    Image actSplash = new Image(imgSplash);
    actSplash.setWidth(300 * ss);
    actSplash.setHeight(256 * ss);
    actSplash.setX((W - actSplash.getWidth()) / 2f);
    actSplash.setY((H - actSplash.getHeight()) / 2f);
    grpSplash.addActor(actSplash);

	// BUTTON CLOSE
	rect = new TextureRegion(imgButtonBG, 0, 0, 256, 64);
	btn = new Image(rect);
	btn.setWidth(buttonWidth);
	btn.setHeight(buttonHeight);
	btn.setX(actSplash.getX() + (actSplash.getWidth() - btn.getWidth()) / 2f);
	// The close button sits one button height above the panel's bottom edge, and the distance,
	// score and time labels are stacked around the panel's middle.
	btn.setY(actSplash.getY() + btn.getHeight()  );
	btn.addListener(new ClickListener() {
	        @Override
	        public void clicked(InputEvent e, float x, float y) {
	        str = e.getTarget().getName();

  	    // SOUND 
	    PlaySound(SoundMenuSelect);

	        CloseSplash();

  	    }});

    grpSplash.addActor(btn);

    lbl = new Label(StringClose, style);
    lbl.setX(btn.getX() + (btn.getWidth() - lbl.getWidth()) / 2f);
    lbl.setY(btn.getY() + (btn.getHeight() - lbl.getHeight()) / 2f);
    lbl.setTouchable(Touchable.disabled);
    grpSplash.addActor(lbl);

  	lbl = new Label(Integer.toString(run) + " m", style);
    lbl.setX(actSplash.getX() + (actSplash.getWidth() - lbl.getWidth()) / 2f);
    lbl.setY(actSplash.getY() + actSplash.getHeight() / 2f + lbl.getHeight() * 2);
    lbl.setTouchable(Touchable.disabled);
    grpSplash.addActor(lbl);

    lbl = new Label(StringScore + ": " + score, style);
    lbl.setX(actSplash.getX() + (actSplash.getWidth() - lbl.getWidth()) / 2f);
    lbl.setY(actSplash.getY() + actSplash.getHeight() / 2f);
    lbl.setTouchable(Touchable.disabled);
    grpSplash.addActor(lbl);

    lbl = new Label(GameTime, style);
    lbl.setX(actSplash.getX() + (actSplash.getWidth() - lbl.getWidth()) / 2f);
    lbl.setY(actSplash.getY() + actSplash.getHeight() / 2f - lbl.getHeight());
    lbl.setTouchable(Touchable.disabled);
    grpSplash.addActor(lbl);


   if (android)
      myRequestHandler.showAds(true);

  }

  /**
   * Closing goes straight into EndGame, which saves the score and rebuilds the game screen, so a
   * new run starts without a stop at the menu.
   */
  public void CloseSplash(){

    paused = false;
    splash = false;
    grpSplash.clear();

    if (android)
      myRequestHandler.showAds(false);

    EndGame();

  }

  @Override
  public boolean touchDown(int x, int y, int pointer, int button) {

	// Neither stage is added to the multiplexer, so touches reach their actors only through these
	// forwards. stage2 maps touches through the panned and zoomed camera.
	stage.touchDown(x, y, pointer, button);
	stage2.touchDown(x, y, pointer, button);

      return false;

  }

  @Override
  public boolean touchUp(int x, int y, int pointer, int button) {

    stage.touchUp(x, y, pointer, button);
    stage2.touchUp(x, y, pointer, button);

      return false;

  }

  @Override
  public boolean touchDragged(int x, int y, int pointer) {

    stage.touchDragged(x, y, pointer);
    stage2.touchDragged(x, y, pointer);

    return false;

  }

  @Override
  public void resize(int width, int height) {

		stage.getViewport().update(width, height);
		stage2.getViewport().update(width, height);
		// Replaces the camera's reduced viewport from create with the full window size.
		cam.viewportWidth = width;
	    cam.viewportHeight = height;
	    cam.update();

  }

  @Override
  public void pause() {

  }

  @Override
  public void resume() {

  }

  @Override
  public boolean keyDown(int key) {

     // BACK on the main menu ends the process; on any other screen it returns to the menu, which
     // saves the score first if a run is in progress.
     if (key == Input.Keys.BACK) {

       if (status.equals("menu")) {
         System.exit(0);
       }
       else if (!status.equals("menu")) {
    	   ExitToMenu();
      }
     }

    return false;

  }

  @Override
  public boolean keyTyped(char character) {

    return false;

  }

  @Override
  public boolean keyUp(int keycode) {

    return false;

  }

  @Override
  public boolean scrolled(float amountX, float amountY) {

    return false;

  }

  @Override
  public boolean fling(float velocityX, float velocityY, int button) {

    return false;

  }

  @Override
  public boolean pinch(Vector2 initFirstPointer, Vector2 initSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {

    return false;

  }

  @Override
  public boolean zoom(float originalDistance, float currentDistance) {

	if (status.equals("game")){
    // Spreading fingers zooms in by 0.05 while zoom is at least 0.5, and pinching zooms out while
    // it is under 3, so zoom stays roughly between 0.45 and 3.
    if (currentDistance > originalDistance) {
    	if (cam.zoom >= 0.5f)
    	cam.zoom -= 0.05f;
    }
    else
		if (cam.zoom < 3f)
      cam.zoom += 0.05f;
    }

    return false;

  }

  @Override
  public boolean mouseMoved(int screenX, int screenY) {

    return false;

  }

  @Override
  public boolean longPress(float x, float y) {

    return false;

  }

  @Override
  public boolean pan(float x, float y, float deltaX, float deltaY) {

	if (status.equals("game")){
    // xLimit and yLimit are half the visible area at the current zoom. Keeping the camera centre
    // between limit and W - limit (or H - limit) keeps the view inside the screen rectangle.
    // Example: W = 800 at zoom 1 keeps x between 40 and 760.
    float xLimit = cf * W / 2 * cam.zoom;
    float yLimit = cf * H / 2 * cam.zoom;

    // Dragging right moves the camera left, so the map follows the finger. If the centre is
    // already past a limit, it is snapped to that limit instead.
    if (deltaX > 0){
    	if (cam.position.x > xLimit)
    	cam.position.x -= deltaX;
    	else
    	cam.position.x = xLimit;
    }
    if (deltaX < 0) {
    	if (cam.position.x < W - xLimit)
    	cam.position.x -= deltaX;
    	else
    	cam.position.x = W - xLimit;
    }

    // Gesture deltaY counts downward on screen, so adding it to the y-up camera position again
    // makes the map follow the finger.
    if (deltaY > 0){
    	if (cam.position.y < H - yLimit)
      cam.position.y += deltaY;
    	else
      cam.position.y = H - yLimit;
      }

       if (deltaY < 0){
    	   if (cam.position.y > yLimit)
       cam.position.y += deltaY;
    	   else
        cam.position.y = yLimit;
      }
    }

	return false;

  }

  @Override
  public boolean panStop(float x, float y, int pointer, int button) {

    return false;

  }

  @Override
  public boolean tap(float x, float y, int count, int button) {

    return false;

  }

  @Override
  public boolean touchDown(float x, float y, int pointer, int button) {

    return false;

  }

  @Override
  public void pinchStop() {

  }
  
}
