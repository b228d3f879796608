/*
 * Describes one puzzle and rebuilds the player's saved progress for it. The JSON constructor or
 * init loads the level's endpoints, replays the saved path chains from libGDX preferences onto
 * that grid, and renders a small texture with one pixel per cell. tiles holds a row-major grid of
 * width*height BreadCrumb cells, indexed as x + y*width; empty cells are null. After construction
 * tiles is cleared again, so callers that need the grid must call loadLevel themselves.
 */
package com.dornevex.artem.masterpiece;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Json;
import com.dornevex.artem.masterpiece.serialize.LevelData;
import com.dornevex.artem.masterpiece.serialize.LevelDataEndPoint;

public class LevelInfo {
    public int dbId;
    public String name;
    public String artist;
    public int width;
    public int height;
    public int xOffset;
    public int yOffset;
    public int cat;
    public int level;
    /**
     * Key under which this puzzle's progress is stored in preferences, e.g. "Sky-3-0" for name
     * Sky, xOffset 3, yOffset 0.
     */
    public String saveName;
    public boolean completed = false;
    public boolean attempted = false;
    public float timeTaken = 0f;
    public BreadCrumb[] virginTiles;
    public BreadCrumb[] tiles;
    /**
     * Owned by this object: createThumbnail disposes the old texture before making a new one.
     */
    public Texture thumbNail;
    public LevelData levelData;

    /**
     * This constructor leaves levelData null, and getVirginTiles reads levelData.points, so init
     * and loadLevel need levelData set first.
     */
    public LevelInfo(int dbid, String name, String artist, int width, int height, int xOffset, int yOffset, int category, int level) {
        this.dbId = dbid;
        this.name = name;
        this.artist = artist;
        this.width = width;
        this.height = height;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.cat = category;
        this.level = level;
        saveName = this.name +"-"+xOffset+"-"+yOffset;

    }


    public LevelInfo(FileHandle file){
        Json json = new Json();
        String jsonString = file.readString();

        levelData = json.fromJson(LevelData.class, jsonString);
        this.name = levelData.name;
        this.artist = levelData.artist;
        this.width = levelData.width;
        this.height = levelData.height;
        this.xOffset = levelData.xOffset;
        this.yOffset = levelData.yOffset;
        this.cat = levelData.cat;
        this.level = levelData.levelnum;
        saveName = this.name +"-"+xOffset+"-"+yOffset;
        loadLevel();
        createThumbnail();
        // Only the thumbnail is kept; the grid is dropped so it is not held in memory for every
        // level.
        this.tiles = null;
    }


    public void init(){
        loadLevel();
        createThumbnail();
        this.tiles = null;
    }

    /**
     * The saved string holds chains separated by "|", each a comma list of cell indices, then the
     * time and, if finished, a final "complete" part. For example, "3,4,5|12.5|complete" links
     * cells 4 and 5 after the endpoint at 3, sets completed, and reads 12.5 as timeTaken. The
     * one-value parts are skipped by the chain loop.
     */
    public void loadLevel(){
        try {
            tiles = getVirginTiles();
            // A missing key yields "", which leaves attempted false and tiles at their starting
            // state.
            String scores = Gdx.app.getPreferences(Assets.LevelSaveString).getString(saveName, "");
            if (!scores.isEmpty()) {
                attempted = true;
                String[] scoreChains = scores.split("\\|");
                for (int i = 0; i < scoreChains.length; i++) {
                    if (!scoreChains[i].isEmpty()) {
                        String[] chain = scoreChains[i].split(",");
                        if (chain.length > 1) {
                            // A chain's first index must be an endpoint already in the grid;
                            // otherwise prev is null and the catch below restores the starting
                            // tiles.
                            BreadCrumb current = tiles[Integer.parseInt(chain[0])];
                            BreadCrumb prev = current;
                            for (int j = 1; j < chain.length; j++) {
                                // Empty or non-endpoint cells get a new crumb that takes the
                                // previous crumb's color and one fewer move, so movesLeft counts
                                // down along the chain; endpoint cells are linked in place.
                                if (tiles[Integer.parseInt(chain[j])] == null || !tiles[Integer.parseInt(chain[j])].anchor) {
                                    current = new BreadCrumb();
                                    current.color = prev.color;
                                    current.movesLeft = prev.movesLeft - 1;
                                    current.index = Integer.parseInt(chain[j]);
                                } else {
                                    current = tiles[Integer.parseInt(chain[j])];
                                }
                                current.prev = prev;
                                prev.next = current;
                                prev = current;
                                tiles[current.index] = current;
                            }
                        }
                    }
                }
                // When finished, the time sits just before the "complete" part; otherwise it is
                // the last part.
                if(scoreChains[scoreChains.length-1].contains("complete")) {
                    completed = true;
                    timeTaken = Float.parseFloat(scoreChains[scoreChains.length - 2]);
                }else{
                    timeTaken = Float.parseFloat(scoreChains[scoreChains.length - 1]);
                }
            }
        }catch(Exception e){
            System.out.println("Something went wrong, using non user tiles. cat-"+cat+" Level-"+level+" x-"+xOffset+" y-"+yOffset);
            // Any parse, index or null failure drops all saved progress for this load and falls
            // back to the starting grid.
            attempted = false;
            tiles = getVirginTiles();
        }
    }

