/*
 * Stand-in for the J2ME Image of the maker's J2ME-on-Android layer: a Bitmap decoded from the
 * app's assets, in the Bitmap.Config set last.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import inlogic.android.app.InlogicMidletActivity;

import java.io.IOException;
import java.io.InputStream;

public class Image {

    private static Bitmap.Config config = Bitmap.Config.ARGB_8888;

    final Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static void setImageConfig(Bitmap.Config imageConfig) {
        config = imageConfig;
    }

    /** Reads the asset at name (a leading "/" is the assets' root); throws when there is none. */
    public static Image createImage(String name) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        try (InputStream in = InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().open(name.substring(1))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("not an image: " + name);
            }
            return new Image(bitmap);
        }
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
