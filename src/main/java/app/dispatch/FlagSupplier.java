package app.dispatch;

import com.dorvano.assistance.drawings.shapes.flat.FlatBlink;
import com.dorvano.client.application.AppSkin;
import com.dorvano.client.layout.LayoutResources;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

/**
 * The app skin's callbacks, chosen by kind. 27 loads the stored skin of the company code it is
 * given; 23 to 26, 28 and 29 tell an app skin observer that the company code, enabled flag, theme,
 * modification date, localized strings or company selection flag changed, so the observer
 * refreshes what it draws from the skin. 17 fades a blinking shape out once it has faded in, and 18
 * fades it in again once it has faded out.
 */
public final class FlagSupplier implements Utilities.IfLetBlock, Observers.NotificationBlock, Blocks.BlockWithObject {
    public final int kind;

    public FlagSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public void a_4(Object object) {
        switch (kind) {
            case 17:
                FlatBlink.fadeOut((FlatBlink) object);
                return;
            case 18: {
                FlatBlink shape = (FlatBlink) object;
                shape.setAlpha(0.0f);
                shape.startFadeIn();
                return;
            }
            case 27:
                AppSkin.loadSkin((String) object);
                return;
            default:
                ((LayoutResources) object).notifyObservers();
                return;
        }
    }
}
