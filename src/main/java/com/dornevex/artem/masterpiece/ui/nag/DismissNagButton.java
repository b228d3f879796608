/*
 * Modal button with the "rateNo" text; clicking it zeroes the screen's targetInterval, calls
 * Assets.dismissNag and reports "Declined" through the platform resolver.
 */
package com.dornevex.artem.masterpiece.ui.nag;

import com.dornevex.artem.masterpiece.Assets;
import com.dornevex.artem.masterpiece.Config;
import com.dornevex.artem.masterpiece.MyGdxGame;
import com.dornevex.artem.masterpiece.screens.ModalScreen;
import com.dornevex.artem.masterpiece.ui.ModalButton;

public class DismissNagButton extends ModalButton {
    public DismissNagButton() {
        text = Assets.strings.get("rateNo");
        // This uses the same affirmative colour as the "later" and "rate" buttons, so no choice is
        // styled apart.
        color = Config.affirmativeColor;
    }

    @Override
    public void onClick(ModalScreen screen) {
        screen.targetInterval = 0.0f;
        Assets.dismissNag();
        MyGdxGame.resolver.nagResponse("Declined");
    }
}
