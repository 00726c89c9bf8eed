/*
 * Runs a touch game on PlayN with three screens: a main menu, a viewing mode where vehicles and
 * ufos animate over a fading background, and a drawing mode where outline images are coloured from
 * a palette. init reads the unlock state and screen size, registers the pointer and key listeners,
 * and builds the menu. PlayN then calls update every updateRate milliseconds; it advances
 * entities, consumes the last recorded touch, and counts play time for locked builds. Pointer
 * handlers and update share plain fields such as gameStarted, isDrawing, inInfoPage, touchX/touchY
 * and the painting canvas ci. Images load asynchronously, so layers are created and positioned in
 * resource callbacks, and changeImage rebuilds the root layer on every image change. Ads and
 * popups are requested through the LauncherInterface only when the version is locked.
 */
package co.priratia.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import playn.core.AssetWatcher;
import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.Game;
import playn.core.Gradient;
import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.Key;
import playn.core.Keyboard;
import playn.core.Platform;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.core.ResourceCallback;
import playn.core.Sound;

public class Launcher implements Game, Keyboard.Listener {

	/**
	 * Storage key for savedTime, which is compared with MAX_SAVE_DRAW when saving and is read only
	 * in locked builds.
	 */
	public static final String SAVED_PERSISTED_NAME = "toddTrucksSavedT";
	private static final String TIME_SPENT_PERSISTED_NAME = "toddTrucks";
	/**
	 * Platform bridge used for ads, popups, screen density, saving images and closing the
	 * launcher.
	 */
	private LauncherInterface launcher;
	/**
	 * init recomputes both values once the screen height is read. spacePaletteTotal is the width
	 * of the two palette columns, which touch and drawing code treat as the left strip.
	 */
	public int spacePalettePerCol = height / PALETTE_NUMBERS_PER_COL;
	public int spacePaletteTotal = spacePalettePerCol * 2;
	
	// Si su version no ha sido desbloqueado
	private final static int SHOW_ADS_ALWAYS = 60 * 60 * 1000;
	/**
	 * After 20 minutes of play showAdsSometimes is set. In drawing mode this shows ads on every
	 * third image.
	 */
	private final static int SHOW_ADS_SOMETIMES = 20 * 60 * 1000;
	/**
	 * Interstitials come every 8 minutes of play until the total passes 33 minutes, and every 5
	 * minutes after that.
	 */
	private final static int SHOW_INTER_EVERY_MS = 8 * 60 * 1000;
	private final static int SHOW_INTER_DOUBLED_AFTER = 33 * 60 * 1000;
	private final static int SHOW_INTER_DOUBLED_EVERY_MS = 5 * 60 * 1000;
	/**
	 * Period of the lite popup in update, in milliseconds of play time.
	 */
	private final static int SHOW_LITE_POPUP_EVERY_MS = 11 * 60 * 1000;
	
	//If the version has been unlocked
	public static boolean unlocked = false;

	/**
	 * Set outside this class to request a menu rebuild. update performs the rebuild on its next
	 * tick and clears the flag.
	 */
	public static boolean showInitMenu = false;
	/**
	 * Static lists of live entities. Removal happens through toBeRemoved flags in update and
	 * animateVehicles, or all at once in removeFishesAndBubbles.
	 */
	public static List<Car> vehicles = new ArrayList<Car>(0);
	public static List<Ufo> ufos = new ArrayList<Ufo>(0);

	/**
	 * The 32 palette entries are split 16 per column. FINGER_RADIUS is the radius for brush size
	 * 2; it is halved for size 1 and doubled for size 3. MAX_SAVE_DRAW is the saved count at which
	 * a locked build shows the popup instead of saving.
	 */
	private final static int PALETTE_NUMBERS_TOTAL = 32;
	private final static int PALETTE_NUMBERS_PER_COL = 16;
	private final static int FINGER_RADIUS = 8;
	private final static int MAX_SAVE_DRAW = 3;
	
	/**
	 * ARGB colours indexed by colorEvent. Indices 0 to 15 fill the left column top to bottom and
	 * 16 to 31 the right column, so the array must keep PALETTE_NUMBERS_TOTAL entries.
	 */
	public int[] palette =  {
			0xFF000000,   0xFF404040,   0xFFFF0000,   0xFFFF6A00,   0xFFFFD800,
			0xFFB6FF00,   0xFF4CFF00,   0xFF00FF21,   0xFF00FF90,   0xFF00FFFF,
			0xFF0094FF,   0xFF0026FF,   0xFF4800FF,   0xFFB200FF,   0xFFFF00DC,
			0xFFFF006E,   0xFFA0A0A0,   0xFF303030,   0xFFFF7F7F,   0xFFFFB27F,
			0xFFFFE97F,   0xFFDAFF7F,   0xFFA5FF7F,   0xFF7FFF8E,   0xFFFFDAB9,
			0xFFFFD700,   0xFF8B4513,   0xFFA52A2A,   0xFFD67FFF,   0xFF556B2F,
			0xFFF5F5DC,   0xFFD2691E,
	};
	/**
	 * showAdsAlways starts true for locked builds and is set after an hour of play. It also
	 * reserves a 50 dp banner strip at the top when images are laid out.
	 */
	boolean showAdsAlways = false;
	boolean showAdsSometimes = false;
	
	int showedImages = 0;
	float upTime = 0;
	public boolean gameStarted = false;
	boolean inInfoPage = false;
	public boolean paused = false;
	boolean goForward = true;
	List<Bubble> bubbles = new ArrayList<Bubble>();
	/**
	 * Touch position recorded in viewing mode; -1 means no pending touch. update passes it to the
	 * entities once and then resets it.
	 */
	float touchX = -1, touchY = -1;
	boolean startedTouch = false;
	float touchingSince = 0;
	/**
	 * Brush size from 1 to 3, cycled by the brush button.
	 */
	int brushSize = 2;
	/**
	 * Last drag point of the current stroke, used as the start of the connecting line. null starts
	 * a fresh stroke.
	 */
	Pointer.Event previousDraggingEvent = null;
	private float cloudX, cloudY;
	Random r = new Random();
	/**
	 * mult divides the dot position in colorEvent. multHeight is the screen height over 800 and
	 * scales the info button.
	 */
	public static float mult = 1;
	public static float multHeight;
	public static int numImages, width, height;
	/**
	 * Remaining (type, number) pairs to deal; see addCar.
	 */
	ArrayList<typeNum> deck = new ArrayList<typeNum>();

