/*
 * A dialog that previews a picked or captured image in a crop view, with rotate, OK and Close
 * buttons. The image is given as a File or a Uri in the arguments and decoded in the background.
 * The buttons stay hidden behind a progress view until the bitmap arrives. OK takes the crop,
 * notifies ImageUploadFragment and starts the upload, reporting the result through
 * ImageUploadFragment's static callbacks. Close reports an error instead.
 */
package com.pellanix.playchat.common.imageupload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.BaseActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;

import net.sylania.memberplay.model.FileInfo;

public class ImageUploadPreviewFragment extends DialogFragment {
    /**
     * False until prepare emits a bitmap. It decides which of the progress view and the buttons is
     * visible, and blocks OK.
     */
    private boolean prepareComplete;
    private int requestCode;
    private File file;
    private Uri uri;

    private CropImageView imageView;
    private View buttonOk;
    private View buttonClose;
    private View progressLoading;
    private View layoutButtons;

    /////////////////////////////////////////////////////////////////////
    // static function
    /////////////////////////////////////////////////////////////////////
    private static ImageUploadPreviewFragment instantiate(Context context, int requestCode, File file, Uri uri) {
        Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        // File and uri are optional, but onCreate dismisses the dialog if neither is present.
        if (file != null) args.putSerializable("file", file);
        if (uri != null) args.putParcelable("uri", uri);
        return (ImageUploadPreviewFragment) ImageUploadPreviewFragment.instantiate(context, ImageUploadPreviewFragment.class.getName(), args);
    }

    /////////////////////////////////////////////////////////////////////
    // static function
    /////////////////////////////////////////////////////////////////////
    public static ImageUploadPreviewFragment show(FragmentManager fm, Context context, int requestCode, File file, Uri uri) {
        // The tag lookup stops a second preview from stacking. If one is already showing, the new
        // file and uri are ignored and the existing fragment is returned.
        ImageUploadPreviewFragment fragment = (ImageUploadPreviewFragment) fm.findFragmentByTag(ImageUploadPreviewFragment.class.getName());
        if (fragment == null) {
            fragment = instantiate(context, requestCode, file, uri);
            // Not cancelable, so back or an outside touch cannot close it. It ends only through
            // OK, Close or a load error.
            fragment.setCancelable(false);
            fragment.show(fm, ImageUploadPreviewFragment.class.getName());
        }
        return fragment;
    }

    /////////////////////////////////////////////////////////////////////
    // override
    /////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestCode = getArguments().getInt("requestCode");
        // A negative request code dismisses the dialog at once.
        if(requestCode < 0) {
            dismiss();
            return;
        }

        file = (File)getArguments().getSerializable("file");
        uri = getArguments().getParcelable("uri");
        if(file == null && uri == null) {
            dismiss();
            return;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_upload_preview, container, false);
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The dialog is sized to 80% of the visible window frame, e.g. 1080x1920 gives 864x1536.
        int width = (int)(rect.width() * 0.8f);
        int height = (int)(rect.height() * 0.8f);

        view.setMinimumWidth(width);
        view.setMinimumHeight(height);

        imageView = view.findViewById(R.id.cropImageView);
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;
        buttonOk = view.findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAction();
            }
        });
        buttonClose = view.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error callback clears ImageUploadFragment's listener, so this preview's
                // session ends here.
                ImageUploadFragment.onImageErrorComplete(new Exception("prepare close"));
                dismiss();
            }
        });
        progressLoading = view.findViewById(R.id.progress_loading);
        layoutButtons = view.findViewById(R.id.layout_buttons);

        view.findViewById(R.id.imageView_rotate_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap turns the image a further 90 degrees. The crop taken on OK comes from
                // the view's current state.
                imageView.rotateImage(90);
            }
        });

        // updateUI runs while prepareComplete is still false, so the progress view shows until the
        // bitmap is set.
        updateUI();
        prepareStart();
        return view;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            // For a retained instance, this clears the dismiss message, so tearing down the view
            // on a configuration change does not dismiss the dialog.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    private void saveAction() {
        // A tap before the bitmap has loaded only shows a toast.
        if(!prepareComplete) {
            Toast.makeText(getActivity(), R.string.txt_not_yet_prepared, Toast.LENGTH_SHORT).show();
            return;
        }

        onImagePrepareComplete(imageView.getCroppedImage());
        dismiss();
    }

    /////////////////////////////////////////////////////////////////////
    // private function
    /////////////////////////////////////////////////////////////////////
    private BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    private void onImagePrepareComplete(Bitmap bitmap) {
        // The listener gets the cropped bitmap first, then the upload starts with the category
        // stored by request().
        ImageUploadFragment.onImagePrepareComplete(bitmap);
        Observable<FileInfo.Image> observable =
            ImageUploadHelper.upload(ImageUploadFragment.getCategory(), bitmap);

        // Uses the loading flag passed to request(), and wraps the upload in the hosting
        // activity's loading transformer.
        if(ImageUploadFragment.isLoading())
            observable = observable.compose(getBaseActivity()::loadingTransformer);

        // Results arrive on the main thread. Success goes to onImageUploadComplete and failure to
        // onImageErrorComplete, and each clears the listener.
        observable.observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> ImageUploadFragment.onImageErrorComplete(e))
                .subscribe(image -> ImageUploadFragment.onImageUploadComplete(image));
    }

    private Observable<Bitmap> prepare() {
        // The file takes priority when both file and uri are present.
        if(file != null) {
            return ImageUploadHelper.prepare(file);
        } else if(uri != null) {
            return ImageUploadHelper.prepare(uri);
        }

        // prepareStart turns this error into a toast and a dismiss.
        return Observable.error(new Exception("prepare exception"));
    }

    private void updateUI() {
        if(prepareComplete) {
            progressLoading.setVisibility(View.GONE);
            layoutButtons.setVisibility(View.VISIBLE);
        } else {
            progressLoading.setVisibility(View.VISIBLE);
            layoutButtons.setVisibility(View.GONE);
        }
    }

    private void prepareStart() {
        prepare().observeOn(AndroidSchedulers.mainThread())
            .doOnError(e -> {
                // Any failure while copying or decoding shows a toast and closes the preview.
                Toast.makeText(getActivity(), R.string.err_image_processing, Toast.LENGTH_SHORT).show();
                dismiss();
            })
            .subscribe(b -> {
                imageView.setImageBitmap(b);
                // The flag is set before updateUI, so the buttons replace the progress view and OK
                // is accepted.
                prepareComplete = true;
                updateUI();
            });
    }

    public static Intent newIntent(Context context, int requestCode, File file, Uri uri) {
        Intent intent = new Intent(context, ImageUploadPreviewFragment.class);
        // Packs the same three keys that instantiate puts in the arguments, with file and uri
        // added only when they are non-null.
        intent.putExtra("requestCode", requestCode);
        if (file != null) intent.putExtra("file", file);
        if (uri != null) intent.putExtra("uri", uri);
        return intent;
    }
}
