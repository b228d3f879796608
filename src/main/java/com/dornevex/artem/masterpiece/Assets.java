/*
 * Holds the game's shared resources and saved state in static fields. startLoad opens preferences
 * and the string bundle, builds textures, shaders and fonts directly, queues the atlas, frame and
 * audio files in the AssetManager, and asks the resolver for the level list. update is then polled
 * each frame: it requests level data one level at a time and reports combined progress, while
 * loaded() also advances the manager. initAssets reads from the manager, so it needs that queue
 * finished, and it then slices atlas regions and creates Settings and AudioManager. Timed puzzle
 * unlocks, nag-screen timing and text-fitting helpers read the same preferences and fonts.
 */
package com.dornevex.artem.masterpiece;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class Assets {

    /**
     * Set once by update when every LevelInfo has point data; loaded() requires this and a
     * finished manager queue.
     */
    private static boolean loaded;
    private static int totalLevels;
    public static Random rand;
    public static AssetManager manager;
    public static Preferences prefs;
    /**
     * Maps keys of the form "cat-level-x-y" to the time in milliseconds at which that unlock
     * expires.
     */
    public static HashMap<String,Long> unlockedPuzzles;
    public static I18NBundle strings;
    public static GlyphLayout layout;
    /**
     * Name of the Preferences store opened in startLoad; every preference read and write in this
     * class goes through it.
     */
    public static String prefString = "pixture2Prefs";
    /**
     * Key in prefs that holds the JSON form of unlockedPuzzles.
     */
    public static String unlockString = "unlockedLevels";
    public static String LevelSaveString = "pixture2LevelSaves";
    public static Texture whitePixel;
    public static Texture title;
    public static Texture loading;
    public static Texture background;
    public static BitmapFont titleFont;
    public static BitmapFont font;
    public static BitmapFont infoFont;
    public static BitmapFont largeFont;
    public static BitmapFont brasilFont;
    public static BitmapFont tutorialFont;
    public static ShaderProgram mosaicProgram;
    public static ShaderProgram galleryShader;
    public static ShaderProgram checkerBoardShader;
    public static ShaderProgram distanceFontShader;
    public static TextureAtlas atlas;
    public static TextureRegion frame;
    public static NinePatch frameP;
    public static NinePatch blankFrame;
    public static TextureRegion back;
    public static TextureRegion info;
    public static TextureRegion close;
    public static TextureRegion pointer;
    public static TextureRegion pixel;
    public static TextureRegion square;
    public static TextureRegion undo;
    public static TextureRegion dot;
    public static TextureRegion filled;
    public static TextureRegion canvas;
    public static TiledDrawable canvasTiled;
    public static TextureRegion videoAd;
    public static TextureRegion cross;
    public static TextureRegion checkmark;
    public static TextureRegion gear;
    public static TextureRegion filled_light;
    /**
     * Filled in initAssets: index i holds the atlas region named i + 1, so numbers[0] is region
     * "1".
     */
    public static TextureRegion[] numbers;
    public static TextureRegion lock;
    public static NinePatch alertFrame;
    public static NinePatch alertButton;
    /**
     * Cache of Colors keyed by a packed 0xRRGGBB int, filled lazily by getColor.
     */
    public static HashMap<Integer, Color> tileColors;
    /**
     * Category number, then level number, then that level's LevelInfo segments; segmentsInArt and
     * getNext index it in this order.
     */
    public static IntMap<IntMap<Array<LevelInfo>>> levelInfos;
    public static TextureRegion emptyBox;
    public static NinePatch box;
    public static NinePatch roundBox;

    public static Music music1;
    public static Music music2;
    public static Music music3;
    public static Music music4;
    public static Music music5;
    public static Music music6;
    public static Music canon;
    public static Music pride;
    public static Music hope;
    public static Music rain;
    public static Sound chimesSound;
    public static NinePatch shadeBox;

    /**
     * Preference key for the time in milliseconds from which the week before the nag screen is
     * counted.
     */
    public static String nagTimer = "nagTimer";
    /**
     * Preference key that dismissNag sets to false to turn the nag screen off for good.
     */
    public static String needToShowNag = "showNag";

    public static void startLoad() {
        // The bundle variant is chosen from the device's default locale.
        strings = I18NBundle.createBundle(Gdx.files.internal("strings/locale"), Locale.getDefault());
        Assets.rand = new Random();
        layout = new GlyphLayout();
        // prefs must be open before readUnlockedLevels, which reads the unlock JSON from it.
        prefs = Gdx.app.getPreferences(prefString);
        readUnlockedLevels();
        whitePixel = new Texture("images/white-pixel.png");
        title = new Texture("images/title.png");
        title.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        loading = new Texture("images/loading.png");
        loading.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        background = new Texture("images/loading.png");
        background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        String vertexShader = Gdx.files.internal("shaders/mosaic.vert").readString();
        String fragmentShader = Gdx.files.internal("shaders/mosaic.frag").readString();
        // Unlike the three shaders built through loadShader, a compile problem here only prints
        // the log and does not throw.
        mosaicProgram = new ShaderProgram(vertexShader, fragmentShader);
        if (mosaicProgram.getLog().length() != 0){
            System.out.println(mosaicProgram.getLog());
        }
        galleryShader = loadShader("shaders/mosaic.vert", "shaders/gallery.frag");
        checkerBoardShader = loadShader("shaders/mosaic.vert", "shaders/checker.frag");
        distanceFontShader = loadShader("shaders/mosaic.vert", "shaders/dist.frag");


        // Files queued on this manager are not usable until manager.update has finished them;
        // initAssets fetches them afterwards.
        manager = new AssetManager();
        manager.load("images/sheets/sprites.atlas", TextureAtlas.class);
        manager.load("images/frame.png", Texture.class);
        tileColors = new HashMap<Integer, Color>();

        // Only allocated here; the regions are filled in by initAssets once the atlas is ready.
        numbers = new TextureRegion[20];

        titleFont = new BitmapFont(Gdx.files.internal("font/title.fnt"), false);
        titleFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        font = new BitmapFont(Gdx.files.internal("font/book30b.fnt"), false);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        largeFont = new BitmapFont(Gdx.files.internal("font/book80b.fnt"), false);
        largeFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        tutorialFont = new BitmapFont(Gdx.files.internal("font/book60b.fnt"), false);
        tutorialFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // infoFont is rendered at 28 px, white with a black shadow offset 2 px on each axis; the
        // generator is disposed once the font exists.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("font/Yagora.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 28;
        parameter.color = Color.WHITE;
        parameter.borderColor = Color.DARK_GRAY;
        parameter.shadowColor = Color.BLACK;

        parameter.borderWidth = 0f;
        parameter.shadowOffsetX = 2;
        parameter.shadowOffsetY = 2;
        infoFont = generator.generateFont(parameter);
        generator.dispose();

        generator = new FreeTypeFontGenerator(Gdx.files.internal("font/AeroviasBrasilNF.ttf"));
        // The same parameter object is reused, so brasilFont keeps the colours and shadow set
        // above and only the size changes to 68.
        parameter.size = 68;
        brasilFont = generator.generateFont(parameter);
        generator.dispose(); // don't forget to dispose to avoid memory leaks.
        manager.load("music/music1.ogg", Music.class);
        manager.load("music/music2.ogg", Music.class);
        manager.load("music/music3.ogg", Music.class);
        manager.load("music/music4.ogg", Music.class);
        manager.load("music/music5.ogg", Music.class);
        manager.load("music/music6.ogg", Music.class);
        manager.load("audio/chimes.wav", Sound.class);

        // levelInfos must exist before the resolver call below; the progress totals and
        // loadLevelsRecursive later walk whatever it holds.
        levelInfos = new IntMap<IntMap<Array<LevelInfo>>>();
        MyGdxGame.resolver.loadLevels();
    }

    /**
     * Counts segments whose level data already has at least one point, which this class treats as
     * loaded.
     */
    private static int totalLevelsLoaded(){
        int total = 0;
        for(IntMap<Array<LevelInfo>> groups : levelInfos.values()){
            for (Array<LevelInfo> levels : groups.values()){
                for (LevelInfo level : levels){
                    if (level.levelData.points.size > 0)
                        total++;
                }
            }
        }
        return total;
    }

    /**
     * Counts every registered segment whether or not its data has arrived; with none registered it
     * is 0 and update's 0/0 gives NaN.
     */
    private static int totalLevels(){
        int total = 0;
        for(IntMap<Array<LevelInfo>> groups : levelInfos.values()){
            for (Array<LevelInfo> levels : groups.values()){
                total += levels.size;
            }
        }
        return total;
    }

    // Requests loading of the first level without data; returns true once every level has data
    public static boolean loadLevelsRecursive(){
        boolean everythingLoaded = true;
        for(IntMap<Array<LevelInfo>> groups : levelInfos.values()){
            for (Array<LevelInfo> levels : groups.values()){
                for (LevelInfo level : levels){
                    if (level.levelData.points.size == 0){
                        everythingLoaded = false;
                        MyGdxGame.resolver.loadLevel(level);
                        // Returning here limits each call to one loadLevel request; update repeats
                        // the call every frame until no level is empty.
                        return false;
                    }
                }
            }
        }
        // Reached only when no segment lacks points, which includes an empty levelInfos, so the
        // result is true.
        return everythingLoaded;
    }

    /**
     * manager.get throws if an asset has not finished loading, so this must run after the queue
     * from startLoad is done. Settings and AudioManager are created last because the AudioManager
     * constructor reads the music fields assigned here.
     */
    public static void initAssets(){
        music1 = manager.get("music/music1.ogg", Music.class);
        music2 = manager.get("music/music2.ogg", Music.class);
        music3 = manager.get("music/music3.ogg", Music.class);
        music4 = manager.get("music/music4.ogg", Music.class);
        music5 = manager.get("music/music5.ogg", Music.class);
        music6 = manager.get("music/music6.ogg", Music.class);
        chimesSound = manager.get("audio/chimes.wav", Sound.class);

        atlas = manager.get("images/sheets/sprites.atlas", TextureAtlas.class);

        for (int i = 0; i < 20; i++){
            numbers[i] = atlas.findRegion((i + 1) + "");
        }

        TextureAtlas.AtlasRegion region = atlas.findRegion("frame");
        // Stretchable frame with fixed borders of 25 px left, 27 px right, 22 px top and 30 px
        // bottom.
        frameP = new NinePatch(region, 25, 27, 22, 30);
        square = atlas.findRegion("square");
        dot = atlas.findRegion("dot");
        filled = atlas.findRegion("filled");
        filled_light = atlas.findRegion("filled-light");
        back = atlas.findRegion("back");
        info = atlas.findRegion("info");
        close = atlas.findRegion("close");
        videoAd = atlas.findRegion("video");
        pointer = atlas.findRegion("pointer");
        pixel = atlas.findRegion("pixel");
        undo = atlas.findRegion("undo");
        cross = atlas.findRegion("cross");
        checkmark = atlas.findRegion("checkmark");
        gear = atlas.findRegion("gear");

        // Loaded as a separate texture with mipmaps (the true flag), which the MipMapLinearLinear
        // filter set below depends on.
        canvas = new TextureRegion(new Texture(Gdx.files.internal("images/canvas.png"), true));
        emptyBox = atlas.findRegion("box");
        // box and roundBox keep 6 px and 14 px borders respectively on all four sides.
        box = new NinePatch(emptyBox, 6, 6, 6, 6);
        roundBox = new NinePatch(atlas.findRegion("round_box"), 14, 14, 14, 14);
        canvas.getTexture().setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
        canvasTiled = new TiledDrawable(canvas);

        TextureAtlas.AtlasRegion blankFrameRegion = atlas.findRegion("blankframe");
        blankFrame = new NinePatch(blankFrameRegion, 10, 10, 10, 10);

        MyGdxGame.settings = new Settings();
        MyGdxGame.audioManager = new AudioManager();
    }

    /**
     * manager.update loads a step of the queue on each call, so polling this method also drives
     * asset loading; it is true only when that queue and all level data are done.
     */
    public static boolean loaded() {

        return (manager.update() && loaded);
    }

    /**
     * Returns the smaller of the two progress values; for example, manager progress 0.8 with 30 of
     * 40 segments loaded gives min(0.8, 0.75) = 0.75.
     */
    public static float update(float delta) {
        if (!loaded && loadLevelsRecursive()){
            loaded = true;
        }

        return Math.min(manager.getProgress(), (float) totalLevelsLoaded() / totalLevels());
    }

    /**
     * Unpacks 0xRRGGBB into 0..1 channels with alpha fixed at 1; for example, 0xFF8000 gives r
     * 1.0, g 128/255 ≈ 0.502, b 0. The Color is cached and shared, so a change made by one caller
     * is seen by all callers of the same value.
     */
    public static Color getColor(int color){
        Color c = tileColors.get(color);
        if (c == null){
            c = new Color(((color & 0xff0000) >>> 16)/255f, ((color & 0xff00) >>> 8)/255f, ((color & 0xff) >>> 0)/255f, 1);
            tileColors.put(color, c);
        }
        return c;
    }

    private static ShaderProgram loadShader(String vert, String frag){
        // pedantic is a global ShaderProgram flag; turning it off lets code set uniforms that a
        // shader does not declare without an exception.
        ShaderProgram.pedantic = false;
        ShaderProgram shader = new ShaderProgram(Gdx.files.internal(vert), Gdx.files.internal(frag));
        // A failed compile is logged and then thrown; a successful one logs only when
        // Config.verbose_shaders is on.
        if (!shader.isCompiled()) {
            Gdx.app.error("LoadShader", "compilation failed:\n" + shader.getLog());
            throw new GdxRuntimeException("LoadShader: compilation failed:\n" + shader.getLog());
        } else if (Config.verbose_shaders) {
            Gdx.app.debug("LoadShader", "ShaderProgram compilation log: " + shader.getLog());
        }
        return shader;
    }

    /**
     * How long an unlock from unlockLevel lasts, in hours.
     */
    public static int HOURS_TO_UNLOCK = 1;

    /**
     * Category 0, levels 0 to 4 of category 1 and levels 0 and 1 of category 2 are always open, as
     * is everything for pro users. Any other segment is open only while its stored expiry lies in
     * the future; for example, unlocking at time T keeps it open until T + 3,600,000 ms.
     */
    public static boolean isLevelUnlocked(LevelInfo level){
        if (level.cat == 0){
            return true;
        }
        if (level.cat == 1 && level.level < 5){
            return true;
        }
        if (level.cat == 2 && level.level < 2){
            return true;
        }
        if (MyGdxGame.resolver.isPro(false))
            return true;
        // This key must be built in the same format as unlockLevel's, with xOffset and yOffset in
        // the x and y positions.
        String levelName = "" + level.cat + "-" + level.level + "-" + level.xOffset + "-" + level.yOffset;
        Long unlockTime = unlockedPuzzles.get(levelName);
        boolean unlocked = true;
        if (unlockTime != null && unlockTime > TimeUtils.millis()){
            unlocked = true;
        }
        else{
            unlocked = false;
        }
        return unlocked;
    }

    public static void unlockLevel(int cat, int level, int xIndex, int yIndex){
        // 1 hour × 1000 × 60 × 60 = 3,600,000 ms; the long literal keeps the product in long
        // arithmetic. Unlocking again overwrites the entry and restarts the hour.
        Long unlockTime = TimeUtils.millis() + HOURS_TO_UNLOCK * 1000l * 60 * 60;
        String levelName = "" + cat + "-" + level + "-" + xIndex + "-" + yIndex;
        unlockedPuzzles.put(levelName, unlockTime);
        // Every unlock is written to preferences at once.
        saveUnlockedLevels();
    }

    public static void saveUnlockedLevels(){
        Json json = new Json();
        String jsonString = json.prettyPrint(unlockedPuzzles);
        prefs.putString(unlockString, jsonString);
        prefs.flush();
    }

    public static void readUnlockedLevels(){
        // An empty default means nothing has been saved yet, so the map starts empty.
        String jsonString = prefs.getString(unlockString, "");
        if (!jsonString.isEmpty()) {
            Json json = new Json();
            try {
                unlockedPuzzles = json.fromJson(HashMap.class, jsonString);
            } catch (Exception e) {
                // Any parse failure falls back to an empty map, so saved timed unlocks are dropped
                // instead of stopping startup.
                unlockedPuzzles = new HashMap<String,Long>();
                Gdx.app.log("Loading Unlock Times", "Error parsing the last unlock times");
            }
        } else {
            unlockedPuzzles = new HashMap<String,Long>();
        }
    }

    /**
     * Shorthand overloads: the text defaults to white, with no shadow.
     */
    public static float drawMeasuredString(SpriteBatch batch, String message, float x, float y, float maxWidth){
        return Assets.drawMeasuredString(batch, message, x, y, maxWidth, Color.WHITE);
    }

    public static float drawMeasuredString(SpriteBatch batch, String message, float x, float y, float maxWidth, Color color){
        return drawMeasuredString(batch, message, x, y, maxWidth, color, null);
    }

    /**
     * Draws message centred in maxWidth with infoFont, vertically centred on y, and returns the
     * drawn height. Text wider than maxWidth is scaled down; for example, 400 px of text in a 300
     * px width is drawn at scale 0.75. The shadow is drawn first, offset by (+2, −2), so the main
     * text lands on top. The scale is reset to 1 at the end because infoFont is shared.
     */
    public static float drawMeasuredString(SpriteBatch batch, String message, float x, float y, float maxWidth, Color color, Color shadowColor){
        Assets.infoFont.getData().setScale(1);
        // This first layout is only a measurement at scale 1.
        layout.setText(Assets.infoFont, message, color, maxWidth, Align.center, false);
        if (layout.width > maxWidth){
            Assets.infoFont.getData().setScale(maxWidth / layout.width);
        }
        if (shadowColor != null){
            Assets.layout.setText(Assets.infoFont, message, shadowColor, maxWidth, Align.center, false);
            Assets.infoFont.draw(batch, Assets.layout, x + 2, y + Assets.layout.height / 2 - 2);
        }
        // Laid out again after any scale change so that layout.height matches the text that is
        // actually drawn.
        Assets.layout.setText(Assets.infoFont, message, color, maxWidth, Align.center, false);
        Assets.infoFont.draw(batch, Assets.layout, x, y + Assets.layout.height / 2);
        float height = Assets.layout.height;
        Assets.infoFont.getData().setScale(1);
        return height;
    }

    /**
     * Only measures and does not draw: it returns 1 or maxWidth divided by the width at scale 1,
     * and it leaves the font's scale at 1.
     */
    public static float getMeasuredFontScale(BitmapFont font, String message, float maxWidth){
        font.getData().setScale(1);
        layout.setText(font, message, Color.WHITE, maxWidth, Align.center, false);

        float fontScale = 1;
        if (layout.width > maxWidth){
            fontScale = maxWidth / layout.width;
        }
        return fontScale;
    }

    /**
     * time is in seconds; for example, 3725 formats as 1 hour, 2 minutes, 5 seconds. Whole days
     * are dropped by the % 24.
     */
    static public String formatTime(float time){
        return strings.format("timeToComplete", (int)time / 60 / 60 % 24, (int)time / 60 % 60, (int)time % 60);
    }

    /**
     * Counts the levels in a category whose segments are all completed; a level with an empty
     * segment list counts as completed.
     */
    static public int completedCounts(int cat){
        int completedCount = 0;
        for (Array<LevelInfo> list : Assets.levelInfos.get(cat).values()){
            boolean allCompleted = true;
            for (LevelInfo info : list){
                if (!info.completed) {
                    allCompleted = false;
                    break;
                }
            }
            if (allCompleted){
                completedCount++;
            }
        }
        return completedCount;
    }

    /**
     * Number of levels in the category, not segments.
     */
    static public int totalLevelCount(int cat){
        return Assets.levelInfos.get(cat).size;
    }

    /**
     * Walks level numbers 0 to size + 9 in order, skipping absent keys, and returns the first
     * uncompleted segment in the category, whatever the current level is; it returns null when all
     * are done. The +10 lets it reach gaps in the numbering: 5 levels numbered 0–3 and 12 are
     * scanned over 0..14.
     */
    static public LevelInfo getNext(LevelInfo currentLevel){
        int cat = currentLevel.cat;
        int size = Assets.levelInfos.get(cat).size + 10;
        for (int i = 0; i < size; i++){
            if (!Assets.levelInfos.get(cat).containsKey(i)) {
                continue;
            }
            for (LevelInfo info : Assets.levelInfos.get(cat).get(i)){
                if (!info.completed){
                    return info;
                }
            }
        }
        return null;
    }

    static public int segmentsInArt(LevelInfo level){
        int cat = level.cat;
        int levelNumber = level.level;
        return Assets.levelInfos.get(cat).get(levelNumber).size;
    }

    /**
     * Returns false once dismissNag has run. The first call only records the current time and
     * returns false; later calls return true once more than 7 days (604,800,000 ms) have passed,
     * and resetNagTime restarts that week.
     */
    public static boolean shouldShowNagScreen(){
        if (!prefs.getBoolean(needToShowNag, true))
            return false;
        Long nagTime = prefs.getLong(nagTimer, 0);
        // 0 is the default, meaning no start time has been recorded yet.
        if (nagTime.longValue() == 0) {
            prefs.putLong(nagTimer, System.currentTimeMillis());
            prefs.flush();
            return false;
        }
        if (nagTime.longValue() + 1000l * 60 * 60 * 24 * 7 < System.currentTimeMillis()){
            return true;
        }
        return false;
    }

    public static void resetNagTime(){
        prefs.putLong(nagTimer, System.currentTimeMillis());
        prefs.flush();
    }

    public static void dismissNag() {
        prefs.putBoolean(needToShowNag, false);
        prefs.flush();
    }
}
