/*
 * Runs one race of a pseudo-3D driving game on a MIDP canvas. update() is a throttled state
 * machine that goes from three intro ticks and a start-light sequence to driving under key
 * control, then slows the car to a stop and ends at raceState 8, which isRaceOver() reports. Each
 * drawn tick paints the whole scene into frameBuffer through drawRace, and render() copies that
 * buffer to the screen. Road rows and obstacles are placed by dividing world offsets by depths
 * from two tables that setupRace builds, using a shift-8 fixed point, with the bend taken from
 * trackPoints and roadside scenery taken from routeTable through a 32-slot ring buffer. Key
 * handlers only set held flags, which update reads on each tick. setupRace and loadImages must run
 * before update starts drawing, and start() must come before each race.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceScreen extends GameScreen
{
 private Image[] treeImages;
 private Image[] checkpointImages;
 
 /**
  * Goes up by one on each drawObstacles call made while speedTier is 6 and sparkTimer is below 5.
  * From 15 on, the car is drawn through the hitState blink sequence. start() does not reset it.
  */
 public int bonusCounter;
 /**
  * Set to 0 by start(). A type 1 or type 2 hit sets it to 1, and the blink switch in drawObstacles
  * steps it up to 6 and back to 0.
  */
 private int hitState;
 /**
  * Latches to 1 the first time drawLapHud sees finishFlag equal to 1, so secondsLeft is copied
  * from displaySecond only once.
  */
 public int resultFlag;
 /**
  * Sky shade offset. It moves by skyDirection between 0 and 450, and larger values darken all
  * three channels of the sky gradient.
  */
 private int skyOffset=0;
 private int skyDirection=1;
 /**
  * levelScore0..3 hold one score for each menu difficulty. They are kept between races, and
  * finishRace reports their sum.
  */
 private int skyTick,levelScore0,levelScore1,levelScore2,levelScore3;
 boolean started;
 private int animTick;
 /**
  * Becomes 1 when the race clock shows 1. Only after that does the clock wrapping back to 90 end a
  * race that has not reached the goal.
  */
 int startArmed = 0;
 /**
  * 0 while the 90-second count runs. 1 makes the next drawLapHud set finishing. unloadImages
  * resets it to 0.
  */
 int phase=0;
 private int totalTime;
 /**
  * These fixed 240x320 sizes place the sky, ground, lights and HUD. canvasWidth and canvasHeight,
  * read from the menu screen, drive projection and clipping.
  */
 private int screenWidth=240;
 private int screenHeight=320;
 private Image[] digitImages;
 
 
 private Image colonImage;
 private Image bottomPanelImage;
 private Image panelImage;
 private Image[] roadsideImages1;
 private Image[] roadsideImages2;
 private Image[] roadsideImages3;
 private Image[] roadsideImages4;
 private Image[] roadsideImages5;
 private Image[] roadsideImages6;
 private Image[] roadsideImages7;
 private Image[] roadsideImages8;
 /**
  * Recomputed every frame for the row of five start lights. The first light's left edge is half
  * the screen width minus 2.5 light widths, which centres the row.
  */
 private int checkpointX;
 private int checkpointY;
 private int checkpointSpacing;
 private Image[] progressDots;
	private int difficulty = 0;
	public long startTime = 0;
	/**
	 * Always "mm:ss". drawClock stops updating it once finishedRace is set, so finishRace reads
	 * the frozen value.
	 */
	private String timeText = "00:00";
	/**
	 * Milliseconds since startTime, kept one per menu difficulty and summed into totalTime for the
	 * bottom clock.
	 */
	private int elapsedTime0,elapsedTime1,elapsedTime2,elapsedTime3;
	
	
	/**
	 * Clock value at the finish, used as the time bonus in the score.
	 */
	private int secondsLeft=0;
	private boolean finishedRace=false;
	
	
	
	
	
	private int trackY;
	

	/**
	 * trackStart and trackLength bound the depth tables: entries run from depth 1000 up to 1000 +
	 * 199*70 = 14930.
	 */
	private int trackLength;
	/**
	 * Distance bands for the near table. Every 600 units the stripe parity flips, and every 2000
	 * units (clamped to 4) the sprite size frame drops by one.
	 */
	private int curveStepA;
	private int curveStepB;
	
	/**
	 * The road is drawn as segmentsAhead rows. Each row spans segmentColumns table entries, which
	 * gives smooth scrolling between rows.
	 */
	private int segmentsAhead;
	private int segmentColumns;
	private int segmentRows;
	/**
	 * Half the road width in world units. At depth 1000 it projects to 1300*256/1000 = 332 pixels
	 * on each side of centreX.
	 */
	private int roadHalfWidth;
	/**
	 * Holds 500<<8 = 128000. A row's screen y is 128000/depth + 250, which gives 378 at depth 1000
	 * and 258 at depth 14930.
	 */
	private int cameraDepth;
	private int stateDelay;
	private int finishDelay;
	private int stateStartTime;
	/**
	 * Elapsed-ms steps of the start lights: one more light every 500 ms, and driving begins after
	 * 3500 ms.
	 */
	private int threshold1;
	private int threshold2;
	private int threshold3;
	private int threshold4;
	private int threshold5;
	private int threshold6;
	/**
	 * Number of fraction bits in projected x: a world x is shifted left by 8 and then divided by
	 * depth.
	 */
	private static int fixedShift = 8;
	private int trackStart;
	private int curveStepC;
	private int curveDivisor;
	/**
	 * Minimum ms between update ticks. Calls that come sooner return at once.
	 */
	private int inputThreshold;
	private int lastTime;
	private int hudMarginX;
	private int hudMarginY;
	private int skyY;
	private int distanceRemainder;
	private int distanceTravelled;
	private int tireFrame;
	private boolean drawReady;
	private boolean keyOneHeld;
	private boolean keyTwoHeld;
	private boolean keyThreeHeld;
	private boolean keyFourHeld;
	private boolean keySixHeld;
	private boolean keySevenHeld;
	private boolean keyNineHeld;
	private boolean keyEightHeld;
	private boolean running;
	public int finishFlag;
	public int speedTier;
	private int trackType;
	private int canvasWidth;
	private int canvasHeight;
	private int centerX;
	private int carSpriteIndex;
	/**
	 * 1 is set by start() and makes the next tick set up obstacles. 0 and then 2 run the start
	 * lights, 3 is driving under key control, 4 and 5 coast down, 6 waits after the stop, and 8
	 * means the race is over.
	 */
	private int raceState;
	/**
	 * Always the negative of lateralOffset. It shifts road, scenery and obstacles sideways as the
	 * car steers.
	 */
	private int cameraOffset;
	private int lateralOffset;
	private int steerInput;
	private int segmentIndex;
	/**
	 * Sum of speed over ticks. distance>>2 is the track position that obstacles, the checkpoint
	 * and the road column use.
	 */
	private int distance;
	/**
	 * Stays within 0..35 under the shown updates, which matches the 36 entries of curveTable it
	 * indexes.
	 */
	private int speed;
	/**
	 * Interpolated from trackPoints in drawRace each frame. update uses it to push the car outward
	 * and to scroll the background.
	 */
	private int curveAngle;
	private int skyScroll;
	private int lastSegment;
	/**
	 * Set to 365 at race set-up and decremented while driving.
	 */
	private int countdown;
	private int accelTimer;
	private int coastTimer;
	private int tireTimer;
	private int raceStartTime;
	/**
	 * Offset of the next routeTable triple. It always moves in steps of 3.
	 */
	private int routeIndex;
	private int carY;
	private int horizonOffset;
	private int introStep;
	private Random trackRandom;
	/**
	 * Ring buffer of 32 slots with 4 ints each: roadside type, roadside offset, a 0/666 flag for a
	 * curve beyond ±20, and the curve angle.
	 */
	private int[] segmentBuffer;
	private int[] trackPoints;
	private int[] routeTable;
	private int[] curveTable;
	/**
	 * 200 entries of 4 ints (depth, bend factor, stripe, size frame), ordered from the farthest
	 * depth to the nearest.
	 */
	private int[] roadSegmentsNear;
	/**
	 * 200 entries of 3 ints (depth, bend factor, size frame), ordered from near to far, so an
	 * obstacle's distance ahead indexes it directly.
	 */
	private int[] roadSegmentsFar;
	private int[] grassNoise;
	/**
	 * Track position of each of the eight obstacles, in distance>>2 units. The four obstacle
	 * arrays are parallel by index.
	 */
	private int[] obstacleDistances;
	private int[] obstacleLanes;
	private int[] obstacleX;
	private int[] obstacleSprites;
	private int sceneTick;
	private Image[] sceneSprites;
	private Image[] sceneSpritesAlt;
	private int coinsCollected;
	private Image backgroundImage;
	private Image frameBuffer;
	private EventSink eventSink;
	/**
	 * Kind of each obstacle: 1 uses the car sprite groups and can change group on a hit, 2 slows
	 * the car on contact, and 3 is collected into coinsCollected.
	 */
	private int[] obstacleTypes;
	private int crashTimer;
	private Image crashImage;
	private int hudOffsetY;
	/**
	 * Spacing unit, 2000 on difficulty 0 and 1000 otherwise. It sets how far obstacles are pushed
	 * ahead after a hit, a pickup or a respawn.
	 */
	private int obstacleSpeed;
	/**
	 * Set by drawLapHud when the clock runs out. The next drawRace call then goes straight to
	 * finishRace.
	 */
	private boolean finishing;
	private int displaySecond;
	private int colorRed;
	private int colorGreen;
	private int colorBlue;
	private Random random;
	private Image[] roadImages;
	private int roadFrame;
	private int roadSideFlip;
	boolean isActive ;
	 
	int routeCount;
	public int sparkTimer;

	/**
	 * Builds the fixed track data and tuning values. GMIDlet.menuScreen must already exist,
	 * because hudOffsetY is read from it here.
	 */
	public RaceScreen()
	{
		// pairs of (track position, curve angle)
		trackPoints = new int[]{0, 0, 200, 0, 400, 0, 600, 0, 800, 0, 1000, 0, 1200, 60, 1400, -60, 1600, 0,
				1800, 0, 2000, 70, 2200, 70, 2400, 0, 2600, 0, 2800, 0, 3000, 90, 3200, 90, 3400, 40, 3600, 0,
				3800, 0, 4000, 110, 4200, 110, 4400, 0, 4600, 0, 4800, 70, 5000, 70, 5200, 0, 5400, 0, 5600, -40,
				5800, -40, 6000, 0, 6200, 0, 6400, 0, 6600, 0, 6800, 0, 7000, 0, 7200, -60, 7400, 60, 7600, 0,
				7800, 0, 8000, 0, 8200, 0, 8400, 0, 8600, 0, 8800, 0, 9000, 90, 9200, 80, 9400, 70, 9600, 60,
				9800, 0, 10000, 0};
		// triples of (unused, roadside type, roadside offset)
		routeTable = new int[]{-1, 1, 1800, -1, 2, -1800, -1, 3, 1800, -1, 4, -1800, -1, 5, 1800, -1, 6, -1800, -1, 7, 1800, -1,
				8, -1800, -1, 1, 1800, -1, 2, -1800, 1, 3, 1800, 2, 4, -1800, 3, 5, 1800, 4, 6, -1800, 5, 7, 1800, 6, 8,
				-1800, 7, 1, 1800, 8, 2, -1800, 9, 3, 1800, 10, 4, -1800, 11, 5, 1800, 12, 6, -1800, 13, 7, 1800, 14, 8,
				-1800, 15, 1, 1800, 16, 2, -1800, 17, 3, 1800, 18, 4, -1800, 19, 5, 1800, 20, 6, -1800, 21, 7, 1800, 22,
				8, -1800, 23, 1, 1800, 24, 2, -1800, 25, 1, 1800};
		// steering strength per speed
		curveTable = new int[]{0, 4, 8, 12, 16, 20, 24, 28, 32, 32, 34, 36, 38, 38, 40, 40, 42, 42, 44, 44, 46, 46,
				44, 44, 42, 40, 40, 40, 38, 36, 34, 32, 30, 28, 26, 24};
		finishing = false;
		displaySecond = 0;
		isActive = true;
		random = new Random();
		roadImages = null;
		roadFrame = 0;
		routeCount = 0;
		roadSideFlip = 0;
		sparkTimer = 0;
		trackY = 230;
		trackStart = 1000;
		trackLength = 15000;
		curveStepA = 600;
		curveStepB = 2000;
		curveStepC = 2000;
		segmentsAhead = 20;
		segmentColumns = 10;
		segmentRows = 5;
		roadHalfWidth = 1300;
		cameraDepth = 500 << fixedShift;
		curveDivisor = 10000;
		inputThreshold = 40;
		stateDelay = 2000;
		finishDelay = 5000;
		threshold1 = 500;
		threshold2 = 1000;
		threshold3 = 1500;
		threshold4 = 2000;
		threshold5 = 2500;
		threshold6 = 3500;
		// Raises every bottom-panel element by the menu screen's bottom offset.
		hudOffsetY = GMIDlet.menuScreen.getBottomOffset();
		if (segmentBuffer == null)
		{
			// pre-fill the ring buffer of upcoming road segments
			segmentBuffer = new int[200];
			// Fills slots 1..20 with the first 20 route triples. curveAngle still holds its
			// default 0 here, so every flag word and every angle word is 0.
			for (int seg = 0; seg < segmentsAhead; seg++)
			{
				// (seg+1)&31 picks one of 32 slots and <<2 turns it into an int offset. For
				// example, seg 0 goes to offset 4 and seg 31 wraps to offset 0.
				int slot = ((seg + 1) & 31) << 2;
				// routeTable's length is a multiple of 3, so routeIndex always lands exactly on
				// the length when the table wraps. Each wrap also counts one lap in routeCount.
				if ((routeIndex > 0) && (routeIndex % routeTable.length == 0))
				{
					routeCount += 1;
					routeIndex = 0;
				}
				segmentBuffer[slot + 1] = routeTable[routeIndex + 2];
				int type = routeTable[routeIndex + 1];
				routeIndex += 3;
				segmentBuffer[slot] = type;
				if ((curveAngle <= 20) && (curveAngle >= -20))
				{
					segmentBuffer[slot + 2] = 0;
				} else
				{
					segmentBuffer[slot + 2] = 666;
				}
				segmentBuffer[slot + 3] = curveAngle;
			}
			// start() sets routeIndex back to 0 before any drawing, so every race reads routeTable
			// from its first triple.
			routeIndex -= 3;
		}
		// The four obstacle arrays are created once and then overwritten by start() and by the
		// raceState 1 set-up step.
		if (obstacleDistances == null)
		{
			obstacleDistances = new int[8];
		}
		if (obstacleLanes == null)
		{
			obstacleLanes = new int[8];
		}
		if (obstacleX == null)
		{
			obstacleX = new int[8];
		}
		if (obstacleSprites == null)
		{
			obstacleSprites = new int[8];
		}
		sceneTick = 0;
	}

	/**
	 * Marks key 8 as held, which update reads as braking until a release event or start() clears
	 * it, and then reloads images.
	 */
	public final void reloadOnEntry()
	{
		keyEightHeld = true;
		loadImages();
	}

	/**
	 * Must run before the first drawRace, because it sizes the screen values and builds both depth
	 * tables. A handler that is not an EventSink causes a ClassCastException here.
	 */
	public final void setupRace(Object eventHandler)
	{
		super.init();
		this.eventSink = (EventSink)eventHandler;
		
		
		
		
		this.hudMarginX = 75;
		this.hudMarginY = 7;
		canvasWidth = GMIDlet.menuScreen.getScreenWidth();
		canvasHeight = GMIDlet.menuScreen.getScreenHeight();
		centerX =  (GMIDlet.menuScreen.getScreenWidth() / 2);
		// horizonOffset is added to every projected row y. skyY 204 puts the bottom of the
		// background image at y 223.
		horizonOffset = 250; 
		skyY = 204;
		// Collision row: obstacles count as touching when their projected y is within half a
		// sprite height of it.
		carY =  GMIDlet.menuScreen.getScreenHeight() - 5;
		
		segmentsAhead = 20;
		segmentColumns = 10;
		this.trackRandom = new Random();
		this.grassNoise = new int[128];
		// Values are 20..83, and index i+64 copies index i.
		for (int index = 0; index < 64; ++index)
		{
			this.grassNoise[index] = (this.trackRandom.nextInt() & 63) + 20;
			this.grassNoise[index + 64] = this.grassNoise[index];
		}
		// trackSpan is 15000 - 1000 = 14000 and segmentCount is 10*20 = 200, so neighbouring
		// entries are 70 depth units apart.
		int trackSpan = this.trackLength - this.trackStart;
		int segmentCount = this.segmentColumns * this.segmentsAhead;
		this.roadSegmentsNear = new int[segmentCount << 2];
		int nearWrite = 0;
		for (int seg = 0; seg < segmentCount; ++seg)
		{
			int dist;
			// Entry 0 gets dist 199*70 = 13930 (depth 14930) and entry 199 gets dist 0 (depth
			// 1000), so the table runs from far to near.
			int worldZ = (dist = (segmentCount - 1 - seg) * trackSpan / segmentCount) + this.trackStart;
			int curveA = dist / this.curveStepA;
			int curveB = dist / this.curveStepB;
			if (curveA < 0)
			{
				curveA = 0;
			}
			// Past 12 the band index wraps instead of clamping: dist 13930 gives 23, then 11, then
			// a stored stripe of 1. Only the stripe's parity is used when drawing.
			if (curveA > 12)
			{
				curveA %= 12;
			}
			if (curveB < 0)
			{
				curveB = 0;
			}
			if (curveB > 4)
			{
				curveB = 4;
			}
			this.roadSegmentsNear[nearWrite++] = worldZ;
			// The bend factor grows with the square of distance. dist 7000 gives 4900, and a curve
			// of 60 then shifts that row by 60*4900>>8 = 1148 world units.
			this.roadSegmentsNear[nearWrite++] = (dist * dist / this.curveDivisor);
			this.roadSegmentsNear[nearWrite++] = (12 - curveA);
			this.roadSegmentsNear[nearWrite++] = (4 - curveB);
		}
		// Far-table entry n has offset n*70 and depth 1000 + n*70. The size frame is 4 -
		// offset/2000, clamped so it stays in 0..4.
		this.roadSegmentsFar = new int[segmentCount * 3];
		int farWrite = 0;
		for (int far = 0; far < segmentCount; ++far)
		{
			int offset;
			int worldZ2 = (offset = far * trackSpan / segmentCount) + this.trackStart;
			int curveIdx;
			if ((curveIdx = offset / this.curveStepC) < 0)
			{
				curveIdx = 0;
			}
			if (curveIdx > 4)
			{
				curveIdx = 4;
			}
			this.roadSegmentsFar[farWrite++] = worldZ2;
			this.roadSegmentsFar[farWrite++] = (offset * offset / this.curveDivisor);
			this.roadSegmentsFar[farWrite++] = (4 - curveIdx);
		}
	}
	
	/**
	 * Presses are ignored after the finish and during a crash. Numeric keys and game actions map
	 * to the same flags, and only the first matching branch is taken.
	 */
	public final void onKeyAction(int keyCode, int keyAction)
	{
		
		if ((this.finishedRace)){
			return;
		}
		if ((this.crashTimer != 0)){
			return;
		}
		if ((keyCode == Canvas.KEY_NUM2) || (keyAction == Canvas.UP)){
			this.keyTwoHeld = true; 
		}else if ((keyCode == Canvas.KEY_NUM8) || (keyAction == Canvas.DOWN)){
			this.keyEightHeld = true; 
		}else if ((keyCode == Canvas.KEY_NUM4) || (keyAction == Canvas.LEFT)){
			this.keyFourHeld = true; 
		}else if ((keyCode == Canvas.KEY_NUM6) || (keyAction == Canvas.RIGHT)){
			this.keySixHeld = true; 
		}else if (keyCode == Canvas.KEY_NUM1){
			keyOneHeld = true; 
		}else if (keyCode == Canvas.KEY_NUM3){
			keyThreeHeld = true; 
		}else if (keyCode == Canvas.KEY_NUM7){
			keySevenHeld = true; 
		}else if (keyCode == Canvas.KEY_NUM9){
			keyNineHeld = true; 
		}
		
	}

	/**
	 * Releases are always handled, even during a crash or after the finish, so a flag set before
	 * either can still be cleared.
	 */
	public final void onKeyReleaseAction(int keyCode, int keyAction)
	{
		if ((keyCode == Canvas.KEY_NUM2) || (keyAction == Canvas.UP)){
			this.keyTwoHeld = false; 
		}else if ((keyCode == Canvas.KEY_NUM8) || (keyAction == Canvas.DOWN)){
			this.keyEightHeld = false; 
		}else if ((keyCode == Canvas.KEY_NUM4) || (keyAction == Canvas.LEFT)){
			this.keyFourHeld = false; 
		}else if ((keyCode == Canvas.KEY_NUM6) || (keyAction == Canvas.RIGHT)){
			this.keySixHeld = false; 
		}else if (keyCode == Canvas.KEY_NUM1){
			keyOneHeld = false; 
		}else if (keyCode == Canvas.KEY_NUM3){
			keyThreeHeld = false; 
		}else if (keyCode == Canvas.KEY_NUM7){
			keySevenHeld = false; 
		}else if (keyCode == Canvas.KEY_NUM9){
			keyNineHeld = false; 
		}
		
	}

	/**
	 * Resets everything one race needs. Obstacle placement is left to the first update tick after
	 * the intro, which it requests by setting raceState to 1.
	 */
	public final void start()
	{
		this.introStep = 0;
		this.distance = 0;
		this.distanceRemainder = 0;
		this.segmentIndex = 0;
		this.speed = 0;
		this.trackType = 0;
		this.keyOneHeld = false;
		this.keyTwoHeld = false;
		this.keyThreeHeld = false;
		this.keyFourHeld = false;
		this.keySixHeld = false;
		this.keySevenHeld = false;
		this.keyEightHeld = false;
		this.keyNineHeld = false;
		this.tireFrame = 0;
		this.lastSegment = 0;
		this.tireTimer = 0;
		this.routeIndex = 0;
		this.coastTimer = 0;
		this.distanceTravelled = 0;
		// Sprite 3 is the straight-ahead car: steerInput 0 gives 0/2 + 3.
		this.carSpriteIndex = 3;
		this.steerInput = 0;

		this.hitState = 0;
		this.crashTimer = 0;
		this.obstacleLanes[0] = -20;
		this.obstacleLanes[1] = -24;
		this.obstacleLanes[2] = 25;
		this.obstacleLanes[3] = -23;
		this.obstacleLanes[4] = -26;
		this.obstacleLanes[5] = 24;
		this.obstacleLanes[6] = -20;
		this.obstacleLanes[7] = 25;
		this.displaySecond = 0;
		this.coinsCollected = 0;
		this.raceState = 1;
		// With lastTime 0, the first update passes the throttle once currentTime is at least 40.
		this.lastTime = 0;
		this.stateStartTime = 0;
		this.finishFlag = 0;
		
		
		this.lateralOffset = 0;
		this.cameraOffset = 0;
		
		this.accelTimer = 0;
		running=true;
		
		super.start();

	}

	/**
	 * Loads sprites and HUD images and builds the two road textures. Most images are loaded only
	 * while their field is null, but frameBuffer and the road textures are rebuilt on every call.
	 */
	public final void loadImages()
	{
		System.out.println("=================initImage=======================");
		
		try
		{
			// progressDots[0] is drawn for start lights already passed and progressDots[1] for
			// lights still pending.
			if(progressDots==null){progressDots = new Image[2];
			progressDots[0] = Image.createImage("/fft40.png");
			progressDots[1] = Image.createImage("/fft41.png");
			}
			
			if(colonImage==null){colonImage = Image.createImage("/btm_panel/t_10.png");}
			if(bottomPanelImage==null){bottomPanelImage = Image.createImage("/btm_panel/panel_btm.png");}
			
			
			 if(random==null){random = new Random();}


			// Off-screen buffer at menu-screen size. drawRace paints into it and render blits it.
			frameBuffer = Image.createImage(GMIDlet.menuScreen.getScreenWidth(), GMIDlet.menuScreen.getScreenHeight());
		
			
			// Digits 0..9 for the clocks and speed readout. A digit that fails to load stays null
			// without any message.
			if (digitImages == null) {
				digitImages = new Image[10];
				for (int nd = 0; nd < digitImages.length; nd++)
				{try
				{
					
					digitImages[nd] = Image.createImage("/btm_panel/t_" + nd + ".png");
				} catch (Exception e)
				{}
				
				}
				
				
			}
			
			
			// Slots 0..6 hold the player car poses indexed by carSpriteIndex, 7..11 the patch
			// images, 12 and 13 the pickup icon, and 52..81 six groups of five sizes for type 1
			// obstacles.
			if (sceneSprites == null) {
				sceneSprites = new Image[82];
				sceneSpritesAlt = new Image[82];
				
				try
				{switch (gameController.difficulty)
				{
				case 0:

					for (int i = 0; i < 7; i++)
					{
						sceneSprites[i] = Image.createImage("/fft" + i + ".png");
					}
					break;
					
				case 1:
				case 2:
				case 3:
				
					for (int i = 0; i < 7; i++)
					{
					
							sceneSprites[i] = Image.createImage("/car" + i + ".png");
					}
					break;

			}
			} catch (Exception e){
			}
			}

			// The loads from here to crashImage are outside the inner try blocks. An exception in
			// any of them jumps to the outer catch and skips every load that follows, including
			// the road textures.
			sceneSprites[12] = Image.createImage("/icon_bat.png");
			if (sceneSprites[12] == null)
			{
				System.out.println("trackImgArray[12]==null");
			}
			for (int i = 7; i < 12; i++)
			{
				sceneSprites[i] = Image.createImage("/patches_" + (i - 6) + ".png");
				sceneSpritesAlt[i] = Image.createImage("/patches_" + (i - 6) + ".png");
			}
			// Slot 13 repeats sprite 12, so a coin's spriteNum+sizeFrame up to 13 still finds an image.
			sceneSprites[12 + 1] = sceneSprites[12];
			// Each five-slot group holds the size frames of one sprite set. sceneSpritesAlt takes
			// the same frames from the car2 folder and is used when a type 1 obstacle is on the
			// left half of the screen.
			for (int i = 72; i < 72 + 5; i++)
			{
				
				
				sceneSprites[i] = Image.createImage("/car" + "/2-" + (i - 71) + ".png");
				sceneSpritesAlt[i] = Image.createImage("/car2" + "/2-" + (i - 71) + ".png");
			}
			for (int i = 52; i < 52 + 5; i++)
			{
				
				sceneSprites[i] = Image.createImage("/car" + "/1-" + (i - 51) + ".png");
				sceneSpritesAlt[i] = Image.createImage("/car2" + "/1-" + (i - 51) + ".png");
			}
			for (int i = 57; i < 57 + 5; i++)
			{
				
				
				sceneSprites[i] = Image.createImage("/car" + "/6-" + (i - 56) + ".png");
				sceneSpritesAlt[i] = Image.createImage("/car2" + "/6-" + (i - 56) + ".png");
			}
			for (int i = 62; i < 62 + 5; i++)
			{
				
				
				sceneSprites[i] = Image.createImage("/car" + "/5-" + (i - 61) + ".png");
				sceneSpritesAlt[i] = Image.createImage("/car2" + "/5-" + (i - 61) + ".png");
			}
			for (int i = 67; i < 67 + 5; i++)
			{
				
				sceneSprites[i] = Image.createImage("/car" + "/4-" + (i - 66) + ".png");
				sceneSpritesAlt[i] = Image.createImage("/car2" + "/4-" + (i - 66) + ".png");
			}
			for (int i = 77; i < 77 + 5; i++)
			{
				sceneSprites[i] = Image.createImage("/car" + "/3-" + (i - 76) + ".png");
				sceneSpritesAlt[i] = Image.createImage("/car2" + "/3-" + (i - 76) + ".png");
			}
			if (crashImage == null) {
				crashImage = Image.createImage("/pop_bat.png");}

			
		
			try
			{
				// Each roadside array holds five size frames indexed by sizeFrame 0..4. drawRace
				// maps route types 1..8 to arrays 1, 5, 2, 6, 3, 7, 4 and 8.
				if(roadsideImages1==null){roadsideImages1 = new Image[5];}
				if(roadsideImages2==null){roadsideImages2 = new Image[5];}
				if(roadsideImages3==null){roadsideImages3 = new Image[5];}
				if(roadsideImages4==null){roadsideImages4 = new Image[5];}
				if(roadsideImages5==null){roadsideImages5 = new Image[5];}
				if(roadsideImages6==null){roadsideImages6 = new Image[5];}
				if(roadsideImages7==null){roadsideImages7 = new Image[5];}
				if(roadsideImages8==null){roadsideImages8 = new Image[5];}
				
				// Only difficulties 0..2 fill the arrays. Any other value leaves their earlier
				// contents or nulls in place.
				switch(gameController.difficulty)
				{
				
				case 0:
					for (int i = 0; i < 5; i++)
					{
						roadsideImages1[i] = Image.createImage("/house/1-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages2[i] = Image.createImage("/house/2-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages3[i] = Image.createImage("/house/5-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages4[i] = Image.createImage("/house/3-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages5[i] = Image.createImage("/house2/1-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages6[i] = Image.createImage("/house2/2-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages7[i] = Image.createImage("/house2/5-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages8[i] = Image.createImage("/house2/3-"+(i+1)+".png");
					}
					break;
				case 1:
					for (int i = 0; i < 5; i++)
					{
						roadsideImages1[i] = Image.createImage("/house/3-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages2[i] = Image.createImage("/house/8-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages3[i] = Image.createImage("/house/6-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages4[i] = Image.createImage("/house/10-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages5[i] = Image.createImage("/house2/2-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages6[i] = Image.createImage("/house2/8-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages7[i] = Image.createImage("/house2/6-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages8[i] = Image.createImage("/house2/10-"+(i+1)+".png");
					}
					break;
				case 2:
					for (int i = 0; i < 5; i++)
					{
						roadsideImages1[i] = Image.createImage("/house/10-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages2[i] = Image.createImage("/house/7-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages3[i] = Image.createImage("/house/6-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages4[i] = Image.createImage("/house/8-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages5[i] = Image.createImage("/house2/10-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages6[i] = Image.createImage("/house2/7-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages7[i] = Image.createImage("/house2/6-"+(i+1)+".png");
					}
					for (int i = 0; i < 5; i++)
					{
						roadsideImages8[i] = Image.createImage("/house2/8-"+(i+1)+".png");
					}
					break;
				
					
				}
				
			
				// Trees share the size-frame indexing and are drawn beside route types 1, 4 and 7.
				if(treeImages==null){treeImages = new Image[5];}	switch(gameController.difficulty)
				{
				
				case 0:
					for (int i = 0; i < 5; i++)
					{
						treeImages[i] = Image.createImage("/L_1/atree"+(i+1)+".png");
					}
					break;
				case 1:
					for (int i = 0; i < 5; i++)
					{
						treeImages[i] = Image.createImage("/L_2/tree"+(i+1)+".png");
					}
					break;
				case 2:
					for (int i = 0; i < 5; i++)
					{
						treeImages[i] = Image.createImage("/L_3/tree"+(i+1)+".png");
					}
					break;
				
					
				}
				
			
			} catch (Exception e)
			{
				System.out.println("=================initImage Eroor=========333============");
			}
			try
			{
				if (backgroundImage == null) {
					backgroundImage = Image.createImage("/bg2.png");}
			} catch (Exception e)
			{
				System.out.println("=================initImage Eroor=========444============");
			}
			
			try
			{
				if(panelImage==null){ panelImage = Image.createImage("/panel.png");}
				
				
				
				// roadImages[stripe % 2] alternates the two textures along the road.
				if (roadImages == null) {
					roadImages = new Image[2];
				}
				// Texture 0 gets white kerbs and two white lane lines, and texture 1 gets red
				// kerbs and a white centre line. makeRoad decides which from its colour arguments.
				makeRoad(0, 0, 0, 0, 0, 0, 0, 255, 255, 255, 255, 255, 255);
				makeRoad(1, 255, 255, 255, 0, 0, 0, 255, 0, 0, 0, 0, 0);
				
				
			} catch (Exception e)
			{
				System.out.println("IO Eroor==" + e);
			}
			
			
			
		} catch (Exception e)
		{e.printStackTrace();
			System.out.println("=================initImage Eroor=======================");
		}
	}

	/**
	 * Drops references to most images so they can be collected. frameBuffer, roadImages,
	 * treeImages and progressDots stay referenced. obstacleTypes is also cleared and is rebuilt
	 * only by update's raceState 1 step, so start() must run before the next race is drawn.
	 */
	public final void unloadImages()
	{	System.out.println("=================unInitImage=======================");
		if (obstacleTypes != null) {
			obstacleTypes=null;
		}
		if (sceneSprites != null) {
			sceneSprites=null;
		}
		if (sceneSpritesAlt != null) {
			sceneSpritesAlt=null;
		}
		
		if (colonImage != null) {
			colonImage=null;
		}
		if (crashImage != null) {
			crashImage=null;
		}
		if (roadsideImages1 != null) {
			
			roadsideImages1=null;}
		if (roadsideImages2 != null) {
			
			roadsideImages2=null;}
		if (roadsideImages3 != null) {
			
			roadsideImages3=null;}
		if (roadsideImages4 != null) {
			
			roadsideImages4=null;}
		
		if (roadsideImages5 != null) {
			
			roadsideImages5=null;}
		if (roadsideImages6 != null) {
			
			roadsideImages6=null;}
		if (roadsideImages7 != null) {
			
			roadsideImages7=null;}
		if (roadsideImages8 != null) {
			
			roadsideImages8=null;}
		
		if (backgroundImage != null) {
			backgroundImage=null;}
		if (digitImages != null) {
			digitImages=null;}
		if (panelImage != null) {
			panelImage=null;}
		
		if (bottomPanelImage != null) {
			bottomPanelImage=null;}
		if(checkpointImages!=null) {
			checkpointImages=null;}
		phase=0;
		finishFlag=0;
		System.gc();
		}

	public final void resume()
	{
		super.resume();
	}

	public final void pause()
	{
		super.pause();
		
	}
	/**
	 * This value becomes trackType at race set-up and picks the tyre frames. Image and obstacle
	 * choices read gameController.difficulty instead.
	 */
	public final void setDifficulty( int diff) {
		difficulty=diff;
		System.out.println("difficulty="+difficulty);
	}
	
	/**
	 * Runs one game tick. Three ticks of intro come first, then the state machine, then speed and
	 * steering physics, and finally a redraw into frameBuffer.
	 */
	public final void update(int frameTime, int currentTime)
	{	

		
		System.out.println("gameController.difficulty="+gameController.difficulty);
		
		if(finishedRace){this.drawReady=false;}
		
		
				// Ticks closer together than inputThreshold (40 ms) are dropped, which keeps
				// physics per tick roughly independent of the call rate.
				int timeSinceLast = currentTime - this.lastTime;
				if (timeSinceLast < this.inputThreshold)
					return;
				this.lastTime = currentTime;

				
				// The first three accepted ticks only advance introStep. The third records
				// raceStartTime, which every later elapsed value is measured from.
				if (this.introStep == 0)
				{ this.introStep = 1; return; }
				 else if (this.introStep == 1)
				{ this.introStep = 2; return; }
				 else if (this.introStep == 2)
				{ this.raceStartTime = currentTime; this.introStep = 3; return; }
				 else
				{
				
				
				
				int elapsed = currentTime - this.raceStartTime;
				
					// One-time race set-up after start(). It places the eight obstacles, picks
					// their sprites per difficulty and moves on to state 0.
					if (this.raceState == 1)
				{
						this.trackType =difficulty ;
					
						this.raceState = 0;
						// Obstacles start 300 units apart, from 2400 back to 300.
						this.obstacleDistances[0]=2400;
						this.obstacleDistances[1]=2100;
						this.obstacleDistances[2]=1800;
						this.obstacleDistances[3]=1500;
						this.obstacleDistances[4]=1200;
						this.obstacleDistances[5]=900;
						this.obstacleDistances[6]=600;
						this.obstacleDistances[7]=300;
						switch (gameController.difficulty)
						{
						case 0:
							// Sprite 12 is the pickup icon and 7 is the first patch image. The
							// other values are the first slots of car sprite groups.
							this.obstacleSprites[0] = 12;
							this.obstacleSprites[1] = 62;
							this.obstacleSprites[2] = 7;
							this.obstacleSprites[3] = 72;
							this.obstacleSprites[4] = 12;
							this.obstacleSprites[5] = 77;
							this.obstacleSprites[6] = 7;
							this.obstacleSprites[7] = 67;
							break;
						case 1:
							this.obstacleSprites[0] = 12;
							this.obstacleSprites[1] = 72;
							this.obstacleSprites[2] = 7;
							this.obstacleSprites[3] = 57;
							this.obstacleSprites[4] = 12;
							this.obstacleSprites[5] = 67;
							this.obstacleSprites[6] = 7;
							this.obstacleSprites[7] = 62;
							break;
						case 2:
							this.obstacleSprites[0] = 12;
							this.obstacleSprites[1] = 57;
							this.obstacleSprites[2] = 7;
							this.obstacleSprites[3] = 77;
							this.obstacleSprites[4] = 12;
							this.obstacleSprites[5] =62;
							this.obstacleSprites[6] = 7;
							this.obstacleSprites[7] = 52;
							break;
						}
					switch (gameController.difficulty)
					{
					case 0:
						this.obstacleSpeed = 2000;
						this.obstacleX[0] = -700;
						this.obstacleX[1] = 500;
						this.obstacleX[2] = 300;
						this.obstacleX[3] = -700;
						this.obstacleX[4] = 500;
						this.obstacleX[5] = -700;
						this.obstacleX[6] = 300;
						this.obstacleX[7] = 500;
						// These eight assignments replace the eight just above, so difficulty 0
						// starts with x values 500, -700, 500, 300, -700, 500, -700, 300.
						this.obstacleX[0] = 500;
						this.obstacleX[1] = -700;
						this.obstacleX[2] = 500;
						this.obstacleX[3] = 300;
						this.obstacleX[4] = -700;
						this.obstacleX[5] = 500;
						this.obstacleX[6] = -700;
						this.obstacleX[7] = 300;
						break;
					case 1:
						this.obstacleSpeed = 1000;
						this.obstacleX[0] = 300;
						this.obstacleX[1] = 500;
						this.obstacleX[2] = -700;
						this.obstacleX[3] = 500;
						this.obstacleX[4] = 300;
						this.obstacleX[5] = -700;
						this.obstacleX[6] = 500;
						this.obstacleX[7] = -700;
						break;
					case 2:
						this.obstacleSpeed = 1000;
						this.obstacleX[0] = -700;
						this.obstacleX[1] = 500;
						this.obstacleX[2] = 300;
						this.obstacleX[3] = -700;
						this.obstacleX[4] = 500;
						this.obstacleX[5] = -700;
						this.obstacleX[6] = 300;
						this.obstacleX[7] = 500;
						break;
					}
					
					
					if (this.obstacleTypes == null)
					{
						this.obstacleTypes = new int[8];
					}
				// Indices 0 and 4 are pickups (type 3), 2 and 6 are patches (type 2), and the odd
				// indices are type 1.
				this.obstacleTypes[0] = 3;
				this.obstacleTypes[1] = 1;
				this.obstacleTypes[2] = 2;
				this.obstacleTypes[3] = 1;
				this.obstacleTypes[4] = 3;
				this.obstacleTypes[5] = 1;
				this.obstacleTypes[6] = 2;
				this.obstacleTypes[7] = 1;
				
				this.trackY = 235;
				this.countdown = (this.trackY + 130);
				
			GMIDlet.menuScreen.inGame=true;
				}
					// State 0 lasts one tick. It clears the lights and records the start of the
					// light sequence.
					if (this.raceState == 0)
					{
						this.speedTier = 0;
						this.raceState = 2;
						this.stateStartTime = elapsed;
					}
					// Example: 1200 ms into state 2, speedTier is 2, so two lights show as passed.
					// After 3500 ms, driving (state 3) begins.
					if (this.raceState == 2)
					{
						if (elapsed - this.stateStartTime > threshold6) {
							this.speedTier = 0;
							this.raceState = 3;
							this.stateStartTime = elapsed;
						} else
						{
							if (elapsed - this.stateStartTime > threshold5) {
								this.speedTier= 5;
							} else if (elapsed - this.stateStartTime > threshold4) {
								this.speedTier = 4;
							} else if (elapsed - this.stateStartTime > threshold3) {
								this.speedTier= 3;
							} else if (elapsed - this.stateStartTime > threshold2) {
								this.speedTier = 2;
							} else if (elapsed - this.stateStartTime > threshold1) {
								this.speedTier = 1;
							}
						}
						
					} else if ((this.raceState != 3) && (this.raceState != 4)
							&& (this.raceState != 5))
					{
						// After the car stops, state 6 waits stateDelay (2000 ms) and then ends
						// the race with state 8.
						if (this.raceState == 6)
						{
							if (elapsed - this.stateStartTime > this.stateDelay)
							{
								this.stateStartTime = elapsed;
								Graphics g = this.frameBuffer.getGraphics();
								g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
								g.setColor(0, 0, 0);
								this.raceState = 8;
								this.running=false;
							}
						} else if ((this.raceState == 7) && (elapsed - this.stateStartTime > this.finishDelay))
						{
							this.raceState = 8;
							this.running=false;
						}
					} else
					{
						
						// States 3, 4 and 5 share this block: driving physics in state 3, and
						// coasting to a stop in the others.
						this.distanceTravelled += (this.speed / 5);
						if (raceState == 3)
						{
							// Half a second into driving, speedTier becomes 6, which removes the
							// lights and lets the HUD clock start counting.
							if (elapsed - this.stateStartTime > threshold1)
							{
								this.speedTier = 6;
							}
							
							if (this.countdown-- < 0)
							{
								countdown = 0;
							}
							
							// Keeps speed at 35 or below, so curveTable[speed] stays in range.
							if (this.speed > 35) {
								this.speed -= 1;
							}
							
							// Keys 1, 2 and 3 accelerate and 7, 8 and 9 brake, so the corner keys
							// also steer.
							boolean gasPressed = this.keyOneHeld | this.keyTwoHeld | this.keyThreeHeld;
							boolean brakePressed = this.keySevenHeld | this.keyEightHeld | this.keyNineHeld;
							// Below 10, speed rises by 1 per tick. From 10 to 34 it rises by 1
							// only every fourth tick, because accelTimer must pass 2 first.
							if (gasPressed)
							{
								if (this.speed < 10)
								{
									this.speed += 1;
								} else if ((this.speed < 35) && (this.accelTimer++ > 2))
								{
									this.accelTimer = 0;
									
									this.speed += 1;
								}
							} else if (brakePressed)
							{
								if (this.speed > 0) {
									this.speed -= 1;
								}
							} else if (this.coastTimer++ > 6)
							{
								this.coastTimer = 0;
								if (this.speed > 0) {
									this.speed -= 1;
								}
							}
						} else
						{
							// In states 4 and 5, speed falls by 1 per tick. At 0 the race moves to
							// state 6 and the stop wait begins.
							if (this.speed > 0)
							{
								this.speed -= 1;
							} else
							{
								this.stateStartTime = elapsed;
								this.raceState = 6;
								
							}
						}
						
						
						// steerInput moves one step per tick toward ±6 while a direction is held
						// and moves back toward 0 when none is.
						boolean turnLeft = this.keyOneHeld | this.keyFourHeld | this.keySevenHeld;
						boolean turnRight = this.keyThreeHeld | this.keySixHeld | this.keyNineHeld;
						if (turnLeft)
						{
							if (this.steerInput > -6) {
								this.steerInput -= 1;
							}
						} else if (turnRight)
						{
							if (this.steerInput < 6) {
								this.steerInput += 1;
							}
						} else if (this.steerInput > 0) {
							this.steerInput -= 1;
						} else if (this.steerInput < 0) {
							this.steerInput += 1;
						}
						// Integer division truncates toward zero, so steerInput -6..6 maps to car
						// sprites 0..6 (for example -1/2 + 3 = 3).
						this.carSpriteIndex = (this.steerInput / 2 + 3);
						// Example: speed 30, steerInput 6, curveAngle 60. Input force is 40*6/4 =
						// 60 and curve force is 60*30/60 = 30, so lateralOffset grows by 30.
						int curveForce = this.curveAngle * this.speed / 60;
						int inputForce = this.curveTable[this.speed] * this.steerInput / 4;
						this.lateralOffset += inputForce - curveForce;
						// The limit is four times the canvas width (960 for 240 pixels). Hitting
						// it clamps the offset and costs 2 speed when speed is above 5.
						int maxLateral = this.canvasWidth << 2;
						if (this.lateralOffset < -maxLateral)
						{
							if (this.speed > 5) {
								this.speed -= 2;
							}
							this.lateralOffset = (-maxLateral);
						} else if (this.lateralOffset > maxLateral)
						{
							if (this.speed > 5) {
								this.speed -= 2;
							}
							this.lateralOffset = maxLateral;
						}
						
						this.cameraOffset = (-this.lateralOffset);
					}
				// Both counters grow by the current speed. distanceRemainder is measured within
				// the current trackPoints pair and is reduced by drawRace when the pair advances.
				this.distance += this.speed;
				this.distanceRemainder += this.speed;
				
				// skyScroll builds up in the curve's direction, and drawRace divides it by 50 to
				// slide the background.
				this.skyScroll += this.curveAngle * this.speed / 25;
				
				
				// Drawing happens only in states 2..6 and only while the menu screen's flashBlack
				// is off.
				if ((this.raceState > 1) && (this.raceState < 7))
				{
					if( GMIDlet.menuScreen.flashBlack==false){
					Graphics mainG = this.frameBuffer.getGraphics();
					
					drawRace(mainG, elapsed);
					}
				}
				drawReady=true;
				}
				
				System.out.println("af="+distance);
	}
		
/**
 * Scores and reports the race. It can run from the time-out path or the goal path in drawRace.
 */
private void finishRace() {
	// The goal path in drawRace turns flashBlack on before calling this, so only the time-out path
	// sets finishedRace here.
	if(GMIDlet.menuScreen.flashBlack==false){
	finishedRace = true;}
	secondsLeft=displaySecond;

	raceState = 5;		countdown = 0;
	// Example: 40 seconds left and 3 pickups give 50*40 + 3*100 = 2300. On the time-out path
	// drawLapHud has just set displaySecond to 0, so only pickups score.
	switch (GMIDlet.menuScreen.difficulty)
	{
	case 0:
		levelScore0 = 50*secondsLeft + coinsCollected * 100;
		
		break;
	case 1:	
		levelScore1 = 50*secondsLeft + coinsCollected * 100;
		
		break;
	case 2:	
		levelScore2 = 50*secondsLeft + coinsCollected * 100;
		
		break;
	case 3:
		levelScore3 =50*secondsLeft + coinsCollected * 100;
		
		break;
	}
	
	// Takes the last five characters, the "mm:ss" form that drawClock always builds.
	final String time = timeText.substring(timeText.length() - 5, timeText.length());
	String totalScore =  String.valueOf((levelScore0 + levelScore1 + levelScore2 + levelScore3));
	// Only the goal sets finishFlag; a run out of time leaves it 0 and completes no level.
	gameController.levelCompleted = finishFlag == 1;
	gameController.onGameOver(time, totalScore);
	
}

	/**
	 * Paints one frame into frameBuffer. It also moves the curve along trackPoints, refills the
	 * scenery ring and can end the race. Any exception is printed, and the rest of the frame is
	 * skipped.
	 */
	private void drawRace(Graphics mainG, int elapsed)
	{
		try{
			
			// This check comes first, so a finishing race is scored before anything else is drawn.
			if (this.finishing){
				finishRace();
				return;
				}
			mainG.setClip(0, 0, this.canvasWidth, this.canvasHeight);
			
		
			int red;
			int green;
			int blue;

			// skyTick comes from render. Only on even ticks in the second half of each 1800-tick
			// window does the sky shade move.
			if (skyTick % 2 == 0) {
				if (skyTick % (1800) > 900) {
					skyOffset += skyDirection;
					if (skyOffset >= 450) {
						skyDirection =-1;
					}else if (skyOffset <=0) {
						skyDirection = 1;
					}
				}
			}
			// A channel at 0 or 255 keeps the previous row's colour. With skyOffset 0, blue
			// reaches 255 at row 150, so rows 150..299 all reuse row 149's colour (249, 219, 254).
			for (int i = 0; i < 300; i++)
			{
				
				 red = +(i + 100 - (skyOffset / 6));
				 green = +(i / 3) + 170 - (skyOffset / 3);
				 blue = +(i / 5) + 225 - (skyOffset / 2);
				if (red > 0 && red < 255 && green > 0 && green < 255 && blue > 0 && blue < 255)
				{
					mainG.setColor(red, green, blue);
				}
				mainG.drawLine(0, i, screenWidth, i);
			}
			
			// Brown ground from y 220 down, with a lighter line every 4 pixels.
			mainG.setColor(0x56, 0x3A, 0x1C);
			mainG.fillRect(0, 220, screenWidth, 100);
			mainG.setColor(0x6F, 0x55, 0x32);
			for (int y = 220; y < screenHeight; y = y + 4)
			{
				mainG.fillRect(0, y, screenWidth, 1);
			}
			
			// / binds tighter than &, so x stays within -255..0 even when skyScroll is negative.
			// The second copy, 256 pixels further right, fills the rest of the row.
			int backgroundX = -(skyScroll / 50 & 0xff);
			mainG.drawImage(backgroundImage, backgroundX, skyY-backgroundImage.getHeight()+19, 20);
			mainG.drawImage(backgroundImage, backgroundX + 256, skyY-backgroundImage.getHeight()+19, 20);
			
				
			
			
			
			
			
			
			
			
			
				
				{
				int y2 = 0, x2 = 0, r2 = 0;
				String stage = "";
				
				try
				{
					
				
				int index = 0;
				// Example: distance 1004 gives 251, so column is 1 and off1 is 25. Each step of
				// distance>>2 moves the road one table entry nearer, and every 10 steps shift the
				// rows by a whole segment.
				int column = (this.distance >> 2) % this.segmentColumns;
				int off1 = (this.distance >> 2) / this.segmentColumns;
				
				
				// pX and pZ are the positions of the current and next pair, and pY and p4 are
				// their angles.
				int pX = this.trackPoints[(this.segmentIndex + 0)];
				int pY = this.trackPoints[(this.segmentIndex + 1)];
				int pZ = this.trackPoints[(this.segmentIndex + 2)];
				int p4 = this.trackPoints[(this.segmentIndex + 3)];
				int pCurve = pZ - pX;
				int pWidth = p4 - pY;
				int off2 = this.distanceRemainder >> 2;
				// Example: pair (1000, 0) followed by (1200, 60) with distanceRemainder 400 gives
				// off2 100 and curveAngle 0 + 60*100/200 = 30.
				this.curveAngle = (pY + pWidth * off2 / pCurve);
				
				
				// Once distanceRemainder covers the 200-unit pair span (800 in distance units),
				// the next pair starts and the span is subtracted.
				if (off2 >= pCurve)
				{
					this.segmentIndex += 2;
					this.distanceRemainder -= pCurve << 2;
					// With 102 entries this resets at index 78, position 7800, so the curve
					// profile repeats over positions 0..7800.
					if (this.segmentIndex == this.trackPoints.length - 24)
					{		
						this.segmentIndex = 0;
						
					}	
					
					// At positions 0 and 6800, state 4 returns to state 3.
					if (this.trackPoints[this.segmentIndex] % 6800 == 0)
					{
						if ((this.raceState == 3) || (this.raceState == 4))
						{
							this.raceState = 3;
						}
					}
				}
				
				int offVar = (off1 + 17) % (10000 / (this.segmentColumns * this.segmentRows));
				
				// After reading 3 words and staying on the fourth, index moves by 37 more, for a
				// total of 40. Row r therefore reads near-table entry column + 10*r, going from
				// far to near.
				int cLimit = this.segmentColumns * 4 - 3;
				index = column * 4;
				// Rows cover ring slots off1..off1+19. A new route entry is written one slot
				// beyond the farthest row, so it is in place when off1 next increases.
				int farSegment = off1 + segmentsAhead - 1;
				stage = "0";
				
					// lastSegment makes each new route triple load only once per segment, even
					// though drawRace runs every tick.
					if (farSegment != this.lastSegment)
					{
						// pull the next route entry into the segment ring buffer
						int slot = ((farSegment + 1) & 31) << 2;
						if ((this.routeIndex > 0)
								&& (this.routeIndex % this.routeTable.length == 0))
						{
							this.routeCount += 1;
							
							this.routeIndex = 0;
						}

						this.segmentBuffer[(slot + 1)] = this.routeTable[(this.routeIndex + 2)];

						int type = this.routeTable[(this.routeIndex + 1)];

						this.routeIndex += 3;

						this.segmentBuffer[slot] = type;
						if ((this.curveAngle <= 20) && (this.curveAngle >= -20))
						{
							this.segmentBuffer[(slot + 2)] = 0;
						} else
						{
							this.segmentBuffer[(slot + 2)] = 666;
						}
						
						this.segmentBuffer[(slot + 3)] = this.curveAngle;
						
						this.lastSegment = farSegment;
					}
					
					// Rows are drawn from farthest to nearest, so nearer strips and sprites cover
					// farther ones.
					for (int row = 0; row < this.segmentsAhead; row++)
					{
						
					
						
						// farSegment counts down once per row, and &31 wraps it into the 32-slot
						// ring.
						int slot = (farSegment-- & 31) << 2;
						int segment = this.segmentBuffer[(slot++)];
						int nPadWidth = this.segmentBuffer[(slot++)];
						slot++;
						int curve = this.segmentBuffer[(slot)];
						
						int depth= this.roadSegmentsNear[(index++)];
						int nodeCurve = this.roadSegmentsNear[(index++)];
						int stripe= this.roadSegmentsNear[(index++)];
						int sizeFrame = this.roadSegmentsNear[(index)];
						index += cLimit;
						
						// Row screen y: 128000/depth + 250. A smaller depth puts the row lower on
						// screen.
						int nCameraDepth = this.cameraDepth / depth + this.horizonOffset;
						
						// Each row bends by its own stored curve angle times the table's
						// squared-distance factor, which shifts far rows more than near ones.
						int nCameraOffset = this.cameraOffset + (curve * nodeCurve >> 8);
						// + binds tighter than <<. Example: with no offset and depth 1000, the
						// edges land at -332+120 = -212 and 332+120 = 452.
						int nL = (nCameraOffset - this.roadHalfWidth << fixedShift) / depth + this.centerX;
						int nR = (nCameraOffset + this.roadHalfWidth << fixedShift) / depth + this.centerX;
						// A road strip is only drawn between the previous row and this one. That
						// needs a previous row (row>0) and a row lower on screen than the last.
						if ((row > 0) && (nCameraDepth > y2))
						{
							mainG.setColor(50, 50, 50);
							Image tile = this.roadImages[(stripe % 2)];
	
							// The strip is centred between the previous row's edges.
							int xC = x2 + (r2 - x2) / 2;
							int nWidth = this.roadImages[0].getWidth();
							// yv cancels y2, so the tile's top edge is always at 248 - 40 = 208.
							// Only the clip band, 40 pixels above this strip, changes from row to
							// row.
							int yv = y2 -(325-77);
							int h = nCameraDepth - y2;
	
							// Limits drawing to the strip between the previous row and this one,
							// 40 pixels higher. The next statement restores the full clip.
							mainG.setClip(0, y2 - 40, nWidth, h);
							if(roadSideFlip==0){
								roadSideFlip = 1;
							}else{
								roadSideFlip = 0;
							}		
							
							mainG.drawImage(tile, xC, y2 - yv - 40, 17);
							mainG.setClip(0, 0, gameController.getWidth(), gameController.getHeight());
							if(row==offVar){
								
								if(isActive==true||lastSegment<10){
									if(r2>=270||isActive==false){
									
									isActive=false;
									
								}
							}
								
								}
							
							
							}
					
						
						// This row's y and edges become the "previous row" for the next, nearer
						// row.
						y2 = nCameraDepth;
						x2 = nL;
						r2 = nR;
						
						// In types 1, 4 and 7 the tree and the roadside image are drawn at the
						// same projected point, 3 pixels apart, with the image on top. Negative
						// offsets in routeTable put scenery on the left.
						if (segment == 1)
						{	
							int spriteX =((nCameraOffset + nPadWidth << fixedShift) / depth + this.centerX);
							int treeX;
							if (segment % 2 == 0) {
								
								treeX = spriteX-3;
							}else{
								treeX = spriteX+3;
							}
							// sizeFrame comes from the near table as 4 minus a value clamped to 0..4, so
							// it always indexes the 5 size frames of these arrays. A smaller sizeFrame
							// means a farther segment.
							mainG.drawImage(this.treeImages[sizeFrame], treeX,y2-45+20, 33);
							
							nCameraOffset+=nPadWidth;
							spriteX =(nCameraOffset << fixedShift) / depth + this.centerX;
							mainG.drawImage(this.roadsideImages1[sizeFrame], spriteX,y2-45+20, 33);
							}
						
						// Types 2, 3, 5, 6 and 8 draw one roadside image only. Type 3 sits 10
						// pixels higher than the rest.
						if (segment == 2)
						{		
							nCameraOffset+=nPadWidth;
							int spriteX = (nCameraOffset<< fixedShift) / depth + this.centerX;
							mainG.drawImage(this.roadsideImages5[sizeFrame], spriteX,y2-45+20, 33);
							}
						if (segment == 3)
						{		
							nCameraOffset+=nPadWidth;
							int spriteX =(nCameraOffset << fixedShift) / depth + this.centerX;
							mainG.drawImage(this.roadsideImages2[sizeFrame], spriteX,y2-45+10, 33);
							}
						if (segment == 4)
						{		int spriteX =((nCameraOffset + nPadWidth << fixedShift) / depth + this.centerX);
							int treeX;
							if (segment % 2 == 0) {
								 treeX = spriteX-3;
							}else{
								treeX = spriteX+3;
							}
							mainG.drawImage(this.treeImages[sizeFrame],treeX,y2-45+20, 33);	nCameraOffset+=nPadWidth;
							int spriteX2 =(nCameraOffset << fixedShift) / depth + this.centerX;
							mainG.drawImage(this.roadsideImages6[sizeFrame], spriteX2,y2-45+20, 33);
							
													}
						if (segment == 5)
						{		nCameraOffset+=nPadWidth;
							int spriteX =(nCameraOffset << fixedShift) / depth + this.centerX;
							mainG.drawImage(this.roadsideImages3[sizeFrame], spriteX,y2-45+20, 33);
							}
						if (segment == 6)
						{		nCameraOffset+=nPadWidth;
							int spriteX =(nCameraOffset << fixedShift) / depth + this.centerX;
							mainG.drawImage(this.roadsideImages7[sizeFrame], spriteX,y2-45+20, 33);
							}
						if (segment == 7)
						{	int spriteX =((nCameraOffset + nPadWidth << fixedShift) / depth + this.centerX);
							int treeX;
							if (segment % 2 == 0) {
								 treeX = spriteX-3;
							}else{
								treeX = spriteX+3;
							}
							mainG.drawImage(this.treeImages[sizeFrame],treeX, y2-45+20, 33);	nCameraOffset+=nPadWidth;
							int spriteX2 =(nCameraOffset<< fixedShift) / depth + this.centerX;
							mainG.drawImage(this.roadsideImages4[sizeFrame], spriteX2,y2-45+20,33);
					
							}
						if (segment == 8)
						{		int spriteX =((nCameraOffset + nPadWidth << fixedShift) / depth + this.centerX);
						
							mainG.drawImage(this.roadsideImages8[sizeFrame], spriteX,y2-45+20, 33);	
							}
						
						
					} 
					// Goal path. finishFlag and routeCount are set together by the crash timeout
					// or by drawLapHud on difficulty 2.
					if(finishFlag==1&&routeCount>5){
						
						GMIDlet.menuScreen.flashBlack=true;
						System.out.println("===============bc==3&&routeCount>5=============");
						finishRace();
						}
					// Start lights. A light shows as passed for each index below speedTier.
					if(speedTier<6){
				checkpointX = screenWidth/2-((progressDots[1].getWidth())<<1) -progressDots[1].getWidth()/2;
				checkpointY = screenHeight/2-49+19;
				checkpointSpacing = progressDots[1].getWidth();
				for (int nd = 0; nd < 5; nd++)
				{
					if (nd >= speedTier)
					{
						mainG.drawImage(progressDots[1], checkpointX, checkpointY, 20);
					} else
					{
						mainG.drawImage(progressDots[0], checkpointX, checkpointY, 20);
					}
					
					
					checkpointX += checkpointSpacing;
				}
				
				// Kept equal to the current time while the lights run, so both clocks measure from
				// the moment speedTier reaches 6.
				startTime = System.currentTimeMillis();
			}
			else
				{
					// The lights are released once driving starts. After that, speedTier stays at
					// 6 and this branch only runs the null check.
					if(progressDots!=null){progressDots[0]=null;progressDots[1]=null;progressDots=null;}	
				}
			} catch (Exception e)
			{
				
				System.out.println(stage +"!!!!!makeRoadSide Exception !!!!!!"+ e);
			}
				}
				// Drawing order: obstacles and the player car, the top panel, the lap clock, the
				// crash overlay, the speed readout and the bottom clock.
				drawObstacles(mainG);	
				mainG.drawImage(this.panelImage, 0, 0, 20);
				drawLapHud(mainG);
				
				// Each frame of a crash draws the overlay and takes 1 speed. After 30 frames the
				// race is marked as finished and routeCount is raised to allow the goal check.
				if (this.crashTimer > 0) {
					mainG.drawImage(this.crashImage, this.canvasWidth / 2, this.canvasHeight / 2, 3);
					this.crashTimer += 1;
					if (this.speed > 0) {
						this.speed -= 1;
					}
					if(this.crashTimer>30) {
						
						this.crashTimer = 0;
						this.raceState = 5;
						this.countdown = 0;
						this.finishFlag=1;
						if(this.routeCount<5){this.routeCount=6;}
						}
					
				}

				// Example: speed 35 gives 31, shown as 310, scaled to 310*110/310 = 110, so the
				// readout shows 1, 1, 0. Speed 20 gives 17, then 170, then 60, shown as 0, 6, 0.
				final int finalSpeed = this.speed * 31 / 35;
				
				if (!this.finishedRace)
				{
					int tensAndUnits;
					int shownSpeed;
					if (finalSpeed * 10 < 1000)
					{
						shownSpeed = finalSpeed * 10;
					} else
					{
						shownSpeed = 999;
					}
					
					int hundreds = shownSpeed * 110 / 310 / 100;
					tensAndUnits = shownSpeed * 110 / 310 % 100;
					
					mainG.drawImage(bottomPanelImage, 0, screenHeight - bottomPanelImage.getHeight() - hudOffsetY, 20);
					
					mainG.drawImage(digitImages[hundreds],172, 306-hudOffsetY, 20);
					int tens = tensAndUnits / 10;
					int units = tensAndUnits % 10;
					
					mainG.drawImage(digitImages[tens], 172+16, 306-hudOffsetY, 20);
					mainG.drawImage(digitImages[units], 172+16+16, 306-hudOffsetY, 20);
				}
				

				
				
				drawClock(mainG);
				
				
				
			} catch (Exception e1)
			{
				
				System.out.println("=============Exception ==========" + e1);
			}
		
		
				


	}
	   /**
	    * Draws the 90-second race clock and the checkpoint banner, and sets the finish conditions
	    * for time-out or goal.
	    */
	   private void drawLapHud(Graphics g) {
	       if (this.checkpointImages == null)
	        {
	          
	            // Loaded lazily on first use. A file that fails to load leaves its slot null.
	            checkpointImages = new Image[5];
	
	            for (int i = 0; i < 5; ++i)
	            {
	                try
	                {
	                	checkpointImages[i] = Image.createImage("/checkpoints_" + (i + 1) + ".png");
	                }
	                catch (Exception exception)
	                {
	                	
	                }
	            }
	        }
	        int second = (int) (System.currentTimeMillis() - startTime);
	        // Milliseconds become 1.5-second units that wrap every 135000 ms. Example: 30000 ms
	        // gives 20, which phase 0 turns into 90 - 20 = 70.
	        displaySecond = ((second % (60 *1000* 90)) % (90 * 1500)) / 1500 ;
	        if (phase == 0)
	            {

	            // counts down from 90
	            displaySecond -= 90;
	            // The shown value runs from 90 down to 1. At 133500 ms it shows 1, and at 135000
	            // it wraps back to 90.
	            displaySecond = Math.abs(displaySecond);

	            if (displaySecond == 1)
	            {
	                startArmed = 1;
	            }
	            // The wrap to 90 ends the race (finishing is set) only after the clock has shown
	            // 1. If finishFlag is already 1, it switches to phase 1 instead.
	            if (displaySecond == 90)
	            {
	            	if(phase==0){
							  if (finishFlag==0){
								  if(startArmed==1){
									  
									  finishing = true;
									  displaySecond = 0;
								  }
								  
							  }else{
								  phase=1;
								  startArmed = 0;
								  }
						
						                						  		 
	            	}
	            }
	            } else if ((phase == 1)){
	            	finishing = true;
					  displaySecond = 0;
	    	}
	        System.out.println("-----------second----------"+displaySecond);
	        // The remaining time is latched once, when the finish is first seen.
	        if (finishFlag==1&&resultFlag==0)
	        {
	            this.secondsLeft = this.displaySecond;
	            resultFlag=1;
	          
	        }
	        // Division truncates toward zero. Position 6460 gives -40/50 = 0, so no banner shows.
	        // Positions 6550..6799 give 1..5, and 6800 or more means the goal has been reached.
	        int checkpointIndex = (distance>>2) - 6500;
	        checkpointIndex = checkpointIndex / 50;
            // Two digits at x 100 and 114, with a leading zero below 10.
            if (displaySecond < 10)
            {
                g.drawImage(digitImages[0], 100, 7, 20);
                g.drawImage(digitImages[displaySecond], 114, 7, 20);
            }else if (displaySecond < 100)
            {
            	
                g.drawImage(digitImages[displaySecond / 10], 100, 7, 20);
                g.drawImage(digitImages[displaySecond - (10 * (displaySecond / 10))], 114, 7, 20);
            }
            else
        	
            {
                g.drawImage(digitImages[displaySecond / 100], 100, 7, 20);
                g.drawImage(digitImages[(displaySecond % 100) / 10], 114, 7, 20);
                g.drawImage(digitImages[displaySecond % 10], 128, 7, 20);
            }
	        
	        // Index 1..5 shows checkpoint image 4 down to 0, centred below the pickup icon's
	        // height.
	        if ((checkpointIndex>0)&&checkpointIndex<=5)
	        {g.drawImage(checkpointImages[5-checkpointIndex], GameView.getScreenWidth() /2, 48+ sceneSprites[12].getHeight(), 3);}
	        else if (checkpointIndex>5){
	    	// Difficulty 2 finishes at once. Other difficulties start the crash timer, and
	    	// drawRace finishes the race 30 frames later.
	    	switch (gameController.difficulty)
			{
				case 2:
					this.raceState = 5;
					this.countdown = 0;
					this.finishFlag=1;
					if(this.routeCount<5){this.routeCount=6;}
				break;
			default:
					if(crashTimer==0){
						crashTimer++;
					}
				break;
			}
		 }
	        
	       
	    }
	   	/**
	   	 * Builds and draws the bottom "mm:ss" clock from the per-difficulty times, using
	   	 * 1.5-second displayed seconds.
	   	 */
	   	private void drawClock(Graphics g) 
	   	{
		
		int time = (int) (System.currentTimeMillis() - startTime);

		
		   
			switch (GMIDlet.menuScreen.difficulty)
			{
			case 0:
				elapsedTime0 = time;
				
				
				break;
				case 1:	
				elapsedTime1 = time; 
				
				
				break;
				case 2:
				elapsedTime2 = time; 
				
				
				break;
				case 3:
				elapsedTime3 = time; 
				
				
				break;
			}
			
			// Every per-difficulty time is summed. Only the current difficulty's slot is
			// refreshed, and the others keep their last values.
			totalTime = elapsedTime0 + elapsedTime1 + elapsedTime2 + elapsedTime3;
		String briefTime = "";

		int minute;
		int second;
		// one displayed second lasts 1500 ms
		int remainder = totalTime % (60 * 1500 *60);
		
		// Example: a totalTime of 100000 ms gives minute 1 and remainder 10000, which is second 6,
		// so the clock shows "01:06".
		minute = remainder /(60 * 1500);
		remainder = remainder % (60 * 1500);
		if (minute < 10) {
			briefTime += "0" + minute;
		} else {
			briefTime =briefTime+ minute;
		}
		second=remainder/1500;
		briefTime += ":";
		if (second < 10) {
			briefTime = briefTime+"0" + second;
		} else {
			
			briefTime = briefTime+second;
		}
		

		// After the finish, the text stays frozen so finishRace reports the final time.
		if(!finishedRace){timeText=briefTime;}
		// Example "12:34": the digits land at x 13, 28, 49 and 64. The colon is always drawn at x
		// 43 and moves the next digit by 6 instead of 15.
		int space= -2;
		for (int i = 0; i < timeText.length(); i++)
		{
			if (timeText.charAt(i) == ':')
			{
				
				g.drawImage(colonImage, 43, 308 - hudOffsetY, 20);
				space+=6;
				
			} else
			{
				try
				{
					// Characters that are not digits throw and are skipped without being drawn.
					int digit = Integer.parseInt(String.valueOf(timeText.charAt(i)));
					space+=15;
					
					g.drawImage(digitImages[digit], space, 306 - hudOffsetY, 20);
				} catch (Exception e)
				{
				}
			}
		}
		
	}

	   
	
	
	/**
	 * Moves, draws and collides the eight obstacles and then draws the player car. Obstacles act
	 * only in states 3 and 4.
	 */
	private void drawObstacles(Graphics g)
	{
		int dodgeStep;
		
		int count = this.obstacleDistances.length;
		int position = this.distance >> 2;
		int visibleRange = this.segmentsAhead * this.segmentColumns;
		int closeRange = this.segmentColumns * 2;
		int spriteOffset;
		
		// / binds tighter than <<, so speed 35 gives (35/6)<<1 = 10. Speeds below 6 give 0, which
		// is then raised to 1.
		dodgeStep = this.speed / 6 << 1;

		if (dodgeStep == 0)
		{
			dodgeStep+=1;
		}
		
			if ((this.raceState == 3) || (this.raceState == 4))
			{
			// The tyre frame goes up by one every fourth call until it reaches 8.
			if (this.tireTimer++ > 2)
			{
				this.tireTimer = 0;
				if (this.tireFrame < 8) {
					this.tireFrame += 1;
				}
			}
			int tireFrame = this.tireFrame;

			// Curves override the animated frame for each trackType: a fixed frame for
			// |curveAngle| in 51..90 and another beyond 90.
			if (this.trackType == 0)
			{
				
		         if((this.curveAngle<=90)&&(this.curveAngle>=-90)){
		        	    if((this.curveAngle>50)||(this.curveAngle<-50)){
		        	    	tireFrame = 7;
		        	    }
		         } else {
		        	 tireFrame = 6;
		         }
				
			} else if (this.trackType == 1)
			{
				if((this.curveAngle<=90)&&(this.curveAngle>=-90)){
		        	    if((this.curveAngle>50)||(this.curveAngle<-50)){
		        	    	tireFrame = 9;
		        	    }
		         } else {
		        	 tireFrame = 8;
		         }
			} else if (this.trackType == 2)
			{
				
				
				if((this.curveAngle<=90)&&(this.curveAngle>=-90)){
		        	    if((this.curveAngle>50)||(this.curveAngle<-50)){
		        	    	tireFrame = 10;
		        	    }
		         } else {
		        	 tireFrame = 9;
		         }
			}
			
			// ahead is the obstacle's distance in front of the car. Only 0..199 is drawn, and that
			// range matches the far table's size.
			for (int ci = 0; ci < count; ci++)
			{
				int ahead = this.obstacleDistances[ci] - position;
				

				
				
				spriteOffset = 0;
				// Type 1 obstacles also come forward by half the tyre frame each frame, while the
				// others move only when dodging.
				if (this.obstacleTypes[ci] == 1)
				{
					spriteOffset = tireFrame / 2;
				}
				
				
				
			
				if ((ahead >= 0) && (ahead < visibleRange))
				{
				
				int curBaseX = this.obstacleX[ci];
				// Within 20 units, an obstacle that overlaps the car sideways, or sits 200..400 to
				// its left, comes forward by dodgeStep. The shifts of 70 change only where it is
				// drawn this frame.
				if ((ahead < closeRange))
				{
				
					// close obstacles swerve away from the player
					int minDistX = curBaseX - this.lateralOffset;
			
					if ((minDistX > -200) && (minDistX < 200))
					{
						spriteOffset = dodgeStep;
					} 
					else if ((minDistX > -400) && (minDistX <= -200))
					{
						curBaseX -= 70;
						spriteOffset = dodgeStep;
					}
					else if ((minDistX >= 200) && (minDistX < 400))
					{
						curBaseX += 70;
					}
				} else
				{
					this.obstacleX[ci] = curBaseX;
				}
				// Entry number ahead of the far table holds depth, curve offset and size frame. Rising ahead
				// means farther away, the reverse order of the near table.
				int index = ahead * 3;

				// The same projection as the road rows, except that every obstacle bends by the
				// current curveAngle rather than a stored one.
				int depth = this.roadSegmentsFar[(index++)];
				int offX = this.roadSegmentsFar[(index++)];
				int sizeFrame = this.roadSegmentsFar[index];
				// curBaseX - 20 shifts every obstacle 20 world units left of its stored x.
				int nodeCamX = this.cameraOffset + (offX * this.curveAngle >> 8) + (curBaseX - 20);
				int curBaseY = this.cameraDepth / depth + this.horizonOffset;
				int nodeCamA = (nodeCamX << fixedShift) / depth + this.centerX;
				
					
					int spriteNum = this.obstacleSprites[ci];
					
					switch (this.obstacleTypes[ci])
					{
					case 1:
						
						// The player car is always at (centreX, carY), so a hit means the
						// obstacle's projected centre is within half its sprite size of that
						// point.
						if ((Math.abs(curBaseY - this.carY) < this.sceneSprites[(spriteNum + sizeFrame)].getHeight() / 2)
								&& (Math.abs(nodeCamA - this.centerX) < this.sceneSprites[(spriteNum + sizeFrame)].getWidth() / 2)) {
							this.hitState = 1;

							// % comes before /. With obstacleSpeed 1000, the push is 666 plus
							// 0..333 units ahead.
							this.obstacleDistances[ci] += this.obstacleSpeed * 2 / 3
									+ Math.abs(this.random.nextInt()) % this.obstacleSpeed / 3;
							// Below 20 the car stops, and from 20 to 35 speed is halved. Since
							// speed never exceeds 35, every hit costs speed.
							if (this.speed < 20)
							{
								this.speed = 0;
							} else if (this.speed <= 35)
							{
								this.speed /= 2;
							}
							
							// Car sprites sit in groups of five from 52 to 81. Each hit moves to
							// the next group, wrapping from 77 back to 52, so spriteNum+sizeFrame stays
							// inside the loaded range.
							if (this.obstacleSprites[ci] == 77)
							{
								this.obstacleSprites[ci] = 52;
							} else
							{
								this.obstacleSprites[ci] += 5;
							}
						} else
						{
							
							// Groups starting at 57 and 62 are lowered by a quarter of their
							// height and the others by half. sceneSprites is used right of centre
							// and sceneSpritesAlt left of it.
							if (((spriteNum + sizeFrame) >= 57) && ((spriteNum + sizeFrame) < 67))
							{
								if (nodeCamA > canvasWidth/2) {
									g.drawImage(this.sceneSprites[(spriteNum + sizeFrame)], nodeCamA, 
											curBaseY - 65 + 15 + this.sceneSprites[(spriteNum + sizeFrame)].getHeight()/4, 3);
								}else{
									g.drawImage(this.sceneSpritesAlt[(spriteNum + sizeFrame)], nodeCamA, curBaseY - 65 + 15
										+ this.sceneSprites[(spriteNum + sizeFrame)].getHeight()/4, 3);
								}
								
							} else 
							{
								if (nodeCamA > canvasWidth/2) {
									g.drawImage(this.sceneSprites[(spriteNum + sizeFrame)], nodeCamA, curBaseY - 65 + 15
										+ this.sceneSprites[(spriteNum + sizeFrame)].getHeight()/2, 3);
								}else{
									g.drawImage(this.sceneSpritesAlt[(spriteNum + sizeFrame)], nodeCamA, curBaseY - 65 + 15
											+ this.sceneSprites[(spriteNum + sizeFrame)].getHeight()/2, 3);
								}
								}
						}
						
						break;
						
					case 2:
						// A patch gives the same speed penalty as type 1. It is pushed ahead by
						// half of obstacleSpeed plus up to another half, and its sprite index does
						// not change.
						if ((Math.abs(curBaseY - this.carY) < this.sceneSprites[(spriteNum + sizeFrame)].getHeight() / 2)
								&& (Math.abs(nodeCamA - this.centerX) < this.sceneSprites[(spriteNum + sizeFrame)].getWidth() / 2)) {
							this.hitState = 1;
							this.obstacleDistances[ci] += this.obstacleSpeed / 2
									+ Math.abs(this.random.nextInt()) % this.obstacleSpeed / 2;
							if (this.speed < 20)
							{
								this.speed = 0;
							} else if (this.speed <= 35)
							{
								this.speed /= 2;
							}
						} else
							{	
								g.drawImage(this.sceneSprites[(spriteNum + sizeFrame)], nodeCamA, curBaseY - 65 + 15, 17);
							}
						break;
						
					case 3:
						
						// Pickups use sprite 12 without a size frame. Collecting one pushes it
						// ahead by half of obstacleSpeed plus up to a quarter and adds a pickup to
						// the count.
						if ((Math.abs(curBaseY - this.carY) < this.sceneSprites[spriteNum].getHeight() / 2)
								&& (Math.abs(nodeCamA - this.centerX) < this.sceneSprites[spriteNum].getWidth() / 2)) {
							this.obstacleDistances[ci] += this.obstacleSpeed / 2
									+ Math.abs(this.random.nextInt() ) % this.obstacleSpeed
									/ 4;
							this.coinsCollected += 1;
							
						} else
							{g.drawImage(this.sceneSprites[spriteNum],nodeCamA,curBaseY - 65 + 15, 3);}
						System.out.println("popy="+(curBaseY - 65 + 15));
						break;
					}

				}
				else if (this.obstacleTypes[ci] == 1)
				{
					
					// A type 1 obstacle out of view that is within 300 x and 80 distance of
					// obstacle 0, 2, 4 or 6 is pushed ahead by obstacleSpeed. continue then skips
					// its movement and respawn for this frame.
					if ((Math.abs(this.obstacleX[ci] - this.obstacleX[0]) < 300)
							&& (Math.abs(this.obstacleDistances[ci]
									- this.obstacleDistances[0]) < 80))
					{
						this.obstacleDistances[ci] += this.obstacleSpeed;
						continue;
					}
					if ((Math.abs(this.obstacleX[ci] - this.obstacleX[2]) < 300)
							&& (Math.abs(this.obstacleDistances[ci]
									- this.obstacleDistances[2]) < 80))
					{
						this.obstacleDistances[ci] += this.obstacleSpeed;
						continue;
					}
					
					if ((Math.abs(this.obstacleX[ci] - this.obstacleX[4]) < 300)
							&& (Math.abs(this.obstacleDistances[ci]
									- this.obstacleDistances[4]) < 80))
					{
						this.obstacleDistances[ci] += this.obstacleSpeed;
						continue;
					}
					
					if ((Math.abs(this.obstacleX[ci] - this.obstacleX[6]) < 300)
							&& (Math.abs(this.obstacleDistances[ci]
									- this.obstacleDistances[6]) < 80))
					{
						this.obstacleDistances[ci] += this.obstacleSpeed;
						continue;
					}
					

				}
			

				
				// Runs for obstacles in view and for out-of-view ones that were not spaced apart.
				// It moves them closer by this frame's step.
				this.obstacleDistances[ci] -= spriteOffset;
			
				// respawn obstacles that fell far behind
				if (position - this.obstacleDistances[ci] > visibleRange << 1)
				{
					// An obstacle more than 400 units behind gets the same forward jump as on a
					// pickup (type 3) or a hit (other types), and it reappears ahead.
					if (this.obstacleTypes[ci] == 3) {
						this.obstacleDistances[ci] += this.obstacleSpeed / 2
								+ Math.abs(this.random.nextInt()) % this.obstacleSpeed / 4;
					} else {
						this.obstacleDistances[ci] += this.obstacleSpeed * 2 / 3
								+ Math.abs(this.random.nextInt()) % this.obstacleSpeed / 3;
					}
				}


			}
			
		}
		// While speedTier is 6, sparkTimer loops: 0..4 raises bonusCounter, and 5..10 draws the
		// car, with the hit blink once bonusCounter reaches 15.
		if((sparkTimer>=5&&sparkTimer<=10)&&(this.speedTier>=6)){
			if(sparkTimer==10){
				
				sparkTimer=0;
			}
				else{sparkTimer+=1;}
			// The blink shows the car on states 0, 2, 4 and 6 only. The return skips the plain car
			// draw at the end.
			if(bonusCounter>=15){
				// blink the car after a hit
				switch (hitState) {
				case 0:
					g.drawImage(this.sceneSprites[this.carSpriteIndex], this.centerX, this.carY - 60 + 40,33);
					break;
				case 1: hitState+=1;
					break;
				
				case 2:
					g.drawImage(this.sceneSprites[this.carSpriteIndex], this.centerX, this.carY - 60 + 40,33);
					hitState+=1;break;
				case 3: hitState+=1;
				break;
				case 4:g.drawImage(this.sceneSprites[this.carSpriteIndex], this.centerX, this.carY - 60 + 40,33);
				hitState+=1;
					
					break;
				case 5: 
					
					hitState+=1;
				break;
				case 6:g.drawImage(this.sceneSprites[this.carSpriteIndex], this.centerX, this.carY - 60 + 40,33);
				hitState=0;
					
					break;
				
				}
				return;
					}
			else{
				g.drawImage(this.sceneSprites[this.carSpriteIndex], this.centerX, this.carY - 60 + 40,33);	
			}
			
		}
		else if(sparkTimer>=0&&sparkTimer<=5){
			if(sparkTimer<5){
				
				sparkTimer+=1;
				
			}
				else{sparkTimer=5;}
		if(this.speedTier==6) {
				
				bonusCounter+=1;
				 
		}
		}
			else{return;}
		
		g.drawImage(this.sceneSprites[this.carSpriteIndex], this.centerX, this.carY - 60 + 40,33);


			
	}
	private int randomInt(int bound) {
		try
		{
			
			// long arithmetic keeps 16*rand from overflowing. A negative int is flipped positive
			// as a long, so even Integer.MIN_VALUE gives 16.
			long r2 = 0x7FFFFFFF;
			
			
			long rand = random.nextInt();
			if(rand<0){rand=-rand;}
			// always scaled to 0..16, the bound is not used
			return (int)( 16 * rand / r2);
		} catch (Exception e)
		{
			System.out.println("~~~~~~~~~Rand(int Bound)~~~~~~~~~" + e);
			return 0;
		}
	}
	/**
	 * Packs channels as 0xRRGGBB. Example: (255, 0, 0) gives 0xFF0000.
	 */
	private static int packRgb(int r, int g, int b) {
		  return (b) + (g << 8) + (r << 8 <<8);
		}
	/**
	 * Draws a 500x80 road texture into roadImages[k]. It draws a noisy grey fan with kerbs, adds a
	 * centre line if the first colour triple is white and lane lines if the last one is.
	 */
	private void makeRoad(int k,int roadR,int roadG,int roadB,int oR,int oG,int oB,int r,int g,int b,int linesR,int linesG,int linesB) {
	try{
		
		
		int nRoadWidth;
		roadImages[k] = null;
		roadImages[k] = Image.createImage(500, 80);
		Graphics g1 = roadImages[k].getGraphics();
		
		System.out.println("~~~~~~~~ MakeRoad ~~~~~~~~~~~~1");
		// 500>>2 + 500>>4 + 500>>5 = 125 + 31 + 15 = 171 pixels for half the road at the bottom
		// edge.
		nRoadWidth = (roadImages[k].getWidth() >> 2) + (roadImages[k].getWidth() >> 4) + (roadImages[k].getWidth() >> 5);
		
		int theRoadArmourSize = 9;
		
		int grass = packRgb(roadR, roadG, roadB);
		int bg = packRgb(0, 0, 0);
		// The red channel is fixed at 255, so the calls in loadImages make texture 0's kerbs white
		// (255, 255, 255) and texture 1's red (255, 0, 0).
		int roadArmour = packRgb(255, g, b);
		int roadLines = packRgb(linesR, linesG, linesB);
			
			int rgb =  bg;
			int currentHeight = roadImages[k].getHeight();
			int currentW = roadImages[k].getWidth();
			g1.setColor(86, 58, 28);
			g1.fillRect(0, 0, currentW, currentHeight);
			// split the base colour into its channels
			colorRed = (rgb >> 8) >> 8;
			// The base colour is black, so all three channels, and the grey's starting level, are
			// 0.
			int h0 = rgb - (colorRed << 8 << 8);
			colorGreen = (h0 >> 8);
			colorBlue = h0 - (colorGreen << 8);
			int red=colorRed;
			int green=colorGreen;
			int blue=colorBlue;
			int w;
			// Each line runs from near the centre at the top (250 + rowIndex>>4) to 250 + rowIndex
			// at the bottom, so the road narrows toward the horizon.
			for (int rowIndex = -nRoadWidth; rowIndex <= nRoadWidth; rowIndex++)
			{
				
					 // brighter towards the middle, with a little noise
					 w = 120-(((rowIndex>0?rowIndex:-rowIndex))>>1);
							// Example: at the centre w is 120, and at rowIndex ±171 it is 120 - 85
							// = 35. Each channel then gets its own -8..+8 noise before clamping to
							// 0..255.
							int rColor = red + (randomInt(16) - 8) + w;
							int gColor = green + (randomInt(16) - 8) + w;
							int bColor = blue + (randomInt(16) - 8) + w;
							if (rColor > 255) rColor = 255;
							if (gColor > 255) gColor = 255;
							if (bColor > 255) bColor = 255;
							if (rColor < 0) rColor = 0;
							if (gColor < 0) gColor = 0;
							if (bColor < 0) bColor = 0;
					
					
					
						g1.setColor(rColor,gColor,bColor);
						
						
						{
							g1.drawLine((rowIndex>>4)+(roadImages[k].getWidth() >> 1), 0, rowIndex+(roadImages[k].getWidth() >> 1),currentHeight);
						}
					
				}
			
		
			
			// Nine kerb lines on each side, from 10 pixels off centre at the top to 171..179
			// pixels off centre at the bottom.
			g1.setColor(roadArmour);
			for (int stripeIndex = 0; stripeIndex < theRoadArmourSize; stripeIndex++)
			{
				g1.drawLine((currentW >> 1) - (nRoadWidth >>4), 0,(currentW >> 1) - nRoadWidth - stripeIndex, currentHeight);
				g1.drawLine((currentW >> 1)+ (nRoadWidth >>4), 0,(currentW >> 1) + nRoadWidth + stripeIndex, currentHeight);
			}
			
		
		
		// Texture 1 gets a centre line from at most 1 pixel wide at the top to up to 4 pixels off
		// centre at the bottom.
		if (grass == 0x00ffffff)
		{
			g1.setColor(255, 255, 255);
			
			for (int stripeIndex =  0; stripeIndex < theRoadArmourSize; stripeIndex++)
			{
				g1.drawLine((currentW >> 1)- (stripeIndex>>3), 0, (currentW >> 1) - (stripeIndex>>1),currentHeight);
				g1.drawLine((currentW >> 1)+ (stripeIndex>>3), 0, (currentW >> 1) + (stripeIndex>>1),currentHeight);
			}
		}
		// Texture 0 gets lane lines from 5 pixels off centre at the top to 85..93 pixels off
		// centre at the bottom.
		if (roadLines == 0x00ffffff)
		{
			g1.setColor(255, 255, 255);
			for (int stripeIndex = 0; stripeIndex < theRoadArmourSize; stripeIndex++)
			{
				g1.drawLine((currentW >> 1) - ((nRoadWidth>>4)>>1), 0, (currentW >> 1) - (nRoadWidth>>1) - stripeIndex, currentHeight);
				g1.drawLine((currentW >> 1)+ ((nRoadWidth>>4)>>1), 0, (currentW >> 1) + (nRoadWidth>>1) + stripeIndex, currentHeight);
			}
		}
		
	}catch (Exception e) {
		}
	}
		
	/**
	 * Advances the animation counters on every call, even before a frame is ready. skyTick, which
	 * drawRace uses, moves only on even animTick values.
	 */
	public final void render(Graphics g)
	{
		
			if (animTick>2000){animTick =0;}else{animTick++;}
			if (skyTick>2800){skyTick =0;}else{if(animTick%2==0){skyTick++;}}
			if(drawReady==true){
				if(GMIDlet.menuScreen.flashBlack==false){
			g.setColor(0x32, 0x96, 0xFF);
			g.fillRect( 0, 0, screenWidth, screenHeight);
			// The frame buffer is centred horizontally and bottom-aligned. Both offsets are 0 when
			// the menu screen measures 240x320.
			int offx = (screenWidth - this.frameBuffer.getWidth())/2;
			int offy = (screenHeight - this.frameBuffer.getHeight());
			g.drawImage(this.frameBuffer,offx,offy,20);
		}
		}
		
	}
	
	

	/**
	 * True only in state 8, which update sets at the end of the state 6 or state 7 wait.
	 */
	public final boolean isRaceOver() {
		if (raceState == 8)
		{
			return true;
		} else
		{
			return false;
		}
		
	}

}
