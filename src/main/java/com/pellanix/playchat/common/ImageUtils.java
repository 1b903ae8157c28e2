/*
 * Decodes, resizes, crops and masks Android bitmaps, and computes display sizes for image views.
 * decodeBitmap reads only the bounds first and turns the EXIF orientation into a rotation matrix
 * plus a swapped size. It then picks a power-of-two sample size for the real decode and scales and
 * rotates in one createBitmap call, optionally center-cropping to a square. Separate helpers
 * detect the format from a file's first two bytes, round corners with a Porter-Duff mask, and
 * shrink width/height pairs to a frame while keeping the aspect ratio. fitResize and fitImageView
 * apply those sizes to an ImageView's layout width.
 */
package com.pellanix.playchat.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.sylania.memberplay.model.FileInfo;

import org.apache.commons.io.IOUtils;

public class ImageUtils {
    public static final int IMAGE_MAX_WIDTH = 800;
    public static final int IMAGE_MAX_HEIGHT = 600;
    public static final Bitmap.CompressFormat DEFAULT_BITMAP_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    /**
     * Result set of getImageFormat; UNKNOWN is returned when no two-byte signature matches.
     */
    public enum ImageFormat {
        GIF, PNG, JPEG, WEBP, BMP, PCX, IFF, RAS, PNM, PSD, SWF, UNKNOWN
    }

    /**
     * Doubles the sample size while both halved sides stay above the requested size, so the
     * decoded bitmap is never smaller than the request. Example: 4000x3000 toward 800x600 gives
     * halves 2000x1500; 2000>800 and 1500>600 gives 2, 1000>800 and 750>600 gives 4, and 500 is
     * not above 800, so the result is 4 (a decode of about 1000x750).
     */
    private static int calculateInSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (outHeight > reqHeight || outWidth > reqWidth) {
            final int halfHeight = outHeight / 2;
            final int halfWidth = outWidth / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private static int getOrientationExif(String imagePath) throws IOException {
        ExifInterface exifInterface = new ExifInterface(imagePath);
        // A missing orientation tag yields 0, which getSizeAndMatrixWithExif treats as no
        // rotation.
        return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
    }

    /**
     * Returns the size as displayed after rotation, together with the matrix that performs it. Any
     * value other than the three rotations, including 0 and the flip orientations, leaves an
     * identity matrix and the size unchanged. Example: 3000x4000 with ROTATE_90 gives Point(4000,
     * 3000).
     */
    private static Pair<Point, Matrix> getSizeAndMatrixWithExif(int outWidth, int outHeight,
                                                                int exifOrientationValue) {
        Matrix matrix = new Matrix();

        if (exifOrientationValue == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (exifOrientationValue == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
            int tempWidth = outWidth;
            outWidth = outHeight;
            outHeight = tempWidth;
        } else if (exifOrientationValue == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
            int tempWidth = outWidth;
            outWidth = outHeight;
            outHeight = tempWidth;
        }

        return new Pair<>(new Point(outWidth, outHeight), matrix);
    }

    public static Bitmap decodeBitmap(String imagePath, int requireWidth, boolean rectangle) throws FileNotFoundException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels; it must be
        // switched off again before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        options.inJustDecodeBounds = false;
        int exifOrientation = 0;
        try {
            // If EXIF cannot be read, the orientation stays 0 and the image is used unrotated.
            exifOrientation = getOrientationExif(imagePath);
        } catch (IOException e) {
            // ignore
        }
        final Pair<Point, Matrix> sizeAndMatrix = getSizeAndMatrixWithExif(options.outWidth, options.outHeight, exifOrientation);
        float scale = 1.0f;
        final Point size = sizeAndMatrix.first;

        // 축소 비율.
        if (size.x > requireWidth) {
            float imageScale = (float) requireWidth / size.x;
            scale = imageScale > 1.0f ? 1.0f : imageScale;
        }

        // 축소 후 비트맵 크기.
        int afterWidth = (int) (options.outWidth * scale);
        int afterHeight = (int) (options.outHeight * scale);
        options.inSampleSize =
                calculateInSampleSize(options.outWidth, options.outHeight, afterWidth, afterHeight);
        // Opening the stream here is what throws FileNotFoundException for a missing path.
        final FileInputStream in = new FileInputStream(imagePath);
        final Bitmap rawBitmap;
        try {
            rawBitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            IOUtils.closeQuietly(in);
        }
        Matrix matrix = sizeAndMatrix.second;
        // The scale is appended after the rotation. Both factors come out near scale times
        // inSampleSize, so the rotated image keeps its aspect ratio while reaching the target
        // size.
        matrix.postScale(afterWidth / (float) rawBitmap.getWidth(), afterHeight / (float) rawBitmap.getHeight());
        Bitmap resultBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(),
                rawBitmap.getHeight(), matrix, true);

        // Crops the centered square whose side is the shorter edge. Example: 800x600 is wider, so
        // x starts at (800-600)/2 = 100 and a 600x600 square is taken.
        if (rectangle) {
            matrix.setScale(afterWidth / (float) resultBitmap.getWidth(), afterHeight / (float) resultBitmap.getHeight());
            // The rotated bitmap's own sides, since a 90 or 270 degree EXIF turn swaps them.
            afterWidth = resultBitmap.getWidth();
            afterHeight = resultBitmap.getHeight();

            // 세로가 더 크거나 같은 경우.
            if (afterWidth <= afterHeight) {
                resultBitmap = Bitmap.createBitmap(resultBitmap, 0,
                        (int) ((afterHeight - afterWidth) / 2.0f), afterWidth, afterWidth);
            } else { // 가로가 더 큰 경우.
                resultBitmap = Bitmap.createBitmap(resultBitmap,
                        (int) ((afterWidth - afterHeight) / 2.0f), 0, afterHeight, afterHeight);
            }
        }

        return resultBitmap;
    }

