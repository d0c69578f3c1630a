/*
 * Short-lived bridge activity that a uni mini-program host launches to perform one native action
 * and report the result back. The static start methods pack extras into an Intent, using
 * UniAppIndex's top activity both to build and to launch it. onCreate reads the extras back into
 * fields and picks the action by event name: location permission and lookup, a WeChat mini-program
 * launch, share or customer-service chat, picking or shooting a photo with optional crop and
 * compression, or login. Results return through IUniMP events or UniAppEvent callbacks, and a
 * touch anywhere finishes the activity. Login depends on onResume re-checking the user and on an
 * EventBus subscription that is registered in onCreate and removed in onDestroy.
 */
package com.lorvelia.artisancat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorvelia.api.entity.user.TUser;
import com.lorvelia.artisancat.util.AppUtil;
import com.lorvelia.module.login.biz.ModuleLoginLoginHelper;
import com.lorvelia.module.login.event.ModuleLoginEventLogin;
import com.lorvelia.module.login.utils.ModuleLoginUserManager;
import com.lorvelia.supreme.sdk.imageloader.TSDKImageLoader;
import com.lorvelia.supreme.sdk.imageloader.listener.TSDKBitmapRequestListener;
import com.lorvelia.supreme.sdk.imageloader.target.TSDKBitmapTarget;
import com.lorvelia.supreme.sdk.utils.TSDKActivityUtils;

