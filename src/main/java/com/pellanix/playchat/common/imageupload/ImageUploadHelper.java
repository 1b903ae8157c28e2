/*
 * RxJava helpers for the image upload flow. They wrap the storage permission requests, decode a
 * picked URI or file into a bitmap fitted to the frame size, and upload a bitmap. An upload asks
 * the server for an upload slot, writes the bitmap as JPEG to the file named by the slot's meta,
 * sends it, and emits a FileInfo.Image describing the result.
 */
package com.pellanix.playchat.common.imageupload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.pellanix.playchat.common.AndroidPermissionHelper2;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.ImageUtils;
import com.pellanix.playchat.common.MetaHelper;
import com.pellanix.playchat.common.O;
import com.pellanix.playchat.common.ServerParser;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;

import net.sylania.memberplay.model.FileInfo;

import org.apache.commons.io.FileUtils;

public class ImageUploadHelper {
    /////////////////////////////////////////////////////////////////////
    // static function
    /////////////////////////////////////////////////////////////////////
    public static boolean onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result, then reports whether the permission tied to this request code is
        // now granted.
        AndroidPermissionHelper2.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        return AndroidPermissionHelper2.isGranted(activity, AndroidPermissionHelper2.getPermissionByRequestCode(requestCode));
    }

    public static boolean requestPermission(BaseActivity activity) {
        AndroidPermissionHelper2.requestPermission(activity, AndroidPermissionHelper2.Permissions.WRITE_EXTERNAL_STORAGE);
        // The value reflects the state right after asking. The user's answer arrives later through
        // onRequestPermissionsResult.
        return AndroidPermissionHelper2.isGranted(activity, AndroidPermissionHelper2.Permissions.WRITE_EXTERNAL_STORAGE);
    }

    public static Observable<Bitmap> prepare(Uri uri) {
        return Observable.just(uri)
                .observeOn(O.io())
                .map(u -> {
                    // The content stream is copied to a temp file so decoding can work from a
                    // path. The File overload deletes the copy afterwards.
                    File file = C.getTempFile();
                    FileUtils.copyInputStreamToFile(C.context().getContentResolver().openInputStream(u), file);
                    return file;
                })
                .flatMap(ImageUploadHelper::prepare);
    }

    public static Observable<Bitmap> prepare(File file) {
        return Observable.just(file)
                .observeOn(O.io())
                .map(f -> {
                    try {
                        // Decodes within a bound of three frame sizes (1500 for a frame size of
                        // 500), then createBitmap below fits it to one frame size.
                        return ImageUtils.decodeBitmap(f.getAbsolutePath(), C.getFrameSize() * 3);
                    } finally {
                        // Deletes the source in finally, even if decoding throws, so any file
                        // passed to prepare is removed.
                        f.delete();
                    }
                })
                .map(b -> ImageUtils.createBitmap(b, C.getFrameSize()));
    }

    public static Observable<FileInfo.Image> upload(long category, Bitmap bitmap) {
        return O.create(C.conn().requestFileUpload(category))
                .observeOn(O.io())
                .map(fileUploadInfo -> {
                    File file = MetaHelper.getFile(fileUploadInfo.meta);
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // JPEG at quality 70, written into the file the server meta points to.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                        fos.flush();
                        C.log("compressedFile:(" + file.length() + ")" + file);
                        return new Pair<>(fileUploadInfo, file);
                    }
                })
                .observeOn(O.job())
                .map(pair -> {
                    ServerParser.upload(pair.first, pair.second);
                    // The width and height come from the bitmap that was compressed, so they match
                    // the uploaded JPEG.
                    return new FileInfo.Image(FileInfo.Type.IMAGE, pair.first.meta, bitmap.getWidth(), bitmap.getHeight());
                });
    }
}