    public static Bitmap decodeBitmap(String imagePath, int requireWidth)
            throws FileNotFoundException {
        return decodeBitmap(imagePath, requireWidth, false);
    }

    /**
     * Draws the whole original into a new ARGB_8888 bitmap of the scaled size. Example: 1600x1200
     * with requireWidth 800 gives a scale of 0.5 and a result of 800x600. A width that is already
     * small enough yields a same-size copy.
     */
    public static Bitmap createBitmap(Bitmap original, int requireWidth) {
        int width = original.getWidth();
        int height = original.getHeight();
        float scale = 1.0f;

        // 축소 비율.
        if (width > requireWidth) {
            scale = (float) requireWidth / width;
        }

        int newWidth = (int) (width * scale);
        int newHeight = (int) (height * scale);
        Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect destRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect srcRect = new Rect(0, 0, original.getWidth(), original.getHeight());
        canvas.drawBitmap(original, srcRect, destRect, null);

        return bitmap;
    }

    /**
     * Returns null for null input and otherwise builds a new bitmap without changing the source.
     */
    public static Bitmap createRoundedCornerBitmap(Bitmap bitmap, float round) {
        if (bitmap == null) {
            return null;
        }

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectf = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the output to fully transparent, so pixels outside the rounded rectangle stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectf, round, round, paint);

        // SRC_IN keeps source pixels only where the opaque rounded rectangle was drawn, so the
        // paint color never shows and the corners are cut away.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Decodes the stream without closing it, and returns null when it cannot be decoded. The
     * decoded original is recycled once the rounded copy exists, so only the returned bitmap
     * remains usable.
     */
    public static Bitmap createRoundedCornerBitmap(InputStream is, float round) {
        Bitmap original = BitmapFactory.decodeStream(is);
        if (original == null) {
            return null;
        }

        Bitmap output = createRoundedCornerBitmap(original, round);
        original.recycle();

        return output;
    }

    public static ImageFormat getImageFormat(String fileName) throws IOException {
        InputStream inputStream = new FileInputStream(fileName);
        ImageFormat result = getImageFormat(inputStream);
        inputStream.close();

        return result;
    }

