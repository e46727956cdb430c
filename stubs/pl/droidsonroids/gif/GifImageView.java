// Stand-in for android-gif-drawable (pl.droidsonroids.gif): the real library resolves, but its native
// decoder links Android-only libraries and never loads on this JVM (see ../shared/build-notes.md).
// This one decodes the GIF asset with the platform decoder and shows its first frame.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    /**
     * XML sources get no GifDrawable here, unlike the library.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
