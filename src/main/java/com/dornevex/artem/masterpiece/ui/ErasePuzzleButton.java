/*
 * Modal button in the negative colour that calls resetPuzzle on each LevelInfo of the array it was
 * given, then sets the modal screen's targetInterval to 0 as the close button does. An empty array
 * only does the latter.
 */
package com.dornevex.artem.masterpiece.ui;

import com.badlogic.gdx.utils.Array;
import com.dornevex.artem.masterpiece.Assets;
import com.dornevex.artem.masterpiece.Config;
import com.dornevex.artem.masterpiece.LevelInfo;
import com.dornevex.artem.masterpiece.screens.ModalScreen;

public class ErasePuzzleButton extends ModalButton {
  Array<LevelInfo> sections;
  
  public ErasePuzzleButton(Array<LevelInfo> sections) {
    this.text = Assets.strings.get("eraseButton");
    this.sections = sections;
    color = Config.negativeColor;
  }
  
  @Override
  public void onClick(ModalScreen screen) {
    for (LevelInfo section : sections) {
      section.resetPuzzle();
    }
    screen.targetInterval = 0f;
  }
  
}