    /**
     * Consumes two bytes from the stream, so a caller that needs the data afterward must reopen or
     * reset it. At end of stream read() gives -1, masked to 0xff, which matches no pair below, so
     * empty input yields UNKNOWN; an IOException leaves both at -1, with the same result.
     */
    public static ImageFormat getImageFormat(InputStream stream) {
        int b1 = -1, b2 = -1;
        try {
            b1 = stream.read() & 0xff;
            b2 = stream.read() & 0xff;
        } catch (IOException e) {
            //ignore
        }

        // Pairs are checked in order and the first match wins. IFF and SWF share their first byte
        // and are told apart only by the second; PCX and PNM accept a range for the second byte.
        if (b1 == 0x47 && b2 == 0x49) {
            return ImageFormat.GIF;
        } else if (b1 == 0x89 && b2 == 0x50) {
            return ImageFormat.PNG;
        } else if (b1 == 0xff && b2 == 0xd8) {
            return ImageFormat.JPEG;
        } else if (b1 == 0x52 && b2 == 0x49) {
            return ImageFormat.WEBP;
        } else if (b1 == 0x42 && b2 == 0x4d) {
            //cannot reliably recognize a BMP, since other files may just start "BM"
            return ImageFormat.BMP;
        } else if (b1 == 0x0a && b2 < 0x06) {
            return ImageFormat.PCX;
        } else if (b1 == 0x46 && b2 == 0x4f) {
            return ImageFormat.IFF;
        } else if (b1 == 0x59 && b2 == 0xa6) {
            return ImageFormat.RAS;
        } else if (b1 == 0x50 && b2 >= 0x31 && b2 <= 0x36) {
            return ImageFormat.PNM;
        } else if (b1 == 0x38 && b2 == 0x42) {
            return ImageFormat.PSD;
        } else if (b1 == 0x46 && b2 == 0x57) {
            //FWS
            return ImageFormat.SWF;
        }

        return ImageFormat.UNKNOWN;
    }

    /**
     * Scales so that the shorter side does not exceed maxSize. Example: 1200x900 with maxSize 600
     * gives min 900, scale 0.667 and about 800x600. The int casts truncate.
     */
    public static Point framedPointMin(int sourceWidth, int sourceHeight, int maxSize) {
        int minimumsize = Math.min(sourceWidth, sourceHeight);
        float scale = 1.0f;
        if (minimumsize > maxSize) {
            scale = (float) maxSize / minimumsize;
        }

        return new Point((int) (sourceWidth * scale), (int) (sourceHeight * scale));
    }

    /**
     * Limits only the width. Example: 1000x500 with width 400 gives scale 0.4 and 400x200;
     * narrower sources come back unchanged.
     */
    public static Point framedPointWidth(int sourceWidth, int sourceHeight, int width) {
        float scale = 1.0f;
        if (sourceWidth > width) {
            scale = (float) width / sourceWidth;
        }

        return new Point((int) (sourceWidth * scale), (int) (sourceHeight * scale));
    }

    /**
     * width가 frameSize보다 크면 비율을 유지하며 frameSize에 맞춰 줄인다.
     */
    public static Point fit(int width, int height, int frameSize) {
        float scale = 1.0f;
        if (width > frameSize) {
            scale = (float) frameSize / width;
        }

        return new Point((int) (width * scale), (int) (height * scale));
    }

    /**
     * 이미지 크기를 frame 크기(ImageView의 width가 더 작으면 그 값)에 맞춘다.
     */
    public static Point fitResize(FileInfo.Image image, ImageView imageView) {
        // The frame shrinks to the view's layout width only when that width is positive and
        // smaller. MATCH_PARENT and WRAP_CONTENT are negative, so they leave the frame as is.
        int frameSize = C.getFrameSize();

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (frameSize > lp.width && lp.width > 0) {
            frameSize = lp.width;
        }

        if (image != null && image.type != FileInfo.Type.NULL) {
            return ImageUtils.fit(image.width, image.height, frameSize);
        }

        // 사진이 NULL이거나 없다면 빈 사진.
        return new Point(0, 0);
    }

    /**
     * ImageView 크기를 frameSize에 맞춘 크기로 설정한다.
     */
    public static Point fitImageView(ImageView imageView,
                                     int sourceWidth, int sourceHeight, int frameSize) {
        // Writes the fitted size into the view's existing LayoutParams object and returns that
        // same size.
        Point framePoint = ImageUtils.fit(sourceWidth, sourceHeight, frameSize);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = framePoint.x;
        layoutParams.height = framePoint.y;

        return framePoint;
    }
}
