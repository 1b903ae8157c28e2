/*
 * Displays one image full screen with pinch-zoom and can save it to external storage. The image
 * and an optional profile number arrive as intent extras built by newIntent; an image of type NULL
 * is shown as a people resource chosen by the profile number, and for it the download entry is
 * hidden and requestDownload returns early. Download waits on a storage permission: it starts at
 * once when the helper reports it granted, otherwise from onRequestPermissionsResult. The file is
 * loaded and copied on the io scheduler, registered with the media scanner, and a toast confirms
 * completion.
 */
package com.pellanix.playchat.chat;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.MetaHelper;
import com.pellanix.playchat.common.O;
import com.pellanix.playchat.common.imageupload.ImageUploadHelper;
import com.squareup.picasso.Callback;

import io.reactivex.Observable;

import java.io.File;

import net.sylania.memberplay.model.FileInfo;

import org.apache.commons.io.FileUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends BaseActivity {

    private FileInfo.Image image;
    /**
     * -1 when the extra is absent; the two-argument newIntent also passes -1.
     */
    private long profileNo;

    private ImageView imageView;
    private PhotoViewAttacher photoViewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeBackButton();

        image = (FileInfo.Image) getIntent().getSerializableExtra("image");
        profileNo = getIntent().getLongExtra("profileNo", -1);

        // Returning before setContentView means no layout, image view or attacher is created for
        // an activity with nothing to show.
        if (image == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_photo_view);

        imageView = findViewById(R.id.imageView);
        // The attacher adds zoom and pan to the ImageView and must be told through update()
        // whenever the drawable changes, which both Picasso callbacks do.
        photoViewAttacher = new PhotoViewAttacher(imageView);

        updateUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem item = menu.findItem(R.id.action_download);
        // A NULL-type image is only a profile placeholder, so there is nothing to save.
        item.setVisible( image.type != FileInfo.Type.NULL );
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A true result from the helper resumes the download that was waiting on the permission
        // request.
        if( ImageUploadHelper.onRequestPermissionsResult( this, requestCode, permissions, grantResults ) ) {
            requestDownload();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if( id == R.id.action_download ) {
            // When this returns false no download starts here; it can still start later from
            // onRequestPermissionsResult.
            if( ImageUploadHelper.requestPermission(this) ) {
                requestDownload();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void requestDownload() {
        if( image.type == FileInfo.Type.NULL )
            return;

        // The source file is loaded and then copied, both on O.io(), keeping disk and network work
        // off the main thread.
        Observable.fromCallable(() -> MetaHelper.loadFile(image.meta))
                .subscribeOn(O.io())
                .observeOn(O.io())
                .flatMap(fileFrom -> Observable.fromCallable(() -> {
                    // The target name is the meta name plus .png, so downloading the same image
                    // again writes to the same file, which FileUtils.copyFile overwrites.
                    final String name = image.meta.getName() + ".png";
                    final File fileTo = C.getExternalImageFile(name);
                    FileUtils.copyFile(fileFrom, fileTo);
                    return fileTo;
                }))
                .doOnNext(file -> MediaScannerConnection.scanFile(
                        getApplicationContext(),
                        new String[]{file.getAbsolutePath()},
                        null,
                        null
                ))
                .compose(this::loadingTransformer)
                .subscribe(
                        o -> Toast.makeText(getApplicationContext(), R.string.txt_download_complete, Toast.LENGTH_SHORT).show()
                );
    }

    private void updateUI() {
        if( image.type == FileInfo.Type.NULL ) {
            // The placeholder path loads a bundled people resource selected by profileNo instead
            // of the image's meta.
            C.picasso().load(C.getPeopleResourceId(profileNo)).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    photoViewAttacher.update();
                }

                @Override
                public void onError() {
                }
            });
        }
        else {
            // Loads the real image scaled to the frame size returned by C.getFrameSize().
            C.picasso().load(MetaHelper.toUri(image.meta, C.getFrameSize())).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    photoViewAttacher.update();
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * Omits the profile number by passing -1.
     */
    public static Intent newIntent(Context context, FileInfo.Image image) {
        return newIntent(context, image, -1);
    }

    public static Intent newIntent(Context context, FileInfo.Image image, long profileNo) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("image", image);
        intent.putExtra("profileNo", profileNo);
        return intent;
    }
}
