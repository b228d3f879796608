/*
 * Plain mutable data for one level: name and artist text, grid width and height with x and y
 * offsets, category and level number, and lists of end points and colour ints.
 */
package com.dornevex.artem.masterpiece.serialize;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

public class LevelData {
  public String name;
  public String artist;
  
  public int width;
  public int height;
  public int xOffset;
  public int yOffset;
  public int cat;
  public int levelnum;
  
  public Array<LevelDataEndPoint> points;
  public IntArray colors;
  
  /**
   * Both constructors allocate an empty points list but leave colors null, so colors must be
   * assigned before use.
   */
  public LevelData() {
    points = new Array<LevelDataEndPoint>();
  }
  
  public LevelData(String name, String artist, int width, int height, int xOffset, int yOffset, int cat, int levelnum) {
    this.name = name;
    this.artist = artist;
    this.width = width;
    this.height = height;
    this.xOffset = xOffset;
    this.yOffset = yOffset;
    this.cat = cat;
    this.levelnum = levelnum;
    
    points = new Array<LevelDataEndPoint>();
  };
}