	float lastTouchX, lastTouchY;
	
	boolean startedFading = false;
	float fadingTime = 0;
	
	/**
	 * Current background number. addCar compares against it so the same background is not
	 * reloaded.
	 */
	int actualBack = 0;

	private AssetWatcher watcher;
	/**
	 * Accumulated milliseconds of play in a locked build, restored by init and periodically
	 * persisted. menuTime grows only while vehicles animate.
	 */
	private float playingTime = 0;
	private float menuTime = 0;
	public int savedTime = 0;
	/* PINTAR */
	ImageLayer saveImageL, infoLayer, il = null, paletteLayer = null, brushImageL, eraserImageL,
			forwardImageL;
	static public Image brushImage, eraserImage, saveImage, forwardImage;
	Image infoImage;
	
	/**
	 * In drawing mode, the canvas the user paints on, with the palette drawn into its left strip.
	 * In viewing mode, a blank canvas for the title text.
	 */
	CanvasImage ci = null;
	
	/**
	 * Base scale of the brush button. The size indicator multiplies it by 0.6, 0.8 or 1.
	 */
	float brushImageLActualeScale = 1;
	TextLayer tl;

	/**
	 * 1-based index into Figures.getPics(picCat). showNextImage wraps it back to 1 after
	 * numImages.
	 */
	int actualImage;
	Sound actualSound;

	/**
	 * Colour preview shown while picking a colour. update drops the reference once its layer is
	 * destroyed after fadeOut.
	 */
	PreviewLayer pl;

	InfoPageLayer infoPageL;
	
	int picCat = 1;
	boolean isDrawing = true;

	ImageLayer backgLayer;

	GroupLayer mainMenuLayer, buttonsLayer;
	
	/**
	 * Only stores the bridge; all setup waits for init, which PlayN calls.
	 */
	public Launcher(LauncherInterface launcherInterface) {
		launcher = launcherInterface;
	}

