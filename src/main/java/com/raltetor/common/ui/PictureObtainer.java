package com.raltetor.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.raltetor.common.ActivityResultOrigin;
import com.raltetor.common.ActivityResultWatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a photo or pick an image, and hands the listener a readable file path. The
 * activity must be an ActivityResultOrigin: the result comes back through the watcher added to it.
 * A camera photo (its thumbnail) and a picked content: image are written to a temporary file in the
 * cache dir (isTempFile true; the caller deletes it); a picked file: image is given as it is.
 */
public class PictureObtainer {

    public static final int REQUEST_CODE_CAMERA = 7301;
    public static final int REQUEST_CODE_GALLERY = 7302;

    public interface OnPictureChosenListener {
        void onPictureChosen(String filePath, boolean isTempFile);
    }

    private Activity activity;
    private OnPictureChosenListener listener;
    private boolean done;

    public void getPicture(final Activity activity, String title, OnPictureChosenListener listener) {
        this.activity = activity;
        this.listener = listener;

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(new String[] {"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        watchResult();
                        if (which == 0) {
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                                    REQUEST_CODE_CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
                        }
                    }
                })
                .show();
    }

    private void watchResult() {
        // Watchers are never removed from the activity, so this one answers one result only.
        ((ActivityResultOrigin) activity).addResultWatcher(new ActivityResultWatcher() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (!done && (requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_GALLERY)) {
                    done = true;
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        onResult(requestCode, data);
                    }
                }
            }
        });
    }

    private void onResult(int requestCode, Intent data) {
        try {
            if (requestCode == REQUEST_CODE_CAMERA) {
                // Without EXTRA_OUTPUT the camera returns a scaled-down Bitmap in "data".
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                File file = createTempFile();
                OutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                listener.onPictureChosen(file.getPath(), true);
                return;
            }

            Uri uri = data.getData();
            if ("file".equals(uri.getScheme())) {
                listener.onPictureChosen(uri.getPath(), false);
                return;
            }
            File file = createTempFile();
            InputStream in = activity.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            listener.onPictureChosen(file.getPath(), true);
        } catch (IOException e) {
            Alert.info("读取图片失败");
        }
    }

    private File createTempFile() throws IOException {
        return File.createTempFile("picture", ".jpg", activity.getCacheDir());
    }
}
