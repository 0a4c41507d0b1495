package com.belroto.partnertaylankayaofficial.utils.wall;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialcamera.MaterialCamera;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.photopickerlib.PickConfig;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.activities.ProfileActivity;
import com.belroto.partnertaylankayaofficial.activities.WallPostActivity;
import com.belroto.partnertaylankayaofficial.fragments.WallFragment;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.login.LoginUserInterface;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.virtualitem.VirtualItemUserInterface;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.File;
import java.io.IOException;

/**
 * Class for user interface of wall
 */

public class WallUserInterface {

    TwitterAuthClient twitterAuthClient;

    public LocalStorage localStorage;

    public Utils utils;

    public String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public String[] PERMISSONS_CAMERA = {
            Manifest.permission.CAMERA
    };

    public WallUserInterface(TwitterAuthClient twitterAuthClient) {
        this.twitterAuthClient = twitterAuthClient;
    }

    /**
     * Fetches the shared storage and utils from the application once and keeps them, so every
     * public method can call this first. It requires that the application context is a
     * PartnerApplication.
     */
    public void initialize(final Activity activity) {
        if (localStorage == null) {
            localStorage = ((PartnerApplication) activity.getApplicationContext()).getLocalStorage();
        }
        if (utils == null) {
            utils = ((PartnerApplication) activity.getApplicationContext()).getUtils();
        }
    }

    public void showBannedPopup(final Activity activity) {
        initialize(activity);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_wall_blocked);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView text = (TextView) dialog.findViewById(R.id.txtBlocked);
        TextView close = (TextView) dialog.findViewById(R.id.txtClose);

        // The first app_name.length() characters of this string are the app name, so the bold span
        // on the next line covers exactly that name; changing the prefix means changing the span
        // bounds.
        Spannable titleSpan = new SpannableString(activity.getResources().getString(R.string.app_name) + " tarafından\nengellendiğiniz için paylaşım yapamazsınız.");
        titleSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, activity.getResources().getString(R.string.app_name).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(titleSpan);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows camera - gallery popup for photos
     *
     * @param activity the activity
     */
    public void showCameraGalleryPopup(final Activity activity) {
        initialize(activity);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_gallery_or_camera);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout layoutGallery = (RelativeLayout) dialog.findViewById(R.id.layoutGallery);
        RelativeLayout layoutCamera = (RelativeLayout) dialog.findViewById(R.id.layoutCamera);

        layoutGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGalleryActivity(activity, localStorage.getString("color", ""));
                dialog.dismiss();
            }
        });

        layoutCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 20 is used both for the camera permission request and for the
                // capture result.
                showPhotoActivity(activity, MainActivity.REQUEST_IMAGE_CAPTURE);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows camera - gallery popup for videos
     *
     * @param activity the activity
     */
    public void showVideoGalleryPopup(final Activity activity) {
        initialize(activity);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_gallery_or_video);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout layoutGallery = (RelativeLayout) dialog.findViewById(R.id.layoutGallery);
        RelativeLayout layoutCamera = (RelativeLayout) dialog.findViewById(R.id.layoutCamera);

        layoutGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A video picked from the gallery comes back as a recorded one does
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), MainActivity.REQUEST_VIDEO_CAPTURE);
                dialog.dismiss();
            }
        });

        layoutCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoActivity(activity, localStorage.getString("color", ""));
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows gallery for photos
     *
     * @param activity the activity
     * @param color    primary color
     */
    public void showGalleryActivity(final Activity activity, String color) {
        initialize(activity);

        // The builder's build() opens the picker. The result is returned to the activity under
        // PickConfig's own request code.
        new PickConfig.Builder(activity)
                .pickMode(PickConfig.MODE_SINGLE_PICK)
                .spanCount(3)
                .toolbarColor(color)
                .build();
    }

    /**
     * Shows photo activity
     *
     * @param activity        the activity
     * @param REQUEST_TAKE_PHOTO the request code for photo activity
     */
    public void showPhotoActivity(final Activity activity, int REQUEST_TAKE_PHOTO) {
        initialize(activity);

        if (verifyCameraPermission(activity, REQUEST_TAKE_PHOTO)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Skips the capture when no camera app can handle the intent, which would otherwise
            // throw ActivityNotFoundException.
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // If the file cannot be created, the capture is silently skipped.
                    photoFile = utils.createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The camera writes the full-size image to this file URI. The same URI is kept
                    // in utils so the result handler can find the file, because with EXTRA_OUTPUT
                    // set the returned intent usually carries no data.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

                    utils.setCurrentImageUri(Uri.fromFile(photoFile));

                    activity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                }
            }
        }
    }

    /**
     * Shows the delete popup for user when he/she wants to delete a post listed in a WallFragment
     *
     * @param activity      the activity
     * @param requestHelper the request helper for connection
     * @param wallFragment  the fragment whose list the post is removed from
     * @param id            the id of the wall which wants to be deleted
     */
    public void showWallDeletePopup(final Activity activity, final RequestHelper requestHelper, final WallFragment wallFragment, final String id) {
        initialize(activity);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_wall_delete);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView back = (TextView) dialog.findViewById(R.id.txtBack);
        TextView delete = (TextView) dialog.findViewById(R.id.txtDelete);

        // Color.parseColor throws IllegalArgumentException if "color" is empty or not a valid
        // color, so this popup needs that setting to be stored.
        delete.setTextColor(Color.parseColor(localStorage.getString("color", "")));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list item is removed locally before the server delete is sent, so the UI
                // updates without waiting for the request to finish.
                wallFragment.deleteItemFromList();
                requestHelper.delete("wall", id);
                utils.getGoogleAnalytics().sendEventAnalytics("wall", "post_deleted");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the delete popup for user
     *
     * @param activity   the activity
     * @param requestHelper the request helper for connection
     * @param id       the id of the wall which wants to be deleted
     */
    public void showWallDeletePopup(final Activity activity, final RequestHelper requestHelper, final String id) {
        initialize(activity);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_wall_delete);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView back = (TextView) dialog.findViewById(R.id.txtBack);
        TextView delete = (TextView) dialog.findViewById(R.id.txtDelete);

        delete.setTextColor(Color.parseColor(localStorage.getString("color", "")));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a ProfileActivity gets its list updated; in any other activity, the server
                // delete still happens but nothing is removed from the UI here.
                if (activity instanceof ProfileActivity)
                    ((ProfileActivity) activity).deleteItemFromList();
                requestHelper.delete("wall", id);

                // The analytics category depends on the host screen: "profile" for
                // ProfileActivity, "wall" otherwise.
                if (activity instanceof ProfileActivity)
                    utils.getGoogleAnalytics().sendEventAnalytics("profile", "post_deleted");
                else
                    utils.getGoogleAnalytics().sendEventAnalytics("wall", "post_deleted");

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the activity for writing a wall message
     *
     * @param activity    the activity
     * @param wallToken   the wall hashtag
     * @param wallChannel the wall id
     */
    public void showWallShareActivity(final Activity activity, String wallToken, String wallChannel) {
        initialize(activity);

        Intent shareIntent = new Intent(activity, WallPostActivity.class);
        // WallPostActivity reads the extras "id" and "hashtag"; the keys must match there.
        shareIntent.putExtra("id", wallChannel);
        shareIntent.putExtra("hashtag", wallToken);

        activity.startActivity(shareIntent);
    }

    /**
     * Shows the video activity
     *
     * @param activity the activity
     * @param color    the primary color
     */
    public void showVideoActivity(Activity activity, String color) {
        initialize(activity);

        // Videos are saved under the public DCIM folder. If the folder is missing and cannot be
        // created, the method returns without any feedback.
        File appFile = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        boolean dirExists = appFile.exists();
        if (!dirExists) {
            dirExists = appFile.mkdirs();
        }
        if (dirExists) {
            // Retry is disabled and autoSubmit is on, so the recording is returned as soon as it
            // is taken. The result is delivered to the activity with request code 6969.
            new MaterialCamera(activity)
                    .allowRetry(false)
                    .retryExits(false)
                    .autoSubmit(true)
                    .saveDir(appFile)
                    .videoEncodingBitRate(1024 * 1000 * 105)
                    .audioEncodingBitRate(44100)
                    .videoFrameRate(30)
                    .showPortraitWarning(false)
                    .countdownImmediately(false)
                    .countdownSeconds(Integer.parseInt(localStorage.getString("settings.wall.video.duration", "6")))
                    .defaultToFrontFacing(true)
                    .primaryColor(Color.parseColor(color))
                    .start(MainActivity.REQUEST_VIDEO_CAPTURE);
        }
    }

    /**
     * Operation to whan user clicks the write message button
     *
     * @param activity      the activity
     * @param requestHelper the request helper for connection
     */
    public void onClickMessage(final Activity activity, final RequestHelper requestHelper) {
        initialize(activity);

        // initialize has already called activity.getApplicationContext(), so a null activity fails
        // there, before this check is reached.
        if (activity != null) {
            utils.getGoogleAnalytics().sendEventAnalytics("wall", "write_message_click");
            // An empty stored user id means not logged in. cameFromWall records where the login
            // started, so MainActivity, whose helper saves the login, goes on after it.
            if (localStorage.getString("belroto_user_id", "").equals("")) {
                MainActivity.cameFromWall = true;
                LoginUserInterface.show(activity, MainActivity.requestHelper, twitterAuthClient, "", "all", localStorage);
            } else {
                // The ban status is stored as a string, so only the exact value "true" blocks
                // posting.
                if (localStorage.getString("belroto_wall_banned_status", "").equals("true"))
                    showBannedPopup(activity);
                else
                    showWallShareActivity(activity, localStorage.getString("settings.wall.hashtag", ""), localStorage.getString("settings.wall.id", ""));
            }
        }
    }

    /**
     * Operation to whan user clicks the virtual item button
     *
     * @param activity      the activity
     * @param requestHelper the request helper for connection
     */
    public void onClickVirtual(final Activity activity, final RequestHelper requestHelper) {
        initialize(activity);

        if (activity != null) {
            if (localStorage.getString("belroto_user_id", "").equals("")) {
                // cameFromVirtual marks that login started from the gift button, separately from
                // cameFromWall.
                MainActivity.cameFromVirtual = true;
                LoginUserInterface.show(activity, requestHelper, twitterAuthClient, "", "all", localStorage);
            } else {
                if (localStorage.getString("belroto_wall_banned_status", "").equals("true"))
                    showBannedPopup(activity);
                else {
                    utils.getGoogleAnalytics().sendEventAnalytics("virtual_wall", "gift_button_click");
                    // The popup reads MainActivity.channelItems, a static field, so it must have
                    // been filled before this button is clicked.
                    VirtualItemUserInterface.showVirtualPopup(activity, MainActivity.channelItems, requestHelper, false);
                }
            }
        }
    }

    /**
     * Operation to whan user clicks the add video button
     *
     * @param activity      the activity
     * @param requestHelper the request helper for connection
     */
    public void onClickVideo(final Activity activity, final RequestHelper requestHelper) {
        initialize(activity);

        if (activity != null) {
            utils.getGoogleAnalytics().sendEventAnalytics("wall", "add_video_click");
            // The storage permission is checked before the login and ban checks, so a user who is
            // not logged in is asked for storage access first.
            if (verifyStoragePermissions(activity, 30)) {

                if (localStorage.getString("belroto_user_id", "").equals("")) {
                    MainActivity.cameFromWall = true;
                    LoginUserInterface.show(activity, MainActivity.requestHelper, twitterAuthClient, "", "all", localStorage);
                }
                else if(localStorage.getString("belroto_wall_banned_status", "").equals("true")) {
                    showBannedPopup(activity);
                } else if (localStorage.getString("settings.wall.video.allowGalleryUpload", "false").equals("false")) {
                    showVideoActivity(activity, localStorage.getString("color", ""));
                } else {
                    showVideoGalleryPopup(activity);
                }
            }
        }
    }

    /**
     * Operation to whan user clicks the add photo button
     *
     * @param activity      the activity
     * @param requestHelper the request helper for connection
     */
    public void onClickPhoto(final Activity activity, final RequestHelper requestHelper) {
        initialize(activity);

        // This event is sent before the null check on activity, unlike the other click handlers,
        // although initialize has already dereferenced activity by this point.
        utils.getGoogleAnalytics().sendEventAnalytics("wall", "add_photo_click");
        if (activity != null) {
            // As in onClickVideo, the storage permission comes before the login check, under
            // request code 15.
            if (verifyStoragePermissions(activity, MainActivity.REQUEST_EXTERNAL_STORAGE)) {
                if (localStorage.getString("belroto_user_id", "").equals("")) {
                    MainActivity.cameFromWall = true;
                    LoginUserInterface.show(activity, MainActivity.requestHelper, twitterAuthClient, "", "all", localStorage);
                }
                else {
                    if(localStorage.getString("belroto_wall_banned_status", "").equals("true")) {
                        showBannedPopup(activity);
                    } else {
                        showCameraGalleryPopup(activity);
                    }
                }
            }
        }
    }

    /**
     * Checks permissions of the activity. If it does not have camera permission, then it asks user.
     */
    public boolean verifyCameraPermission(Activity activity, int REQUEST_TAKE_PHOTO) {
        initialize(activity);
        // Sets MainActivity.isLogin before the permission check, so it is set whether or not the
        // permission dialog appears.
        MainActivity.isLogin = true;
        // Check if we have camera permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSONS_CAMERA,
                    REQUEST_TAKE_PHOTO
            );

            // Returning false means the caller stops here; once the user answers, the result
            // arrives in the activity's onRequestPermissionsResult under REQUEST_TAKE_PHOTO, and
            // nothing in this class retries the capture.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks permissions of the activity. If it does not have storage permission, then it asks user.
     */
    public boolean verifyStoragePermissions(Activity activity, int SHOW_GALLERY) {
        initialize(activity);
        // Sets MainActivity.isLogin before the permission check, the same as in
        // verifyCameraPermission.
        MainActivity.isLogin = true;
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only WRITE_EXTERNAL_STORAGE is checked, but both storage permissions are requested, so a
        // grant of read alone still returns false on the next call.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    SHOW_GALLERY
            );

            // Returning false stops the click handler; the result comes back to the activity under
            // SHOW_GALLERY (15 for photo, 30 for video), and the original action is not resumed
            // here.
            return false;
        } else {
            return true;
        }
    }


}
