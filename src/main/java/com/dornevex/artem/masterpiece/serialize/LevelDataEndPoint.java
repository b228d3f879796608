/*
 * Plain mutable record of one end point: grid position x and y, a count and a colour int.
 */
package com.dornevex.artem.masterpiece.serialize;

public class LevelDataEndPoint {
  public int x;
  public int y;
  public int cnt;
  public int clr;
  
  public LevelDataEndPoint() {};
  
  public LevelDataEndPoint(int x, int y, int cnt, int clr) {
    this.x = x;
    this.y = y;
    this.cnt = cnt;
    this.clr = clr;
  }
  
}
