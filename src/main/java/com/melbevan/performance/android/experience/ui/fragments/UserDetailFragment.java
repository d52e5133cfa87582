/*
 * Shows and edits one user's profile, reading a UserData row by id and writing edits back when the
 * ToggleEditAppbar leaves edit mode. onCreateView inflates, loads the row, binds views, populates
 * fields and wires listeners, in that order, because each step needs the one before. Entering edit
 * mode snapshots the picture location and field texts into mRestoreFields. Cancelling replays that
 * snapshot, and isFormUnchanged compares against it. A picked camera or gallery picture stays in
 * temporary fields, carried across recreation by onSaveInstanceState and populateFields, and only
 * saveProfile moves or copies it into app storage.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.UserData;
import com.melbevan.performance.android.experience.storage.UserDataStore;
import com.melbevan.performance.android.experience.ui.utilities.EditTextWrapper;
import com.melbevan.performance.android.experience.ui.utilities.PhotoUtils;
import com.melbevan.performance.android.experience.ui.utilities.ToggleEditAppbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserDetailFragment extends BaseFragment implements ToggleEditAppbar.EditStateListener {

    /**
     * Keys for the saved-instance Bundle. The five field keys are also paired by index with
     * mEditFields through mEditFieldsStringsResources.
     */
    protected final String NICKNAME = "NICKNAME";
    protected final String HOME_LOCATION = "HOME_LOCATION";
    protected final String ABOUT_ME = "ABOUT_ME";
    protected final String NAME = "NAME";
    protected final String EMAIL = "EMAIL";
    protected final String IN_EDIT_MODE = "IN_EDIT_MODE";
    protected final String CAMERA_INTENT_USED = "CAMERA_INTENT_USED";
    protected final String SELECTED_PICTURE_PATH = "SELECTED_PICTURE_PATH";
    protected final String GALLERY_SELECTED_IMAGE_URI = "GALLERY_SELECTED_IMAGE_URI";
    protected final String CLOUD_PHOTO_DOWNLAODED = "CLOUD_PHOTO_DOWNLOADED";
    protected final String SELECTED_FILE_LOCATION = "SELECTED_FILE_LOCATION";
    /**
     * Argument key for the user id that onCreate reads back.
     */
    protected static final String sARG_USER_ID = "user_id";
    /**
     * Appended to the app's files directory to form the permanent profile picture path.
     */
    protected static final String sPICTURE_DIRECTORY = "/photos/profilePicture.jpg";
    /**
     * Values of mCameraIntentUsed, recording where the pending picture came from.
     */
    protected static int sPHOTO_NOT_EDITED = 0;
    protected static int sPHOTO_TAKEN_FROM_CAMERA = 1;
    protected static int sPHOTO_TAKEN_FROM_GALLERY = 2;
    /**
     * Request code that onActivityResult matches for the picture picker result.
     */
    protected static int sSELECT_PICTURE_REQUEST_CODE = 313;
    protected static String sOUTPUT_FILE_URI = "OUTPUT_FILE_URI";
    protected ToggleEditAppbar mToggleEditAppbar;
    protected CircleImageView mAvatar;
    protected EditTextWrapper mEmailEditText;
    protected EditTextWrapper mNicknameEditText;
    protected EditTextWrapper mNameEditText;
    protected EditTextWrapper mAboutMeEditText;
    protected EditTextWrapper mLocationEditText;
    protected TextView mConfirmEmail;
    protected TextView mConfirmName;
    protected ImageButton mCameraButton;
    protected LinearLayout mMainView;
    protected LinearLayout mConfirmationView;
    protected Button mNextButton;
    protected UserData mHolder;
    /**
     * Row id of the user loaded and saved, which stays zero when no arguments were supplied.
     */
    protected long mUserId;
    protected final String MY_DIR = "MyDir";
    /**
     * Stays empty until a picture is moved or copied into place. saveProfile overwrites the stored
     * picture location only when this is non-empty.
     */
    protected String outputFileUriString = "";
    /**
     * Camera output file, which saveProfile moves to the permanent path.
     */
    protected File mTmpProfilePic = null;
    protected String mProfilePictureDestinationPath = null;
    protected Uri outputFileUri;
    /**
     * One of the sPHOTO_ values, which decides how saveProfile and onSaveInstanceState treat the
     * picture.
     */
    protected int mCameraIntentUsed = sPHOTO_NOT_EDITED;
    protected String mGallerySelectedImageUri = null;
    /**
     * Read only in onSaveInstanceState, where together with mPictureEdited and edit mode it
     * decides whether field texts are saved.
     */
    protected boolean mFormEdited = false;
    protected boolean mPictureEdited = false;
    /**
     * True when a gallery picture was copied from a content URI into cache. saveProfile then moves
     * that copy instead of copying and scaling the original.
     */
    protected boolean mCloudPhotoDownloaded = false;
    protected boolean mSignInComplete = false;
    protected boolean mInEditMode = false;
    /**
     * Passed to the appbar in onCreateView as the starting edit state.
     */
    protected boolean mInitialEditMode = false;
    protected List<EditTextWrapper> mEditFields;
    /**
     * Index i of this list is the Bundle key for field i of mEditFields.
     */
    protected List<String> mEditFieldsStringsResources;
    protected TextWatcher genTextWatcher;
    /**
     * Snapshot taken on entering edit mode. Index 0 holds the picture location, and the later
     * indices hold field texts in mEditFields order.
     */
    protected List<String> mRestoreFields;
    protected MainActivity mMainActivity;
    protected int mFragmentLayout;
    protected String mCurrentProfilePicString;
    private boolean mSkipToggle = false;
    // The original profile picture is included in the restore fields list, so we need to offset
    // when moving any list items around.
    private int mRestoreFieldsOffset = 0;

    public UserDetailFragment() {
    }

    /**
     * Stores the id in the fragment arguments so it survives recreation, and onCreate reads it
     * back.
     */
    public static UserDetailFragment newInstance(long userid) {
        final UserDetailFragment userDetailFragment = new UserDetailFragment();
        Bundle args = new Bundle();
        args.putLong(sARG_USER_ID, userid);
        userDetailFragment.setArguments(args);
        return userDetailFragment;
    }

    /**
     * Copies mHolder into the fields and avatar. It restores any pending picture from
     * savedInstanceState first, so the stored picture does not overwrite it. bindViews must
     * already have run.
     */
    protected void populateFields(Bundle savedInstanceState) {
        boolean restoredPicture = false;
        mNicknameEditText.getEditText().setText(mHolder.getNickname());
        mLocationEditText.getEditText().setText(mHolder.getHomeLocation());
        mAboutMeEditText.getEditText().setText(mHolder.getAboutMe());

        if (savedInstanceState != null) {
            mCameraIntentUsed = savedInstanceState.getInt(CAMERA_INTENT_USED);
            String tempPath = savedInstanceState.getString(SELECTED_PICTURE_PATH);

            if (!StringUtils.isEmpty(tempPath)) {
                // In the camera case the saved path is the camera output, which is reloaded into
                // the avatar and reused as the temp file that saveProfile moves.
                if (mCameraIntentUsed == sPHOTO_TAKEN_FROM_CAMERA) {
                    outputFileUri = Uri.parse(savedInstanceState.getString(SELECTED_PICTURE_PATH));
                    int profileDim = (int) getResources().getDimension(R.dimen.image_dimension_medium);
                    int smallDim = (int) getResources().getDimension(R.dimen.image_dimension_medium);

                    PhotoUtils.loadImageInto(mAvatar,
                            savedInstanceState.getString(SELECTED_PICTURE_PATH),
                            smallDim,
                            profileDim);
                    restoredPicture = true;
                    mTmpProfilePic = new File(outputFileUri.getPath());
                } else {
                    // The gallery case also restores the cloud-copy flag, which decides between
                    // move and copyAndScale on save.
                    if (mCameraIntentUsed == sPHOTO_TAKEN_FROM_GALLERY) {
                        mGallerySelectedImageUri = tempPath;
                        mCloudPhotoDownloaded = savedInstanceState
                                .getBoolean(CLOUD_PHOTO_DOWNLAODED);
                        int profileDim = (int) getResources().getDimension(R.dimen.image_dimension_medium);
                        int smallDim = (int) getResources().getDimension(R.dimen.image_dimension_medium);
                        PhotoUtils.loadImageInto(
                                mAvatar,
                                mGallerySelectedImageUri,
                                smallDim,
                                profileDim);
                        restoredPicture = true;

                    } else {
                        // Reached when only the output URI was saved with no pick. The path fills
                        // both temporary slots, but restoredPicture stays false, so the stored
                        // picture is loaded below.
                        outputFileUri = Uri.parse(savedInstanceState.getString(SELECTED_PICTURE_PATH));
                        mTmpProfilePic = new File(outputFileUri.getPath());
                        mGallerySelectedImageUri = tempPath;

                    }
                }
                // Any non-empty saved path counts as an edited picture, so isFormUnchanged then
                // returns false.
                mPictureEdited = true;
            }

        }

        // An empty email sets only the hint and leaves the field text empty.
        if (StringUtils.isEmpty(mHolder.getGoogleEmail())) {
            mEmailEditText.getEditText().setHint(getString(R.string.edittext_email_hint));
        } else {
            mEmailEditText.getEditText().setText(mHolder.getGoogleEmail());
        }

        if (StringUtils.isEmpty(mHolder.getName())) {
            mNameEditText.getEditText().setHint(getString(R.string.edittext_name_hint));
        } else {
            mNameEditText.getEditText().setText(mHolder.getName());
        }
        mCurrentProfilePicString = mHolder.getPictureLocation();
        // A stored picture is loaded unless a restored picture was already loaded. With neither,
        // the default drawable is set.
        if (!StringUtils.isEmpty(mCurrentProfilePicString) && !restoredPicture) {
            int profileDim = (int) getResources().getDimension(R.dimen.image_dimension_medium);
            int smallDim = (int) getResources().getDimension(R.dimen.image_dimension_medium);

            PhotoUtils.loadImageInto(
                    mAvatar,
                    mCurrentProfilePicString,
                    smallDim,
                    profileDim);
        } else if (!restoredPicture) {
            mAvatar.setImageResource(R.drawable.avatar_default);
        }

        mToggleEditAppbar.setToolbarTitle(getString(R.string.title_driver_details));
    }

    protected void setupKeyListener(View rootView) {
        rootView.setOnKeyListener(new EditModeBackKeyListener(this));
    }

    /**
     * Three cases are judged with the appbar's editToggled flag. Leaving edit mode with it set
     * saves, entering with it set snapshots, and leaving with it clear while a snapshot exists
     * restores it. Afterwards the camera button, field enablement, drawer and mInEditMode all
     * follow the new state.
     */
    @Override
    public void onEditStateChanged(boolean inEditMode) {
        if (!inEditMode && mToggleEditAppbar.editToggled) {
            saveProfile();
            // The hint is set again because populateFields sets it only when the stored value was
            // empty.
            if (StringUtils.isEmpty(mEmailEditText.getEditText().getText())) {
                mEmailEditText.getEditText().setHint(getString(R.string.edittext_email_hint));
            }
            if (StringUtils.isEmpty(mNameEditText.getEditText().getText())) {
                mNameEditText.getEditText().setHint(getString(R.string.edittext_name_hint));
            }
        } else if (inEditMode && mToggleEditAppbar.editToggled) {
            // The snapshot order must match mEditFields so the restore loop and isFormUnchanged
            // can pair entries by index. With five fields it holds six entries.
            mRestoreFields.clear();

            mRestoreFields.add(mCurrentProfilePicString);
            // The offset becomes 1 after the picture entry, so field i sits at index i + 1.
            mRestoreFieldsOffset = mRestoreFields.size();

            for (int i = 0; i < mEditFields.size(); i++) {
                mRestoreFields.add(mEditFields.get(i).editText.getText().toString());
            }
        } else if (!inEditMode && !mToggleEditAppbar.editToggled && mRestoreFields.size() > 0) {
            // Cancelling discards the picked picture, so saveProfile will not move or copy
            // anything.
            mCameraIntentUsed = sPHOTO_NOT_EDITED;
            mPictureEdited = false;
            if (!StringUtils.isEmpty(mRestoreFields.get(0))) {
                int profileDim = (int) getResources().getDimension(R.dimen.image_dimension_xlarge);
                int smallDim = (int) getResources().getDimension(R.dimen.image_dimension_xlarge);

                PhotoUtils.loadImageInto(
                        mAvatar,
                        mRestoreFields.get(0),
                        smallDim,
                        profileDim);
            } else {
                mAvatar.setImageResource(R.drawable.avatar_default);
            }
            // Starts at 1 to skip the picture entry, and restore entry i goes to field i - 1.
            for (int i = 1; i < mRestoreFields.size(); i++) {
                mEditFields.get(i - 1).editText.setText(mRestoreFields.get(i));
            }
        }

        mCameraButton.setVisibility((inEditMode) ? View.VISIBLE : View.GONE);

        for (EditTextWrapper wrapper : mEditFields) {
            wrapper.setEnabled(inEditMode);
        }

        if (mMainActivity != null) {
            mMainActivity.setDrawerOpen(inEditMode);
        }

        mInEditMode = inEditMode;
    }

    /**
     * Looks up each view by id. mEditFields and mEditFieldsStringsResources are built in the same
     * order (name, email, nickname, location, about) because other methods pair them by index.
     */
    protected void bindViews(View parent) {
        mNameEditText = (EditTextWrapper) parent.findViewById(R.id.edit_name);
        mNicknameEditText = (EditTextWrapper) parent.findViewById(R.id.edit_nickname);
        mEmailEditText = (EditTextWrapper) parent.findViewById(R.id.edit_email);
        mAvatar = (CircleImageView) parent.findViewById(R.id.avatar);
        mToggleEditAppbar = (ToggleEditAppbar) parent.findViewById(R.id.toggle_edit_appbar_layout);
        mCameraButton = (ImageButton) parent.findViewById(R.id.camera_button);
        mMainView = (LinearLayout) parent.findViewById(R.id.content_wrapper);
        mConfirmationView = (LinearLayout) parent.findViewById(R.id.confirmation_page);
        mLocationEditText = (EditTextWrapper) parent.findViewById(R.id.edit_location);
        mAboutMeEditText = (EditTextWrapper) parent.findViewById(R.id.edit_about);

        mEditFields = new ArrayList<>();
        mEditFields.add((EditTextWrapper) parent.findViewById(R.id.edit_name));
        mEditFields.add((EditTextWrapper) parent.findViewById(R.id.edit_email));
        mEditFields.add((EditTextWrapper) parent.findViewById(R.id.edit_nickname));
        mEditFields.add((EditTextWrapper) parent.findViewById(R.id.edit_location));
        mEditFields.add((EditTextWrapper) parent.findViewById(R.id.edit_about));

        mEditFieldsStringsResources = new ArrayList<String>();
        mEditFieldsStringsResources.add(NAME);
        mEditFieldsStringsResources.add(EMAIL);
        mEditFieldsStringsResources.add(NICKNAME);
        mEditFieldsStringsResources.add(HOME_LOCATION);
        mEditFieldsStringsResources.add(ABOUT_ME);
    }

    /**
     * Compares each field's text with its snapshot entry, shifted by mRestoreFieldsOffset. With
     * offset 1 and five fields it checks indices 1 to 5. Any differing field or an edited picture
     * counts as changed.
     */
    @Override
    public boolean isFormUnchanged() {
        for (int i = mRestoreFieldsOffset; i < mEditFields.size() + mRestoreFieldsOffset; i++) {
            if (!StringUtils.equals(mRestoreFields.get(i), mEditFields.get(i - mRestoreFieldsOffset).editText.getText().toString())) {
                return false;
            }
        }
        return !mPictureEdited;
    }

    protected void initTextWatcher() {
        genTextWatcher = new FormTextWatcher(this);
    }

    /**
     * Re-reads the user row, overwrites its five text values from the fields, places any pending
     * picture at mProfilePictureDestinationPath and writes the row back. The picture location
     * changes only if a move or copy succeeded in this call or an earlier one.
     */
    protected void saveProfile() {
        File movedFile;
        File originalFile;
        boolean result;
        UserDataStore dataStore = new UserDataStore(getContext());
        dataStore.open();
        UserData holder = UserData.fromCursor(dataStore.findUser(mUserId));
        String name = mNameEditText.getEditText().getText().toString();
        String nickname = mNicknameEditText.getEditText().getText().toString();
        String googleEmail = mEmailEditText.getEditText().getText().toString();
        String homeLocation = mLocationEditText.getEditText().getText().toString();
        String aboutMe = mAboutMeEditText.getEditText().getText().toString();

        holder.setNickname(nickname);
        holder.setName(name);
        holder.setGoogleEmail(googleEmail);
        holder.setHomeLocation(homeLocation);
        holder.setAboutMe(aboutMe);

        // A camera picture is moved from the temp file.
        if (mCameraIntentUsed == sPHOTO_TAKEN_FROM_CAMERA) {

            movedFile = new File(mProfilePictureDestinationPath);
            if (PhotoUtils.moveFile(mTmpProfilePic, movedFile)) {
                outputFileUriString = mProfilePictureDestinationPath.toString();
            }
        } else if (mCameraIntentUsed == sPHOTO_TAKEN_FROM_GALLERY) {
            movedFile = new File(mProfilePictureDestinationPath);
            originalFile = new File(mGallerySelectedImageUri);

            // A cached cloud copy is moved, while any other gallery file is copied and scaled,
            // leaving the source file in place.
            if (mCloudPhotoDownloaded) {
                result = PhotoUtils.moveFile(originalFile, movedFile);
            } else {
                result = PhotoUtils.copyAndScaleFile(originalFile, movedFile);
            }

            if (result) {
                outputFileUriString = mProfilePictureDestinationPath.toString();
            }
        }

        if (!StringUtils.isEmpty(outputFileUriString)) {
            holder.setPictureLocation(outputFileUriString);
        }
        holder.updateIn(dataStore);

        dataStore.close();
    }

    /**
     * Handles the picker result. A camera capture uses the preset outputFileUri, and any other
     * result takes the returned data URI as a gallery pick. When a picture arrives it is shown,
     * marked edited, and the appbar is flagged with unsaved changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        FragmentActivity activity = mMainActivity;

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == sSELECT_PICTURE_REQUEST_CODE) {

                Uri selectedImage = null;

                // The camera branch reads outputFileUri rather than the data Intent.
                if (PhotoUtils.isImageCaptureIntent(data)) {
                    selectedImage = outputFileUri;
                    mCameraIntentUsed = sPHOTO_TAKEN_FROM_CAMERA;
                } else {
                    // A null data Intent leaves selectedImage null, which skips the display and
                    // edited flags below.
                    selectedImage = (data == null ? null : data.getData());
                    mGallerySelectedImageUri = PhotoUtils.getRealPathFromUri(mMainActivity, selectedImage);
                    mCameraIntentUsed = sPHOTO_TAKEN_FROM_GALLERY;
                }
                if (selectedImage != null) {
                    if (mCameraIntentUsed == sPHOTO_TAKEN_FROM_CAMERA) {
                        // Scales the camera file in place, since source and destination are the
                        // same path, before showing it.
                        if (PhotoUtils.scaleAndSaveImage(selectedImage.getPath(), selectedImage.getPath())) {
                            mAvatar.setImageURI(Uri.fromFile(mTmpProfilePic));
                        }

                    } else {
                        //check if image is on the cloud
                        if (selectedImage.getAuthority() != null && mGallerySelectedImageUri == null) {
                            // A URI with an authority but no resolvable file path is copied to
                            // cache. That copy becomes the gallery path and is flagged so
                            // saveProfile moves it.
                            Uri tempfFile = PhotoUtils.copyUriToCache(getContext(), selectedImage);
                            mGallerySelectedImageUri = tempfFile.getPath();
                            PhotoUtils.loadImageInto(mAvatar, mGallerySelectedImageUri);
                            mCloudPhotoDownloaded = true;
                        } else {
                            String path = PhotoUtils.getRealPathFromUri(mMainActivity, selectedImage);
                            PhotoUtils.loadImageInto(mAvatar, path);

                        }
                    }
                    mPictureEdited = true;
                    mToggleEditAppbar.hasUnsavedChanges = true;
                }
            } else {
                // Request code 1 pops this fragment off the back stack.
                if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
        }
    }

    /**
     * Reads the user id, keeps the host as MainActivity and sets the layout. onCreateView inflates
     * whatever mFragmentLayout holds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserId = getArguments().getLong(sARG_USER_ID);
        }
        // Requires the host to be a MainActivity, because the cast throws otherwise.
        mMainActivity = (MainActivity) getActivity();
        this.setHasOptionsMenu(true);
        ButterKnife.bind(getActivity());
        mFragmentLayout = R.layout.fragment_user_detail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            // Removes any views already in the container before this layout is added.
            container.removeAllViews();
        }

        View rootView = inflater.inflate(mFragmentLayout, container, false);
        // A new snapshot list is made for each view, and it stays empty until edit mode is
        // entered.
        mRestoreFields = new ArrayList<>();
        UserDataStore dataStore = new UserDataStore(getContext());
        dataStore.open();
        // mHolder must be loaded before populateFields, which reads from it.
        mHolder = UserData.fromCursor(dataStore.findUser(mUserId));
        bindViews(rootView);
        populateFields(savedInstanceState);

        initTextWatcher();
        // Each field gets this host and the appbar, and all fields share the one watcher created
        // just above.
        for (int i = 0; i < mEditFields.size(); i++) {
            mEditFields.get(i).setHost(this, mToggleEditAppbar);
            mEditFields.get(i).editText.addTextChangedListener(genTextWatcher);
        }

        mToggleEditAppbar.setParent(this);
        mToggleEditAppbar.setListener(this);
        mToggleEditAppbar.setEditEnabled(mInitialEditMode);

        dataStore.close();

        // Permanent picture path under the app's private files directory.
        mProfilePictureDestinationPath = getActivity().getFilesDir().getAbsolutePath() + sPICTURE_DIRECTORY;
        mCameraButton.setOnClickListener(new CameraPickClickListener(this));

        // Makes the root focusable in touch mode so it can take key events for the back-key
        // listener.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        setupKeyListener(rootView);

        if (savedInstanceState != null) {
            // Field keys are written only when the form or picture was edited in edit mode; a
            // missing key leaves the field as populated.
            for (int i = 0; i < mEditFields.size(); i++) {
                // Runs after populateFields, so saved texts override the stored values.
                if (savedInstanceState.containsKey(mEditFieldsStringsResources.get(i))) {
                    mEditFields.get(i).getEditText().setText(savedInstanceState.getString(mEditFieldsStringsResources.get(i)));
                }
            }
        }

        mMainActivity.resetNavigationState();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Hides the soft keyboard. Any failure, such as having no focused view, is printed and
     * ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            InputMethodManager imm = (InputMethodManager) mMainActivity.getApplicationContext().getSystemService(mMainActivity.getApplicationContext().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mMainActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the picture source and path, then writes the field texts only when in edit mode with
     * edits. populateFields and onCreateView read these keys back.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Remember the selected profile picture, which has not yet been saved permanently.
        if (mCameraIntentUsed == sPHOTO_TAKEN_FROM_GALLERY
                || mCameraIntentUsed == sPHOTO_TAKEN_FROM_CAMERA) {
            outState.putInt(CAMERA_INTENT_USED, mCameraIntentUsed);
            if (mCameraIntentUsed == sPHOTO_TAKEN_FROM_CAMERA) {
                // The camera path is saved without a scheme, and populateFields parses it and
                // loads it into the avatar.
                outState.putString(SELECTED_PICTURE_PATH, outputFileUri.getPath());
            } else if (mCameraIntentUsed == sPHOTO_TAKEN_FROM_GALLERY) {
                outState.putString(SELECTED_PICTURE_PATH, mGallerySelectedImageUri.toString());
                outState.putBoolean(CLOUD_PHOTO_DOWNLAODED, mCloudPhotoDownloaded);
            }
        } else if ((null != outputFileUri)) {
            // With no pick but an existing output URI, the full URI string and the unedited source
            // are saved.
            outState.putString(SELECTED_PICTURE_PATH, outputFileUri.toString());
            outState.putInt(CAMERA_INTENT_USED, mCameraIntentUsed);
        }

        // Save state for each of the various text fields.
        if ((mFormEdited || mPictureEdited) && mInEditMode) {
            // Each text is stored under the key at the same index in mEditFieldsStringsResources.
            for (int i = 0; i < mEditFields.size(); i++) {
                outState.putString(mEditFieldsStringsResources.get(i),
                        mEditFields.get(i).getEditText().getText().toString());
            }
            // Save whether or not we are currently in edit mode.
            outState.putBoolean(IN_EDIT_MODE, mInEditMode);
        }
    }
}
