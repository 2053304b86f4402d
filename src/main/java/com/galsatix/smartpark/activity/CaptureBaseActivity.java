/*
 * Base screen for QR scanning that turns a decoded text into a call to the abstract
 * activityResult, together with the current scan type ("0" for charge, "1" for pay, chosen with
 * the bottom buttons). At creation, camera 0 is opened and released once as a probe, which sets
 * isOpenCamera. Each onResume builds a new CameraManager and opens it once the SurfaceView's
 * surface exists, wrapping it in a MainHandler; onPause tears both down again. Results come either
 * through the checkResult overloads on the camera side or from an album picture that ScanPayBizc
 * decodes inside a task posted to innerHandler, whose message reaches checkResult through
 * innerHandlerDo. The flags isOpenCamera and isHasSurface, shared by scanAgain, surfaceCreated and
 * surfaceDestroyed, decide when initCamera may run.
 */
package com.galsatix.smartpark.activity;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.galsatix.jsjklibrary.common.InnerHandlerInterface;
import com.galsatix.jsjklibrary.utils.GeneralUtil;
import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.jsjklibrary.utils.StatusBarUtil;
import com.galsatix.jsjklibrary.utils.T;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.activity.base.BaseJSGoodActivity;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.manager.ScanPayBizc;
import com.galsatix.smartpark.util.ConfigurationFileUtils;
import com.galsatix.smartpark.util.StringUtils;
import com.galsatix.smartpark.view.JSGoodCommonDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

import zbarcode.camera.CameraManager;
import zbarcode.decode.MainHandler;

/**
 * 实现扫描
 */
public abstract class CaptureBaseActivity extends BaseJSGoodActivity implements SurfaceHolder.Callback, InnerHandlerInterface {
    private static final String TAG = "CaptureBaseActivity";
    /**
     * Request code matched in onRequestPermissionsResult; any other code is passed to the
     * superclass.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 26;
    public static final String EXTRA_STRING = "extra_string";
    public static final int TYPE_BOOK_COVER = 257;
    public static final int TYPE_BOOK_CHAPTER = 258;

    /**
     * Request code for the gallery pick started by photo and matched in onActivityResult; it must
     * differ from mSelectParkMsg (100).
     */
    private final int REQUEST_CODE_SCAN_ALBUM = 999;

    private SurfaceView scanPreview;

    /**
     * 预览PreviewView
     */
    private RelativeLayout scanContainer;
    /**
     * 裁剪CropView
     */
    private RelativeLayout scanCropView;
    /**
     * 扫描线
     */
    private ImageView scanLine;
    /**
     * 扫描注意文本
     */
    private TextView scanIntro;

    //底部按钮
    private RelativeLayout mRlItemInput;
    private RelativeLayout mRlItemHelp;
    private RelativeLayout mRlItemLight;

    private RelativeLayout mRlBottomBtn;

    /**
     * 相册选中图片的路径
     */
    private String mPhotoPath;


    /**
     * ＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－
     *
     * MainHandler 扫描消息处理
     */
    protected MainHandler mainHandler;

    /**＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－
     *
     * Mainhandler的 get方法
     */
    public Handler getHandler() {
        // Null until initCamera succeeds and again after releaseCamera, so callers must expect
        // null while the camera is closed.
        return mainHandler;
    }

    /**
     * ＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－
     *
     * 定义一个Rect，用来记录扫描框的尺寸、位置
     */
    private Rect mCropRect = null;

    /**＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－
     *
     * surfaceview
     */


    private SurfaceHolder mHolder;
    private CameraManager mCameraManager;
    /**
     * True only between surfaceCreated and surfaceDestroyed; scanAgain reads it to open the camera
     * at once, and surfaceCreated reads it to avoid a second initCamera on the same surface.
     */
    private boolean isHasSurface = false;
    /**
     * Outcome of the probe in checkPermissionCamera; while false, neither scanAgain nor
     * surfaceCreated creates or opens a camera.
     */
    private boolean isOpenCamera = false;

