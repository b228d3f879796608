/*
 * Modal button labelled with the close string in the affirmative colour; its click only sets the
 * modal screen's targetInterval to 0.
 */
package com.dornevex.artem.masterpiece.ui;

import com.dornevex.artem.masterpiece.Assets;
import com.dornevex.artem.masterpiece.Config;
import com.dornevex.artem.masterpiece.screens.ModalScreen;

public class CloseModalButton extends ModalButton {
  
  public CloseModalButton() {
    this.text = Assets.strings.get("close");
    this.color = Config.affirmativeColor;
  }
  
  @Override
  public void onClick(ModalScreen screen) {
    screen.targetInterval = 0f;
  }
}