    public void createThumbnail(){
        // Reloads the grid from preferences, so the image always reflects saved progress, not any
        // unsaved changes held in tiles.
        loadLevel();
        if(thumbNail != null)
            thumbNail.dispose();
        // The image starts fully transparent, so an unattempted level gives a blank thumbnail.
        Pixmap thumb = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        thumb.setColor(Color.CLEAR);
        thumb.fill();
        if(attempted) {

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    BreadCrumb current = tiles[x + y * width];
                    if(current != null) {
                        // Plain crumbs are drawn when their chain is complete; an endpoint with
                        // moves left is drawn only when its chain is complete; a spent endpoint,
                        // with movesLeft 0, is left to the neighbour check below.
                        boolean filled = !(current.anchor && (current.movesLeft == 0 || !completedChain(current)));
                        filled = completedChain(current) && filled;
                        if(current.anchor && current.movesLeft == 0){
                            // a finished anchor is drawn only when all its neighbours are occupied
                            boolean outlined = !(y < height -1 && tiles[x + (y+1) * width]==null);
                            outlined = !(y > 0 && tiles[x + (y-1) * width]==null) && outlined;
                            outlined = !(x > 0 && tiles[(x-1) + y * width]==null) && outlined;
                            outlined = !(x < width - 1 && tiles[(x+1) + y * width]==null) && outlined;
                            filled = outlined || filled;
                        }
                        if(filled || completed) {
                            // Pixmap rows are flipped so tile row y lands at image row height-1-y.
                            thumb.drawPixel(x, (height-1) - y, Color.rgba8888(current.color));
                        }
                    }
                }
            }
        }
        thumbNail = new Texture(thumb);
        thumb.dispose();
    }

    /**
     * Walks prev links to the chain's start and next links to its end; the chain is complete when
     * both ends are endpoints. A lone endpoint with moves left counts as incomplete, and a spent
     * endpoint is complete at once.
     */
    public boolean completedChain(BreadCrumb tile){
        if(tile.anchor && tile.movesLeft==0)return true;
        BreadCrumb start = tile;
        BreadCrumb end = tile;
        while(start.prev != null)start=start.prev;
        while(end.next != null)end=end.next;
        if(start==end && tile.movesLeft > 0)return false;
        return start.anchor && end.anchor;
    }

    public BreadCrumb[] getVirginTiles(){
        BreadCrumb[] tiles = new BreadCrumb[width*height];
        for( LevelDataEndPoint endPoint : levelData.points){
            // Endpoint y counts from the other edge of the grid, so tile row is height-1-y; with
            // width 5 and height 5, endpoint (2,0) becomes index 2 + 4*5 = 22.
            int index = endPoint.x + (height - endPoint.y-1)*width;
            // movesLeft starts at cnt-1, since the endpoint itself uses one of the cnt cells.
            tiles[index] = new BreadCrumb(Assets.getColor(endPoint.clr), endPoint.cnt-1, index);
        }
        return tiles;
    }

    public  void resetPuzzle(){
        Preferences prefs = Gdx.app.getPreferences(Assets.LevelSaveString);
        // An empty string is read by loadLevel as no progress, so the thumbnail rebuilt below
        // comes out blank.
        prefs.putString(saveName, "");
        prefs.flush();
        timeTaken = 0f;
        completed = false;
        attempted = false;
        tiles = getVirginTiles();
        createThumbnail();
    }

}
