package com.belroto.partnertaylankayaofficial.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;

/**
 * Loads an image into an ImageView through Glide, from a url or a drawable resource, with one of
 * a few shapes.
 */
public class GlideHelper {

    /**
     * Where the image comes from: URL takes a String, RESOURCE a drawable id.
     */
    public enum SourceType {
        URL, RESOURCE
    }

    /**
     * The shape the image is given: as it is, cut to a circle, with rounded corners, or cropped
     * to fill the view.
     */
    public enum Transformation {
        NONE, CIRCLE, ROUNDED, CENTERCROP
    }

    public static void loadImage(Context context, SourceType sourceType, Transformation transformation, ImageView imageView, Object source) {
        loadImage(context, sourceType, transformation, imageView, null, source, 0);
    }

    public static void loadImage(Context context, SourceType sourceType, Transformation transformation, ImageView imageView, Object source, int size) {
        loadImage(context, sourceType, transformation, imageView, null, source, size);
    }

    public static void loadImage(Context context, SourceType sourceType, Transformation transformation, ImageView imageView, RequestListener listener, Object source) {
        loadImage(context, sourceType, transformation, imageView, listener, source, 0);
    }

    /**
     * size is the corner radius in px for ROUNDED; for the other shapes it is the width and height
     * in px the image is loaded at (0 keeps the view's size).
     */
    @SuppressWarnings("unchecked")
    public static void loadImage(Context context, SourceType sourceType, Transformation transformation, ImageView imageView, RequestListener listener, Object source, int size) {
        RequestManager requestManager = Glide.with(context);
        DrawableRequestBuilder request;
        if (sourceType == SourceType.RESOURCE) {
            request = requestManager.load((Integer) source);
        } else {
            request = requestManager.load(String.valueOf(source));
        }

        switch (transformation) {
            case CIRCLE:
                request = request.transform(new CircleTransformation(context));
                break;
            case ROUNDED:
                request = request.transform(new RoundedTransformation(context, size));
                break;
            case CENTERCROP:
                request = request.centerCrop();
                break;
            default:
                break;
        }

        if (size > 0 && transformation != Transformation.ROUNDED) {
            request = request.override(size, size);
        }
        if (listener != null) {
            request = request.listener(listener);
        }
        request.into(imageView);
    }

    /**
     * Cuts the middle square of the image to a circle.
     */
    static class CircleTransformation extends BitmapTransformation {

        CircleTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int side = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - side) / 2;
            int y = (toTransform.getHeight() - side) / 2;
            Bitmap square = Bitmap.createBitmap(toTransform, x, y, side, side);

            Bitmap result = pool.get(side, side, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float r = side / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            return "GlideHelper.Circle";
        }
    }

    /**
     * Rounds the corners of the image by radius px.
     */
    static class RoundedTransformation extends BitmapTransformation {
        int radius;

        RoundedTransformation(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return RoundBitmap.getRoundedCornerBitmap(toTransform, radius);
        }

        @Override
        public String getId() {
            return "GlideHelper.Rounded" + radius;
        }
    }
}
