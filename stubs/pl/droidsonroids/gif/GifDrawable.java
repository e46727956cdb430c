// Stand-in for android-gif-drawable (pl.droidsonroids.gif): the real library resolves, but its native
// decoder links Android-only libraries and never loads on this JVM (see ../shared/build-notes.md).
// This one decodes the GIF asset with the platform decoder and shows its first frame.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {
    private float speed = 1f;

    /** Throws IOException when the asset is missing or cannot be decoded. */
    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        super(Resources.getSystem(), decode(assets, assetName));
    }

    private static Bitmap decode(AssetManager assets, String assetName) throws IOException {
        try (InputStream in = assets.open(assetName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + assetName);
            }
            return bitmap;
        }
    }

    /** Kept only: the first frame is shown still, so there is no playback to speed up. */
    public void setSpeed(float factor) {
        // No check on the factor here; the library rejects zero, negative or NaN factors with
        // IllegalArgumentException.
        speed = factor;
    }
}
