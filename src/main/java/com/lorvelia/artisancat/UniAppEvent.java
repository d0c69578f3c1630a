/*
 * Receives events from the uni mini-program engine, records the latest JS callback for each event
 * name, and dispatches on the name to a handler. Some handlers answer at once through the
 * createCallBackObj envelope: public params, app info, AI picture and phone. Others hand the work
 * to UniAppEventActivity, LocationHelper or system intents. Photo selection keeps its callback in
 * an instance field until callbackSelectPhoto delivers a file path. All callers share one eagerly
 * created instance through getInstance.
 */
package com.lorvelia.artisancat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorvelia.api.network.TCommonParamsManager;
import com.lorvelia.artisancat.util.AppUtil;
import com.lorvelia.artisancat.util.ChannelManager;
import com.lorvelia.module.login.utils.ModuleLoginUserManager;

import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 接收uniapp中引擎调用
 */
public class UniAppEvent implements IOnUniMPEventCallBack {

    /**
     * 定位
     */
    public static final String UNI_EVENT_GET_LOCATION = "map.getLocation";
    /**
     * 相册
     */
    public static final String UNI_EVENT_BIZ_ALBUM = "biz.album";
    /**
     * 登录
     */
    public static final String UNI_EVENT_BIZ_LOGIN = "biz.login";
    public static final String UNI_EVENT_BIZ_LOGIN_OUT = "biz.loginOut";
    /**
     * 公共参数
     */
    public static final String UNI_EVENT_PARAMS = "uni.getPublicParams";
    /**
     * AI识图检索
     */
    public static final String UNI_EVENT_BIZ_AI_PICTURE_CAMERA = "biz.aiPictureCamera";
    public static final String UNI_EVENT_UNI_MINI_PROGRESS_EXIT = "uni.miniProgressExit";
    public static final String UNI_EVENT_UNI_CALL_PHONE = "uni.callPhone";
    public static final String UNI_EVENT_APP_INFO = "uni.getAppInfo";
    public static final String UNI_EVENT_MINI_CONTACT = "uni.miniContact";
    public static final String UNI_EVENT_MINI_GO_SHARE = "min.goShare";
    public static final String UNI_EVENT_GO_MIN = "min.goMin";
    public static final String UNI_EVENT_MANAGE_APP_PERMISSION = "biz.openSystemAppNotification";

    /**
     * Created when the class loads; getInstance returns this same object.
     */
    public static UniAppEvent instance = new UniAppEvent();
    /**
     * 缓存事件 相对应的 前端callback回调
     */
    private static final Map<String, DCUniMPJSCallback> eventJSCallMap = new HashMap<>();

    /**
     * Holds the callback of the most recent album request so callbackSelectPhoto can answer it
     * later; a new request replaces it.
     */
    private DCUniMPJSCallback selectPhotoCallback;

    public static UniAppEvent getInstance() {
        return instance;
    }

    public DCUniMPJSCallback getEventJSCall(final String event) {
        return eventJSCallMap.get(event);
    }

    /**
     * @param appId     appid
     * @param event     事件名称
     * @param data      事件参数
     * @param callback 回调对象
     */
    @Override
    public void onUniMPEventReceive(String appId, final String event, Object data, DCUniMPJSCallback callback) {
        // The callback is recorded before the switch, so even event names no case handles get an
        // entry.
        eventJSCallMap.put(event, callback);
        Log.d("UniAppEvent", "onUniMPEventReceive() console bbc>> 总线: uniAppId = [" + appId + "], eventName = [" + event + "], eventData = [" + data + "], callback = [" + callback + "]");
        // Names that match no case are ignored, and their callback is never invoked.
        switch (event) {
            // 定位
            case UniAppEvent.UNI_EVENT_GET_LOCATION:
                getLocation(appId, event, data, callback);
                break;
            // 相册、相机
            case UniAppEvent.UNI_EVENT_BIZ_ALBUM:
                selectPhoto(appId, event, data, callback);
                break;
            // 登录
            case UniAppEvent.UNI_EVENT_BIZ_LOGIN:
                login(appId, event, data, callback);
                break;
            // 登出
            case UniAppEvent.UNI_EVENT_BIZ_LOGIN_OUT:
                // The user is cleared but no reply is sent to the callback.
                ModuleLoginUserManager.getInstance().clearUser();
                break;
            // 公共参数
            case UniAppEvent.UNI_EVENT_PARAMS:
                getPublicParams(appId, event, data, callback);
                break;
            // AI识图检索
            case UniAppEvent.UNI_EVENT_BIZ_AI_PICTURE_CAMERA:
                aiPictureCamera(appId, event, data, callback);
                break;
            // 退出小程序容器
            case UNI_EVENT_UNI_MINI_PROGRESS_EXIT:
                UniAppIndex.moveTaskToBack();
                break;
            // 拨打手机号
            case UNI_EVENT_UNI_CALL_PHONE:
                callPhone(appId, event, data, callback);
                break;
            // AppInfo
            case UNI_EVENT_APP_INFO:
                getAppInfo(appId, event, data, callback);
                break;
            // 打开小程序
            case UNI_EVENT_GO_MIN:
                goMin(appId, event, data, callback);
                break;
            // 匠猫小程序调小程序通讯
            case UNI_EVENT_MINI_CONTACT:
                goMiniContact(appId, event, data, callback);
                break;
            //打开分享小程序
            case UNI_EVENT_MINI_GO_SHARE:
                goShare(appId, event, data, callback);
                break;
            case UNI_EVENT_MANAGE_APP_PERMISSION:
                manageAppPermission();
                break;
        }
    }

