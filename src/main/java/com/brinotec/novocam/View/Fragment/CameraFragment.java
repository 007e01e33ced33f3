/*
 * Shows a live UVC camera preview with controls for photos, recording, gallery, settings, zoom and
 * white balance. It binds to CameraService in onStart and unbinds in onStop. On connection it
 * registers itself as callback and attached view on the service's camera server and uses that
 * server as mCameraPresenter, which is ICameraManage.EMPTY before binding and after forceUnbind.
 * The server's onConnect and onDisconnect callbacks switch the camera-dependent controls on and
 * off. changeUI switches between the recording and idle layouts, starting the preview through a
 * 500 ms retry loop. When recording stops, onStopRecord opens SaveRecordActivity, and
 * onActivityResult shows the message that activity returns.
 */
package com.brinotec.novocam.View.Fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.brinotec.novocam.App;
import com.brinotec.novocam.Camera.CameraServer;
import com.brinotec.novocam.Camera.ICameraClientCallback;
import com.brinotec.novocam.Camera.ICameraManage;
import com.brinotec.novocam.Data.CamSetting;
import com.brinotec.novocam.Data.CustomException.LowPowerException;
import com.brinotec.novocam.Data.CustomException.LowSpaceException;
import com.brinotec.novocam.R;
import com.brinotec.novocam.Service.CameraService;
import com.brinotec.novocam.Util.InfoMessage;
import com.brinotec.novocam.Util.MainSettings;
import com.brinotec.novocam.Util.PermissionChecker;
import com.brinotec.novocam.View.Activity.GalleryActivity;
import com.brinotec.novocam.View.Activity.MainActivity;
import com.brinotec.novocam.View.Activity.SaveRecordActivity;
import com.brinotec.novocam.View.CustomView.BlockedScreen;
import com.brinotec.novocam.View.CustomView.CameraSettingView;
import com.brinotec.novocam.View.CustomView.MilliChronometer;
import com.brinotec.novocam.View.CustomView.SimpleUVCCameraTextureView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the camera server's attached view (it supplies a Surface and a message holder), as its
 * client callback (it receives connect, disconnect and stop-record events), and as the preview
 * TextureView's listener.
 */
