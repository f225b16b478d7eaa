/*
 * Profile screen that shows one of three states and manages the user's avatar. onCreateView reads
 * the "from_activity" argument and caches views, then calls updateUi. updateUi wires the click
 * handlers and hides charge buttons for certain first-referrer values. It then shows the login
 * prompt when logged out, or the error panel when offline; otherwise it loads the avatar and
 * requests the profile. Changing the avatar takes three steps: a click builds a temp file and a
 * chooser (request 1560), the chosen image goes to a crop screen (request 1260), and the cropped
 * bitmap is uploaded as JPEG. selectedImageUri and captureUri carry state across these steps. The
 * analytics listener is registered in onAttach and removed in onDetach.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.net.ApiRequests;
import app.dialog.ChargeCardDialog;
import app.dialog.ChargeDialog;
import app.dialog.LogoutDialog;
import app.dialog.ProfileSettingsDialog;
import tasks.ProfileListener;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.ActivityResultConsumer;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.activity.CloudLibraryActivity;
import com.taldedor.player.activity.FavoriteActivity;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.activity.OrderActivity;
import com.taldedor.player.activity.RevenueActivity;
import com.taldedor.player.activity.SectionActionListener;
import com.taldedor.player.data_access.structure.ContentType;
import com.taldedor.player.data_access.structure.User;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.RecentStack;
import com.taldedor.player.utils.UserSession;
import com.taldedor.player.utils.ui.AvatarTransformation;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.droid4you.util.cropimage.CropImage;

import ir.ac.samt.bookreader.R;

import analytics.AnalyticsTracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    public TextView titleView;
    public TextView userNameView;
    public TextView phoneView;
    public TextView emailView;
    public TextView creditView;

    public LinearLayout waitingLayout;
    public View mainLayout;
    public View errorLayout;
    public View loginProfileLayout;
    public ImageView avatarWaitingView;
    public ImageView avatarView;
    public View backButton;
    public View menuButton;
    /**
     * True when the "from_activity" argument is set; chooses between showing the back button or
     * the menu button.
     */
    public boolean fromActivity;

    public View rootView;
    /**
     * Source image of the current avatar change, set in the 1560 result branch and needed by the
     * 1260 branch for the upload file name.
     */
    public Uri selectedImageUri;
    /**
     * Output file URI handed to camera apps; it must outlive the chooser round trip, because a
     * camera result often carries no URI of its own.
     */
    public Uri captureUri;
    public Animation fadeOutAnimation;

    /**
     * Static, so it is shared by every instance; onClick passes it to ProfileSettingsDialog.
     */
    public static User currentUser;

    public InputStream uploadStream;
    /**
     * Created once per fragment, so repeated updateUi calls reuse the same listener for
     * fetchProfile.
     */
    public final ProfileListener profileListener = new ProfileListener(this);

    /**
     * Final, so onDetach unregisters the same instance that onAttach registered.
     */
    public final SectionActionListener eventListener = new SectionActionListener(this, 2);
    public final ActivityResultConsumer chargeListener = new ActivityResultConsumer(this, 1);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frg_profile, container, false);
        waitingLayout = rootView.findViewById(R.id.lytWaiting);
        errorLayout = rootView.findViewById(R.id.lytError);
        loginProfileLayout = rootView.findViewById(R.id.lytLoginProfile);
        mainLayout = rootView.findViewById(R.id.lytMain);
        titleView = rootView.findViewById(R.id.txtTitle);
        userNameView = rootView.findViewById(R.id.txtUserNameProfile);
        phoneView = rootView.findViewById(R.id.txtPhoneNumberProfile);
        emailView = rootView.findViewById(R.id.txtEmailProfile);
        creditView = rootView.findViewById(R.id.txtCredit);
        avatarWaitingView = rootView.findViewById(R.id.imgAvatarWaiting);
        avatarView = rootView.findViewById(R.id.imgUserAvatar);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        // getArguments() must be non-null, so the fragment must be created with an arguments
        // Bundle; a missing key reads as false.
        fromActivity = getArguments().getBoolean("from_activity");
        backButton = rootView.findViewById(R.id.btnBack);
        menuButton = rootView.findViewById(R.id.btnMenu);

        // The back arrow is mirrored unless isCustomLanguageThree is set.
        if (!AppSettings.getInstance().isCustomLanguageThree()) {
            backButton.setRotation(180);
        }

        updateUi();

        return rootView;
    }

    public final void updateUi() {

        // Listeners are set again on each call (setOnClickListener replaces, so refresh does not
        // stack them).
        rootView.findViewById(R.id.lytAvatar).setOnClickListener(this);
        rootView.findViewById(R.id.imgProfileUpdate).setOnClickListener(this);
        rootView.findViewById(R.id.imgLogout).setOnClickListener(this);

        rootView.findViewById(R.id.btnCharge).setOnClickListener(this);

        rootView.findViewById(R.id.btnRevenue).setOnClickListener(this);

        rootView.findViewById(R.id.btnRegister).setOnClickListener(this);

        rootView.findViewById(R.id.lytTagged).setOnClickListener(this);
        rootView.findViewById(R.id.lytTrackingOrder).setOnClickListener(this);
        rootView.findViewById(R.id.lytCloudBooks).setOnClickListener(this);
        rootView.findViewById(R.id.btnRefresh).setOnClickListener(this);

        // Referrer gating: either of the two values hides btnCharge, with INVISIBLE so it still
        // takes up space. Only the first value also hides btnCardCharge and leaves it with no
        // listener. Any other referrer, including null, keeps card charging clickable.
        String refere = AppSettings.getInstance().getFirstReferrer();
        if ("Cafebazaar.ir".equals(refere)
                || "Myket.ir".equals(refere)) {
            rootView.findViewById(R.id.btnCharge)
                    .setVisibility(View.INVISIBLE);
        }
        if ("Cafebazaar.ir".equals(refere)) {
            rootView.findViewById(R.id.btnCardCharge)
                    .setVisibility(View.INVISIBLE);
        } else {
            rootView.findViewById(R.id.btnCardCharge).setOnClickListener(this);
        }

        if (fromActivity) {
            menuButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        } else {
            menuButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        }

        // All three panels are hidden first. For a logged-in, connected user this method then
        // shows none of them.
        mainLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loginProfileLayout.setVisibility(View.GONE);

        if (UserSession.isLoggedOut()) {
            loginProfileLayout.setVisibility(View.VISIBLE);
        } else {
            if (!AppUtils.isNetworkConnected()) {

                errorLayout.setVisibility(View.VISIBLE);
            } else {
                // The avatar request starts before the profile request and does not depend on it.
                loadAvatar();

                final androidx.appcompat.view.menu.ApiStateListener listener = new androidx.appcompat.view.menu.ApiStateListener(this, 24);
                ApiRequests.fetchProfile(profileListener, listener);
            }
        }

        // Applied after the visibility changes, over the whole view tree.
        PersianUtils.applyFontRecursive(rootView, "IRANYekanMobileRegular.ttf");
    }

    public final void loadAvatar() {

        // avatarView is null until onCreateView has run.
        if (avatarView != null) {
            if (UserSession.isLoggedOut()) {
                avatarView.setImageResource(R.drawable.ic_avatar_unknown);
            } else {
                // The same vector drawable serves as both placeholder and error image, so a
                // missing or empty "logo_link" shows the unknown avatar.
                final VectorDrawableCompat errorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_avatar_unknown, getActivity().getTheme());
                // Glide is bound to the application context, so the load is not tied to this
                // fragment's lifecycle.
                final BitmapRequestBuilder<String, Bitmap> builder =
                        Glide.with(PlayerApp.context).load(UserSession.getPreferences().getString("logo_link", "")).asBitmap()
                                .placeholder(errorDrawable).error(errorDrawable)
                                .transform(new AvatarTransformation(getActivity()));
                // The update date becomes Glide's cache signature. When the date changes, the same
                // URL gets a new cache key and the image is fetched again instead of showing the
                // old cached bitmap.
                if (UserSession.getAvatarUpdateDate() != null && UserSession.getAvatarUpdateDate() != "") {
                    builder.signature(new StringSignature(UserSession.getAvatarUpdateDate()));
                }
                builder.into(avatarView);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results skip both branches and only reach super.
        if (resultCode == Activity.RESULT_OK) {
            // result of the image chooser
            if (requestCode == 1560) {
                // Camera detection: no Intent, an ACTION_IMAGE_CAPTURE action, or no action and no
                // data URI all count as camera. Only an Intent with no action but a data URI is
                // read as a picked file.
                boolean isCamera = false;
                if (data != null) {
                    final String action = data.getAction();
                    if (action != null){
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    } else {
                        isCamera = data.getData() == null;
                    }
                } else {
                    isCamera = true;
                }
                if (isCamera) {
                    // The camera wrote to captureUri, set in onClick before the chooser was
                    // started.
                    selectedImageUri = captureUri;
                } else {
                    selectedImageUri = data.getData();
                }

                // Asks the crop screen for a 450x450 result returned inline as Intent data, which
                // the 1260 branch reads.
                final Intent intent = new Intent(getContext(), CropImage.class);
                intent.setData(selectedImageUri);
                intent.putExtra("return-data", true);
                intent.putExtra("outputX", 450);
                intent.putExtra("outputY", 450);
                // Request code 1260 sends the crop result to the second branch below.
                ProfileFragment.this.startActivityForResult(intent,
                        1260);
            // result of the crop screen
            } else if (requestCode == 1260) {
                // The crop result carries the cropped Bitmap under "data" ("return-data"); its JPEG
                // bytes are what gets uploaded.
                final Bitmap cropped = data.getParcelableExtra("data");
                final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                // JPEG at quality 90 of the 450x450 crop.
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                uploadStream = new ByteArrayInputStream(jpeg.toByteArray());

                // selectedImageUri comes from the 1560 step; if it is null, nothing is uploaded.
                if (uploadStream != null && selectedImageUri != null) {
                    avatarWaitingView.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) avatarWaitingView.getDrawable()).start();

                    // The upload name comes from the originally picked URI, not from the cropped
                    // bytes.
                    String fileName = AppUtils.getFileName(getContext(), selectedImageUri);

                    UploadStatusListener listener = new UploadStatusListener(ProfileFragment.this, 0);

                    // Path segments "3" then "user", in the order ApiClient receives them.
                    RecentStack path = new RecentStack();
                    path.add("3");
                    path.add("user");

                    try {
                        ApiClient.uploadStream(uploadStream, fileName, path, listener);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs for every request and result code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public final void onAttach(Context context) {

        super.onAttach(context);
        // Registered for event ids 0 to 3 and paired with unregister in onDetach, so the tracker
        // stops calling this fragment once it is detached.
        AnalyticsTracker.getInstance().register(eventListener, new Integer[]{0, 1, 2, 3});
    }

    @Override
    public final void onDetach() {

        AnalyticsTracker.getInstance().unregister(eventListener);
        super.onDetach();
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.btnRefresh) {
            if (!AppUtils.isNetworkConnected()) {
                ((AvaaActivity) getActivity()).showConnectionError();
            } else {
                // Re-runs the full state selection, including a new profile request.
                updateUi();
            }
        } else if (id == R.id.imgProfileUpdate) {
            final ProfileSettingsDialog dialog = new ProfileSettingsDialog((AvaaActivity) getActivity(), this.currentUser);
            dialog.show();
            // resultLauncher is assigned only after show().
            dialog.resultLauncher = new androidx.activity.PostedTask(ProfileFragment.this, 16);
        } else if (id == R.id.imgLogout) {
            LogoutDialog dialog = new LogoutDialog(getActivity());
            dialog.show();
        } else if (id == R.id.lytAvatar) {
            final File photo;
            try {
                // Locale.US keeps the timestamp digits ASCII whatever the device locale is, so the
                // file name stays plain.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";
                photo = File.createTempFile(imageFileName,  /* prefix */
                        ".jpg",         /* suffix */
                        PlayerApp.getCacheDirectory()   /* directory */
                        );
            } catch (IOException e) {
                // Without a temp file there is no capture target, so the error is rethrown
                // unchecked instead of opening the chooser.
                throw new RuntimeException(e);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                captureUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", photo);
            } else {
                captureUri = Uri.fromFile(photo);
            }
            final List<Intent> intents = new ArrayList<>();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Builds one explicit intent per installed camera app, each writing to captureUri.
            // These are added to the chooser next to the GET_CONTENT image picker.
            List<ResolveInfo> resInfo = getContext().getPackageManager().queryIntentActivities(cameraIntent, 0);
            for (ResolveInfo info : resInfo) {
                String packageName = info.activityInfo.packageName;
                final Intent intent = new Intent(cameraIntent);
                intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                intents.add(intent);
            }

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            Intent chooser = Intent.createChooser(intent, getString(R.string.choose_file_lbl));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
            // 1560 matches the first branch of onActivityResult.
            startActivityForResult(chooser, 1560);
        } else if (id == R.id.btnCardCharge) {
            final ChargeCardDialog dialog = new ChargeCardDialog(getActivity());
            dialog.show();
        } else if (id == R.id.btnCharge) {
            // chargeListener is created once per fragment and passed into the charge dialog.
            final ChargeDialog dialog = new ChargeDialog(getActivity(), chargeListener);
            dialog.show();
        } else if (id == R.id.btnRevenue) {
            startActivity(new Intent(getContext(), RevenueActivity.class));
        } else if (id == R.id.btnRegister) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (id == R.id.lytTagged) {
            startActivity(new Intent(getActivity(), FavoriteActivity.class));
        } else if (id == R.id.lytTrackingOrder) {
            startActivity(new Intent(getActivity(), OrderActivity.class));
        } else if (id == R.id.lytCloudBooks) {
            final Intent intent = new Intent(getActivity(), CloudLibraryActivity.class);
            intent.putExtra("content_type", ContentType.Book);
            // The list's second tab (ShopListActivity reads "tab_index").
            intent.putExtra("tab_index", 1);
            startActivity(intent);
        }
    }

}