    private void login(String appId, String event, Object data, DCUniMPJSCallback callback) {
        // The callback is not used here; it stays reachable through the map entry stored under
        // event.
        UniAppEventActivity.startLogin(event, appId);
    }

    /**
     * AI识图检索
     */
    private void aiPictureCamera(String appId, String event, Object data, DCUniMPJSCallback callback) {
        JSONObject result = new JSONObject();
        result.put("imageUrl", "");
        result.put("operate", 0);
        // Replies at once with a fixed empty imageUrl and operate 0 under status 200;
        // invokeAndKeepAlive leaves the callback usable for later calls.
        callback.invokeAndKeepAlive(createCallBackObj(result, 200, ""));
    }

    /**
     * 调用相册、相机选择拍照
     */
    private void selectPhoto(String appId, String event, Object data, DCUniMPJSCallback callback) {
        this.selectPhotoCallback = callback;
        // Data is cast straight to JSONObject. openType falls back to 0 when absent because
        // getIntValue is used, while disableCrop is unboxed from a Boolean, so that key must be
        // present.
        JSONObject json = (JSONObject) data;
        final int openType = json.getIntValue("openType");
        final boolean disableCrop = json.getBoolean("disableCrop");
        UniAppEventActivity.startAlbumCamera(event, appId, openType, disableCrop);
    }

    public void callbackSelectPhoto(String filePath) {
        // Nothing is sent before any album request or for a null or empty path; keep-alive lets
        // one request receive more than one result.
        if (selectPhotoCallback != null && !TextUtils.isEmpty(filePath)) {
            selectPhotoCallback.invokeAndKeepAlive(createCallBackObj(filePath, 200, ""));
        }
    }

