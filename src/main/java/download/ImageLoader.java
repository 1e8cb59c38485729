/*
 * Buffers the whole response body in memory through copy, so progress is still reported, and then
 * decodes the collected bytes into a Bitmap.
 */
package download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads an image into a Bitmap; a body that does not decode gives null.
 */
public class ImageLoader extends Loader<Bitmap> {

    public ImageLoader(Context context) {
    }

    @Override
    protected Bitmap read(InputStream in, int length, Callback<Bitmap> callback) throws IOException {
        // The array grows with the body, so the full image must fit in memory before decoding
        // starts.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, length, callback);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
