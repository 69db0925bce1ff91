/*
 * A Picasso transformation that crops a bitmap to its centred square and paints that square as a
 * filled circle on a new bitmap of the same size.
 */
package com.game.pisti.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class OvalTransform implements  Transformation {


    @Override
    public String key() {
        // Picasso uses this key in its cache key, so it must not match the key of a transformation
        // that gives different output.
        return "rounded";
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The side of the centred square crop: a 300x200 source gives 200, cropped from x=50.
        final int size = Math.min(source.getWidth(), source.getHeight());

        final Bitmap squaredBitmap =
                Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                        (source.getHeight() - size) / 2, size, size);

        // createBitmap can return the source itself when the crop covers the whole image.
        // Recycling it in that case would destroy pixels still needed by the shader.
        if (squaredBitmap != source)
            source.recycle();

        final Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        final BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // The circle has already been drawn from the shader, so the square copy is freed and only
        // the circular result survives.
        squaredBitmap.recycle();

        return bitmap;
    }
}
