package pellavan.in.mybulletin.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;

/**
 * Crops the image at the "image-path" extra to the centre part of aspect ratio "aspectX" to
 * "aspectY" and writes it back to the same path as a JPEG. Returns RESULT_OK with "image-path",
 * or RESULT_CANCELED when the image cannot be read or written.
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String imagePath = getIntent().getStringExtra("image-path");
        int aspectX = getIntent().getIntExtra("aspectX", 0);
        int aspectY = getIntent().getIntExtra("aspectY", 0);

        Bitmap image = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (image == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        int width = image.getWidth();
        int height = image.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                (image.getHeight() - height) / 2, width, height);

        try {
            FileOutputStream out = new FileOutputStream(imagePath);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra("image-path", imagePath));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
