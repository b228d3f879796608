/*
 * Modal button with the "rateLater" text; clicking it zeroes the screen's targetInterval, calls
 * Assets.resetNagTime rather than dismissNag, and reports "Later" to the resolver.
 */
package com.dornevex.artem.masterpiece.ui.nag;

import com.dornevex.artem.masterpiece.Assets;
import com.dornevex.artem.masterpiece.Config;
import com.dornevex.artem.masterpiece.MyGdxGame;
import com.dornevex.artem.masterpiece.screens.ModalScreen;
import com.dornevex.artem.masterpiece.ui.ModalButton;

public class NagLaterButton extends ModalButton {
    public NagLaterButton() {
        text = Assets.strings.get("rateLater");
        color = Config.affirmativeColor;
    }

    @Override
    public void onClick(ModalScreen screen) {
        screen.targetInterval = 0.0f;
        Assets.resetNagTime();
        // The string passed here is what sets this choice apart from the "Declined" and "Rated"
        // calls to nagResponse.
        MyGdxGame.resolver.nagResponse("Later");
    }
}