	@Override
	public void init() {
		unlocked = launcher.isUnlocked();
		width = PlayN.graphics().screenWidth();
		height = PlayN.graphics().screenHeight();
		// Locked builds start with the banner strip reserved.
		if (!unlocked) showAdsAlways = true; //by default it is false if it is unlocked
		spacePalettePerCol = height / PALETTE_NUMBERS_PER_COL;
		spacePaletteTotal = spacePalettePerCol * 2;
		// Both counters are restored only for locked builds. A missing key or an unparsable value
		// leaves them at zero.
		if (!unlocked) {
			try {
				String playingTimeS = PlayN.storage().getItem(TIME_SPENT_PERSISTED_NAME);
				if (playingTimeS != null) {
					playingTime = Float.parseFloat(playingTimeS);
				}
			} catch (Exception e) {
				//we don't care
			}
			try {
				String savedTimeS = PlayN.storage().getItem(SAVED_PERSISTED_NAME);
				if (savedTimeS != null) {
					savedTime = Integer.parseInt(savedTimeS);
				}
			} catch (Exception e) {
				//we don't care
			}
		}
		// Reference height of 800; for example, a 1200-pixel screen gives 1.5.
		multHeight = (float) height / 800;
		// On the Java desktop backend the drawing surface is sized to the screen dimensions read
		// above.
		if (PlayN.platformType().equals(Platform.Type.JAVA)) {
			PlayN.graphics().ctx().setSize(width, height);
		}
		PlayN.keyboard().setListener(this);
		PlayN.pointer().setListener(new Pointer.Listener() {

			@Override
			public void onPointerStart(Pointer.Event event) {
				// While paused every tap is ignored. When the info page is open it takes every
				// tap.
				if (!paused) {
					if (inInfoPage) {
						infoPageL.onPointerStart(event);
						return;
					}
					
					if (gameStarted) {
						// The forward button sits in the top-right corner, sized by its layer. A
						// tap there resets upTime and advances to the next image.
						if (isDrawing && event.x() > width - forwardImageL.scaledWidth()
							&& event.y() < forwardImageL.scaledHeight()) {
							//FORWARD BUTTON!!!!!
							goForward = true;
							upTime = 0;
							showNextImage();
						} else if (isDrawing && event.x() > width - saveImageL.scaledWidth()
								&& event.y() > height - forwardImageL.scaledHeight()) {
							//SAVE BUTTON!!!!!
							System.out.println("save image");
							// Saving composes a fresh image in three steps: the painting, then the
							// palette strip covered with the fill colour, then the outline image
							// fitted the same way changeImage fits it.
							CanvasImage savec = PlayN.graphics().createImage(width, height);
							savec.canvas().drawImage(ci, 0, 0);
							savec.canvas().setFillColor(0xFFFFFFFF);
							savec.canvas().fillRect(0, 0, spacePaletteTotal + 1, height);
							Image image = PlayN.assets().getImage(Figures.getPics(picCat).get(actualImage - 1).image);
							int availableWidth = width - spacePaletteTotal;
							int availableHeight = height;
							if (showAdsAlways) {
								availableHeight -= (int) (50 * launcher.getScreenDensity());
							}
							
							//check now if the image has to be scaled to fit the height
							if (image.height() < availableHeight && image.width() < availableWidth) {
								float multH = 1f, multW = 1f;
								if (image.height() < availableHeight) {
									multH = availableHeight / image.height();
								}
								if (image.width() < availableWidth) {
									multW = availableWidth / image.width();
								}
								float mult = multH < multW ? multH : multW;

								Canvas canvas = savec.canvas();
								float offsetX = (availableWidth - image.width() * mult) / 2; 
								canvas.translate(spacePaletteTotal + offsetX, (showAdsAlways ? (int)(50 * launcher.getScreenDensity()) : 0)
										+ (availableHeight - image.height() * mult) / 2);
								savec.canvas().scale(mult, mult);
							} else  if (image.height() > availableHeight || image.width() > availableWidth) {
								//needs to be scale to fit something
								float multH = 1f, multW = 1f;
								// When either side is larger, the image shrinks by the smaller
								// ratio. A ratio stays 1 for a side that already fits, so the
								// tighter side decides.
								if (image.height() > availableHeight) {
									multH = availableHeight / image.height();
								}
								if (image.width() > availableWidth) {
									multW = availableWidth / image.width();
								}
								float mult = multH < multW ? multH : multW;
								
								Canvas canvas = savec.canvas();
								float offsetX = (availableWidth - image.width() * mult) / 2; 
								canvas.translate(spacePaletteTotal + offsetX, (showAdsAlways ? (int)(50 * launcher.getScreenDensity()) : 0)
										+ (availableHeight - image.height() * mult) / 2);
								savec.canvas().scale(mult, mult);
								
							} else {
								//no need to scale
								Canvas canvas = savec.canvas();
								float offsetX = (availableWidth - image.width()) / 2; 
								canvas.translate(spacePaletteTotal + offsetX, (showAdsAlways ? (int)(50 * launcher.getScreenDensity()) : 0)
										+ (availableHeight - image.height() * mult) / 2);
							}
							
											
							// The outline is drawn after the translate and scale, so it lands on
							// top of the copied painting at the fitted position.
							savec.canvas().drawImage(image, 0, 0);
							// A locked build whose savedTime is MAX_SAVE_DRAW or more gets the
							// popup instead of a save. The saved name is the image index.
							if (!unlocked && savedTime >= MAX_SAVE_DRAW) {
								launcher.showLitePopup(true);
							} else {
								launcher.saveImage(savec, "" + actualImage);
							}
						} else if (isDrawing) {
							// Any other tap in drawing mode picks a colour, switches tool or
							// paints a dot.
							colorEvent(event, false);
						} else {
							// In viewing mode the tap is only recorded. update hands it to
							// vehicles and ufos on the next tick.
							lastTouchX = touchX = event.x();
							lastTouchY = touchY = event.y();
							startedTouch = true;
							touchingSince = 0;
						}
					} else {
						// The info button occupies the bottom-right corner. Tapping it plays a
						// sound and opens the info page, which then receives all taps.
						if (showLinks() && event.x() > width - infoLayer.scaledWidth()
								&& event.y() > height - infoLayer.scaledHeight()) {
							Art.playSound(100);
							inInfoPage = true;

							infoPageL = new InfoPageLayer();
						} else {
							if (!showLinks()) {
								launcher.hideAds();
							}
							// The unlocked menu has a single centred start button, so any other
							// tap starts viewing mode with category 1.
							if (unlocked) {
								//click on the complete image
								picCat = 1;
								isDrawing = false;
								gameStarted = true;
								removeMenus();
							} else {
								// In the locked layout the screen below the 50 dp banner is split
								// at (height - bannerHeight) / 2 + bannerHeight. Taps above the
								// split start the game and taps below it open the popup. This
								// matches the button positions set in addTitle.
								int bannerHeight = (int) (50 * launcher.getScreenDensity());
								// For example, height 800 and density 2 give a 100-pixel banner
								// and a split at 450. The start button ends at 450, and the unlock
								// button begins half its height below it.
								if (event.y() < (height - bannerHeight) / 2 + bannerHeight) {
									picCat = 1;
									isDrawing = false;
									gameStarted = true;
									removeMenus();
								} else {
									launcher.showLitePopup(false);
								}
							}
						}
					}
				}
			}

			// Handles one tap or drag step in drawing mode. Regions are tested in order: palette
			// strip, eraser, brush button, then the paint area. Nothing happens until changeImage
			// has built ci.
			private void colorEvent(Pointer.Event event, boolean drag){
				if (ci != null) {
					if (event.x() <= spacePaletteTotal + 1) {
						// The row comes from y and the column from x. For example, with height 800
						// each cell is 50 pixels, so a tap at (70, 120) gives row 2, plus 16 for
						// the right column, which is index 18. The clamps keep the index inside
						// the 32 entries.
						int colorNumb = (int) (event.y() / spacePalettePerCol);
						if (event.x() > spacePalettePerCol) {
							colorNumb += PALETTE_NUMBERS_PER_COL;
						}
						if (colorNumb >= PALETTE_NUMBERS_TOTAL) {
							colorNumb = PALETTE_NUMBERS_TOTAL - 1;
						}
						if (colorNumb < 0) {
							colorNumb = 0;
						}
						ci.canvas().setFillColor(palette[colorNumb]);
						ci.canvas().setStrokeColor(palette[colorNumb]);
						// The preview is created lazily, and only once the palette layer exists.
						if (paletteLayer != null)  {
							if (pl == null) {
								pl = new PreviewLayer();
							}
							pl.setColor(palette[colorNumb]);

						}
					} else if (event.x() > spacePaletteTotal + 5 && event.x() < spacePaletteTotal + 5 + eraserImageL.scaledWidth()
							&& event.y() <= eraserImageL.scaledHeight()) {
						//Eraser!
						ci.canvas().setFillColor(0xFFFFFFFF);
						// Fill and stroke both switch to the colour changeImage cleared the canvas
						// with, so dots and drag lines both erase.
						ci.canvas().setStrokeColor(0xFFFFFFFF);
						if (paletteLayer != null)  {
							if (pl == null) {
								pl = new PreviewLayer();
							}
							pl.setColor(0xFFFFFFFF);
						}

					} else if (event.x() > spacePaletteTotal + 5 + eraserImageL.scaledWidth()
							&& event.x() < spacePaletteTotal + 5 + eraserImageL.scaledWidth() + brushImageL.width() * brushImageLActualeScale
							&& event.y() <= brushImageL.height() * brushImageLActualeScale) {
						//CHANGE BRUSH SIZE
						if (!drag) {
							// Only a tap changes the size, so dragging across the button cannot
							// cycle it. Sizes go 1, 2, 3 and back to 1, with the icon scaled by
							// 0.6, 0.8 and 1.
							brushSize++;
							if (brushSize > 3) {
								brushSize = 1;
							}
							if (brushSize == 1) {
								brushImageL.setScale(brushImageLActualeScale * (0.6f));
							} else if (brushSize == 3) {
								brushImageL.setScale(brushImageLActualeScale * (1.f));
							} else {
								brushImageL.setScale(brushImageLActualeScale * (0.8f));
							}
						}
					} else if (event.x() > (spacePaletteTotal + 5 + ((brushSize == 1) ? FINGER_RADIUS * .5 : ((brushSize == 3) ? FINGER_RADIUS * 2 : FINGER_RADIUS)) / 2)){
						//just color!
						float radius = FINGER_RADIUS;
						// The paint area starts at spacePaletteTotal + 5 plus 2, 4 or 8 pixels for
						// sizes 1, 2 and 3. For example, with a 100-pixel strip, size 3 paints
						// only where x exceeds 113. The radius is 4, 8 or 16.
						if (brushSize == 1) {
							radius /= 2f;
						} else if (brushSize == 3) {
							radius *= 2f;
						}
						// While dragging, a round-capped line as wide as the dot joins the
						// previous point, so fast moves leave no gaps. The dot is still drawn at
						// each point.
						if (drag && previousDraggingEvent != null) {
							ci.canvas().setLineCap(Canvas.LineCap.ROUND);
							ci.canvas().setLineJoin(Canvas.LineJoin.ROUND);
							ci.canvas().setStrokeWidth(radius * 2f);
							ci.canvas().drawLine(previousDraggingEvent.x(), previousDraggingEvent.y(),
									event.x(), event.y());
						}
						ci.canvas().fillCircle(event.x() / mult, event.y() / mult, radius);
					}

					// Only drags extend the stroke; a tap leaves the previous point unchanged.
					if (drag) {
						previousDraggingEvent = event;
					}
				}
			}
			
			@Override
			public void onPointerEnd(Pointer.Event event) {
				// Lifting the finger ends the stroke, so the next drag does not connect to it.
				previousDraggingEvent = null;
				if (!paused) {
					if (!inInfoPage) {
						if (gameStarted) {
							// Ends the held touch that ufos receive through startedTouch.
							if (!isDrawing) {
								startedTouch = false;
							}
						}
						if (pl != null) {
							pl.fadeOut();
						}
						
					}
				}
			}
			@Override
			public void onPointerDrag(Pointer.Event event) {
				if (!paused && gameStarted && !inInfoPage) {
					if (isDrawing) {
						// Drags over the forward, save or brush buttons break the stroke without
						// painting, so a line never jumps across a button.
						if (event.x() > width - forwardImageL.scaledWidth()
								&& event.y() < forwardImageL.scaledHeight()) {
							//FORWARD BUTTON!!!!! NOTHING TO DO ON DRAG
							previousDraggingEvent = null;
						} else if (event.x() > width - saveImageL.scaledWidth()
								&& event.y() > height - forwardImageL.scaledHeight()) {
							//SAVE BUTTON!!!!! NOTHING TO DO ON DRAG
							previousDraggingEvent = null;
						} else if (event.x() > spacePaletteTotal + 5 + eraserImageL.scaledWidth()
								&& event.x() < spacePaletteTotal + 5 + eraserImageL.scaledWidth()
										+ brushImageL.width() * brushImageLActualeScale
								&& event.y() <= brushImageL.height() * brushImageLActualeScale) {
							//CHANGE BRUSH SIZE, NOTHING TO DO ON DRAG
							previousDraggingEvent = null;
						} else {
							colorEvent(event, true);
						}
					}
				}
			}

			@Override
			public void onPointerCancel(Pointer.Event event) {
			}
		});

		// Both group layers must exist before initMainMenu, which recreates buttonsLayer and adds
		// mainMenuLayer to the root.
		mainMenuLayer =	PlayN.graphics().createGroupLayer();
		buttonsLayer =	PlayN.graphics().createGroupLayer();
		initMainMenu();
		if (!unlocked) {
			launcher.showAds();
		} else {
			launcher.hideAds();
		}
	}
	
