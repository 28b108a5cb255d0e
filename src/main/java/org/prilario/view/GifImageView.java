package org.prilario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for the game's GIF dialogs; it shows the GIF resource as a still image.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the id straight to setImageResource; no animation is started.
     */
    public void setGifImageResource(int resourceId) {
        setImageResource(resourceId);
    }
}
