/*
 * Category tile that holds its rectangle, category number and display name, and answers hit tests
 * by rectangle containment. It draws a rounded box with a shadowed title and a completed-of-total
 * count line. The name is resolved once in the constructor, while the counts are fetched from
 * Assets on every render.
 */
package com.dornevex.artem.masterpiece.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.dornevex.artem.masterpiece.Assets;
import com.dornevex.artem.masterpiece.Config;
import com.dornevex.artem.masterpiece.LevelInfo;

public class CatButton {
  public Rectangle bounds;
  public int cat;
  public String name;
  
  IntMap<Array<LevelInfo>> levels;

  public CatButton(int cat, float x, float y, float width, float height) {
    this.cat = cat;
    this.bounds = new Rectangle(x, y, width, height);
    this.levels = Assets.levelInfos.get(cat);
    
    // Category 0 reads category1, 1 reads category2 and 2 reads category3, and any other number
    // shows the literal Unknown.
    switch (cat) {
      case 0: name = Assets.strings.get("category1"); break;
      case 1: name = Assets.strings.get("category2"); break;
      case 2: name = Assets.strings.get("category3"); break;
      default: name = "Unknown"; break;
    }
  }
  
  public boolean isTouched(float x, float y) {
    return bounds.contains(x, y);
  }
  
  public void render(SpriteBatch batch) {
    batch.setColor(Config.backgroundColorLight);
    Assets.roundBox.draw(batch, bounds.x, bounds.y, bounds.width, bounds.height);
    
    // The title is drawn twice through the shared Assets.layout, first in black shifted 2 units
    // right and down and then in the light colour, giving a drop shadow; setText must come before
    // each draw because the layout is shared.
    Assets.layout.setText(Assets.largeFont, name, Color.BLACK, bounds.width - 20, Align.center, false);
    Assets.largeFont.draw(batch, Assets.layout, bounds.x + 12, bounds.y + bounds.height - 22);
    Assets.layout.setText(Assets.largeFont, name, Config.fontColorLight, bounds.width - 20, Align.center, false);
    Assets.largeFont.draw(batch, Assets.layout, bounds.x + 10, bounds.y + bounds.height - 20);
    
    Assets.drawMeasuredString(batch,
        Assets.strings.format("completedCount", 
            Assets.completedCounts(cat),
            Assets.totalLevelCount(cat)), bounds.x + 10, bounds.y + 30, bounds.width - 20, Config.fontColorLight, Color.CLEAR);
  }
}