	/**
	 * Resets to the menu: empties the deck and the live vehicles, clears the root layer, rebuilds
	 * the buttons and restarts background sound 101. It is also reached from update through
	 * showInitMenu and from the back key.
	 */
	private void initMainMenu() {
		gameStarted = false;
		startedFading = false;
		fadingTime = 0;
		actualBack = 0;
		// An empty deck makes the next addCar rebuild and reshuffle it.
		deck = new ArrayList<typeNum>();
		Iterator<Car> i = vehicles.iterator();
		Car car;
		while (i.hasNext()) {
			car = i.next();
			car.destroy();
			i.remove();
		}

		// Clearing the root removes the drawing or viewing layers. mainMenuLayer is re-added at
		// the end.
		PlayN.graphics().rootLayer().clear();
		if (buttonsLayer != null) {
			buttonsLayer.destroy();
		}
		buttonsLayer = PlayN.graphics().createGroupLayer();

		addTitle();

		// The previous loop is stopped before playBackgroundSound replaces the reference.
		if (backgroundSound != null && backgroundSound.isPlaying()) {
			backgroundSound.stop();
		}
		playBackgroundSound(101);
		
		PlayN.graphics().rootLayer().add(mainMenuLayer);
	}

	Sound backgroundSound;

	private void playBackgroundSound(int id) {
	        // backgroundSound is replaced on each call; callers stop the previous loop first.
	        backgroundSound = Art.getSound(id);
	        
	        backgroundSound.setLooping(true);
	        backgroundSound.play();
	}
	