public class CameraFragment extends AbstractFragment
        implements CameraServer.AttachedView, ICameraClientCallback, TextureView.SurfaceTextureListener {

    public static final String TAG = CameraFragment.class.getSimpleName();
    private View rootView;

    /**
     * Holds ICameraManage.EMPTY until onServiceConnected replaces it with the service's camera
     * server, and again after forceUnbind, so preview and record calls made without a server go to
     * that placeholder.
     */
    private ICameraManage mCameraPresenter = ICameraManage.EMPTY;

    private BlockedScreen mBlockedScreen;
    private FrameLayout mMiddlePanel;
    private LinearLayout mPanelLeft;
    private LinearLayout mPanelRight;
    private ImageButton mBtnGallery, mBtnPhoto, mBtnInfo,
            mBtnSettingsApp, mBtnRec;

    private ToggleButton mBtnMic, mBtnCameraPref, mBtnHoldWb;
    private SimpleUVCCameraTextureView mUVCCameraView;
    private ImageView mImageCameraPlaceHolder;
    private TextView mTxtPreviewDisabledPlaceHolder, seekZoomTv;

    private MilliChronometer chronometer;
    private CameraSettingView mCameraSettingView;

    public static final int FILE_SELECT_CODE = 1;
    private LinearLayoutCompat mContainerZoom;

    /**
     * The controls that changeCameraState enables or disables as a group; they are filled once in
     * onCreateView.
     */
    private List<View> listCameraButton = new ArrayList<>();
    private CameraService cameraService;
    /**
     * Mirrors the last changeCameraState call; startRecording returns early while it is false.
     */
    private boolean isCameraEnabled = false;
    /**
     * Local copy of the recording state: set when startRec succeeds, cleared on each stop path,
     * and reloaded from the server in onConnect.
     */
    private boolean isRecording = false;

    private LinearLayoutCompat mPanelAdjust;
    private AppCompatSeekBar seekBarZoom;
    private AppCompatSeekBar seekBarWB;
    private CheckBox checkBoxWB;

    /**
     * The last progress the user picked on each slider, so onStopTrackingTouch can send the final
     * value even if the last drag event was throttled.
     */
    private int valZoom = 0;
    private int valWB = 0;
    /**
     * Limits camera updates while dragging. If a value was sent at time T, an event at T+100 is
     * skipped because 100 is not greater than 250, and an event at T+300 is sent and moves the
     * timestamp to T+300.
     */
    private static final long INTERVAL_TO_UPDATE = 250; // ms
    private long lastTimeUpdateZoom = 0;
    private long lastTimeUpdateWB = 0;

    public static CameraFragment newInstance() {
        if (AbstractFragment.DEBUG) Log.v(TAG, "newInstance");
        return new CameraFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (AbstractFragment.DEBUG) Log.v(TAG, "onCreateView");

        rootView = inflater.inflate(R.layout.fragment_camera, container, false);

        mUVCCameraView = rootView.findViewById(R.id.camera_surface_view);
        mUVCCameraView.setSurfaceTextureListener(this);

        // The float cast avoids integer division: 1920/1080 would give 1, while the cast gives
        // about 1.78.
        mUVCCameraView.setAspectRatio(((float) MainSettings.get().getWidth() / MainSettings.get().getHeight()));

        mImageCameraPlaceHolder = rootView.findViewById(R.id.camera_placeholder);
        mTxtPreviewDisabledPlaceHolder = rootView.findViewById(R.id.txt_preview_disabled_placeholder);
        chronometer = rootView.findViewById(R.id.camera_chronometer);
        mMiddlePanel = rootView.findViewById(R.id.middle_panel);
        mPanelLeft = rootView.findViewById(R.id.left_panel);
        mPanelRight = rootView.findViewById(R.id.right_panel);
        mPanelAdjust = rootView.findViewById(R.id.camera_view_adjust);
        mContainerZoom = rootView.findViewById(R.id.camera_view_zoom_container);

        // Anchors every info message in this fragment to the middle panel; the same holder is
        // given to BlockedScreen and returned by getMessageHolder.
        mMessageViewHolder = new InfoMessage.MessageViewHolder() {
            @Override
            public View getViewForMessage() {
                return mMiddlePanel;
            }
        };

        mBtnGallery = rootView.findViewById(R.id.btn_gallery);
        mBtnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPermissionGranted()) return;
                openFileChooser();
            }
        });
        mBtnSettingsApp = rootView.findViewById(R.id.btn_settings_app);
        mBtnSettingsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).startSettingActivity();
            }
        });

        mBtnHoldWb = rootView.findViewById(R.id.btn_hold_wb);

        mBtnHoldWb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHoldWb();
            }
        });

        mBtnInfo = rootView.findViewById(R.id.btn_info);
        mBtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).startInfoActivity();
            }
        });

        mBtnCameraPref = rootView.findViewById(R.id.btn_pref);
        mBtnCameraPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The settings panel is built lazily on the first toggle, so initCameraPref runs
                // at most once per view.
                if (mCameraSettingView == null) {
                    initCameraPref();
                }

                if (isChecked) {
                    mCameraSettingView.show();
                } else {
                    mCameraSettingView.hide();
                }
            }
        });

        // Zoom is hidden at 4K; the resolution task in initCameraPref applies the same rule after
        // each change.
        if (MainSettings.get().is4k()) {
            mContainerZoom.setVisibility(View.GONE);
        } else {
            mContainerZoom.setVisibility(View.VISIBLE);
        }

        mBlockedScreen = rootView.findViewById(R.id.block_screen);
        mBlockedScreen.setMessageViewHolder(mMessageViewHolder);
        // Runs the same steps as the stop branch of toggleRecording: clear the flag, stop the
        // recording, then stop and reset the chronometer.
        mBlockedScreen.setStopRecordTask(new Runnable() {
            @Override
            public void run() {
                isRecording = false;
                mCameraPresenter.stopRec();
                chronometer.stop();
                chronometer.reset();
            }
        });

        mBtnRec = rootView.findViewById(R.id.btn_rec);
        mBtnRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecording();
            }
        });

        mBtnPhoto = rootView.findViewById(R.id.btn_photo);
        mBtnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPermissionGranted()) return;
                // Both checks must pass before capture. The saved message appears only when
                // takePicture returns true.
                if (!cameraService.mCameraServer.checkUsbPermission()) return;
                if (mCameraPresenter.takePicture()) {
                    App.getInfoMessage().Show(mMessageViewHolder, 1,
                            getResources().getString(R.string.msg_photo_saved));
                }
            }
        });

        mBtnMic = rootView.findViewById(R.id.btn_mic);
        // On by default; startRecording passes this checked state to startRec to choose whether
        // audio is recorded.
        mBtnMic.setChecked(true);


        seekZoomTv = rootView.findViewById(R.id.seek_zoom_tv);
        checkBoxWB = rootView.findViewById(R.id.checkbox_wb_auto);

        checkBoxWB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A recreated screen restores the box before the service is bound; onConnect sets it.
                if (cameraService == null) return;
                // After auto white balance changes, the sliders are refreshed from the server,
                // since its zoom and white-balance values may now differ.
                cameraService.mCameraServer.setWBAuto(isChecked);
                updateParamsCamera();
            }
        });


        seekBarZoom = rootView.findViewById(R.id.seekbar_zoom);
        // A temporary maximum; updateParamsCamera replaces it with the camera's own zoom maximum
        // once connected.
        seekBarZoom.setMax(100);
        seekBarZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignoring non-user changes keeps the setProgress calls in updateParamsCamera from
                // being sent back to the camera.
                if (!fromUser) return;
                if (cameraService == null || cameraService.mCameraServer == null || !cameraService.mCameraServer.checkCamera()) return;

                valZoom = progress;
                // Throttled by INTERVAL_TO_UPDATE; the text label below is still updated on every
                // event.
                if (System.currentTimeMillis() - lastTimeUpdateZoom > INTERVAL_TO_UPDATE) {
                    cameraService.mCameraServer.setZoom(valZoom);
                    lastTimeUpdateZoom = System.currentTimeMillis();
                }

                seekZoomTv.setText("(" + valZoom + "/" + seekBarZoom.getMax() + ")");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the final position on release, so the last value is applied even when its
                // drag event fell inside the throttle window.
                if (cameraService == null || cameraService.mCameraServer == null || !cameraService.mCameraServer.checkCamera()) return;

                cameraService.mCameraServer.setZoom(valZoom);
                lastTimeUpdateZoom = System.currentTimeMillis();
            }
        });

        seekBarWB = rootView.findViewById(R.id.seekbar_wb);
        seekBarWB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                if (cameraService == null || cameraService.mCameraServer == null || !cameraService.mCameraServer.checkCamera()) return;

                valWB = progress;
                if (System.currentTimeMillis() - lastTimeUpdateWB > INTERVAL_TO_UPDATE) {
                    cameraService.mCameraServer.setWitheBalanceManual(valWB);
                    lastTimeUpdateWB = System.currentTimeMillis();
                }

                // Re-syncs the checkbox with the server's auto flag. If the state changes,
                // setChecked fires the checkbox listener, which calls setWBAuto and
                // updateParamsCamera.
                checkBoxWB.setChecked(cameraService.mCameraServer.isWBAuto());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (cameraService == null || cameraService.mCameraServer == null || !cameraService.mCameraServer.checkCamera()) return;

                cameraService.mCameraServer.setWitheBalanceManual(valWB);
                lastTimeUpdateWB = System.currentTimeMillis();
            }
        });

        // These four controls stay disabled from creation until onConnect enables them.
        listCameraButton.add(mBtnCameraPref);
        listCameraButton.add(mBtnRec);
        listCameraButton.add(mBtnPhoto);
        listCameraButton.add(mBtnMic);
        changeCameraState(false);

        return rootView;
    }

    /**
     * The stop branch needs no permission checks; the start branch goes through every guard in
     * startRecording.
     */
    public void toggleRecording() {
        if (isRecording) {
            isRecording = false;
            mCameraPresenter.stopRec();
            chronometer.stop();
            chronometer.reset();
        } else {
            startRecording();
        }
    }

    /**
     * Same steps as the photo button's click handler.
     */
    public void togglePicture() {
        if (!isPermissionGranted()) return;
        if (!cameraService.mCameraServer.checkUsbPermission()) return;
        if (mCameraPresenter.takePicture()) {
            App.getInfoMessage().Show(mMessageViewHolder, 1,
                    getResources().getString(R.string.msg_photo_saved));
        }
    }

    /**
     * The guards run in a fixed order: camera enabled, runtime permissions, then USB permission. A
     * false return from startRec leaves the UI unchanged.
     */
    public void startRecording() {
        if (!isCameraEnabled) return;
        if (!isPermissionGranted()) return;
        if (!cameraService.mCameraServer.checkUsbPermission()) return;

        try {
            // Only a true result switches to the recording layout and restarts the chronometer
            // from zero. Low-space and low-power exceptions are shown as messages instead.
            if (mCameraPresenter.startRec(mBtnMic.isChecked())) {
                isRecording = true;
                App.getInfoMessage().Show(mMessageViewHolder, 1,
                        getResources().getString(R.string.msg_start_record));
                changeUI(true, true);
                chronometer.reset();
                chronometer.start();
            }
        } catch (LowSpaceException e) {
            App.getInfoMessage().Show(mMessageViewHolder, 1,
                    getResources().getString(R.string.error_low_space));
            e.printStackTrace();
        } catch (LowPowerException e) {
            App.getInfoMessage().Show(mMessageViewHolder, 1,
                    getResources().getString(R.string.error_low_power));
            e.printStackTrace();
        }
    }

    /**
     * The host activity must implement PermissionChecker, or this cast throws ClassCastException.
     */
    public boolean isPermissionGranted() {
        PermissionChecker permissionSettings = (PermissionChecker) getActivity();
        return permissionSettings.isPermissionGranted();
    }

    private void openFileChooser() {
        getActivity().startActivity(new Intent(getActivity(), GalleryActivity.class));
    }


    /**
     * Builds one resolution setting whose starting icon and name match the current size. A size
     * other than 1280x720, 1920x1080 or 3840x2160 keeps the default app icon and the name "empty".
     */
    private void initCameraPref() {
        mCameraSettingView = rootView.findViewById(R.id.camera_setting_panel);
        mCameraSettingView.hide();

        int iconCurSet = android.R.drawable.sym_def_app_icon;
        String nameCurSet = "empty";

        int width = MainSettings.get().getWidth();
        int height = MainSettings.get().getHeight();

        if (width == 1280 && height == 720) {
            iconCurSet = R.drawable.ic_720p;
            nameCurSet = "720p";
        } else if (width == 1920 && height == 1080) {
            iconCurSet = R.drawable.ic_1080p;
            nameCurSet = "1080p";
        } else if (width == 3840 && height == 2160) {
            iconCurSet = R.drawable.ic_2160p;
            nameCurSet = "4K";
        }

        CamSetting resolutionSetting = new CamSetting(nameCurSet, iconCurSet, 640, new CamSetting.Task() {
            @Override
            public void work(int value) {
                App.getInfoMessage().Show(mMessageViewHolder, 1,
                        getString(R.string.msg_resolution_changed, value));

                // The task receives a height. Nothing happens unless it differs from the current
                // one; a value other than 720 or 1080 is treated as 4K. For example, choosing 1080
                // at 720 stores 1920x1080, returns to the idle layout with preview off, disables
                // the controls, hides hold-white-balance and the adjust panel, and restarts the
                // camera.
                if (MainSettings.get().getHeight() != value) {
                    if (value == 720) {
                        MainSettings.get().setWidth(1280);
                        MainSettings.get().setHeight(720);
                    } else if (value == 1080) {
                        MainSettings.get().setWidth(1920);
                        MainSettings.get().setHeight(1080);
                    } else {
                        MainSettings.get().setWidth(3840);
                        MainSettings.get().setHeight(2160);

                        // Zoom is reset to 0 before switching to 4K, where the zoom controls are
                        // hidden and can no longer change it.
                        if (cameraService != null && cameraService.mCameraServer != null
                                && cameraService.mCameraServer.checkCamera()) {
                            cameraService.mCameraServer.setZoom(0);
                        }
                    }

                    changeUI(false, false);
                    mBtnCameraPref.setChecked(false);
                    changeCameraState(false);
                    setHoldWbButtonVisible(false);

                    mPanelAdjust.setVisibility(View.GONE);

                    mCameraPresenter.changeResolutionAndRestartCamera();
                }

                // Runs even when the resolution did not change, so the zoom container always
                // matches the stored size and the settings toggle is closed.
                mContainerZoom.setVisibility(MainSettings.get().is4k() ? View.GONE : View.VISIBLE);
                mBtnCameraPref.setChecked(false);
            }
        });

        // Options are listed from the highest resolution down; each value is the height later
        // passed to work.
        resolutionSetting.
                addSetting("4K", R.drawable.ic_2160p, 2160).
                addSetting("1080p", R.drawable.ic_1080p, 1080).
                addSetting("720p", R.drawable.ic_720p, 720);


        List<CamSetting> settingList = new LinkedList<>();
        settingList.add(resolutionSetting);

        mCameraSettingView.fillSettings(settingList);
    }

    @Override
    public void onStart() {
        if (AbstractFragment.DEBUG) Log.v(TAG, "onStart");
        super.onStart();
        // Binding in onStart and unbinding in onStop ties the service connection to the visible
        // lifetime.
        bind();
    }

    @Override
    public void onStop() {
        if (AbstractFragment.DEBUG) Log.v(TAG, "onStop");
        unbind();
        super.onStop();
    }

    public void bind() {
        if (AbstractFragment.DEBUG) Log.v(TAG, "bind");
        final Context context = getActivity();
        context.bindService(new Intent(context, CameraService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        if (AbstractFragment.DEBUG) Log.v(TAG, "unbind");
        // Detaches the callbacks before unbinding, so the server no longer holds this fragment
        // once it stops.
        forceUnbind();
        final Context context = getActivity();
        context.unbindService(mConnection);
    }

    private void forceUnbind() {
        // Skipped when the service never connected. cameraService itself stays set; only the
        // server registrations and the presenter are cleared.
        if (cameraService != null && cameraService.mCameraServer != null) {
            cameraService.mCameraServer.setCameraClientCallback(null);
            cameraService.mCameraServer.setAttachedView(null);
            mCameraPresenter = ICameraManage.EMPTY;
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (AbstractFragment.DEBUG) Log.v(TAG, "onServiceConnected");

            cameraService = ((CameraService.CameraBinder) service).getService();
            // Registration has to come before updateDeviceStatus so the status it reports reaches
            // this fragment.
            cameraService.mCameraServer.setCameraClientCallback(CameraFragment.this);
            cameraService.mCameraServer.setAttachedView(CameraFragment.this);
            mCameraPresenter = cameraService.mCameraServer;
            cameraService.mCameraServer.updateDeviceStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (AbstractFragment.DEBUG) Log.v(TAG, "onServiceDisconnected");
            // Clears only the server registrations; the next onStart binds again.
            forceUnbind();
        }
    };

    @Override
    public InfoMessage.MessageViewHolder getMessageHolder() {
        return mMessageViewHolder;
    }

    @Override
    public Surface getSurface() {
        // Wraps the preview's current SurfaceTexture in a new Surface on every call.
        return new Surface(mUVCCameraView.getSurfaceTexture());
    }

    @Override
    public void onConnect() {
        // Posted through runOnUI because the block changes views.
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mImageCameraPlaceHolder.setVisibility(View.GONE);
                // The server may already be recording when the fragment rebinds. In that case the
                // recording UI and flag are restored instead of the idle ones.
                isRecording = cameraService.mCameraServer.isRecording();
                changeUI(isRecording, true);

                // Order matters: the camera buttons are enabled after the layout is chosen, and
                // the slider values are loaded only once the camera is reported connected.
                changeCameraState(true);

                setHoldWbButtonVisible(cameraService.mCameraServer.supportsHoldWhiteBalance());
                updateWbState();
                updateParamsCamera();

                mPanelAdjust.setVisibility(View.VISIBLE);


            }
        });
    }

    @Override
    public void onCancel() {
        // Both results are ignored; the calls only repeat the permission checks.
        isPermissionGranted();
        cameraService.mCameraServer.checkUsbPermission();
    }

    @Override
    public void onDisconnect() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mImageCameraPlaceHolder.setVisibility(View.VISIBLE);
                changeUI(false, false);

                mBtnCameraPref.setChecked(false);
                changeCameraState(false);

                setHoldWbButtonVisible(false);

                mPanelAdjust.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onStopRecord(String filePathToPlay) {
        // An empty or null path is reported as a stop error, and no save screen opens.
        if (!TextUtils.isEmpty(filePathToPlay)) {
            isRecording = false;
            App.getInfoMessage().Show(mMessageViewHolder, 1,
                    getResources().getString(R.string.msg_stop_record));
            // Back to the idle layout with preview requested again.
            changeUI(false, true);
            // The request code is matched in onActivityResult.
            startActivityForResult(SaveRecordActivity.getInstance(getActivity(), filePathToPlay),
                    SaveRecordActivity.PICK_MESSAGE);
        } else {
            App.getInfoMessage().Show(mMessageViewHolder, 1,
                    getResources().getString(R.string.msg_error_stop_record));
        }
    }

    /**
     * change UI.
     *
     * @param isRec is recording
     */
    private void changeUI(boolean isRec, boolean isPreviewOn) {
        if (DEBUG) Log.v(TAG, "changeUI,  isRec=" + isRec + ", isPreviewOn=" + isPreviewOn);

        // Recording hides the side panels, shows the chronometer, closes the settings toggle and
        // shows the blocking screen. The preview is then either stopped with a placeholder shown,
        // or restarted, depending on the stored setting.
        if (isRec) {
            mPanelLeft.setVisibility(View.GONE);
            mPanelRight.setVisibility(View.GONE);
            chronometer.setVisibility(View.VISIBLE);
            mBtnCameraPref.setChecked(false);
            mBlockedScreen.show();
            if (MainSettings.get().isDisabledPreviewOnRecord()) {
                if (DEBUG) Log.v(TAG, "is need disable preview");

                mCameraPresenter.stopPreview();
                mTxtPreviewDisabledPlaceHolder.setVisibility(View.VISIBLE);
            } else {
                attemptOnPreview();
            }

            // With the side panels hidden, the adjust panel is inset by one side-panel width on
            // each side; the idle branch removes that inset.
            mPanelAdjust.setPadding((int) getResources().getDimension(R.dimen.camera_side_panel_width), 0,
                    (int) getResources().getDimension(R.dimen.camera_side_panel_width), 0);

        } else {
            mPanelLeft.setVisibility(View.VISIBLE);
            mPanelRight.setVisibility(View.VISIBLE);
            chronometer.setVisibility(View.GONE);
            mBlockedScreen.hide();

            mPanelAdjust.setPadding(0, 0, 0, 0);
            // The idle layout starts the preview only when isPreviewOn is true; onDisconnect and
            // the resolution change pass false.
            if (isPreviewOn) attemptOnPreview();
        }
    }

    /**
     * Starts the preview once the texture view is available, retrying every 500 ms.
     */
    private void attemptOnPreview() {

        // Clears the "preview disabled" placeholder that the recording branch of changeUI may have
        // shown.
        if (mTxtPreviewDisabledPlaceHolder.getVisibility() == View.VISIBLE) {
            mTxtPreviewDisabledPlaceHolder.setVisibility(View.GONE);
        }

        // Each retry is a new task posted 500 ms later rather than a nested call, so the stack
        // does not grow. The loop keeps going for as long as the texture stays unavailable.
        App.getHandlerApp().doTask(new Runnable() {
            @Override
            public void run() {

                if (mUVCCameraView.isAvailable()) {
                    mCameraPresenter.startPreview();
                } else {
                    attemptOnPreview();
                }

            }
        }, 500);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (DEBUG) Log.v(TAG, "onSurfaceTextureAvailable");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (DEBUG) Log.v(TAG, "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (DEBUG) Log.v(TAG, "onSurfaceTextureDestroyed");

        // Stopping the preview before the texture goes away keeps the camera from drawing to it;
        // returning true lets TextureView release the SurfaceTexture.
        mCameraPresenter.stopPreview();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the request code used in onStopRecord; a result without extras is ignored.
        if (requestCode == SaveRecordActivity.PICK_MESSAGE && data != null && data.getExtras() != null) {
            String result = data.getExtras().getString(SaveRecordActivity.RESULT_MESSAGE);
            // The message text comes from SaveRecordActivity's result and is shown with a display
            // value of 5 rather than the 1 used elsewhere.
            App.getInfoMessage().Show(mMessageViewHolder, 5, result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void changeCameraState(boolean isEnabled) {
        // Enables or disables every control in listCameraButton together and records the new state
        // for startRecording's guard.
        for (View view : listCameraButton) {
            view.setEnabled(isEnabled);
        }
        isCameraEnabled = isEnabled;
    }

    private void setHoldWbButtonVisible(boolean isVisible) {
        Log.d(TAG, "wb is AVAILAble: " +isVisible);
        mBtnHoldWb.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void toggleHoldWb() {
        // Flips the server's hold state based on what the server reports, not on the button.
        boolean isHolding = cameraService.mCameraServer.isHoldingWhiteBalance();
        isHolding = !isHolding;

        cameraService.mCameraServer.setHoldWhiteBalance(isHolding);

        if (DEBUG) Log.d(TAG, "toggleHoldWb(): isHolding=" + isHolding);


        // The message follows the ToggleButton's checked state, which the button has already
        // flipped before onClick runs.
        if (mBtnHoldWb.isChecked()) {
            App.getInfoMessage().Show(mMessageViewHolder,
                    1,
                    getResources().getString(R.string.msg_wb_locked));
        } else {
            App.getInfoMessage().Show(mMessageViewHolder,
                    1,
                    getResources().getString(R.string.msg_wb_unlocked));
        }
    }

    private void updateWbState() {
        // Sets the button from the server so it matches after a reconnect.
        boolean isHolding = cameraService.mCameraServer.isHoldingWhiteBalance();
        mBtnHoldWb.setChecked(isHolding);
    }

    private void updateParamsCamera() {
        if (cameraService == null || cameraService.mCameraServer == null || !cameraService.mCameraServer.checkCamera()) return;
        // The maximum is set before the progress because SeekBar clamps progress to the current
        // maximum. With the old maximum of 100 and a camera zoom of 200 out of 400, setting the
        // progress first would store 100.
        seekBarZoom.setMax(cameraService.mCameraServer.getZoomMax());
        seekBarZoom.setProgress(cameraService.mCameraServer.getZoom());
        seekZoomTv.setText("(" + seekBarZoom.getProgress() + "/" + seekBarZoom.getMax() + ")");

        seekBarWB.setProgress(cameraService.mCameraServer.getWB());
        // If this changes the checkbox, its listener calls setWBAuto and then this method again;
        // the second pass finds the same state, so the calls stop there.
        checkBoxWB.setChecked(cameraService.mCameraServer.isWBAuto());
    }

}
