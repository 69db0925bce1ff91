/*
 * Picasso transformation that turns an image into a circular avatar. It center-crops the source to
 * a square, then paints that square through a shader onto a new bitmap as a filled circle.
 * Intermediate bitmaps are recycled along the way, and the fixed key lets Picasso cache the result
 * apart from the untransformed image.
 */
package com.game.pisti.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {

        // The shorter side sets the square; a 200x100 image gives size 100, x = (200-100)/2 = 50
        // and y = 0, which keeps the middle 100 columns.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when no crop is needed, so the source is
        // recycled only when a separate copy was made. Picasso expects the input to be recycled
        // when a new bitmap is returned.
        if (squaredBitmap != source) {
            source.recycle();
        }

        // source may already be recycled here, so take the config from the cropped copy
        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // CLAMP on both axes repeats edge pixels; because the circle fits inside the square, only
        // pixels of the square are sampled.
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // Center and radius are both half the side, so the circle touches all four edges and the
        // corners stay transparent.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        squaredBitmap.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // Picasso uses this string in its cache key, so it must stay unique among transformations
        // that produce different output.
        return "rounded";
    }
}
