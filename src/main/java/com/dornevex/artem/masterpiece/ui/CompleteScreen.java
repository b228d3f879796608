/*
 * Level-complete overlay drawn over a GameBoard. The constructor builds the message text and lays
 * out a centred panel with a Back button, plus a Next button when an unlocked next level exists.
 * update advances a fade value and, once it passes 1, turns a tap on Back into a level-select
 * screen and a tap on Next into a new board, exiting the current board either way. render takes
 * its alpha from that value.
 */
package com.dornevex.artem.masterpiece.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.dornevex.artem.masterpiece.Assets;
import com.dornevex.artem.masterpiece.Config;
import com.dornevex.artem.masterpiece.GameBoard;
import com.dornevex.artem.masterpiece.LevelInfo;
import com.dornevex.artem.masterpiece.MyGdxGame;
import com.dornevex.artem.masterpiece.screens.LevelSelectScreen;

public class CompleteScreen {
  GameBoard board;
  Rectangle bounds;
  Rectangle nextButton;
  Rectangle backButton;
  LevelInfo currentLevel;
  LevelInfo nextLevel;
  BitmapFont font = Assets.tutorialFont;
  String text;
  Color tempColor = new Color();
  float currentValue;

  public CompleteScreen(GameBoard board, LevelInfo currentLevel) {
    this.board = board;
    this.currentLevel = currentLevel;
    // A locked next level is cleared to null, so every later check of nextLevel or nextButton also
    // covers the locked case.
    nextLevel = Assets.getNext(currentLevel);
    if (nextLevel != null) {
      if (!Assets.isLevelUnlocked(nextLevel)) {
        nextLevel = null;
      }
    }
    currentValue = 0f;
    
    // Format text
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(Assets.strings.get("completed")).append("\n");
    if (Assets.segmentsInArt(currentLevel) != 1) {
      stringBuilder.append(
          Assets.strings.format("segment", 
              currentLevel.xOffset, currentLevel.yOffset)).append("\n");
    }
    stringBuilder.append(Assets.strings.format("artName", currentLevel.name)).append("\n");
    stringBuilder.append(Assets.formatTime(currentLevel.timeTaken));
    text = stringBuilder.toString();
    
    float width = board.hudCamera.viewportWidth*2f/3f;
    Assets.layout.setText(font, text, Color.BLACK, width*0.95f, Align.center, true);
    // Height is the wrapped text height plus a 30 top margin, a 30 gap, the 100 button height and
    // a 30 bottom margin, so text 60 high gives 250. The panel is centred vertically, and its
    // width of 2/3 of the viewport placed at x = viewport/6 centres it horizontally.
    float height = Assets.layout.height + 30 + 30 + 100 + 30;
    bounds = new Rectangle(
        board.hudCamera.viewportWidth/6f,
        board.hudCamera.viewportHeight/2f - height/2f,
        width,
        height);
    
    // With a next level, Back sits 30 in from the left and Next 30 in from the right; otherwise
    // Back is centred at the panel middle minus half its 150 width.
    if (nextLevel != null) {
      nextButton = new Rectangle(
          bounds.x + bounds.width - 150 - 30,
          bounds.y + 30,
          150, 100);
      backButton = new Rectangle(
          bounds.x + 30,
          bounds.y + 30,
          150, 100);
    }
    else {
      backButton = new Rectangle(
          bounds.x + bounds.width*0.5f - 75,
          bounds.y + 30,
          150, 100);
    }
    // Starts below zero so the overlay fades in after a delay
    currentValue = -7f;
  }

  public void update(float delta) {
    // The value rises 2 per second from -7, so it passes 0 after 3.5 seconds and 1 after 4; taps
    // before that are ignored.
    currentValue += delta*2f;
    
    if (currentValue > 1f && Gdx.input.justTouched()) {
      // Screen coordinates are unprojected through the HUD camera so they match the rectangles,
      // which were laid out in HUD viewport units.
      Vector3 touch = board.hudCamera.unproject(new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0f));
      Vector2 touch2 = new Vector2(touch.x, touch.y);
      
      // Back is tested first, and nextButton is null when there is no next level, so the null
      // check guards the second test.
      if (backButton.contains(touch2)) {
        MyGdxGame.manager.addScreen(new LevelSelectScreen(currentLevel.cat, currentLevel.level));
        board.exitScreen();
      }
      else if (nextButton != null && nextButton.contains(touch2)) {
        // The next level's data is loaded before a GameBoard is built for it and queued, then the
        // current board exits.
        nextLevel.loadLevel();
        MyGdxGame.manager.addScreen(new GameBoard(nextLevel));
        board.exitScreen();
      }
    }
  }

  public void render(SpriteBatch batch) {
    OrthographicCamera cam = board.hudCamera;
    // Negative values during the delay clamp to 0 and keep everything invisible, and values above
    // 1 stay fully opaque.
    float alpha = MathUtils.clamp(currentValue, 0, 1f); 
    
    batch.setColor(0.2f, 0.2f, 0.2f, 0.5f*alpha);
    batch.draw(Assets.pixel, 0, 0, cam.viewportWidth, cam.viewportHeight);
    
    batch.setColor(
        Config.backgroundColorDark.r,
        Config.backgroundColorDark.g,
        Config.backgroundColorDark.b,
        0.8f*alpha
        );
    
    Assets.roundBox.draw(batch, bounds.x, bounds.y, bounds.width, bounds.height);
  
    tempColor.set(Config.fontColorLight);
    tempColor.a = alpha;
    
    Assets.layout.setText(font, text, tempColor, bounds.width*0.95f, Align.center, true);
    font.draw(batch, Assets.layout, bounds.x, bounds.y + bounds.height - 30);
    
    tempColor.set(Config.fontColorLight.r, Config.fontColorLight.g, Config.fontColorLight.b, alpha);
    
    batch.setColor(Config.neutralColor.r, Config.neutralColor.g, Config.neutralColor.b, alpha);
    Assets.roundBox.draw(batch, backButton.x, backButton.y, backButton.width, backButton.height);
    Assets.drawMeasuredString(batch, Assets.strings.get("backButton"), 
        backButton.x + 10,
        backButton.y + backButton.height/2f,
        backButton.width - 20,
        tempColor);
    
    if (nextButton != null) {
      batch.setColor(Config.affirmativeColor.r, Config.affirmativeColor.g, Config.affirmativeColor.b, alpha);
      Assets.roundBox.draw(batch, nextButton.x, nextButton.y, nextButton.width, nextButton.height);
      Assets.drawMeasuredString(batch, Assets.strings.get("nextButton"), 
          nextButton.x + 10,
          nextButton.y + nextButton.height/2f,
          nextButton.width - 20,
          tempColor);
    }
  }
}