    @Override
    protected void initView(Bundle savedInstanceState) {
        //一.设置扫码界面，只支持竖屏
        setCustomView(R.layout.activity_capture);
        // initCrop depends on portrait mode, because it takes the camera resolution's y as the
        // preview width and x as its height.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //二.实例化
        //1.扫码区布局
        scanPreview = (SurfaceView) findViewById(R.id.capture_preview);
        scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
        scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        scanIntro = (TextView) findViewById(R.id.scan_intro);
        //文字及背景布局
        mRlItemLight = (RelativeLayout) findViewById(R.id.rl_item_light);
        mRlItemInput = (RelativeLayout) findViewById(R.id.rl_item_input);
        mRlItemHelp = (RelativeLayout) findViewById(R.id.rl_item_help);

        mRlBottomBtn = (RelativeLayout)findViewById(R.id.rl_bottom_btn);

        // These bottom views must be bound before onResume, because switchScanTypeBg recolours
        // them on every resume.
        mIvBottomItemCharge = (ImageView)findViewById(R.id.iv_bottom_item_charge);
        mTvBottomItemCharge = (TextView)findViewById(R.id.tv_bottom_item_charge);
        mIvBottomItemPay = (ImageView)findViewById(R.id.iv_bottom_item_pay);
        mTvBottomItemPay = (TextView)findViewById(R.id.tv_bottom_item_pay);

        //三。初始化点击事件
        findViewById(R.id.imgview_scan_back).setOnClickListener(this);
        findViewById(R.id.tv_photo_select).setOnClickListener(this);
        findViewById(R.id.image_lamp).setOnClickListener(this);
        findViewById(R.id.rl_bottom_item_charge).setOnClickListener(this);
        findViewById(R.id.rl_bottom_item_pay).setOnClickListener(this);



        mRlItemLight.setOnClickListener(this);
        mRlItemInput.setOnClickListener(this);
        mRlItemHelp.setOnClickListener(this);


        // No surface exists yet, so the first scanAgain registers the surface callback instead of
        // opening the camera.
        isHasSurface = false;

        //扫码线动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 2f);
        //动画持续时间，单位为ms
        scaleAnimation.setDuration(1500);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        Interpolator interpolator = new LinearInterpolator();
        scaleAnimation.setInterpolator(interpolator);
        scanLine.startAnimation(scaleAnimation);
        //动态设置扫码框的大小
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The crop view is made square, 240 px narrower than the screen; on a 1080 px wide display
        // it becomes 840 × 840.
        int width = wm.getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams cropParmas = (RelativeLayout.LayoutParams) scanCropView.getLayoutParams();
        cropParmas.height = cropParmas.width = width - 240;
        scanCropView.setLayoutParams(cropParmas);

        //检查相机是否可用
        checkPermissionCamera();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Subclasses read these two extras to learn whether the result should go back to a web
        // page and which data came with it.
        isH5GetScanResultFlag = getIntent().getBooleanExtra("IS_H5_GET_SCAN_RESULT", false);
        mH5DataStr = getIntent().getStringExtra("DATA_STR");
        initScanData();
    }