import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.DCUniMPJSCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UniAppEventActivity extends BaseActivity {
    // uni小程序id
    private String uniAppId = "";
    //事件名称
    private String eventName = "";
    // miniProgUserName
    private String userName = "";
    // 跳转的path
    private String path = "";
    // 小程序类型 ：0 正式版，1 测试版，2 体验版。
    private int miniprogramType;
    // 客服id
    private String corpId = "";
    // 客服url
    private String url = "";
    //分享标题
    private String title = "";
    //分享描述
    private String desc = "";
    //图片Url
    private String thumbData = "";
    //分享H5地址
    private String h5Url = "";
    /**
     * A value of 0 opens the photo picker and any other value opens the camera, but only on the
     * no-crop path of album(). The fields above start as empty strings, yet onCreate overwrites
     * them with getStringExtra, which yields null for any extra the chosen start method did not
     * put.
     */
    private int mediaOpenType;
    /**
     * Hidden until the user agrees in the location-permission dialog; it then shows the permission
     * reason while the system request is on screen.
     */
    private TextView permissionTextView;

    private final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * 启动Activity
     *
     * @param eventName 事件名称
     * @param uniAppId  uniAppID
     */
    public static void start(String eventName, String uniAppId) {
        // Sends only the id and the event name, so this suits events that need no other input;
        // every extra key written by these starters must match the key read back in onCreate.
        Intent intent = new Intent(UniAppIndex.getTopActivity(), UniAppEventActivity.class);
        intent.putExtra("uniAppId", uniAppId);
        intent.putExtra("eventName", eventName);
        UniAppIndex.getTopActivity().startActivity(intent);
    }

    /**
     * The crop flag only takes effect here: when disableCrop is false, album() always opens the
     * picker and ignores mediaOpenType, so the camera is reachable only with disableCrop true and
     * a non-zero open type.
     */
    public static void startAlbumCamera(String eventName, String uniAppId, int mediaOpenType
            , boolean disableCrop) {
        Intent intent = new Intent(UniAppIndex.getTopActivity(), UniAppEventActivity.class);
        intent.putExtra("uniAppId", uniAppId);
        intent.putExtra("eventName", eventName);
        intent.putExtra("openType", mediaOpenType);
        intent.putExtra("disableCrop", disableCrop);
        UniAppIndex.getTopActivity().startActivity(intent);
    }

    /**
     * 小程序跳转
     *
     * @param eventName
     * @param uniAppId
     * @param path
     * @param userName
     * @param miniprogramType
     */
    public static void startMiniProgram(String eventName, String uniAppId, String path
            , String userName, int miniprogramType) {
        Intent intent = new Intent(UniAppIndex.getTopActivity(), UniAppEventActivity.class);
        intent.putExtra("uniAppId", uniAppId);
        intent.putExtra("eventName", eventName);
        intent.putExtra("path", path);
        intent.putExtra("userName", userName);
        intent.putExtra("miniprogramType", miniprogramType);
        UniAppIndex.getTopActivity().startActivity(intent);
    }

    /**
     * 分享小程序
     *
     * @param eventName
     * @param uniAppId
     * @param path
     * @param userName
     * @param miniprogramType
     * @param title
     * @param desc
     * @param thumbData
     * @param h5Url
     */
    public static void startMiniShare(String eventName, String uniAppId, String path
            , String userName, int miniprogramType, String title, String desc, String thumbData, String h5Url) {
        // thumbData is an image address that handlerShareImage loads and compresses, not raw
        // thumbnail bytes.
        Intent intent = new Intent(UniAppIndex.getTopActivity(), UniAppEventActivity.class);
        intent.putExtra("uniAppId", uniAppId);
        intent.putExtra("eventName", eventName);
        intent.putExtra("path", path);
        intent.putExtra("userName", userName);
        intent.putExtra("miniprogramType", miniprogramType);
        intent.putExtra("title", title);
        intent.putExtra("desc", desc);
        intent.putExtra("thumbData", thumbData);
        intent.putExtra("h5Url", h5Url);
        UniAppIndex.getTopActivity().startActivity(intent);
    }

    /**
     * corpId and url are copied unchanged into the WeChat customer-service chat request built in
     * goMiniContact.
     */
    public static void startMiniContact(String eventName, String uniAppId, String corpId, String url) {
        Intent intent = new Intent(UniAppIndex.getTopActivity(), UniAppEventActivity.class);
        intent.putExtra("uniAppId", uniAppId);
        intent.putExtra("eventName", eventName);
        intent.putExtra("corpId", corpId);
        intent.putExtra("url", url);
        UniAppIndex.getTopActivity().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_activity);
        //注册EventBus
        EventBus.getDefault().register(this);
        permissionTextView = findViewById(R.id.permission_trip_tv);
        // init runs before the extras are read, so it must not depend on any of the fields below.
        init();
        Intent intent = getIntent();
        if (intent != null) {
            uniAppId = getIntent().getStringExtra("uniAppId");
            eventName = getIntent().getStringExtra("eventName");
            userName = getIntent().getStringExtra("userName");
            path = getIntent().getStringExtra("path");
            corpId = getIntent().getStringExtra("corpId");
            url = getIntent().getStringExtra("url");
            // An absent miniprogramType falls back to 0, which the field comment lists as the
            // release build.
            miniprogramType = getIntent().getIntExtra("miniprogramType", 0);
            title = getIntent().getStringExtra("title");
            desc = getIntent().getStringExtra("desc");
            thumbData = getIntent().getStringExtra("thumbData");
            h5Url = getIntent().getStringExtra("h5Url");

            mediaOpenType = getIntent().getIntExtra("openType", 0);
            // Defaults to true when the extra is absent, so any start method other than
            // startAlbumCamera lands on the no-crop path.
            disableCrop = getIntent().getBooleanExtra("disableCrop", true);
        }
        // Unmatched names reach the default branch, which starts nothing and never calls finish,
        // so the activity stays open until the user touches it.
        switch (eventName) {
            case UniAppEvent.UNI_EVENT_GET_LOCATION:
                requestPermissions();
                break;
            case UniAppEvent.UNI_EVENT_GO_MIN:
                goMin();
                break;
            case UniAppEvent.UNI_EVENT_MINI_GO_SHARE:
                goShare();
                break;
            case UniAppEvent.UNI_EVENT_MINI_CONTACT:
                goMiniContact();
                break;
            case UniAppEvent.UNI_EVENT_BIZ_ALBUM:
                album();
                break;
            case UniAppEvent.UNI_EVENT_BIZ_LOGIN:
                login();
                break;
            default:
                break;
        }

        Log.d(UniAppEventActivity.class.getSimpleName(), "onCreate() bbc>> with: uniAppId = [" + uniAppId + "] eventName = [" + eventName + "]");
    }

    private boolean disableCrop;

    /**
     * With disableCrop true the image is compressed straight away; with false, the picked image
     * first goes through system crop and comes back as a bitmap.
     */
    private void album() {
        if (disableCrop) {
            getAppImageFile();
        } else {
            getAppChooseAvatarUrl();
        }
    }

    private void getAppChooseAvatarUrl() {
        Utils.openSystemPhotoPicker(this);
    }

    private void getAppImageFile() {
        // Type 0 returns right after opening the picker, leaving currentPhotoPath unset; the
        // camera branch is the only one that fills it for the result handler.
        if (mediaOpenType == 0) {
            Utils.openSystemPhotoPicker(this);
            return;
        }
        try {
            File photoFile = Utils.createImageFile(this);
            Utils.openSystemCamera(this, photoFile);
            // The path is set only if creating the file and opening the camera both succeed. If
            // they fail, the failure toast shows and the activity closes.
            currentPhotoPath = photoFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private Handler handler;
    private boolean isOpenWeb;

    private void init() {
        StatusBarUtil.setTransparent(this);
    }

    /**
     * 获取定位
     */
    private void getLocation() {
        // Only the latitude and longitude reach sendLocation; the BDLocation argument is dropped.
        LocationHelper.getInstance().startLocation(new OnLocationCallback() {
            @Override
            public void onLocationCallback(BDLocation bdLocation, double latitude, double longitude) {
                sendLocation(latitude, longitude);
            }
        }, uniAppId);

    }

    /**
     * 定位回调
     *
     * @param latitude
     * @param longitude
     */
    private void sendLocation(double latitude, double longitude) {
        // If no running mini-program is registered under uniAppId, nothing is sent and only the
        // log line runs.
        IUniMP uni = UniAppIndex.getUni(uniAppId);
        if (uni != null) {
            // A 0,0 pair, which is what the refusal paths pass in, stores a zero location as the
            // helper's temporary value instead of sending anything.
            if (latitude == 0.0 && longitude == 0.0) {
                BDLocation bdLocation = new BDLocation();
                bdLocation.setLatitude(0);
                bdLocation.setLongitude(0);
                LocationHelper.getInstance().setLocationTemp(bdLocation);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            // The event goes out only when both coordinates are strictly positive; for example 0,0
            // from a refusal, or any negative value, sends nothing.
            if (latitude > 0 && longitude > 0) {
                uni.sendUniMPEvent("app-update_locationinfo", UniAppEvent.createCallBackObj(jsonObject));
            }
        }
        Log.d(UniAppEventActivity.class.getSimpleName(), "onLocationCallback() bbc>> with: latitude = [" + latitude + "] longitude = [" + longitude + "]");
    }

    /**
     * 跳转小程序
     */
    private void goMin() {
        // Both the agree and the cancel handlers call finish, so the activity closes whatever the
        // user picks, and the launch request is sent only when WeChat is installed.
        AppUtil.showDialog(this, AppUtil.OPEN_WECHAT_TITLE, AppUtil.LEAVE_FOR_WECHAT_MESSAGE, "同意", "取消", (dialog, which) -> {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(AppCat.getAppCatContext(), AppUtil.WX_APP_ID);
            if (wxapi.isWXAppInstalled()) {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = userName; // 原始id
                req.path = path;   // 拉起小程序页面的可带参路径
                req.miniprogramType = miniprogramType;
                wxapi.sendReq(req);
            } else {
                AppUtil.showToast("请先安装微信");
            }
            finish();
        }, (dialog, which) -> {
            finish();
        });
    }

    /**
     * 分享小程序
     */
    private void goShare() {
        handlerShareImage();
    }

    private void goMiniContact() {
        // Mirrors goMin, but sends a customer-service chat request built from corpId and url
        // instead of a mini-program launch.
        AppUtil.showDialog(this, AppUtil.OPEN_WECHAT_TITLE, AppUtil.LEAVE_FOR_WECHAT_MESSAGE, "同意", "取消", (dialog, which) -> {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(AppCat.getAppCatContext(), AppUtil.WX_APP_ID);
            if (wxapi.isWXAppInstalled()) {
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = corpId;
                req.url = url;
                wxapi.sendReq(req);
            } else {
                AppUtil.showToast("请先安装微信");
            }
            finish();
        }, (dialog, which) -> {
            finish();
        });
    }

    /**
     * 获取位置权限
     */
    private void requestPermissions() {
        // Asks for fine and coarse location together; onGranted starts the lookup only when the
        // all flag confirms both were granted.
        XXPermissions.with(this)
                .permission(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION)
                .interceptor(new OnPermissionInterceptor() {
                    @Override
                    public void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
                        // The interceptor puts an explanation dialog in front of the system
                        // prompt, and the real request starts only from its agree button.
                        AppUtil.showDialog(UniAppEventActivity.this, AppUtil.LOCATION_PERMISSION_TITLE, AppUtil.LOCATION_PERMISSION_REASON, "同意", "不同意",
                                (dialog, which) -> {
                                    permissionTextView.setText(AppUtil.LOCATION_PERMISSION_REASON);
                                    permissionTextView.setVisibility(View.VISIBLE);
                                    // Calls the interface's default implementation, which performs
                                    // the actual system permission request.
                                    OnPermissionInterceptor.super.launchPermissionRequest(activity, allPermissions, callback);
                                }, (dialog, which) -> {
                                    // Refusing here skips the system prompt entirely, still
                                    // reports the 0,0 sentinel, and closes the activity.
                                    sendLocation(0, 0);
                                    finish();
                                });
                    }
                })
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            getLocation();
                        }
                        // finish runs right after the lookup starts, so the later location
                        // callback relies only on uniAppId and UniAppIndex, not on this activity's
                        // views.
                        finish();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Each denial first reports 0,0; the settings dialog follows only when the
                        // denial is permanent.
                        sendLocation(0, 0);
                        // For a permanent denial the dialog's agree button opens the app's
                        // permission settings page, and its other button closes the activity.
                        if (never) {
                            AppUtil.showDialog(UniAppEventActivity.this, AppUtil.LOCATION_PERMISSION_TITLE, AppUtil.LOCATION_PERMISSION_DENIED_MESSAGE, "同意", "不同意", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 被永久拒绝，跳转到应用权限系统设置页面
                                    XXPermissions.startPermissionActivity(UniAppEventActivity.this, permissions);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Request code compared in onActivityResult; the result restarts location and closes the
     * activity.
     */
    private static final int OPEN_GPS_FOR_RESULT_SET = 1025;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //GPS设置返回
        if (requestCode == OPEN_GPS_FOR_RESULT_SET) {
            LocationHelper.getInstance().startLocation();
            finish();
        }
        // 相册选择返回
        if (requestCode == 1 && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                if (disableCrop) {
                    handleLubanUri(uri);
                    finish();
                } else {
                    Utils.startSystemCrop(this, uri);
                }
            }
        }

        // 裁剪返回
        if (requestCode == 2) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bm = extras.getParcelable("data");
                    handleBitmap(bm);
                }
            }
            finish();
        }
        // 拍照返回
        if (requestCode == 3) {
            // The captured file is compressed only if the camera returned RESULT_OK and
            // getAppImageFile had stored a path; otherwise the activity simply closes.
            if (resultCode == RESULT_OK && !TextUtils.isEmpty(currentPhotoPath)) {
                handleLubanFile(currentPhotoPath);
            }
            finish();
        }
    }

    private String currentPhotoPath;

    /**
     * Writes the cropped bitmap to a file through Utils and passes that path to the photo
     * callback; a null bitmap or an empty path shows the failure toast instead.
     */
    private void handleBitmap(Bitmap bm) {
        if (bm == null) {
            Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        String imagePath = Utils.getImageByBitmap(bm);
        if (!TextUtils.isEmpty(imagePath)) {
            UniAppEvent.getInstance().callbackSelectPhoto(imagePath);
        } else {
            Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared end point of both Luban flows: onSuccess passes the compressed file and onError
     * passes null, so either a path reaches callbackSelectPhoto or the failure toast shows.
     */
    private void handleFile(File file) {
        if (file == null) {
            Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(file.getAbsolutePath())) {
            UniAppEvent.getInstance().callbackSelectPhoto(file.getAbsolutePath());
        } else {
            Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleLubanUri(Uri uri) {
        // The picked content is first copied into the cache directory under a name built from the
        // current milliseconds plus ".png", so Luban can work on a real file instead of the
        // content Uri.
        File file = Utils.readUrlFile(this, uri, Utils.getCacheDir(this).getAbsolutePath() + "/" + System.currentTimeMillis() + ".png");
        // ignoreBy(100) sets Luban's size threshold in kilobytes; files below it are handed back
        // without compression.
        Luban.with(this)
                .load(file)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        handleFile(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleFile(null);
                    }
                }).ignoreBy(100).launch();
    }

    private void handleLubanFile(String filePath) {
        // Same compression flow as handleLubanUri, but it starts from the camera file path and
        // needs no copy first.
        Luban.with(this)
                .load(filePath)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        handleFile(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleFile(null);
                    }
                }).ignoreBy(100).launch();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself closes it, which also lets the user dismiss
        // states that never call finish.
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 用TSDKImageLoader加载缩略图并分享小程序
     */
    public void handlerShareImage() {
        // The thumbnail is loaded at 200 by 200 pixels; onError is empty, so a failed load neither
        // shares nor finishes.
        TSDKImageLoader.with(this).load(thumbData).resizePX(200, 200).loaderListener(new TSDKBitmapRequestListener() {
            @Override
            public void onReady(Bitmap bitmap) {
                if (bitmap != null) {
                    // Caps the JPEG at 28 × 1024 = 28,672 bytes. The result can still be larger
                    // when even quality 0 exceeds that, and it is null for an empty bitmap.
                    byte[] bytes = UniAppEventActivity.compressByQualityFix(bitmap, 28 * 1024);
                    shareMiniProgramInternal(bytes);
                }
                // finish runs even when the bitmap is null, in which case nothing is shared.
                finish();
            }

            @Override
            public void onLoading(int progress) {

            }

            @Override
            public void onError(String error) {

            }
        }).into(new TSDKBitmapTarget() {
            @Override
            public void onResourceReady(Bitmap bitmap) {

            }
        });
    }

    private void shareMiniProgramInternal(byte[] thumbData) {
        // Uses AppUtil.WX_APP_ID, the same id that goMin and goMiniContact use, and not this
        // class's own WX_APP_ID field.
        IWXAPI api = WXAPIFactory.createWXAPI(this, AppUtil.WX_APP_ID); //第一步：获取微信api

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();//第二步：初始化一个WXMiniProgramObject，注意填充参数
        miniProgramObj.miniprogramType = miniprogramType;
        miniProgramObj.userName = userName; //微信小程序的用户名（原始id）
        miniProgramObj.path = path; // 微信小程序的页面路径
        // This fixed address is used only as a fallback; a non-empty h5Url replaces it.
        miniProgramObj.webpageUrl = "http://www.shop-site.example/"; //微信小程序网页跳转地址

        if (!TextUtils.isEmpty(h5Url)) {
            miniProgramObj.webpageUrl = h5Url;
        }

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);   //第三步：初始化一个WXMediaMessage,传入刚创建的WXMiniProgramObject
        // Titles longer than 500 characters are cut to their first 500; null or shorter titles
        // pass through unchanged.
        if (!TextUtils.isEmpty(title) && title.length() > 500) {
            msg.title = title.substring(0, 500);  //微信小程序消息 title
        } else {
            msg.title = title;  //微信小程序消息 title
        }

        // Descriptions follow the same rule with a 1000-character limit.
        if (!TextUtils.isEmpty(desc) && desc.length() > 1000) {
            msg.description = desc.substring(0, 1000); //微信小程序消息 desc
        } else {
            msg.description = desc; //微信小程序消息 desc
        }

        msg.thumbData = thumbData;//缩略图
        SendMessageToWX.Req req = new SendMessageToWX.Req();  //第四步：构造发送请求
        req.transaction = "";
        req.message = msg;
        // The session scene sends the card to a chat picked inside WeChat.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req); //第五步：调用api接口，发送数据到微信
    }

    private static boolean isEmptyBitmap(Bitmap src) {
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }

    /**
     * 二分查找JPEG压缩质量，使结果尽量接近maxByteSize
     */
    public static byte[] compressByQualityFix(final Bitmap src, final long maxByteSize) {
        // A null bitmap, a zero width or height, or a non-positive limit all return null rather
        // than bytes.
        if (isEmptyBitmap(src) || maxByteSize <= 0) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        src.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // If the quality-100 output already fits, it is returned as is without any search.
        if (baos.size() > maxByteSize) {
            baos.reset();
            src.compress(Bitmap.CompressFormat.JPEG, 0, baos);
            // If even quality 0 is at or above the limit, no quality can fit, so the smallest
            // output is returned even though it is oversized.
            if (baos.size() >= maxByteSize) {
                return baos.toByteArray();
            } else {
                // Quality 0 fits and 100 does not, so the search runs over 0..99 for the highest
                // quality whose size stays within the limit.
                int start = 0;
                int end = quality - 1;
                int mid = 0;
                while (start <= end) {
                    boolean equal = start == end;
                    // mid rounds up, so it is always above start while start < end, and the range
                    // keeps shrinking. For example start=50 and end=99 give mid 75; at start equal
                    // to end, (2s+1)/2 equals s.
                    mid = (start + end + 1) / 2;
                    baos.reset();
                    src.compress(Bitmap.CompressFormat.JPEG, mid, baos);
                    // On the final step the buffer is refilled at the settled quality before
                    // breaking, so it holds that encoding.
                    if (equal) break;
                    long len = baos.size();
                    // An exact match stops the search early, with the buffer still holding that
                    // output.
                    if (len == maxByteSize) {
                        break;
                    } else if (len > maxByteSize) {
                        end = mid - 1;
                    } else {
                        // start moves to mid rather than mid+1 because mid itself fits and may be
                        // the answer.
                        start = mid;
                    }
                }
            }
        }
        // Returns whatever the buffer last holds: the quality-100 output, the quality-0 output, or
        // the output at the quality the search settled on.
        return baos.toByteArray();
    }

    //------------------------------------for---biz.login------------------------------------

    private static final int REQUEST_USER_LOGIN = 4;

    /**
     * Same extras as start(); the login flow needs only the event name, which also picks the JS
     * callback that receives the user.
     */
    public static void startLogin(String eventName, String uniAppId) {
        Intent intent = new Intent(UniAppIndex.getTopActivity(), UniAppEventActivity.class);
        intent.putExtra("uniAppId", uniAppId);
        intent.putExtra("eventName", eventName);
        UniAppIndex.getTopActivity().startActivity(intent);
    }

    /**
     * 登录
     */
    private void login() {
        // The login result is not read in onActivityResult; it is picked up when onResume calls
        // setUserCallback.
        new ModuleLoginLoginHelper().loginAuth(this, REQUEST_USER_LOGIN);
    }

    /**
     * 初始化用户信息
     */
    private void setUserCallback() {
        // Runs on every onResume of a login event, including the first resume right after
        // onCreate, when the user may not be logged in yet.
        final TUser user = ModuleLoginUserManager.getInstance().getUser();
        // invalidateUser is called with the current user, even when that user is null, before the
        // null check below.
        ModuleLoginUserManager.getInstance().invalidateUser(user);
        if (user != null) {
            Log.d(UniAppEventActivity.class.getSimpleName(), "setUserCallback() bbc>>");
            DCUniMPJSCallback callback = UniAppEvent.getInstance().getEventJSCall(eventName);
            JSONObject json = new JSONObject();
            json.put("uid", user.getUserId());
            json.put("accountId", user.getAccountId());
            json.put("token", user.getToken());
            json.put("phoneId", user.getPhoneId());
            json.put("nickName", user.getNick());
            json.put("avatarUrl", user.getAvatar());
            json.put("phoneNumber", user.getPhoneNumber());

            // invokeAndKeepAlive keeps the JS callback usable after this call; the JSON is wrapped
            // with status 200 and an empty message, then the activity closes.
            callback.invokeAndKeepAlive(UniAppEvent.createCallBackObj(json, 200, ""));
            finish();
        } else {
            // With no user yet, the activity waits one second and then decides whether to close,
            // so a login screen opened on top can keep it alive.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity topActivity = TSDKActivityUtils.getTopActivity();
                    Log.d(UniAppEventActivity.class.getSimpleName() + "1", "run() bbc>> 其他登陆方式,不用关闭跳板页面 000 " + topActivity);
                    // An H5 login opened by onEvent sets isOpenWeb; this check clears that flag
                    // and skips closing once, so the next resume checks again.
                    if (isOpenWeb) {
                        isOpenWeb = false;
                    } else {
                        // Closes only when this activity is back on top, meaning no other login
                        // screen covered it within the second.
                        if (topActivity instanceof UniAppEventActivity) {
                            finish();
                        }
                    }
                }
            }, 1000);
        }
    }

    public Handler getHandler() {
        // Created lazily on first use; a no-argument Handler binds to the calling thread's looper,
        // here the main thread via onResume.
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(UniAppEventActivity.class.getSimpleName(), "onResume() bbc>>");
        // Uses eventName.equals, so eventName must be non-null at this point.
        if (eventName.equals(UniAppEvent.UNI_EVENT_BIZ_LOGIN)) {
            setUserCallback();
        }
    }

    /**
     * 接受登陆事件
     *
     * @param eventModuleLogin 登陆结果
     */
    @Subscribe
    public void onEvent(ModuleLoginEventLogin eventModuleLogin) {
        // 需要打开H5页面登录
        if (eventModuleLogin.type == 22) {
            // Only a non-empty router starting with "http" opens the web page; isOpenWeb then
            // tells the pending delayed check in setUserCallback not to close the activity.
            if (!TextUtils.isEmpty(eventModuleLogin.router) && eventModuleLogin.router.startsWith("http")) {
                WebActivity.start(this, eventModuleLogin.router);
                isOpenWeb = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }
}
