/*
 * Lets a user pick an image from the gallery or take one with the camera, shows it in an ImageView
 * and hands the result to a PhotoCallback as a file or a Base64 string. A click on the trigger
 * view opens a dialog built from the layout given to setDialogResources, and its buttons start the
 * gallery or camera flow after a storage permission check. The host must forward its activity
 * results and permission results to handleActivityResult and handlePermissionResult. These load
 * the image through Picasso into the preview and then call deliverResult. The steps share the
 * current image URI, the camera file and the pendingCamera flag.
 */
package com.alnovo.android.base_library.utils.image;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.alnovo.android.base_library.R;
import com.alnovo.android.base_library.config.AppConfig;
import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.android.base_library.utils.DebouncedClickListener;
import com.alnovo.android.base_library.utils.bitmap.BitmapSaver;
import com.alnovo.android.base_library.utils.file.FileUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoHelper {

  /**
   * Receives the finished image and the options dialog's layout; onImageReady gets either a file
   * or a Base64 string with the other null, and onDialogCreated runs before the dialog is shown so
   * the caller can adjust the inflated view.
   */
  public interface PhotoCallback {
    public void onImageReady(File file, String base64);

    void onDialogCreated(View view);
  }

  /**
   * Request codes let handleActivityResult tell gallery results from camera results.
   */
  private static final int REQUEST_CODE_RETRIEVE_PHOTO_V18 = 421;
  private static final int REQUEST_CODE_CAMERA_INTENT = 422;

  /**
   * Image being handled: the picked URI, the camera file's content URI, or the URI the scaler
   * returns.
   */
  private Uri imageUri;
  private int cancelButtonId;
  private int cameraButtonId;
  private int galleryButtonId;
  private int cameraPermissionMsgRes;
  private int storagePermissionMsgRes;
  private int placeholderRes;
  private ProgressDialog progressDialog;

  private AlertDialog optionsDialog;
  private AlertDialog permissionDialog;
  private int dialogLayoutRes;
  private ImageView imageView;
  private View triggerView;
  private View[] views;
  private View cameraView;
  private View galleryView;
  private Activity activity;
  private Fragment fragment = null;
  private PhotoCallback callback;
  /**
   * Marks a permission request as coming from the camera flow, so a grant resumes taking a photo
   * instead of picking from the gallery.
   */
  private boolean pendingCamera = false;
  private boolean permissionRequested = false;
  /**
   * File the camera app writes into; while it is set, deliverResult reads this file instead of
   * resolving the URI.
   */
  private File cameraFile = null;
  private boolean returnBase64 = false;
  private boolean useViewWidth = false;
  private int maxWidth = 1000;
  private int maxHeight = 1280;
  private int targetSize = 1000;
  /**
   * Trigger view that opened the most recent options dialog, readable by the caller.
   */
  public View lastClickedView = null;
  private String outputName = null;
  private String outputFolder = null;
  private boolean keepAspect = true;

  /**
   * Listeners are attached here, so the trigger works at once, but the dialog layout and button
   * ids are read only on click, so setDialogResources must be called before the first click.
   */
  public PhotoHelper(ImageView imageView, View triggerView, Activity activity, Boolean returnBase64, PhotoCallback callback) {
    this.imageView = imageView;
    this.triggerView = triggerView;
    this.activity = activity;
    this.callback = callback;
    this.returnBase64 = returnBase64;

    this.bindViews();
  }

  public void setDialogResources(int dialogLayoutRes, int galleryButtonId, int cameraButtonId, int cancelButtonId, int cameraPermissionMsgRes, int storagePermissionMsgRes, int placeholderRes) {
    this.dialogLayoutRes = dialogLayoutRes;
    this.galleryButtonId = galleryButtonId;
    this.cameraButtonId = cameraButtonId;
    this.cancelButtonId = cancelButtonId;
    this.cameraPermissionMsgRes = cameraPermissionMsgRes;
    this.storagePermissionMsgRes = storagePermissionMsgRes;
    this.placeholderRes = placeholderRes;
  }

  /**
   * Must receive the host's onActivityResult; cancelled or failed results are dropped without any
   * callback.
   */
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != Activity.RESULT_OK) return;

    if (requestCode == REQUEST_CODE_RETRIEVE_PHOTO_V18) {
      // Gallery results carry the chosen image's URI in the returned Intent.
      this.imageUri = data.getData();
      this.showPreview();
    } else if (requestCode == 423) {
      // the returned image is delivered without a preview
      this.imageUri = data.getData();
      this.deliverResult();
    } else if (requestCode == REQUEST_CODE_CAMERA_INTENT) {
      if (cameraFile != null) {
        // The camera was told to write to cameraFile, so that file's content URI is used until the
        // scaler reports back.
        this.imageUri = toContentUri(activity, cameraFile);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Scaling runs while the progress dialog is up; either outcome goes on to showPreview,
        // which dismisses the dialog when loading ends.
        ImageScaler.scale(cameraFile.getPath(), cameraFile, new ImageScaler.Callback() {
          @Override
          public void onScaled(Bitmap bitmap, Uri contentUri) {
            imageUri = contentUri;
            showPreview();
          }

          @Override
          public void onFailed() {
            // On failure imageUri keeps the unscaled file's content URI.
            showPreview();
          }
        }, this.maxWidth, this.maxHeight, this.targetSize);
      }
    }
  }

  private static Uri toContentUri(Activity activity, File file) {
    return FileProvider.getUriForFile(activity, AppFileProvider.authority, file);
  }


  /**
   * Reports once whether this helper has asked for permissions since the last call, so the host
   * can route a permission result here.
   */
  public boolean consumePermissionRequest() {
    if (permissionRequested) {
      permissionRequested = false;
      return true;
    } else {
      return false;
    }
  }

  public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // 11 is the request code used by requestStoragePermission.
    if (requestCode == 11) {
      // Only the first result, READ_EXTERNAL_STORAGE, decides; a denial shows the rationale
      // dialog, whose OK button asks again.
      if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        if (pendingCamera) {
          pendingCamera = false;
          this.takePhoto();
        } else {
          this.pickFromGallery();
        }
      } else {
        this.showPermissionRationale();
      }
    }
  }

  public void dismiss() {
    this.dismissDialog();
  }

  public void setFragment(Fragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Each click dismisses any earlier dialog and builds a new one, so the layout must contain all
   * three button ids from setDialogResources, or findViewById returns null.
   */
  public void attachTrigger(final View trigger) {
    if (trigger == null) return;

    trigger.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        lastClickedView = v;

        if (optionsDialog != null)
          optionsDialog.dismiss();

        optionsDialog = new AlertDialog.Builder(activity).create();
        View layout = activity.getLayoutInflater().inflate(dialogLayoutRes, null);
        optionsDialog.setView(layout);

        layout.findViewById(galleryButtonId).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismissDialog();
            pickFromGallery();
          }
        });

        layout.findViewById(cameraButtonId).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismissDialog();
            takePhoto();
          }
        });

        layout.findViewById(cancelButtonId).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismissDialog();
          }
        });

        if (callback != null) {
          callback.onDialogCreated(layout);
        }

        optionsDialog.show();
      }
    });
  }

  public void dismissDialog() {
    if (this.optionsDialog != null) {
      this.optionsDialog.dismiss();
    }
  }


  private void showPreview() {
    if (this.imageUri != null) {
      // With no visible preview there is nothing for Picasso to load into, so the result is
      // delivered at once.
      if (this.isPreviewHidden()) {
        this.deliverResult();
        this.hideProgress();
        return;
      }

      int width = this.imageView.getWidth();
      int height = this.imageView.getHeight();

      RequestCreator request = Picasso.get().load(imageUri);
      // Picasso refuses a 0 by 0 resize, so an unmeasured view gets the image at its own size.
      if (width > 0 && height > 0) {
        request.resize(width, height).centerInside();
      }
      request.error(placeholderRes)
          .into(this.imageView, new Callback() {
            @Override
            public void onSuccess() {
              // deliverResult reads the bitmap now shown in the ImageView and still needs
              // cameraFile, so cameraFile is cleared only after it returns.
              deliverResult();
              cameraFile = null;
              hideProgress();
            }

            @Override
            public void onError(Exception e) {
              AppLog.error("PhotoHelper", "error loading uri", e);

              // If the URI fails to load, a camera photo is loaded again straight from its file; a
              // failed gallery load ends with just the error image.
              if (cameraFile != null) {
                Picasso.get()
                    .load(cameraFile)
                    .into(imageView, new Callback() {
                      @Override
                      public void onSuccess() {
                        deliverResult();
                        hideProgress();
                      }

                      @Override
                      public void onError(Exception e) {
                        AppLog.error("PhotoHelper", "error loading file", e);
                        cameraFile = null;
                        hideProgress();
                      }
                    });
              } else {
                hideProgress();
              }
            }
          });
    } else {
      hideProgress();
    }
  }

  /**
   * The progress dialog is created only in the camera path, so in a gallery flow it is null or
   * already dismissed here.
   */
  private void hideProgress() {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
  }

  private void bindViews() {
    if (this.triggerView != null) {
      this.attachTrigger(triggerView);
    }

    if (this.views != null) {
      for (View view : this.views) {
        this.attachTrigger(view);
      }
    }

    if (this.cameraView != null) {
      this.cameraView.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
          takePhoto();
        }
      });
    }

    if (this.galleryView != null) {
      this.galleryView.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
          pickFromGallery();
        }
      });
    }

  }

  /**
   * Storage permission is needed before the camera starts; without it pendingCamera is set so a
   * later grant comes back here.
   */
  private void takePhoto() {
    if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      cameraFile = PhotoHelper.dispatchTakePicture(activity, this.fragment, REQUEST_CODE_CAMERA_INTENT);
    } else {
      pendingCamera = true;
      this.requestStoragePermission();
    }
  }

  private void pickFromGallery() {
    // Clearing the flag makes a later permission grant resume the gallery flow.
    this.pendingCamera = false;

    if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      // Without a camera file, deliverResult resolves the file from the picked URI.
      cameraFile = null;

      // Starting from the fragment sends the result to the fragment's onActivityResult instead of
      // the activity's.
      if (this.fragment == null) {
        activity.startActivityForResult(PhotoHelper.createPickIntent(), REQUEST_CODE_RETRIEVE_PHOTO_V18);
      } else {
        this.fragment.startActivityForResult(PhotoHelper.createPickIntent(), REQUEST_CODE_RETRIEVE_PHOTO_V18);
      }
    } else {
      this.requestStoragePermission();
    }
  }

  private void showPermissionRationale() {

    // The dialog is built once and reused; only its message is refreshed on each call, to match
    // the flow that needs the permission.
    if (permissionDialog == null) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

      dialog.setPositiveButton(R.string.photo_permissions_btn_ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          requestStoragePermission();
        }
      });
      // Declining only closes the dialog, and the flow stays stopped until the user tries again.
      dialog.setNegativeButton(R.string.photo_permissions_btn_no, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      });

      dialog.setCancelable(false);
      permissionDialog = dialog.create();
    }

    if (pendingCamera)
      permissionDialog.setMessage(activity.getString(this.cameraPermissionMsgRes));
    else
      permissionDialog.setMessage(activity.getString(this.storagePermissionMsgRes));

    // Skips show while the reused dialog is already on screen.
    if (!permissionDialog.isShowing()) {
      permissionDialog.show();
    }
  }

  private void requestStoragePermission() {
    this.permissionRequested = true;

    // Asking through the fragment sends the result to the fragment's callback; both paths use code
    // 11, which handlePermissionResult checks.
    if (fragment != null) {
      this.fragment.requestPermissions(new String[]{
              Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
          , 11);
    } else {
      ActivityCompat.requestPermissions(activity, new String[]{
          Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
      }, 11);
    }
  }

  private void deliverResult() {
    // Each early return here leaves the callback uncalled: no callback, no storage permission (the
    // rationale dialog is shown instead), or no image URI.
    if (this.callback == null) return;

    if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      this.showPermissionRationale();
      return;
    }

    if (imageUri == null) {
      return;
    }

    File imageFile = null;
    boolean fileExists = false;

    // A camera file comes before the URI; a gallery URI is mapped to a file by FileUtils, and if
    // the file is missing or can't be resolved nothing is delivered.
    if (cameraFile != null) {
      imageFile = cameraFile;
      fileExists = imageFile.exists();
    } else {
      File file = FileUtils.getFileFromUri(activity, imageUri);
      if (file != null) {
        imageFile = file;
        fileExists = imageFile.exists();
      }
    }

    if (fileExists) {
      // With no preview the original file is handed over unchanged; the other branches take the
      // bitmap Picasso put into the ImageView, so they need a finished load.
      if (this.isPreviewHidden()) {
        callback.onImageReady(imageFile != null ? imageFile : cameraFile, null);
      } else if (returnBase64) {
        // The Base64 string encodes the bitmap as displayed, after Picasso's resize to the view
        // when one was applied.
        Bitmap originalBmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        callback.onImageReady(null, toBase64(originalBmp));
      } else {
        BitmapSaver scaler = new BitmapSaver();

        Bitmap originalBmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // Width is limited to the view's width only when useViewWidth is set; in this branch the
        // height limit is always the view's height.
        int maxWidth = useViewWidth ? imageView.getWidth() : 0;

        String newFileName = scaler.save(originalBmp, maxWidth, imageView.getHeight(), keepAspect, outputName, outputFolder);
        File scaledFile = new File(newFileName);

        // The camera original is deleted after saving, so the saved file is the one handed to the
        // caller.
        if (cameraFile != null && cameraFile.exists()) {
          cameraFile.delete();
        }

        callback.onImageReady(scaledFile, null);
      }
    }
  }

  /**
   * An INVISIBLE view still counts as a preview; only a missing or GONE view skips loading.
   */
  private boolean isPreviewHidden() {
    return this.imageView == null || this.imageView.getVisibility() == View.GONE;
  }

  /**
   * Compresses to JPEG at quality 100 and encodes with Base64.DEFAULT, which breaks the text into
   * lines.
   */
  public static String toBase64(Bitmap bmp) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    byte[] byteArray = baos.toByteArray();

    return Base64.encodeToString(byteArray, Base64.DEFAULT);
  }

  /**
   * ACTION_OPEN_DOCUMENT exists from API 19, and older devices use ACTION_GET_CONTENT; both ask
   * for openable, local-only images.
   */
  public static Intent createPickIntent() {
    Intent intent = new Intent();
    if (Build.VERSION.SDK_INT < 19) {
      intent.setAction(Intent.ACTION_GET_CONTENT);
    } else {
      intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
    }

    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
    intent.setType("image/*");

    return intent;
  }

  /**
   * Returns the file the camera app will write to, or null when there is no camera feature, no app
   * for the capture intent, or the file couldn't be created; when it is null, nothing is started.
   */
  public static File dispatchTakePicture(Activity activity, Fragment fragment, int requestCode) {
    File photoFile = null;

    if (PhotoHelper.hasCamera(activity)) {
      Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

      if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
        // Create the File where the photo should go
        try {
          photoFile = createImageFile(activity, false);
        } catch (IOException ex) {
          // Error occurred while creating the File
          Log.e("dispatchTakePictureInt", ex.toString());
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
          // The camera app gets a FileProvider content URI with read and write grants;
          // getUriForFile throws IllegalArgumentException if the provider's configured paths don't
          // cover the files directory.
          Uri photoURI = FileProvider.getUriForFile(activity, AppFileProvider.authority, photoFile);
          takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

          if (fragment == null) {
            activity.startActivityForResult(takePictureIntent, requestCode);
          } else {
            fragment.startActivityForResult(takePictureIntent, requestCode);
          }

        }
      }
    }

    return photoFile;
  }

  public static boolean hasCamera(Context context) {
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
  }

  /**
   * Returns a path only and doesn't create the file. Names follow JPEG_yyyyMMdd_HHmmss_.jpg, to
   * the second. The file goes in the app's private files directory or, for external storage, in a
   * folder under the public Pictures directory named from the config, or "atHome".
   */
  public static File createImageFile(Context context, boolean externalStorage) throws IOException {
    // Create an image file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String imageFileName = "JPEG_" + timeStamp + "_";
    File folder = null;
    if (externalStorage) {
      folder = new File(Environment.getExternalStoragePublicDirectory(
          Environment.DIRECTORY_PICTURES), AppConfig.getInstance().getFolderName() != null ? AppConfig.getInstance().getFolderName() : "atHome");
    } else {
      folder = context.getFilesDir();
    }
    // mkdirs also returns false when the folder already exists, so the logged value alone doesn't
    // mean an error.
    AppLog.e(folder.getName(), folder.mkdirs() + "");
    return new File(folder, imageFileName + ".jpg");
  }

}
