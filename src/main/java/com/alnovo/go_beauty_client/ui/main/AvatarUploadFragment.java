/*
 * Lets a screen show a picked avatar photo and then upload it. A PhotoHelper that a subclass
 * assigns receives the forwarded activity results, permission results, resume and detach calls,
 * and each forward is skipped while it is null. showAvatar, called with a picked file, loads it
 * into avatarView with Picasso. Only a successful load runs uploadAvatar, which saves the
 * displayed bitmap and passes the saved file to the subclass's onAvatarSelected.
 */
package com.alnovo.go_beauty_client.ui.main;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alnovo.android.base_library.ui.DataViewModel;
import com.alnovo.android.base_library.utils.bitmap.BitmapSaver;
import com.alnovo.android.base_library.utils.image.PhotoHelper;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.api.ApiService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public abstract class AvatarUploadFragment<T extends DataViewModel<ApiService>> extends BaseToolbarFragment<T> {
    protected ImageView avatarView;
    /**
     * Set from the file in showAvatar. uploadAvatar does nothing while it is null.
     */
    protected Uri avatarUri;
    /**
     * Left null here. A subclass must assign it for the lifecycle forwards below to have any
     * effect.
     */
    protected PhotoHelper activityResultHelper;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultHelper != null) {
            activityResultHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activityResultHelper != null) {
            activityResultHelper.consumePermissionRequest();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (activityResultHelper != null) {
            activityResultHelper.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDetach() {
        if (activityResultHelper != null) {
            // Dismissed before super.onDetach, so the helper is closed while the fragment is still
            // attached.
            activityResultHelper.dismiss();
        }
        super.onDetach();
    }

    protected void showAvatar(File file) {
        // A null file is ignored: no URI is stored, nothing is loaded and nothing is uploaded.
        if (file != null) {
            avatarUri = Uri.fromFile(file);
            int viewWidth = avatarView.getWidth();
            int viewHeight = avatarView.getHeight();
            Picasso picasso = Picasso.get();
            // Drops Picasso's cached copy of this file, so a file rewritten under the same path is
            // decoded again instead of showing the old image.
            picasso.invalidate(file);
            RequestCreator request = picasso.load(file);
            // Picasso refuses a 0 by 0 resize, so an unmeasured view gets the file at its own size.
            if (viewWidth > 0 && viewHeight > 0) {
                request.resize(viewWidth, viewHeight).centerCrop();
            }
            // If decoding fails, the error drawable is shown and the callback reports an error
            // instead of uploading, so the placeholder is never saved.
            request.error(R.drawable.ic_default_avatar).into(avatarView, new Callback() {
                @Override
                public void onSuccess() {
                    uploadAvatar();
                }

                @Override
                public void onError(Exception e) {
                    getHelper().showError(getString(R.string.err_loading_image), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    private void uploadAvatar() {
        if (avatarUri == null) return;
        // Reads back the bitmap Picasso placed in the view. The cast relies on this running only
        // from onSuccess. The bitmap is saved at the view's current size under the fixed name
        // avatar.png.
        BitmapSaver.save(((BitmapDrawable) avatarView.getDrawable()).getBitmap(), avatarView.getWidth(), avatarView.getHeight(), true, "avatar.png", "avatar",
                new BitmapSaver.SaveCallback() {
                    @Override
                    public void onSaved(String path) {
                        // A null path means nothing was saved, so the subclass is not called.
                        if (path == null) return;
                        File file = new File(path);
                        onAvatarSelected(file);
                    }
                });
    }

    /**
     * Receives the file that BitmapSaver wrote from the displayed avatar.
     */
    public abstract void onAvatarSelected(File file);
}
