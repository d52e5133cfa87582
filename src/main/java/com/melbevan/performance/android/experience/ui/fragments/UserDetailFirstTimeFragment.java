/*
 * First-sign-in variant of the user detail screen. The arguments set by newInstance decide in
 * onCreate whether name, email and picture come from the sign-in account or from the stored user.
 * bindViews finds the views, populateFields fills them and loads the picture, and the next button
 * turns on only after both have finished, in whichever order. Saving writes the edited fields and,
 * when a picture was taken, picked or downloaded, moves or copies it to the profile picture path.
 * Releasing back signs out and leaves edit mode.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.UserData;
import com.melbevan.performance.android.experience.storage.UserDataStore;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.ui.utilities.PhotoUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class UserDetailFirstTimeFragment extends UserDetailFragment {

    private TextView cancelButton;
    /**
     * onCreate overwrites both placeholders in either of its branches.
     */
    private String userName = "name";
    private String userEmail = "email@domain.com";
    /**
     * An empty value skips the download in populateFields; only the login-page path in onCreate
     * replaces it.
     */
    private String profilePicUrl = "";
    private boolean fromLoginPage = false;
    /**
     * ConfirmButtonListener ignores clicks on next until this is true.
     */
    boolean nextEnabled = false;
    /**
     * Together with confirmationReady this forms a join: whichever of the picture load and the
     * field filling finishes second enables the next button.
     */
    private boolean profileLoaded = false;
    private boolean confirmationReady = false;

    /**
     * Arguments are kept across fragment re-creation and read back in onCreate; the account name,
     * email and picture URL are read only when fromLoginPage is true.
     */
    public static UserDetailFirstTimeFragment newInstance(long userId,
                                                          boolean fromLoginPage,
                                                          String userName,
                                                          String userEmail,
                                                          String userProfPicUrl) {
        UserDetailFirstTimeFragment userDetailFirstTimeFragment
                = new UserDetailFirstTimeFragment();

        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        args.putBoolean("from_login_page", fromLoginPage);
        args.putString("user_name", userName);
        args.putString("user_email", userEmail);
        args.putString("user_pic_url", userProfPicUrl);
        userDetailFirstTimeFragment.setArguments(args);

        return userDetailFirstTimeFragment;
    }

    /**
     * This factory has no account details, so with fromLoginPage false the stored user in the
     * database supplies the name, email and picture.
     */
    public static UserDetailFirstTimeFragment newInstance(long userId,
                                                          boolean fromLoginPage) {
        UserDetailFirstTimeFragment userDetailFirstTimeFragment
                = new UserDetailFirstTimeFragment();

        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        args.putBoolean("from_login_page", fromLoginPage);
        userDetailFirstTimeFragment.setArguments(args);

        return userDetailFirstTimeFragment;
    }

    /**
     * Downloads the account picture with Glide at the given size and saves it to the cache. The
     * cached path is recorded in mGallerySelectedImageUri, and mCloudPhotoDownloaded tells
     * saveProfile to move that file rather than copy and scale it.
     */
    private class ProfileImageLoader extends AsyncTask<String, Void, Bitmap> {
        private Context context;
        private int width;
        private int height;

        public ProfileImageLoader(Context context, int width, int height) {
            this.context = context;
            this.width = width;
            this.height = height;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap profileImage = null;

            try {
                // Glide's get() blocks until the bitmap is ready, which is allowed here because
                // doInBackground runs off the main thread.
                profileImage =
                    Glide.with(UserDetailFirstTimeFragment.this.getContext())
                        .load(params[0])
                        .asBitmap()
                        .into(width, height).get();
                mGallerySelectedImageUri = PhotoUtils.saveBitmapToCache(context,profileImage).getPath();
                mCloudPhotoDownloaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return profileImage;
        }

        @Override
        protected void onPostExecute(Bitmap img) {
            super.onPostExecute(img);

            // Runs on the main thread; a null bitmap leaves the avatar empty.
            mAvatar.setImageBitmap(img);

            profileLoaded = true;

            if (confirmationReady) {
                enableNextButton();
            }
        }
    }

    /**
     * Sets the flag that ConfirmButtonListener checks and gives the button the blue state-list
     * background.
     */
    private void enableNextButton() {
        nextEnabled = true;
        mNextButton.setBackgroundResource(R.drawable.item_bg_statelist_blue_mobile);
    }

    /**
     * mSignInComplete is cleared in every case, but everything else is skipped while the app bar
     * reports unsaved changes. Otherwise it resets the workflow preference synchronously with
     * commit, signs out of Firebase, and signs out of and revokes Google access.
     */
    final void signOutAll() {
        mSignInComplete = false;
        if (!mToggleEditAppbar.hasUnsavedChanges) {
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putBoolean("pref_user_info_workflow_launched", false)
                .commit();

            if (FirebaseAuth.getInstance() != null) {
                FirebaseAuth.getInstance().signOut();
            }
            // Google sign-out and revoke are called only when the activity holds a client that is
            // connected.
            if (((MainActivity) getActivity()).googleApiClient != null
                && ((MainActivity) getActivity()).googleApiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(((MainActivity) getActivity()).googleApiClient);
                Auth.GoogleSignInApi.revokeAccess(((MainActivity) getActivity()).googleApiClient);
            }
        }
    }

    /**
     * Fills the confirmation and edit fields and loads the profile picture
     */
    @Override
    protected void populateFields(Bundle savedInstanceState) {
        int height = (int) getResources().getDimension(R.dimen.image_dimension_medium);
        int width = (int) getResources().getDimension(R.dimen.image_dimension_medium);

        // There are three picture cases. An account URL is downloaded in the background. No stored
        // picture, or a path already saved in the instance state, counts as loaded at once.
        // Otherwise the stored picture is loaded and this thread waits for it.
        if (!Objects.equals(profilePicUrl, "")) {
            new ProfileImageLoader(getContext(), height, width)
                .execute(profilePicUrl);
        } else if (StringUtils.isEmpty(mCurrentProfilePicString) || (savedInstanceState != null &&
            !StringUtils.isEmpty(savedInstanceState.getString(SELECTED_PICTURE_PATH)))) {
            profileLoaded = true;
        } else {
            PhotoUtils.loadImageInto(mAvatar, mCurrentProfilePicString, width, height);

            // The loadFinished flag is checked under PhotoUtils' shared lock, so a load that
            // finished earlier causes no wait, and one still running is awaited on loadCondition.
            PhotoUtils.bitmapLock.lock();
            try {
                if (!PhotoUtils.loadFinished) {
                    PhotoUtils.loadCondition.await();
                }
            } catch (Exception e) {
                Log.e("UserInfoEditFirstTime", "populateViews: ", e);
            } finally {
                PhotoUtils.bitmapLock.unlock();
                // profileLoaded takes whatever loadFinished holds once the wait ends or throws.
                profileLoaded = PhotoUtils.loadFinished;
            }
        }

        mConfirmName.setText(userName);
        mConfirmEmail.setText(userEmail);

        // The edit fields copy the confirmation labels, so both views show the same name and
        // email; the nickname comes from mHolder.
        mNameEditText.getEditText().setText(mConfirmName.getText());
        mEmailEditText.getEditText().setText(mConfirmEmail.getText());
        mNicknameEditText.getEditText().setText(mHolder.getNickname());

        mToggleEditAppbar.setToolbarTitleOnly(getString(R.string.title_sign_in_confirmation));
        // The form opens on the editable view with the confirmation view hidden, so unless
        // something shows it later, a click on next takes the navigation branch in
        // ConfirmButtonListener.
        mConfirmationView.setVisibility(View.GONE);
        mMainView.setVisibility(View.VISIBLE);

        // Set only after the fields are filled; if the picture is already loaded the button is
        // enabled now, otherwise ProfileImageLoader.onPostExecute does it.
        confirmationReady = true;

        if (profileLoaded) {
            enableNextButton();
        }
    }

    @Override
    protected void setupKeyListener(View view) {
        cancelButton.setOnClickListener(new EditToggleClickListener(this));
        mNextButton.setOnClickListener(new ConfirmButtonListener(this));
        // Back is consumed on both press and release so it gets no default handling, while
        // sign-out and leaving edit mode happen only once, on release.
        view.setOnKeyListener((view1, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Sign out and leave edit mode once the back key is released
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    signOutAll();
                    mToggleEditAppbar.exitEdit();
                }
                return true;
            }
            return false;
        });
    }

    @Override
    public void onEditStateChanged(boolean isEditable) {
        super.onEditStateChanged(isEditable);
        // When editing turns off and the app bar's editToggled flag is false, the screen navigates
        // away through FragmentNavigator.
        if (!isEditable && !mToggleEditAppbar.editToggled) {
            FragmentNavigator.navigateTo(5, false, mMainActivity);
        }
    }

    @Override
    protected void bindViews(View view) {
        // The stored picture location is read here, before populateFields decides how to load the
        // avatar.
        mCurrentProfilePicString = mHolder.getPictureLocation();

        mNextButton = view.findViewById(R.id.next_button);
        mConfirmName = view.findViewById(R.id.name_confirm);
        mConfirmEmail = view.findViewById(R.id.email_confirm);
        // App-private destination that saveProfile moves or copies the chosen picture to.
        mProfilePictureDestinationPath =
            getActivity().getFilesDir().getAbsolutePath() + "/photos/profilePicture.jpg";
        mNameEditText = view.findViewById(R.id.edit_name);
        mNicknameEditText = view.findViewById(R.id.edit_nickname);
        mEmailEditText = view.findViewById(R.id.edit_email);
        mAvatar = view.findViewById(R.id.avatar);
        mToggleEditAppbar = view.findViewById(R.id.toggle_edit_appbar_layout);
        mCameraButton = view.findViewById(R.id.camera_button);
        mMainView = view.findViewById(R.id.content_wrapper);
        mConfirmationView = view.findViewById(R.id.confirmation_page);
        cancelButton = view.findViewById(R.id.cancel_button);

        mEditFields = new ArrayList<>();
        mEditFields.add(mNameEditText);
        mEditFields.add(mEmailEditText);
        mEditFields.add(mNicknameEditText);

        // These labels line up by position with mEditFields: name, email, nickname.
        mEditFieldsStringsResources = new ArrayList<>();
        mEditFieldsStringsResources.add("NAME");
        mEditFieldsStringsResources.add("EMAIL");
        mEditFieldsStringsResources.add("NICKNAME");
    }

    @Override
    public boolean isFormUnchanged() {
        // Reports the form as unchanged whatever has been typed.
        return true;
    }

    /**
     * Stores the entered details and the chosen profile picture of the user
     */
    @Override
    protected void saveProfile() {
        UserData mUserData;
        String newName;
        String newNickname;
        String newEmail;
        // The store stays open while the current user row is loaded, updated from the three edit
        // fields and the picture, and written back; it is closed at the end.
        UserDataStore mUserDataStore = new UserDataStore(this.getContext());
        mUserDataStore.open();

        mUserData = UserData.fromCursor(mUserDataStore.findUser(mUserId));

        newName = mNameEditText.getEditText().getText().toString();
        newNickname = mNicknameEditText.getEditText().getText().toString();
        newEmail = mEmailEditText.getEditText().getText().toString();

        mUserData.setNickname(newNickname);
        mUserData.setName(newName);
        mUserData.setGoogleEmail(newEmail);

        // A camera photo is moved from its temporary file; a gallery image is copied and scaled; a
        // downloaded account picture is moved from the cache. outputFileUriString is set only when
        // the move or copy reports success.
        if (mPictureEdited && mCameraIntentUsed == sPHOTO_TAKEN_FROM_CAMERA) {
            File profilePicOrigin = mTmpProfilePic;
            File profilePicDestination = new File(mProfilePictureDestinationPath);

            if (PhotoUtils.moveFile(profilePicOrigin, profilePicDestination)) {
                outputFileUriString = mProfilePictureDestinationPath.toString();
            }
        } else if (mPictureEdited) {
            File profilePicOrigin = new File(mGallerySelectedImageUri);
            File profilePicDestination = new File(mProfilePictureDestinationPath);

            if (!mCloudPhotoDownloaded) {
                if (PhotoUtils.copyAndScaleFile(profilePicOrigin, profilePicDestination)) {
                    outputFileUriString = mProfilePictureDestinationPath.toString();
                }
            } else {
                if (PhotoUtils.moveFile(profilePicOrigin, profilePicDestination)) {
                    outputFileUriString = mProfilePictureDestinationPath.toString();
                }
            }
        }

        // When outputFileUriString is empty, the stored picture location is left as it was.
        if (!StringUtils.isEmpty(outputFileUriString)) {
            mUserData.setPictureLocation(outputFileUriString);
        }

        mUserData.updateIn(mUserDataStore);

        mUserDataStore.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments fromLoginPage stays false and the stored-user branch runs.
            mUserId = getArguments().getLong("user_id");
            fromLoginPage = getArguments().getBoolean("from_login_page");
        }
        if (fromLoginPage) {
            userName = getArguments().getString("user_name");
            userEmail = getArguments().getString("user_email");
            profilePicUrl = getArguments().getString("user_pic_url");
            // Marks the picture as edited so saveProfile stores the downloaded account picture;
            // an account without a picture has none to store.
            mPictureEdited = !StringUtils.isEmpty(profilePicUrl);
        } else {
            UserDataStore mUserDataStore;
            UserData mUserData;
            // Name, email and picture come from the stored user; the picture isn't marked edited,
            // so saveProfile keeps the stored path unless a new one is chosen.
            mUserDataStore = new UserDataStore(this.getActivity());
            mUserDataStore.open();
            mUserData = UserData.fromCursor(mUserDataStore.findUser(mUserId));
            userName = mUserData.getName();
            userEmail = mUserData.getGoogleEmail();
            mCurrentProfilePicString = mUserData.getPictureLocation();
            mUserDataStore.close();
            mPictureEdited = false;
        }
        mMainActivity = (MainActivity) this.getActivity();

        this.setHasOptionsMenu(true);

        ButterKnife.bind(this.getActivity());
        mFragmentLayout = R.layout.fragment_user_detail_first_time;
        mInitialEditMode = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the fragment is paused
        try {
            InputMethodManager imm = (InputMethodManager) mMainActivity.getApplicationContext()
                .getSystemService(mMainActivity.getApplicationContext().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mMainActivity.getCurrentFocus().getWindowToken(),
                3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().getWindow().setSoftInputMode(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the screen is resumed the window pans to keep the focused field visible; onPause
        // replaces this mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mToggleEditAppbar.clearNavigationIcon();
    }
}