    private void initSwitchView() {
        //扫码开关
        boolean isScanSwitch = ConfigurationFileUtils.judgeSwitchStatus(mContext, "10009");
        if (isScanSwitch) {
            mRlItemInput.setVisibility(View.VISIBLE);
            mRlItemHelp.setVisibility(View.VISIBLE);
            mRlBottomBtn.setVisibility(View.VISIBLE);
        }else {
            mRlItemInput.setVisibility(View.GONE);
            mRlItemHelp.setVisibility(View.GONE);
            mRlBottomBtn.setVisibility(View.GONE);

            scanType = SCAN_TYPE_PAY;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // scanAgain runs first so the camera and beep are ready; switchScanTypeBg then re-applies
        // the type, which may have changed through the bottom buttons.
        scanAgain();
        switchScanTypeBg();

    }

    protected void switchScanTypeBg(){
        // Only charge shows the manual-input and help items; any scanType other than the two
        // constants leaves the views as they are.
        switch (scanType) {
            case SCAN_TYPE_CHARGE:
                mRlItemInput.setVisibility(View.VISIBLE);
                mRlItemHelp.setVisibility(View.VISIBLE);
                mIvBottomItemCharge.setImageDrawable(getResources().getDrawable(R.drawable.ic_scan_bottom_charge_select));
                mIvBottomItemPay.setImageDrawable(getResources().getDrawable(R.drawable.ic_scan_bottom_pay_unselect));
                mTvBottomItemCharge.setTextColor(getResources().getColor(R.color.cl_3296FA));
                mTvBottomItemPay.setTextColor(getResources().getColor(R.color.cl_BCBCBC));
                break;
            case SCAN_TYPE_PAY:
                mRlItemInput.setVisibility(View.GONE);
                mRlItemHelp.setVisibility(View.GONE);
                mIvBottomItemCharge.setImageDrawable(getResources().getDrawable(R.drawable.ic_scan_bottom_charge_unselect));
                mIvBottomItemPay.setImageDrawable(getResources().getDrawable(R.drawable.ic_scan_bottom_pay_select));
                mTvBottomItemCharge.setTextColor(getResources().getColor(R.color.cl_BCBCBC));
                mTvBottomItemPay.setTextColor(getResources().getColor(R.color.cl_3296FA));
                break;
            default:
                break;
        }
    }

    /**
     * From onResume, after onPause has released the camera, this builds a new CameraManager. If
     * the surface already exists, the camera opens right away. Otherwise it waits for
     * surfaceCreated through the callback. After a result the camera is still open, and decoding
     * restarts on it.
     */
    public void scanAgain() {
        if (mainHandler != null) {
            mainHandler.sendEmptyMessage(R.id.restart_preview);
        } else if (isOpenCamera) {
            mHolder = scanPreview.getHolder();
            mCameraManager = new CameraManager(this);
            if (isHasSurface) {
                initCamera(mHolder);
            } else {
                mHolder.addCallback(this);
                mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }
        // The beep is played only when the ringer is in normal mode; silent or vibrate mode turns
        // it off for this resume, while vibration stays on.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Creates the MediaPlayer only if it is still null, so repeated resumes reuse the one
        // prepared player.
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void onPause() {
        // The camera and its handler are released before super.onPause, so the next onResume takes
        // the camera-building branch of scanAgain.
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void setStatusBar() {

        StatusBarUtil.transparencyBar(this);

    }



    //扫码提供交互类
    protected ScanPayBizc scanPayBizc;
    private MediaPlayer mediaPlayer;
    private static final float BEEP_VOLUME = 0.20f;
    private static final long VIBRATE_DURATION = 200L;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Static, so it is shared by every instance of this class; it stops a beep from restarting
     * while one is still playing, and it is cleared on completion or in onDestroy.
     */
    private static boolean playingNew = false;

    protected boolean isH5GetScanResultFlag;
    protected String mH5DataStr;

    protected void initScanData() {
        scanPayBizc = new ScanPayBizc();
    }


    private static final String SCAN_TYPE_CHARGE = "0"; // 收费
    private static final String SCAN_TYPE_PAY = "1"; // 支付

    /**
     * Pay is the default type, so the first onResume shows the pay styling unless a subclass or a
     * click changes it.
     */
    private String scanType = SCAN_TYPE_PAY;

    private TextView mTvBottomItemCharge;
    private TextView mTvBottomItemPay;
    private ImageView mIvBottomItemCharge;
    private ImageView mIvBottomItemPay;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        Intent intent;
        String url = "";
        // Always sent empty, so the web page receives "{}" as its parameter extra.
        JSONObject params = new JSONObject();
        boolean isContinue = false;

        if (id == R.id.imgview_scan_back) {
            finish();
        } else if (id == R.id.tv_photo_select) {
            photo();
        } else if (id == R.id.image_lamp) {
            light();
        } else if (id == R.id.rl_item_input) {
            url = Constants.SCAN_CHARGE_INPUT;
            isContinue = true;
        } else if (id == R.id.rl_item_help) {
            url = Constants.SCAN_CHARGE_HELP;
            isContinue = true;
        } else if (id == R.id.rl_bottom_item_charge) {
            scanType = SCAN_TYPE_CHARGE;
            switchScanTypeBg();
        } else if (id == R.id.rl_bottom_item_pay) {
            scanType = SCAN_TYPE_PAY;
            switchScanTypeBg();
        }

        // Only the input and help items set isContinue; the other clicks have been fully handled
        // above.
        if (isContinue && !StringUtils.isEmpty(url)) {
            intent = new Intent();
            intent.setClass(CaptureBaseActivity.this, WebViewActivity.class);

            intent.putExtra("WEBVIEW_URL_INTENT", url);
            intent.putExtra("WEBVIEW_PARAM_INTENT", params.toString());
            intent.putExtra("IS_INTERNAL_H5_WEBVIEW", true);
            intent.putExtra("WEBVIEW_HAS_NATIVE_TITLEBAR", true);
            // NEW_TASK lets the web page start even when the context is not an activity in an
            // existing task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    /**
     * 闪光灯状态，true 为关闭
     */
    protected boolean mFlag = true;

    /**
     * 选取相册
     */
    void photo() {
        // The torch is switched off and mFlag reset before the gallery opens, so the lamp icon and
        // the light agree when the user returns.
        mFlag = true;

        findViewById(R.id.image_lamp).setBackgroundResource(R.drawable.ic_light_close);
        // 关闭闪光灯
        mCameraManager.offLight();
        // 选取相册
        Intent innerIntent = new Intent();
        innerIntent.setAction(Intent.ACTION_PICK);
        innerIntent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        innerIntent.setType("image/*");
        startActivityForResult(innerIntent, REQUEST_CODE_SCAN_ALBUM);

    }


    /**
     * 点击闪光灯
     * mFlag = true 关闭状态下 ，点击打开闪光灯
     * mFlag = false 闪光灯打开状态下 ， 再次点击闪光灯，关闭闪光灯
     */
    protected void light() {
        if (mFlag) {      //关闭状态下，点击打开闪光灯，背景转换为为打开闪光灯状态
            mFlag = false;
            findViewById(R.id.image_lamp).setBackgroundResource(R.drawable.ic_light_open);
            mCameraManager.openLight();
        } else {//当闪光等为打开状态时，点击，则关闭闪光灯
            mFlag = true;
            findViewById(R.id.image_lamp).setBackgroundResource(R.drawable.ic_light_close);
            mCameraManager.offLight();
        }
    }

    /****************************
     * ＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋
     * //相册扫描释放
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Subclasses handle the select-park result through handleSelectPark.
            if (requestCode == mSelectParkMsg) {
                handleSelectPark(data);
            }
            if (requestCode == REQUEST_CODE_SCAN_ALBUM) {
                /**获取到图片的路径*/
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = null;
                try {
                    // Reads the file path from the DATA column of the picked image; if the
                    // provider returns no cursor, the URI's own path is used instead.
                    cursor = getContentResolver().query(data.getData(), proj, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        int column_index = cursor.getColumnIndex(proj[0]);
                        mPhotoPath = cursor.getString(column_index);
                        cursor.close();
                    } else {
                        mPhotoPath = data.getData().getPath();
                    }
                    // The loading dialog appears only if the path lookup did not throw; the
                    // runnable below dismisses it either way.
                    showDefaultLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Decoding is posted to innerHandler, and its outcome comes back on the same
                // handler as a message that innerHandlerDo passes to checkResult.
                innerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Result scanResult = null;
                        try {
                            scanResult = scanPayBizc.scanningImage(mPhotoPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 关闭loading
                        dismissLoadingDialog();
                        // A null result, whether the decoder found no code or threw, becomes
                        // decode_failed, which checkResult turns into the retry dialog.
                        if (scanResult == null) {
                            L.i(getClass(), "图片格式异常==============");
                            Message msg = innerHandler.obtainMessage();
                            msg.what = R.id.decode_failed;
                            msg.obj = "未能识别二维码图片";
                            innerHandler.sendMessage(msg);
                        } else {
                            L.i(getClass(), "二维码返回内容==============" + scanResult.toString());
                            Message msg = innerHandler.obtainMessage();
                            msg.what = R.id.decode_img_succeeded;
                            msg.obj = scanResult;
                            innerHandler.sendMessage(msg);
                        }
                    }
                });
            }

        }
    }

    /**
     * Request code for the select-park screen; RESULT_OK data for it goes to handleSelectPark.
     */
    final int mSelectParkMsg = 100;

    protected void handleSelectPark(Intent data) {

    }

    /**
     * 返回结果 ，执行不同的 页面
     */
    protected abstract void activityResult(String result, String type);

    /**
     * Dispatches to this activity through InnerHandlerInterface, so decode messages end up in
     * innerHandlerDo.
     */
    private GeneralUtil.InnerHandler innerHandler = new GeneralUtil.InnerHandler(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing pending callbacks keeps a queued album decode or result message from running
        // after the activity is gone.
        innerHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // Reset together with the released player; because the flag is static, a stale true
            // would otherwise block the beep on the next instance.
            playingNew = false;
        }
        // If no surface was ever created, the callback added in scanAgain is still registered and
        // is removed here.
        if (!isHasSurface) {
            SurfaceHolder holder = scanPreview.getHolder();
            holder.removeCallback(this);
        }
    }

    public void initCamera(SurfaceHolder surfaceHolder) {
        // Cleared first so that a failed open leaves getHandler returning null rather than a
        // handler for a closed camera.
        mainHandler = null;
        try {
            mCameraManager.openDriver(surfaceHolder);
            if (mainHandler == null) {
                mainHandler = new MainHandler(this, mCameraManager);
            }
        } catch (IOException ioe) {
            // An IOException while opening only logs; mainHandler stays null, and no preview or
            // decoding starts.
            Log.e(TAG, "相机被占用", ioe);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e(TAG, "Unexpected error initializing camera");
            // Any runtime failure, such as the camera being unavailable, shows the dialog whose
            // buttons both close the screen.
            displayFrameworkBugMessageAndExit();
        }
    }

    public void releaseCamera() {

        if (mainHandler != null) {
            // The handler, built over mCameraManager, is stopped before the camera driver closes;
            // both fields are then nulled so scanAgain rebuilds them.
            mainHandler.quitSynchronously();
            mainHandler = null;

        }
        if (mCameraManager != null) {
            mCameraManager.closeDriver();
            mCameraManager = null;
        }

    }

    private void checkPermissionCamera() {
        // This is set to true before the probe and cleared when the probe fails, so that neither
        // scanAgain nor surfaceCreated opens the camera and shows the dialog a second time.
        isOpenCamera = true;//默认允许打开相机
        Camera camera = null;
        try {
            // Opening and releasing camera 0 at once tests whether the camera can be used; any
            // exception, including one from a null camera, counts as unavailable.
            camera = Camera.open(0);
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            isOpenCamera = false;
            displayFrameworkBugMessageAndExit();
        }
        if (camera != null) {
            camera.release();
        }
    }

    /**
     * Calls AppOpsManager.noteOp through reflection and returns its mode, where 0 means allowed;
     * below KitKat, or when reflection fails, it also returns 0.
     */
    private int checkPermission(int op) {
        int mode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = manager.getClass().getDeclaredMethod("noteOp", int.class, int.class, String.class);
                method.setAccessible(true);
                Object[] ops = new Object[3];
                ops[0] = op;
                ops[1] = Binder.getCallingUid();
                ops[2] = getPackageName();
                Object result = method.invoke(manager, ops);
                if (result instanceof Integer) {
                    mode = (Integer) result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mode;
    }

    private void initBeepSound() {
        // Needs playBeep, which scanAgain sets just before; when it is false, or when the player
        // already exists, nothing is created.
        if (playBeep && mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            // The raw beep resource is played from its offset and length inside the APK's file
            // descriptor, at 20% volume on the music stream.
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file
                        .getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed load leaves mediaPlayer null, so playBeepSoundAndVibrate skips the
                // sound but still vibrates.
                mediaPlayer = null;
            }
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Clears the static guard when the beep ends, letting the next result play it again
            // from the start.
            playingNew = false;
            L.i("tag","mediaPlayer.seekTo(0);//播放监听完;"+playingNew);
        }
    };

    private void playBeepSoundAndVibrate() {
        // Start is skipped while a beep is still playing, so two results in quick succession give
        // one sound but two vibrations.
        if (playBeep && mediaPlayer != null && !playingNew) {
            mediaPlayer.start();
            playingNew = true;
            L.i("tag","mediaPlayer.start();"+playingNew);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * ＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋－＋
     *
     * @param requestCode
     * @param permissions
     * @param grantResults 系统检验摄像头权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The activity finishes whether or not the permission was granted.
                    finish();
                } else {
                    finish();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 弹出提示框，可关闭页面或跳转到应用设置页
     */
    private void displayFrameworkBugMessageAndExit() {
        // Both buttons close the scanner; the settings button first opens this app's details page
        // so the camera can be enabled there.
        new AlertDialog.Builder(this).setTitle(getString(R.string.qr_name))
                .setMessage(getString(R.string.string_message))
                .setNegativeButton(getString(R.string.i_know), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        getAppDetailSettingIntent();
                        finish();
                    }
                })
                .create().show();

    }

    /**
     * 跳转到应用详情页面
     */
    private void getAppDetailSettingIntent() {
        Intent intent = new Intent();
        // From API 9 the public app-details action with a package URI is used; API 8 and below
        // open the settings component directly with the package name as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
        }
        startActivity(intent);
    }