    private void manageAppPermission() {
        // Tries to launch each of two vendor security apps by package name in turn and stops at
        // the first one installed. Only when neither exists does it open this app's system details
        // settings page, built from its own package name.
        Activity activity = UniAppIndex.getTopActivity();
        Intent intent;
        String packageName = "com.iqoo.secure";
        intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
            return;
        }
        packageName = "com.oppo.safe";
        intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
            return;
        }
        intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));//应用包名
        activity.startActivity(intent);// 打开对应的应用设置页面
    }

    /**
     * 拨打电话
     */
    private void callPhone(String appId, String event, Object data, DCUniMPJSCallback callback) {
        final JSONObject json = (JSONObject) data;
        String phone = json.getString("phone");
        // An empty or missing phone gives a toast and returns without invoking the callback.
        if (TextUtils.isEmpty(phone)) {
            AppUtil.showToast("手机号不能为空");
            return;
        }
        // Success is reported before the dialer is started, so the reply does not depend on
        // AppUtil.callPhone.
        callback.invoke(createCallBackObj("", 200, ""));
        AppUtil.callPhone(UniAppIndex.getTopActivity(), phone);
    }

    /**
     * 检测 有无安装微信 出 是 启动小程序 否 吐司提示安装
     */
    private void goMin(String appId, String event, Object data, DCUniMPJSCallback callback) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(AppCat.getAppCatContext(), AppUtil.WX_APP_ID);
        // The callback is never invoked here. If WeChat is missing, a toast is shown; if data is
        // not a JSONObject, nothing happens. Missing string keys pass on as null, and
        // miniprogramType falls back to 0.
        boolean isWXAppInstalled = iwxapi.isWXAppInstalled();
        if (isWXAppInstalled) {
            if (data instanceof JSONObject) {
                JSONObject json = (JSONObject) data;
                String userName = json.getString("userName");
                int type = json.getIntValue("miniprogramType");
                String path = json.getString("path");
                UniAppEventActivity.startMiniProgram(event, appId, path, userName, type);
            }
        } else {
            AppUtil.showToast("请先安装微信");
        }
    }

    /**
     * 检测 有无安装微信 出 是 启动小程序 否 吐司提示安装
     */
    private void goShare(String appId, String event, Object data, DCUniMPJSCallback callback) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(AppCat.getAppCatContext(), AppUtil.WX_APP_ID);
        // Same WeChat gate as goMin; the seven share fields go to UniAppEventActivity as read,
        // with null for missing strings and 0 for a missing miniprogramType.
        boolean isWXAppInstalled = iwxapi.isWXAppInstalled();
        if (isWXAppInstalled) {
            if (data instanceof JSONObject) {
                JSONObject json = (JSONObject) data;
                String userName = json.getString("userName");
                String title = json.getString("title");
                String desc = json.getString("desc");
                String path = json.getString("path");
                String h5Url = json.getString("h5Url");
                String thumbData = json.getString("thumbData");
                int type = json.getIntValue("miniprogramType");
                UniAppEventActivity.startMiniShare(event, appId, path, userName, type, title, desc, thumbData, h5Url);
            }
        } else {
            AppUtil.showToast("请先安装微信");
        }
    }

    /**
     * 检测 有无安装微信 出 是 启动小程序 否 吐司提示安装
     */
    private void goMiniContact(String appId, String event, Object data, DCUniMPJSCallback callback) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(AppCat.getAppCatContext(), AppUtil.WX_APP_ID);
        // Same WeChat gate as goMin; only corpId and url are read, and no reply is sent.
        boolean isWXAppInstalled = iwxapi.isWXAppInstalled();
        if (isWXAppInstalled) {
            if (data instanceof JSONObject) {
                JSONObject json = (JSONObject) data;
                String corpId = json.getString("corpId");
                String url = json.getString("url");
                UniAppEventActivity.startMiniContact(event, appId, corpId, url);
            }
        } else {
            AppUtil.showToast("请先安装微信");
        }
    }

    private void getPublicParams(String appId, String event, Object data, DCUniMPJSCallback callback) {
        if (callback != null) {
            // Copying into a new HashMap means the two source ids are added to this copy only. If
            // the shared params already hold those keys, the values from Utils overwrite them.
            Map<String, String> map = new HashMap<>(TCommonParamsManager.getPublicParams());
            map.put("pro_s_sourceid", Utils.getProSSourceId());
            map.put("pro_sourceid", Utils.getProSourceId());
            // fastjson turns the String map into a JSONObject whose fields are the map entries.
            JSONObject jsonData = (JSONObject) JSONObject.toJSON(map);
            callback.invoke(createCallBackObj(jsonData));
        }
    }

    private void getAppInfo(String appId, String event, Object data, DCUniMPJSCallback callback) {
        if (callback != null) {
            JSONObject jsonData = new JSONObject();
            // The reply carries the channel string and the build's IS_DEBUG flag, wrapped with
            // status 200.
            jsonData.put("channel", ChannelManager.getChannel());
            jsonData.put("isDebug", BuildConfig.IS_DEBUG);
            callback.invoke(createCallBackObj(jsonData));
        }
    }

    public void getLocation(String appId, String event, Object data, DCUniMPJSCallback callback) {
        // 定位
        if (callback != null) {
            LocationHelper.getInstance().startLocation(new OnLocationCallback() {
                @Override
                public void onLocationCallback(BDLocation bdLocation, double latitude, double longitude) {
                    JSONObject jsonData = new JSONObject();
                    int status = 0;
                    // A position counts as found when either coordinate is nonzero: latitude 0 and
                    // longitude 0 give status 0, while latitude 30.5 and longitude 0 give status
                    // 1.
                    if (longitude != 0 || latitude != 0) {
                        // 获取到位置信息
                        status = 1;
                    }
                    // Coordinates are sent as strings made by concatenation, so 120.25 becomes
                    // "120.25".
                    jsonData.put("longitude", longitude + "");
                    jsonData.put("latitude", latitude + "");
                    jsonData.put("status", status);
                    callback.invoke(createCallBackObj(jsonData));
                }
            }, appId);
        }
    }

    /**
     * status 状态码，200 为成功
     * data 数据
     * errorMsg 错误信息
     */
    public static JSONObject createCallBackObj(JSONObject data) {
        // Data must not be null here, because it is serialized for the log before the call passes
        // on to the three-argument form with status 200 and an empty errorMsg.
        Log.d("UniAppEvent", "createCallBackObj() console bbc>>" + " data = [" + data.toJSONString() + "]");
        return createCallBackObj(data, 200, "");
    }

    /**
     * Builds the reply envelope {"status": code, "data": data, "errorMsg": errorMsg}; the data key
     * is left out only when data is null, while status and errorMsg are always present.
     */
    public static JSONObject createCallBackObj(JSONObject data, int code, String errorMsg) {
        final JSONObject jsonRet = new JSONObject();
        jsonRet.put("status", code);
        if (data != null) {
            jsonRet.put("data", data);
        }
        jsonRet.put("errorMsg", errorMsg);
        return jsonRet;
    }

    /**
     * String form of the same envelope, used for the selected file path and for the empty data of
     * the phone reply; an empty string is still included, since only null is left out.
     */
    public static JSONObject createCallBackObj(String data, int code, String errorMsg) {
        final JSONObject jsonRet = new JSONObject();
        jsonRet.put("status", code);
        if (data != null) {
            jsonRet.put("data", data);
        }
        jsonRet.put("errorMsg", errorMsg);
        return jsonRet;
    }

}