	/**
	 * Fills a full-screen canvas with a diagonal three-stop gradient and adds it to the menu
	 * layer.
	 */
	private void addMenuBackground() {
		CanvasImage ci = PlayN.graphics().createImage(width, height);
		Canvas canvas = ci.canvas();
		Gradient g = PlayN.graphics().createLinearGradient(0, 0, width, height,
				new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF },
				new float[] { 0f, 0.5f, 1f });

		canvas.setFillGradient(g);
		canvas.fillRect(0, 0, width, height);
		ImageLayer bgLayer = PlayN.graphics().createImageLayer(ci);
		mainMenuLayer.add(bgLayer);
	}

	/**
	 * True while vehicles and bubbles together number 10 or fewer.
	 */
	private boolean canAddMoreEntities() {
		return (vehicles.size() + bubbles.size()) <= 10;
	}

	/**
	 * Vehicles are dealt from a shuffled deck of (type, number) pairs without repeats. When the
	 * deck is empty it is rebuilt from Car.countByType counts and shuffled again.
	 */
	private void addCar(int type, Float x, Float y) {
		// For example, if countByType gave 3 cars and 2 boats, the deck holds 5 pairs, numbered 1
		// to 3 and 1 to 2 per type. Five calls then deal each pair once before the deck is
		// rebuilt.
		if (deck.size() == 0) {
			if (unlocked) {
				Car.initFullCounts();
			} else {
				Car.initFreeCounts();
			}
			for (Car.type tt : Car.type.values()) {
				for (int i = 0; i < Car.countByType.get(tt); i++) {
					deck.add(new typeNum(tt, i + 1));
				}
				
			}
			Collections.shuffle(deck);
			System.out.println("size l " + deck.size());
		}
		
		// The front of the shuffled list is dealt, and its number becomes the Car's string
		// argument.
		typeNum tnum = deck.remove(0);
		Car.type tt = tnum.tt;
		Car car = new Car(mainMenuLayer, tt, x, y, "" + tnum.num);
		vehicles.add(car);
		// Some types force a background: plane or heli 1, bike 2, boat 3, train 4, tractor 6.
		// Other types reset to 0 or 5 at random, but only from 1, 3, 4 or 6, so background 2 stays
		// after a bike. Each branch skips the reload when the background already matches.
		if ((tt == Car.type.PLANE || tt == Car.type.HELI) && actualBack != 1) {
			switchBackground(1);
			actualBack = 1;
		} else if (tt == Car.type.BIKE && actualBack != 2) {
			switchBackground(2);
			actualBack = 2;
		} else if (tt == Car.type.BOAT && actualBack != 3) {
			switchBackground(3);
			actualBack = 3;
		} else if (tt == Car.type.TRAIN && actualBack != 4) {
			switchBackground(4);
			actualBack = 4;
		} else if (tt == Car.type.TRACTOR && actualBack != 6) {
			switchBackground(6);
			actualBack = 6;
		} else if (!(tt == Car.type.PLANE || tt == Car.type.HELI 
				|| tt == Car.type.BIKE || tt == Car.type.BOAT 
				|| tt == Car.type.TRAIN || tt == Car.type.TRACTOR)
						&& (actualBack == 1 || actualBack == 3
								|| actualBack == 4 || actualBack == 6)) {
			// Here actualBack is set before switchBackground, so the sound check there falls
			// through to 101.
			actualBack = (Math.random() < .5) ? 0 : 5;
			switchBackground(actualBack);
		}
	}

	/**
	 * Bubbles live in the menu layer; animateVehicles updates and discards them.
	 */
	private void addBubble(Float x, Float y) {
		Bubble b = new Bubble(mainMenuLayer, x, y);
		bubbles.add(b);
	}

	/**
	 * Loads the background asynchronously and starts a fade from alpha 0 to 1, run by
	 * animateVehicles. Background 6 plays sound 103, 3 plays 102, and everything else plays 101.
	 */
	public void switchBackground(int num) {
		// The fade starts at once while the image loads, and animateVehicles sets backgLayer's
		// alpha from fadingTime. backgLayer must already exist, having been created by addTitle's
		// callback.
		startedFading = true;
		// Scales an 800x480 frame to fill the screen on both axes; for example, 1600x960 scales by
		// 2.
		final float multHeight = ((float) height / 480);
		final float multWidth = ((float) width / 800);
		Image bgImage = PlayN.assets().getImage(
				"images/background_#.jpg".replace("#", Integer.toString(num)));
		bgImage.addCallback(new ResourceCallback<Image>() {
			public void done(Image resource) {
				backgLayer.setImage(resource);
				backgLayer.setScale(multWidth, multHeight);
			}

			@Override
			public void error(Throwable err) {
			}
		});
		// The actualBack comparisons rely on callers updating actualBack after this call, as
		// addCar's type branches do.
		if (num == 6 && actualBack != 6) {
			if (backgroundSound.isPlaying()) {
				backgroundSound.stop();
			}
			playBackgroundSound(103);
		} else if (num == 3 && actualBack != 3) {
			if (backgroundSound.isPlaying()) {
				backgroundSound.stop();
			}
			playBackgroundSound(102);
		} else {
			if (backgroundSound.isPlaying()) {
				backgroundSound.stop();
			}
			playBackgroundSound(101);
		}
	}

	/**
	 * Builds the menu: the background layer, a start button, an unlock button for locked builds,
	 * and the info button. Positions scale with screen height over 480.
	 */
	private void addTitle() {
		final float multHeight = ((float) height / 480);
		final float multWidth = ((float) width / 800);
		Image bgImage = PlayN.assets().getImageSync("images/background_0.jpg");
		bgImage.addCallback(new ResourceCallback<Image>() {
			public void done(Image resource) {
				// The last menu's background is dropped, so they do not pile up in mainMenuLayer.
				if (backgLayer != null) {
					backgLayer.destroy();
				}
				backgLayer = PlayN.graphics().createImageLayer(resource);
				backgLayer.setScale(multWidth, multHeight);
				mainMenuLayer.add(backgLayer);

			}

			public void error(Throwable err) {
			};
		});
		Image startButtonImage = PlayN.assets().getImage("images/play_button.png");
		startButtonImage.addCallback(new ResourceCallback<Image>() {
			public void done(Image resource) {
				ImageLayer startButtonL = PlayN.graphics().createImageLayer(resource);
				startButtonL.setScale(multHeight);
				// When unlocked, the start button is centred. When locked, its bottom edge sits on
				// the split line that onPointerStart tests.
				if (unlocked) {
					startButtonL.setTranslation(width / 2 - startButtonL.scaledWidth() / 2, height / 2
							+ -startButtonL.scaledHeight() / 2);
				} else {
					int bannerHeight = (int) (50 * launcher.getScreenDensity());
					startButtonL.setTranslation(width / 2 - startButtonL.scaledWidth() / 2, (height - bannerHeight) / 2
							+ bannerHeight + -startButtonL.scaledHeight());
				}
				buttonsLayer.add(startButtonL);
			}

			public void error(Throwable err) {
				PlayN.log().error("Error loading image!", err);
			};
		});
		if (!unlocked) {
			Image unlockButtonImage = PlayN.assets().getImage("images/unlock_button.png");
			unlockButtonImage.addCallback(new ResourceCallback<Image>() {
				public void done(Image resource) {
					ImageLayer unlockButtonL = PlayN.graphics().createImageLayer(resource);
					unlockButtonL.setScale(multHeight);
					int bannerHeight = (int) (50 * launcher.getScreenDensity());
					// Placed half its height below the split line, so it falls in the tap area
					// that opens the popup.
					unlockButtonL.setTranslation(width / 2 - unlockButtonL.scaledWidth() / 2, (height - bannerHeight) / 2 + bannerHeight
							+ unlockButtonL.scaledHeight() / 2);
					buttonsLayer.add(unlockButtonL);
				}

				public void error(Throwable err) {
					PlayN.log().error("Error loading image!", err);
				};
			});
		}
		

		if (showLinks()) {
			infoImage = PlayN.assets().getImageSync("images/info.png");
			infoLayer = PlayN.graphics().createImageLayer(infoImage);
			// Flush with the bottom-right corner, the region onPointerStart tests for the info
			// button.
			infoLayer.setScale(Launcher.multHeight / 0.6f);
			infoLayer.setTranslation(width - infoLayer.scaledWidth(), height - infoLayer.scaledHeight());
			buttonsLayer.add(infoLayer);
		}
		mainMenuLayer.add(buttonsLayer);

	}

	@Override
	public void paint(float alpha) {
		// the background automatically paints itself, so no need to do anything
		// here!
	}

	@Override
	public void update(float delta) {
		// Menu rebuild requests are served here on the update tick, and nothing else runs in that
		// tick.
		if (showInitMenu) {
			initMainMenu();
			showInitMenu = false;
		} else if (!paused) {
			
			
			// The info page closes itself by destroying its layer, for example through the back
			// key. Dropping it returns taps to the menu.
			if (infoPageL != null) {
				if (infoPageL.infoLayer.destroyed()) {
					infoPageL = null;
					inInfoPage = false;
				}
			}
			
			if (gameStarted) {
				if (!isDrawing) { 
					boolean touched = false;
					// A positive touchX means a touch started since the last update. It is reset
					// to -1 after vehicles and ufos receive it, so each touch is delivered for a
					// single update.
					if (touchX > 0) {
						touched = true;
					}
					// -1 tells entities there is no new touch.
					animateVehicles(delta, touched ? touchX : -1, touched ? touchY : -1);
					
					Iterator<Ufo> i = ufos.iterator();
					Ufo ufo;
					while (i.hasNext()) {
						ufo = i.next();
						// Flagged ufos leave the list here. The others get the touch and the held
						// state.
						if (ufo.toBeRemoved) {
							i.remove();
						} else {
							ufo.update(delta, touched ? touchX : -1, touched ? touchY : -1, startedTouch);
						}
					}
					touchX = -1;
					touchY = -1;
				}
				if (!unlocked) {
					// Play time counts only while a game is running, not in the menu. Each modulo
					// test fires only on a tick where the total lands exactly on a multiple.
					playingTime += delta;
					if (playingTime % 60000 == 0) {
						//each minute save the playing time
						try {
							PlayN.storage().setItem(TIME_SPENT_PERSISTED_NAME, "" + playingTime);
						} catch (Exception e) {
							//we don't care
						}
					}
					// For example, at 40 minutes, past the 33-minute mark, an interstitial comes
					// every 5 minutes instead of every 8.
					if (playingTime > SHOW_INTER_DOUBLED_AFTER) {
						if (playingTime % SHOW_INTER_DOUBLED_EVERY_MS == 0) {
							launcher.showInter();
						}
					} else {
						if (playingTime % SHOW_INTER_EVERY_MS == 0) {
							launcher.showInter();
						}
					}
					
					if (playingTime % SHOW_LITE_POPUP_EVERY_MS == 0 && showLinks()) {
						launcher.showLitePopup(false);
					}
					// These flags only turn on within a session. showAdsAlways also shrinks the
					// image area by the banner on later image changes.
					if (playingTime > SHOW_ADS_ALWAYS) {
						showAdsAlways = true;
					} else if (playingTime > SHOW_ADS_SOMETIMES) {
						showAdsSometimes = true;
					}
				}
			}
			// The title text and the colour preview expire on their own, and their references are
			// dropped once disposed.
			if (tl != null) {
				tl.update(delta);
				if (tl.disposable) {
					tl.destroy();
					tl = null;
				}
			}
			if (pl != null) {
				pl.update(delta);
				if (pl.imageLayer.destroyed()) {
					pl = null;
				}
			}
		}
	}

	/**
	 * Runs the viewing-mode tick. It updates or removes vehicles, keeps at least one vehicle on
	 * screen, advances the background fade, and updates then prunes bubbles.
	 */
	private void animateVehicles(float delta, float touchX, float touchY) {
		menuTime += delta;
		if (menuTime % 600 == 0) {
			if (Math.random() > 0.5) {
				if (canAddMoreEntities()) {
				}
			}
		}

		Iterator<Car> i = vehicles.iterator();
		Car car;
		while (i.hasNext()) {
			car = i.next();
			if (car.toBeRemoved) {
				car.destroy();
				i.remove();
			} else {
				car.update(delta, touchX, touchY);
			}
		}

		// An empty list deals a new vehicle from the deck. An OutOfMemoryError there only requests
		// a GC, and the next tick tries again.
		if (vehicles.size() == 0) {
			try {
				addCar(0, null, null);
			} catch (OutOfMemoryError e) {
				cleanup();
			}
		}

		if (startedFading) {
			fadingTime += delta;
			// A linear fade over 2.5 seconds: 1250 ms gives alpha 0.5. At 1 the fade stops and
			// resets.
			float alpha = fadingTime / 2500;
			backgLayer.setAlpha(alpha);
			if (alpha >= 1) {
				startedFading = false;
				fadingTime = 0;
				System.out.println("end fading");
			}
		}

		// Bubbles are updated first and removed in a second pass, so the list is not modified
		// during the for-each.
		for (Bubble bubble : bubbles) {
			bubble.update(delta);
		}
		Iterator<Bubble> iterator = bubbles.iterator();
		Bubble bubble;
		while (iterator.hasNext()) {
			bubble = iterator.next();
			if (bubble.disposable) {
				bubble.destroy();
				iterator.remove();
			}
		}
	}

	/**
	 * Advances to the next image with wrap-around; for example, numImages 10 and actualImage 10
	 * give 1. It then loads that image and sets ads for locked builds.
	 */
	private void showNextImage() {
		if (isDrawing) {
			Art.playSound(100);
		}
		showedImages++;
		actualImage++;
		if (actualImage > numImages) {
			actualImage = 1;
		}
		try {
			changeImage(actualImage);
		} catch (OutOfMemoryError e) {
			cleanup();
			return;
		}
		if (!unlocked) {
			if (showAdsAlways || !isDrawing) {
				launcher.showAds(); 	
			} else {
				// In drawing mode, before showAdsAlways is set, ads show on every third image once
				// 20 minutes have passed, and are hidden otherwise.
				if (showAdsSometimes && (actualImage % 3 == 0)) {
					launcher.showAds();
				} else {
					launcher.hideAds();
				}
			}
		}
	}

	/**
	 * Loads image i (1-based) of category picCat and rebuilds the whole root layer in the load
	 * callback. Viewing mode also plays that figure's sound right away.
	 */
	private void changeImage(int i) {
		Image image = PlayN.assets().getImage(Figures.getPics(picCat).get(i - 1).image);
		if (!isDrawing) {
			Art.playSound(Figures.getPics(picCat).get(i - 1).id);
		}
		
		image.addCallback(new ResourceCallback<Image>() {
			@Override
			public void error(Throwable err) {
				// A failed load skips ahead to the next image.
				showNextImage();
			}

			public void done(Image resource) {
				if (il != null) {
					il.destroy();
				}
				if (paletteLayer != null) {
					paletteLayer.destroy();
				}
				if (tl != null) {
					tl.destroy();
					tl = null;
				}
				// The old image, palette and title are destroyed and the root is cleared before
				// rebuilding, so layers do not accumulate.
				PlayN.graphics().rootLayer().clear();

				il = PlayN.graphics().createImageLayer(resource);

				// Drawing mode leaves room for the palette strip on the left. The banner, if
				// reserved, comes off the top.
				int availableWidth = width - (isDrawing ? spacePaletteTotal : 0);
				int availableHeight = height;
				if (showAdsAlways) {
					availableHeight -= (int) (50 * launcher.getScreenDensity());
				}
				//check now if the image has to be scaled to fit the height
				if (resource.height() < availableHeight && resource.width() < availableWidth) {
					float multH = 1f, multW = 1f;
					if (resource.height() < availableHeight) {
						multH = availableHeight / resource.height();
					}
					if (resource.width() < availableWidth) {
						multW = availableWidth / resource.width();
					}
					float mult = multH < multW ? multH : multW;
					il.setScale(mult);
					if (isDrawing) {
						il.setTranslation((availableWidth - resource.width() * mult) / 2 + (isDrawing ? spacePaletteTotal : 0),
								(showAdsAlways ? (int)(50 * launcher.getScreenDensity()) : 0) + (availableHeight - resource.height() * mult) / 2);
					} else {
						il.setTranslation((availableWidth - resource.width() * mult) / 2 + (isDrawing ? spacePaletteTotal : 0),
								(showAdsAlways ? (int)(50 * launcher.getScreenDensity()) : 0) + (availableHeight - resource.height() * mult));
					}
				} else  if (resource.height() > availableHeight || resource.width() > availableWidth) {
					//needs to be scale to fit something
					float multH = 1f, multW = 1f;
					if (resource.height() > availableHeight) {
						multH = availableHeight / resource.height();
					}
					if (resource.width() > availableWidth) {
						multW = availableWidth / resource.width();
					}
					float mult = multH < multW ? multH : multW;
					il.setScale(mult);
					if (isDrawing) {
						il.setTranslation((availableWidth - resource.width() * mult) / 2 + (isDrawing ? spacePaletteTotal : 0),
								(showAdsAlways ? (int)(50 * launcher.getScreenDensity()) : 0) + (availableHeight - resource.height() * mult) / 2);
					} else {
						il.setTranslation((availableWidth - resource.width() * mult) / 2 + (isDrawing ? spacePaletteTotal : 0),
								(showAdsAlways ? (int)(50 * launcher.getScreenDensity()) : 0) + (availableHeight - resource.height() * mult));
					}
				} else {
					//no need to scale
					if (isDrawing) {
						il.setTranslation((availableWidth - resource.width()) / 2 + (isDrawing ? spacePaletteTotal : 0),
								(showAdsAlways ? (int)(50 * launcher.getScreenDensity()) : 0) + (availableHeight - resource.height() * mult) / 2);
					} else {
						il.setTranslation((availableWidth - resource.width()) / 2 + (isDrawing ? spacePaletteTotal : 0),
								(showAdsAlways ? (int)(50 * launcher.getScreenDensity()) : 0) + (availableHeight - resource.height()));
					}
				}

				// The painting canvas is recreated for every image, so strokes do not carry over.
				// The palette is painted into its left edge, with the right column starting one
				// pixel past the left one.
				if (isDrawing) {
					ci = PlayN.graphics().createImage(width, height);
					Canvas canvas = ci.canvas();
					canvas.setFillColor(0xFFFFFFFF);
					canvas.fillRect(0, 0, width, height);
					for (int j = 0; j < PALETTE_NUMBERS_PER_COL; j++) {
						canvas.setFillColor(palette[j]);
						canvas.fillRect(0, j * spacePalettePerCol, spacePalettePerCol , spacePalettePerCol );
					}
					for (int j = PALETTE_NUMBERS_PER_COL; j < PALETTE_NUMBERS_TOTAL; j++) {
						canvas.setFillColor(palette[j]);
						canvas.fillRect(spacePalettePerCol + 1, (j - PALETTE_NUMBERS_PER_COL) *
								spacePalettePerCol , spacePalettePerCol, spacePalettePerCol );
					}

					// The paint colour starts as the canvas fill colour, so strokes match the
					// background until a colour is picked.
					ci.canvas().setFillColor(0xFFFFFFFF);
					ci.canvas().setStrokeColor(0xFFFFFFFF);
					paletteLayer = PlayN.graphics().createImageLayer(ci);
					PlayN.graphics().rootLayer().add(paletteLayer);
				} else {
					ci = PlayN.graphics().createImage(width, height);
				}

				// The outline is added after the palette layer, so it is drawn above the user's
				// painting. The buttons go on top of both.
				PlayN.graphics().rootLayer().add(il);
				PlayN.graphics().rootLayer().add(forwardImageL);
				// Drawing mode adds the eraser, brush and save buttons. Viewing mode instead shows
				// the figure's name in upper case through a TextLayer on the blank canvas.
				if (isDrawing) {
					PlayN.graphics().rootLayer().add(eraserImageL);
					PlayN.graphics().rootLayer().add(brushImageL);
					PlayN.graphics().rootLayer().add(saveImageL);
				} else {
					//gets the title and add it to the CanvasLayer
					tl = new TextLayer(10, 0, ci.canvas(), Figures.getPics(picCat).get(i - 1).name.toUpperCase());
				}
			}
		});
	}

	@Override
	public int updateRate() {
		// Milliseconds between update calls.
		return 25;
	}

	@Override
	public void onKeyDown(Keyboard.Event event) {
	}

	@Override
	public void onKeyTyped(Keyboard.TypedEvent event) {
	}

	/**
	 * Time of the last handled back press, used to debounce it.
	 */
	private Date backClicked = new Date();
	
	@Override
	public void onKeyUp(Keyboard.Event event) {
		// BACK and B are handled at most once per second, and presses within that second are
		// ignored. In a game they return to the menu; in the menu they close the info page or the
		// launcher.
		if (event.key() == Key.BACK || event.key() == Key.B) {
			 Date now = new Date();
			 Date secondAgo = new Date(now.getTime() - 1000);
			 if (backClicked.before(secondAgo)) {
				backClicked = new Date();
				if (!gameStarted) {
					if (inInfoPage) {
						if (infoPageL != null) {
							infoPageL.destroy();
						}
					} else {
						launcher.closeLauncher();
					}
				} else {
					gameStarted = false;
					if (!unlocked) {
						launcher.showAds();
					}
					initMainMenu();
				}
			 }
		}
	}


	/**
	 * Destroys and forgets every vehicle, bubble and ufo.
	 */
	public void removeFishesAndBubbles() {
		Iterator<Car> i = vehicles.iterator();
		Car car;
		while (i.hasNext()) {
			car = i.next();
			car.destroy();
			i.remove();
		}
		Iterator<Bubble> bubbleIterator = bubbles.iterator();
		Bubble b;
		while (bubbleIterator.hasNext()) {
			b = bubbleIterator.next();
			b.destroy();
			bubbleIterator.remove();
		}
		Iterator<Ufo> ufoIterator = ufos.iterator();
		Ufo ufo;
		while (ufoIterator.hasNext()) {
			ufo = ufoIterator.next();
			ufo.destroy();
			ufoIterator.remove();
		}
	}

	/**
	 * Drops the menu buttons when a game starts; initMainMenu later creates a new group.
	 */
	private void removeMenus() {
		buttonsLayer.destroy();
	}

	/**
	 * A deck entry: a vehicle type and its 1-based number within that type.
	 */
	public static class typeNum {
		Car.type tt;
		int num;
		public typeNum(Car.type t , int n) {
			tt = t;
			num = n;
		}
	}

	/**
	 * x is random across the screen. With init the ufo starts just above the top edge at -5;
	 * otherwise at a random y.
	 */
	private void addUfo(boolean init) {
		float x, y;
		x = (float) (Math.random() * PlayN.graphics().width());
		y = (float) (Math.random() * PlayN.graphics().height());
		Ufo ufo = new Ufo(mainMenuLayer, x, init ? -5 : y);
		ufos.add(ufo);
	}
	
	private void addUfo(float x, float y) {
		Ufo ufo = new Ufo(mainMenuLayer, x, y);
		ufos.add(ufo);
	}

	/**
	 * Requests garbage collection after an OutOfMemoryError; callers then skip the failed step.
	 */
	private void cleanup() {
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Fixed to true, so the info button is always built and hit-tested.
	 */
	public static boolean showLinks() {
		return true;
	}
			
}
