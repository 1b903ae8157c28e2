/*
 * Lets the user pick an image from the camera or the gallery, or reset it, and passes the result
 * on to ImageUploadPreviewFragment for cropping and upload. It runs as a retained fragment with no
 * view, reused through attach(). request() stores the caller's listener, category and loading flag
 * in static fields, so the preview fragment and upload code reach them through static methods
 * without a reference to this instance. The error, upload and reset callbacks tell the listener
 * once and then clear it, so later events are dropped. The prepare callback leaves it set, because
 * an upload result still follows. Calls run attach(), then request(), then the activity result
 * path.
 */
package com.pellanix.playchat.common.imageupload;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.AndroidPermissionHelper2;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.common.BaseFragment;
import com.pellanix.playchat.common.C;

import java.io.File;

import net.sylania.memberplay.model.FileInfo;

public class ImageUploadFragment extends BaseFragment {
    /**
     * Request codes tell the camera and album results apart in onActivityResult, and are passed on
     * to the preview fragment.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    /**
     * Static so that preview and upload callbacks reach it. request() sets it, and it is null
     * again after any error, upload or reset callback.
     */
    private static Listener listener;
    private static long category;
    private static boolean loading;

    public interface Listener {
        void onImagePrepareComplete(Bitmap bitmap);
        void onImageErrorComplete(Throwable e);
        void onImageUploadComplete(FileInfo.Image image);
        void onImageReset();
    }

    /////////////////////////////////////////////////////////////////////
    // static method
    /////////////////////////////////////////////////////////////////////
    private static ImageUploadFragment instantiate(Context context) {
        return (ImageUploadFragment) instantiate(context, ImageUploadFragment.class.getName());
    }

    /////////////////////////////////////////////////////////////////////
    // static method
    /////////////////////////////////////////////////////////////////////
    public static ImageUploadFragment attach(BaseActivity activity) {
        // Headless fragment use
        FragmentManager fm = activity.getSupportFragmentManager();
        // The lookup by class-name tag makes repeated attach() calls reuse one instance, and
        // setRetainInstance keeps it across configuration changes.
        Fragment fragment = fm.findFragmentByTag(ImageUploadFragment.class.getName());
        if (fragment == null) {
            fragment = instantiate(activity);
            fragment.setRetainInstance(true);
            // The fragment is added without a view. commit() is asynchronous, so the returned
            // fragment may not be attached yet when attach() returns.
            fm.beginTransaction().add(fragment, ImageUploadFragment.class.getName()).commit();
        }
        return (ImageUploadFragment) fragment;
    }

    /////////////////////////////////////////////////////////////////////
    // override
    /////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for storage write permission as soon as the fragment is created. The grant result
        // is forwarded to the same helper below.
        AndroidPermissionHelper2.requestPermission(getActivity(), AndroidPermissionHelper2.Permissions.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndroidPermissionHelper2.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    private static File getCaptureFile() {
        // Called with the same arguments from both the camera intent and the result handler, which
        // rely on it naming the same file each time.
        return C.getDataFile("capture", "capture", true);
    }

    private Uri getCaptureUri() {
        // The authority is the package name plus ".provider", and it must match a FileProvider
        // declared by the app. The content URI lets the camera app write into the capture file.
        return FileProvider.getUriForFile(getActivity(), getContext().getPackageName() + ".provider", getCaptureFile());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no listener, no request is pending or it has already finished, so the result is
        // ignored.
        if (listener == null)
            return;

        // Cancel is checked before the request code, so cancelling either source reports an error
        // and clears the listener.
        if (resultCode == Activity.RESULT_CANCELED) {
            onImageErrorComplete(new Exception("result canceled"));
            return;
        } else if (requestCode == REQUEST_CAMERA) {
            // When EXTRA_OUTPUT is given, the camera may return no data, so the preview reads the
            // capture file through its URI instead.
            ImageUploadPreviewFragment.show(getFragmentManager(), getActivity(), requestCode, null, getCaptureUri());
        } else if (requestCode == REQUEST_ALBUM) {
            // An album pick delivers the chosen image's content URI in the result intent. Without
            // it there is nothing to preview.
            if (data == null || data.getData() == null) {
                onImageErrorComplete(new Exception("cannot get data"));
                return;
            }
            ImageUploadPreviewFragment.show(getFragmentManager(), getActivity(), requestCode, null, data.getData());
        } else {
            onImageErrorComplete(new Exception("image error"));
            return;
        }
    }

    /////////////////////////////////////////////////////////////////////
    // static public function
    /////////////////////////////////////////////////////////////////////
    public static void onImagePrepareComplete(Bitmap bitmap) {
        // Does not clear the listener, because the upload that follows still has to report its
        // result to it.
        if (listener == null)
            return;
        listener.onImagePrepareComplete(bitmap);
    }

    public static void onImageErrorComplete(Throwable e) {
        if (listener == null)
            return;
        listener.onImageErrorComplete(e);
        // Clearing the listener makes every later callback a no-op, so each request ends with one
        // terminal event.
        listener = null;
    }

    public static void onImageUploadComplete(FileInfo.Image image) {
        if (listener == null)
            return;
        listener.onImageUploadComplete(image);
        listener = null;
    }
    public static void onImageReset() {
        if (listener == null)
            return;
        listener.onImageReset();
        listener = null;
    }

    /**
     * The preview fragment reads this to decide whether to wrap the upload in the activity's
     * loading transformer.
     */
    public static boolean isLoading() {
        return loading;
    }

    public static long getCategory() {
        return category;
    }

    /////////////////////////////////////////////////////////////////////
    // public function
    /////////////////////////////////////////////////////////////////////
    public void request(String title, boolean showResetButton, long category, boolean loading, Listener listener) {
        // Overwrites any earlier pending request's state, replacing its listener without notifying
        // it.
        ImageUploadFragment.category = category;
        ImageUploadFragment.loading = loading;
        ImageUploadFragment.listener = listener;

        // Item order fixes the click index: 0 is camera, 1 is album, and 2 is reset, present only
        // when showResetButton is true.
        new AlertDialog.Builder(getBaseActivity())
            .setTitle(title)
            .setItems(
                showResetButton ?
                    new String[]{
                            C.context().getString(R.string.txt_camera),
                            C.context().getString(R.string.txt_album),
                            C.context().getString(R.string.txt_profile_reset)
                    }
                    :
                    new String[]{
                            C.context().getString(R.string.txt_camera),
                            C.context().getString(R.string.txt_album)
                    }
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        switch (which) {
                            case 0:
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureUri());

                                // Launches only if some app handles image capture. Otherwise the
                                // click does nothing.
                                if (intent.resolveActivity(C.context().getPackageManager()) != null) {
                                    startActivityForResult(intent, REQUEST_CAMERA);
                                }
                                break;
                            case 1:
                                intent = new Intent(Intent.ACTION_PICK);
                                // ACTION_PICK restricted to image MIME types returns the picked
                                // item's URI to onActivityResult.
                                intent.setType("image/*");
                                startActivityForResult(intent, REQUEST_ALBUM);
                                break;

                            case 2:
                                // Index 2 exists only when the reset item was shown.
                                onImageReset();
                        }
                    }
                }
        ).show();
    }
}