    /**
     * 检查扫描结果
     *
     * @param result
     */

    public void checkResult(final String result) {
        // Feedback comes before the emptiness check, so even an empty scan beeps and vibrates.
        playBeepSoundAndVibrate();
        if (TextUtils.isEmpty(result)) {
            T.showShort(mContext, "扫描失败！");
            return;
        } else {
            // The trimmed text is delivered 100 ms later through mainHandler, so this overload
            // needs the camera handler to be alive.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activityResult(result.trim(), scanType);
                }
            }, 100);
        }
    }

    /**
     * 在handler 返回不同来源的结果，判断结果是否成功
     *
     * @param message
     */
    public void checkResult(android.os.Message message) {
        playBeepSoundAndVibrate();
        String result = null;
        // decode_succeeded carries the text directly, while decode_img_succeeded carries a zxing
        // Result from the album path whose text is read out.
        if (message.what == R.id.decode_succeeded) {
            result = (String) message.obj;
        } else if (message.what == R.id.decode_img_succeeded) {
            Result scanResult = (Result) message.obj;
            result = scanResult.getText();
        } else if (message.what == R.id.decode_failed) {
            // An album picture that could not be decoded offers a retry that reopens the gallery;
            // the live preview is not restarted here.
            showPhotoDecodeFailDialog();
            return;
        }
        // Covers an empty text and any message type not matched above; preview decoding is
        // restarted through mainHandler.
        if (TextUtils.isEmpty(result)) {
            T.showShort(mContext, "扫描失败！");
            mainHandler.sendEmptyMessage(R.id.restart_preview);
        } else {
            // Unlike the String overload, this delivers the text untrimmed and without delay.
            activityResult(result, scanType);
        }
    }

    protected void showPhotoDecodeFailDialog(){
        JSGoodCommonDialog.Builder customBuilder = new JSGoodCommonDialog.Builder(
                CaptureBaseActivity.this);
        customBuilder.setCancelable(false).setMessage("扫描失败,请重试");
        customBuilder
                .setPositiveButton("重试",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                photo();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        customBuilder.create().show();
    }


    /**
     * Maps the on-screen crop view into camera-frame coordinates; with no CameraManager both
     * camera sizes are 0, and the rectangle collapses to all zeros.
     */
    public Rect initCrop() {
        int cameraWidth = 0;
        int cameraHeight = 0;
        if (mCameraManager != null) {
            // The resolution axes are swapped because the sensor frame is landscape while the
            // screen is fixed to portrait.
            cameraWidth = mCameraManager.getCameraResolution().y;
            cameraHeight = mCameraManager.getCameraResolution().x;
        }
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);
        int cropLeft = location[0];

        /**获取状态栏高度*/
        int statusHeight = getStatusBarHeight();

        /**获取剪取Rect的左上角坐标TOP*/
        int cropTop = (location[1] - statusHeight);

        /**获取CropView宽、高 */
        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();

        /**获取容器的宽、高 */
        int containerWidth = scanContainer.getWidth();
        // The crop view's position and size are scaled by the ratio of camera size to container
        // size, separately on each axis, with integer division rounding down.
        int containerHeight = scanContainer.getHeight();

        /**计算最终截取的矩形的左上角顶点x坐标 */
        int x = cropLeft * cameraWidth / containerWidth;
        /**计算最终截取的矩形的左上角顶点y坐标  */
        int y = cropTop * cameraHeight / containerHeight;

        /**计算最终截取的矩形的宽度 */
        int width = cropWidth * cameraWidth / containerWidth;
        /**计算最终截取的矩形的高度 */
        int height = cropHeight * cameraHeight / containerHeight;
        /**生成最终的截取的矩形 */
        mCropRect = new Rect(x, y, width + x, height + y);
        // Example: camera 1920×1080 (width 1080, height 1920), container 1080×2160, crop at left
        // 120 and top 400, 840 square. This gives x = 120, y = 400·1920/2160 = 355, width 840, and
        // height 746. A new Rect is returned, so changing it leaves mCropRect untouched.
        return new Rect(x, y, width + x, height + y);

    }

    private int getStatusBarHeight() {
        try {
            // Reads the internal status_bar_height dimension ID by reflection and resolves it in
            // pixels; any failure yields 0, so cropTop stays the crop view's raw window position.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged; execution continues to the camera check below.
        if (holder == null) {
            Log.e(TAG, "*** 没有添加SurfaceHolder的Callback");
        }
        // Opens the camera only on the first callback for a surface and only when the probe
        // succeeded; isHasSurface is set first, so a repeat callback is ignored.
        if (isOpenCamera) {
            if (!isHasSurface) {
                isHasSurface = true;
                initCamera(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e(TAG, "surfaceChanged: ");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next scanAgain waits for a new surfaceCreated instead of opening the
        // camera on a destroyed surface.
        isHasSurface = false;
    }

    @Override
    public void innerHandlerDo(android.os.Message msg) {
        L.e("tag","扫描处理------ScanActivity---innerHandlerDo");
        // Every innerHandler message, including decode_failed and decode_img_succeeded from the
        // album path, is routed through the Message overload of checkResult.
        checkResult(msg);
    }
}
