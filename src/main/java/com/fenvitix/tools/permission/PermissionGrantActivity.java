/*
 * Runs on every resume, checks which platform permissions the app declares but has not been
 * granted, and asks the user for them until they are granted, then hands its launch intent to the
 * game activity and finishes. processPermission reads an optional resource list and calls
 * requestPermsWithDialog, which may first show a warning dialog; autoRetryRequestPerm then drives
 * system requests and reacts to result code 12 (denied, may ask again) or 13 (never-ask state,
 * Settings needed). onRequestPermissionsResult turns the system answer into those codes through
 * the stored mListener. Texts, theme and buttons are looked up by resource name at runtime, and
 * static per-permission rationale state, backed by preferences, outlives the activity.
 */
package com.fenvitix.tools.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLResultCallback;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.MetaDataUtils;
import com.fenvitix.tools.PreferencesUtils;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class PermissionGrantActivity extends Activity {

    /**
     * Resource type names passed to Resources.getIdentifier together with mPackageName; an
     * identifier of 0 means the app defines no such resource, and each caller checks for that or
     * passes it on.
     */
    private static final String DEF_TYPE_STRING = "string";
    private static final String DEF_TYPE_ARRAY = "array";
    private static final String DEF_TYPE_STYLE = "style";
    //权限对话框风格
    private static final String PERMISSION_DIALOG_STYLE_LABEL = "INTLPermissionTheme";
    //再次询问授权
    private static final String PERMISSION_GRANT_LABEL = "intl_permission_grant_warning";
    //请先授权
    private static final String PERMISSION_CONFIRM_TITLE_LABEL = "intl_permission_title";
    //确定按钮
    private static final String PERMISSION_CONFIRM_BUTTON_LABEL = "intl_permission_confirm";
    //前往设置
    private static final String PERMISSION_SETTINGS_BUTTON_LABEL = "intl_permission_settings";
    //拒绝退出按钮
    private static final String PERMISSION_CANCEL_BUTTON_LABEL = "intl_permission_cancel";
    //需要授权的权限映射表
    private static final String PERMISSIONS_NEED_GRANTED_LABEL = "intl_permission_granted_list";
    //一直拒绝权限提示
    private static final String PERMISSION_ALWAYS_DENIED_LABEL = "intl_always_denied_warning";

    //游戏启动的首个activity类名 用于跳转
    private static final String META_GAME_ACTIVITY = "INTLSDK_GAME_ACTIVITY_CLASSNAME";
    //权限拒绝后是否再次提示
    private static final String META_SHOW_WARNING_AGAIN = "INTLSDK_SHOW_PERMISSION_WARNING_AGAIN";
    //是否显示退出按钮 缺省为true
    private static final String INTLSDK_EXIT_BUTTON_ENABLE = "INTLSDK_EXIT_BUTTON_ENABLE";
    // 一直拒绝的弹框中设置按钮的跳转类型，读取自activity的meta-data
    // <meta-data android:name="INTLSDK_DENY_SETTINGS_TYPE" android:value="detail" />
    //值为：detail。则是跳转应用详情，其他非空值则跳转到系统设置总页面，未配置则不显示设置按钮
    private static final String INTLSDK_DENY_SETTINGS_TYPE = "INTLSDK_DENY_SETTINGS_TYPE";

    // 默认游戏主Activity，用于例如Unity情况的通配
    private static final String DEFAULT_UNITY_CLASSNAME = "com.unity3d.player.UnityPlayerActivity";

    // 申请授权的弹框中设置按钮的跳转类型，读取自activity的meta-data
    // <meta-data android:name="INTLSDK_GRANT_SETTINGS_TYPE" android:value="detail" />
    //值为：detail。则是跳转应用详情，其他非空值则跳转到系统设置总页面，未配置则不显示设置按钮
    private static final String INTLSDK_GRANT_SETTINGS_TYPE = "INTLSDK_GRANT_SETTINGS_TYPE";
    private static final PreferencesUtils mPreferencesUtil = new PreferencesUtils();
    //记录各权限之前的rationale状态
    private final static HashMap<String, Boolean> mPermsStateMap = new HashMap<>();
    //Manifest.permission中声明的所有权限名
    private static final Set<String> mPermissions = new HashSet<>(1);

    /**
     * Callback of the system request in flight; set in requestPerms just before
     * ActivityCompat.requestPermissions and used by onRequestPermissionsResult, which ignores
     * results while it is null.
     */
    private INTLResultCallback<INTLResult> mListener;
    private Context mCtx;
    /**
     * Dialogs shown and not yet dismissed; showOneDialog drains it before each new dialog so only
     * one permission dialog is on screen.
     */
    private Queue<AlertDialog> mShowedDialogs;
    private Resources mRes;
    private String mPackageName;
    /**
     * Together with isWindowHasFocus this gates jumpToMainActivity: the jump needs both a
     * successful flow and window focus, and whichever of the two events arrives last triggers it.
     */
    private boolean isPermissionProcessDone = false;
    private boolean isWindowHasFocus = false;
    /**
     * Filled once from the package's requested permissions by getManifestPermissions.
     */
    private List<String> mPermsFromManifest = new ArrayList<>(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        INTLSDK.initialize(this);
        // Application context is used for permission checks, preferences and meta-data reads, so
        // those calls do not depend on this activity's lifetime.
        this.mCtx = getApplicationContext();
        this.mRes = getResources();
        this.mPackageName = getPackageName();
        mShowedDialogs = new ArrayDeque<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the flow on every resume, not only on create, means that returning from the
        // system permission dialog or the Settings screen rechecks the grants and either finishes
        // or continues the flow.
        processPermission();
    }

    /**
     * 对弹出的AlertDialog进行记录
     *
     * @param dialog
     */
    private void recordShownDialog(AlertDialog dialog) {
        if (mShowedDialogs == null) {
            mShowedDialogs = new ArrayDeque<>();
        }
        if (dialog != null) {
            mShowedDialogs.add(dialog);
        }
    }

    /**
     * 为了防止对话框重复显示
     */
    private void dismissPreShownDialogs() {
        if (mShowedDialogs != null) {
            // poll removes each dialog as it goes; a failure to dismiss one is ignored so the rest
            // are still dismissed and the queue ends empty.
            AlertDialog dialog = mShowedDialogs.poll();
            while (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                dialog = mShowedDialogs.poll();
            }
        }
    }

    /**
     * 显示一个对话框
     *
     * @param builder
     */
    private void showOneDialog(AlertDialog.Builder builder) {
        // The window only exists after show(), so centering happens afterwards; previous dialogs
        // are dismissed first to avoid stacking.
        dismissPreShownDialogs();
        AlertDialog dialog = builder.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);
        recordShownDialog(dialog);
    }

    /**
     * 处理权限申请流程
     */
    private void processPermission() {
        // When the app defines no intl_permission_granted_list array the id is 0 and permissions
        // stays null, which makes requestPermsWithDialog consider every denied manifest
        // permission.
        int permArrayId = mRes.getIdentifier(PERMISSIONS_NEED_GRANTED_LABEL, DEF_TYPE_ARRAY, mPackageName);
        String[] permissions = permArrayId != 0 ? getResources().getStringArray(permArrayId) : null;
        // Only ret_code 0 marks the flow done and tries the jump; any other code is just logged,
        // leaving this activity on screen until a dialog action or the next resume.
        requestPermsWithDialog(new INTLResultCallback<INTLResult>() {
            @Override
            public void onResult(INTLResult intlResult) {
                try {
                    if (intlResult.ret_code_ == 0) {
                        isPermissionProcessDone = true;
                        jumpToMainActivity();
                    }
                    INTLLog.d("request permissions status : " + intlResult.toString());
                } catch (Exception e) {
                    INTLLog.e(e.getMessage());
                }
            }
        }, permissions);
    }

    /**
     * 增加一个可配置的一次性申请自定义可提示的权限申请弹出框
     * 最后通过回调通知是否获得了权限
     *
     * @param listener    必须回调是否成功获得了权限
     * @param permissions 业务需要申请的权限列表
     */
    public void requestPermsWithDialog(final INTLResultCallback<INTLResult> listener, final String... permissions) {
        try {
            // Lazy one-time fill of the known permission names before any filtering.
            if (mPermissions.isEmpty()) {
                initializePermissionsMap();
            }

            // Early exit: when every declared platform permission is granted, success is reported
            // without looking at the optional list.
            String[] deniedPerms = getDeniedPermissions(getManifestPermissions());
            if (deniedPerms.length == 0) {
                INTLLog.d("all permissions have granted");
                listener.onResult(new INTLResult(0, 0, ""));
                return;
            }

            //permissions为空时申请manifest中未授权的权限，否则只申请permissions中未授权的权限
            if (null == permissions
                    || permissions.length == 0
                    || (deniedPerms = getDeniedPermissions(permissions)).length > 0) {
                // The condition above keeps the manifest result when no list is given; otherwise
                // deniedPerms is replaced by the listed denied ones, and if none of those is
                // denied the block is skipped and success is reported below. Example: manifest
                // denied {CAMERA, RECORD_AUDIO}, list {CAMERA} already granted, so the result is
                // 0.
                final int grantWarningId = mRes.getIdentifier(PERMISSION_GRANT_LABEL, DEF_TYPE_STRING, mPackageName);
                final int grantConfirmButtonId = mRes.getIdentifier(PERMISSION_CONFIRM_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);
                final String[] deniedPermissions = deniedPerms;
                // With no warning string there is no explanatory dialog: the system request starts
                // directly with a null builder, so a later code 12 retries the request at once.
                if (grantWarningId == 0) {
                    INTLLog.i("set 'permission_grant_warning' in res/string.xml will popup a warning dialog");
                    autoRetryRequestPerm(deniedPermissions, listener, null);
                    return;
                } else {
                    // The builder is kept and handed on so autoRetryRequestPerm can reshow the
                    // same warning after a denial.
                    final AlertDialog.Builder builder = createCustomDialog(INTLSDK_GRANT_SETTINGS_TYPE);
                    builder.setPositiveButton(grantConfirmButtonId, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            autoRetryRequestPerm(deniedPermissions, listener, builder);
                        }
                    }).setMessage(grantWarningId);

                    // A dialog is not shown on an activity that is finishing or destroyed; in that
                    // case nothing is reported and the flow ends here.
                    if (!isFinishing() && !isDestroyed()) {
                        showOneDialog(builder);
                    }
                    return;
                }
            }
            listener.onResult(new INTLResult(0, 0, ""));
        } catch (Exception e) {
            INTLLog.e("Unknown error " + e.getMessage());
            listener.onResult(new INTLResult(0, 0, ""));
        }
    }

    /**
     * 参数全部权限请求一个动作
     */
    private void autoRetryRequestPerm(final String[] permissions, final INTLResultCallback<INTLResult> listener, final AlertDialog.Builder builder) {
        //优先处理一次申请
        requestPerms(new INTLResultCallback<INTLResult>() {
            // Codes: 12 comes from onRequestPermissionsResult when some permission is still denied
            // but may be asked again; 13 comes from shouldShowRationale when a permission moved
            // into the never-ask state; anything else goes straight to the listener.
            @Override public void onResult(INTLResult intlResult) {
                INTLLog.d("INTLSDK ret code = " + intlResult.ret_code_);
                if (intlResult.ret_code_ == 12) {
                    // Here a missing META_SHOW_WARNING_AGAIN counts as true, so with a builder the
                    // warning dialog is reshown and its confirm button restarts this method.
                    if (builder != null && MetaDataUtils.readFromApplication(mCtx, META_SHOW_WARNING_AGAIN, true)) {
                        showOneDialog(builder);
                    } else {
                        // Without a builder or with the warning flag disabled, this retries
                        // immediately with the same permissions.
                        requestPerms(this, permissions);
                    }
                } else if (intlResult.ret_code_ == 13) {

                    // The user may have granted everything in Settings meanwhile, so the grants
                    // are rechecked before showing the Settings dialog.
                    if (getDeniedPermissions(permissions).length <= 0) {
                        listener.onResult(new INTLResult(0, 0, ""));
                    } else {
                        showGoToGrantedDialog(new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                if (getDeniedPermissions(permissions).length <= 0) {
                                    listener.onResult(new INTLResult(0, 0, ""));
                                } else {
                                    // Here a missing META_SHOW_WARNING_AGAIN counts as false; only
                                    // when it is enabled is the warning reshown with a confirm
                                    // button that reports success or restarts the loop, otherwise
                                    // the Settings dialog is shown again with this same listener
                                    // until everything is granted.
                                    if (builder != null && MetaDataUtils.readFromApplication(mCtx, META_SHOW_WARNING_AGAIN, false)) {
                                        int grantConfirmButtonId = mRes.getIdentifier(PERMISSION_CONFIRM_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);
                                        builder.setPositiveButton(grantConfirmButtonId, new DialogInterface.OnClickListener() {
                                            @Override public void onClick(DialogInterface dialog, int which) {
                                                if (getDeniedPermissions(permissions).length <= 0) {
                                                    listener.onResult(new INTLResult(0, 0, ""));
                                                } else {
                                                    autoRetryRequestPerm(permissions, listener, builder);
                                                }
                                            }
                                        });
                                        showOneDialog(builder);
                                    } else {
                                        showGoToGrantedDialog(this);
                                    }

                                }
                            }
                        });
                    }
                } else {
                    // Code 0 and any other code reach the caller unchanged.
                    listener.onResult(intlResult);
                }
            }
        }, permissions);
    }

    /**
     * 读取Manifest.permission中声明的所有权限名
     */
    private void initializePermissionsMap() {
        // Every public field of Manifest.permission is a static String constant, so field.get
        // reads its value regardless of the object argument passed.
        Field[] fields = Manifest.permission.class.getFields();
        for (Field field : fields) {
            String name = null;
            try {
                name = (String) field.get("");
            } catch (IllegalAccessException e) {
                INTLLog.e("could not access field " + e.getMessage());
            }
            mPermissions.add(name);
        }
    }

    /**
     * Only denied platform permissions decide whether to ask; shouldShowRationale may report code
     * 13 itself and return false, in which case no system request is made.
     * onRequestPermissionsResult does not check the request code.
     */
    public void requestPerms(INTLResultCallback<INTLResult> listener, String... permissions) {
        if (mPermissions.isEmpty()) {
            initializePermissionsMap();
        }
        String[] perms = getDeniedPermissions(permissions);
        if (perms.length > 0) {
            if (shouldShowRationale(perms, listener)) {
                mListener = listener;
                ActivityCompat.requestPermissions(this, permissions, 100001);
            }
        } else {
            // When nothing is denied the listener gets 0 at once, or the state is just logged if
            // there is no listener.
            String message = "current sdk version is " + Build.VERSION.SDK_INT + ", all permissions granted";
            if (null == listener) {
                INTLLog.i(message);
            } else {
                listener.onResult(new INTLResult(0, 0, message));
            }
        }
    }

    public void requestPerms(INTLResultCallback<INTLResult> listener) {
        // Convenience overload that asks for every permission the manifest declares.
        requestPerms(listener, getManifestPermissions());
    }

    /**
     * 创建自定义的权限对话框
     *
     * @return
     */
    private AlertDialog.Builder createCustomDialog(final String settingType) {
        // Every lookup is optional: theme 0 gives the default dialog theme, and the title is set
        // only when the string exists.
        int themeId = mRes.getIdentifier(PERMISSION_DIALOG_STYLE_LABEL, DEF_TYPE_STYLE, mPackageName);
        int confirmTitleId = mRes.getIdentifier(PERMISSION_CONFIRM_TITLE_LABEL, DEF_TYPE_STRING, mPackageName);
        int cancelBtnId = mRes.getIdentifier(PERMISSION_CANCEL_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);
        int settingsBtnId = mRes.getIdentifier(PERMISSION_SETTINGS_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);

        AlertDialog.Builder builder = null;
        if (themeId == 0) {
            builder = new AlertDialog.Builder(this);
        } else {
            builder = new AlertDialog.Builder(this, themeId);
        }

        if (confirmTitleId != 0) {
            builder.setTitle(confirmTitleId);
        }

        // The settings button appears only when the activity meta-data named by settingType is
        // non-empty; "detail" in any letter case opens this app's details page, any other value
        // opens the general Settings screen.
        final String jumpSettingType = MetaDataUtils.readFromActivity(this, settingType, "");

        if (!StringUtils.checkIsEmpty(jumpSettingType)) {
            builder.setNeutralButton(settingsBtnId, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {

                    if (jumpSettingType.toLowerCase().equals("detail")) {
                        // Dialogs are dismissed before leaving; coming back resumes this activity,
                        // and onResume restarts the flow with the current grants.
                        dismissPreShownDialogs();
                        final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", PermissionGrantActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivityForResult(intent, 0);
                    }
                }
            });
        }

        // 判断是否启用退出按钮，默认启用
        final String exitTxt = MetaDataUtils.readFromApplication(this, INTLSDK_EXIT_BUTTON_ENABLE, "true");

        // The exit button is added unless the meta-data holds something other than "true" in any
        // letter case; pressing it sends the task back and ends the process.
        if (exitTxt.toLowerCase().equals("true")) {
            builder.setNegativeButton(cancelBtnId, new DialogInterface.OnClickListener() {

                @Override public void onClick(DialogInterface dialog, int which) {
                    //close the all activities,close the app
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            });
        }

        // Not cancelable, so the back key or a tap outside cannot close the dialog without
        // choosing a button.
        builder.setCancelable(false);
        return builder;
    }

    /**
     * 游戏如果点击了多次“Never Show Again”再次申请权限则是不回调且再也不弹出权限对话框
     * 根据规范，系统直接拒绝，需用户自行到系统设置给相应的权限
     */
    private void showGoToGrantedDialog(DialogInterface.OnClickListener listener) {

        // Either identifier may be 0 when the app lacks the resource, which is why both are
        // logged.
        int deniedNeedSettingsId = mRes.getIdentifier(PERMISSION_ALWAYS_DENIED_LABEL, DEF_TYPE_STRING, mPackageName);
        int confirmBtnId = mRes.getIdentifier(PERMISSION_CONFIRM_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);
        INTLLog.d("alwaysDeniedId = " + deniedNeedSettingsId + ", confirmBtnId = " + confirmBtnId);

        // The Settings button here follows INTLSDK_DENY_SETTINGS_TYPE, not the grant setting used
        // for the first warning.
        AlertDialog.Builder builder = createCustomDialog(INTLSDK_DENY_SETTINGS_TYPE);
        builder.setPositiveButton(confirmBtnId, listener).setMessage(deniedNeedSettingsId);

        showOneDialog(builder);
    }

    /**
     * 判断是否继续申请权限；检测到权限已被永久拒绝时回调13并返回false
     */
    private boolean shouldShowRationale(String[] permissions, INTLResultCallback<INTLResult> listener) {
        // Without a listener there is nobody to tell about a never-ask state, so the request
        // always proceeds.
        if (listener == null) { // 无回调时直接继续申请
            return true;
        }

        // Code 13 is returned only when some permission went from rationale true to false and no
        // permission kept its previous state. Example: one permission stored as true, system now
        // says false, so isAnyAlwaysDenied is true, isAllStateChanged stays true, and 13 is sent.
        // If both states were false, the request goes ahead.
        boolean isAllStateChanged = true; // 是否没有任何权限的rationale状态与之前相同
        boolean isAnyAlwaysDenied = false; // 是否存在之前需解释、此次不再提示的权限
        // 一旦为true，对后续权限也保持为true
        boolean isRationale = false;

        for (String perm : permissions) {
            boolean isPreRationale = false;

            if (mPermsStateMap.containsKey(perm)) {
                isPreRationale = mPermsStateMap.get(perm);
            }

            // A false or missing cached value is rechecked against preferences so the state
            // survives a process restart, and the result is cached.
            if (!isPreRationale) { // 针对当无Instance实体时，需从本地存储判断
                isPreRationale = PreferencesUtils.getBoolean(mCtx, perm, false);
                mPermsStateMap.put(perm, isPreRationale);
            }
            // 针对权限申请，系统不再提示（勾选“Never   Show   Again”了） 还有就是针对系统权限本身是关闭的
            // 检查该权限是否可用
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                isRationale = true;
                // Persisted only as true; this method never writes false back, so a permission
                // that once showed rationale stays marked.
                PreferencesUtils.putBoolean(mCtx, perm, true);
            }

            if (isPreRationale && !isRationale) {
                isAnyAlwaysDenied = true; // 之前需要解释，此次系统不再提示，说明已被永久拒绝
            }
            if (isPreRationale == isRationale) {
                isAllStateChanged = false;
            }
            INTLLog.d(" isPreRationaleState " + isPreRationale + ", isCurRationaleState " + isRationale + " " + perm);
        }

        if (isAnyAlwaysDenied && isAllStateChanged && listener != null) {
            // 需要用户到系统设置中授权
            listener.onResult(new INTLResult(13, 13, "check permissions by opening Settings"));
            return false;
        }

        return true;
    }

    /**
     * 读取manifest中声明的权限列表
     */
    private String[] getManifestPermissions() {
        // Computed once; if the lookup fails or the app declares nothing, the list stays empty and
        // is looked up again on the next call.
        if (mPermsFromManifest.isEmpty()) {
            PackageInfo packageInfo = null;
            try {
                INTLLog.d(mPackageName);
                packageInfo = mCtx.getPackageManager().getPackageInfo(mPackageName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                INTLLog.e("A problem occurred when retrieving permissions" + e.getStackTrace().toString());
            }
            if (packageInfo != null) {
                String[] permissions = packageInfo.requestedPermissions;
                if (permissions != null) {
                    Collections.addAll(mPermsFromManifest, permissions);
                }
            }
        }
        INTLLog.d("Manifest contained permission: " + Arrays.deepToString(mPermsFromManifest.toArray()));
        // Returns a new array each call, so callers cannot change the cached list through it.
        return mPermsFromManifest.toArray(new String[mPermsFromManifest.size()]);
    }

    /**
     * 过滤出未授权且属于Manifest.permission的权限列表
     */
    private String[] getDeniedPermissions(String... permissions) {
        // Keeps a name only if it is not granted and is a Manifest.permission constant; an empty
        // input gives an empty array.
        List<String> requestedPermissions = new ArrayList<>(1);
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), per) != PackageManager.PERMISSION_GRANTED) {
                if (mPermissions.contains(per)) {
                    requestedPermissions.add(per);
                }
            }
        }
        INTLLog.d("permission not granted : " + Arrays.deepToString(requestedPermissions.toArray()));
        return requestedPermissions.toArray(new String[requestedPermissions.size()]);
    }

    /**
     * 判断权限参数是否都已授权
     */
    public boolean hasPermission(String... permissions) {
        // A permission counts as held only if both the runtime grant and its app-op allow it;
        // permissions with no app-op skip the second check, and an empty argument list returns
        // true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(PermissionGrantActivity.this, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
            String op = AppOpsManagerCompat.permissionToOp(permission);
            if (StringUtils.checkIsEmpty(op)) {
                continue; // op is null means no such permission need to check AppOps
            }
            int mode = AppOpsManagerCompat.noteProxyOp(PermissionGrantActivity.this, op, mPackageName);
            if (mode != AppOpsManagerCompat.MODE_ALLOWED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mListener is set only when a system request is made, so results arriving with no pending
        // callback are ignored. An interrupted request delivers empty arrays: it grants nothing, and
        // the flow starts again on the next resume.
        if (mListener != null && grantResults.length > 0) {
            // The rationale check runs only when something is denied; it may itself send code 13
            // to mListener and return false, in which case neither branch below reports anything.
            boolean isGranted = hasPermission(permissions);
            boolean isRationale = !isGranted && shouldShowRationale(permissions, mListener);
            if (isGranted) {
                //已经全部授权
                mListener.onResult(new INTLResult(0, 0, ""));
            } else if (isRationale) {
                // 被拒绝，可再次申请
                String[] deniedPerms = getDeniedPermissions(permissions);
                // Code 12 carries the still-denied permissions as its message, which
                // autoRetryRequestPerm uses to reshow the warning or retry.
                mListener.onResult(new INTLResult(12, 12, Arrays.deepToString(deniedPerms)));
            }
            INTLLog.e("，" + isGranted + "，" + isRationale);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes also try the jump, covering a success that arrived while a dialog or the
        // system prompt held focus.
        isWindowHasFocus = hasFocus;
        jumpToMainActivity();
    }

    private void jumpToMainActivity() {
        if (!isWindowHasFocus || !isPermissionProcessDone) {
            return;
        }
        try {
            // The launch intent is reused so its data and extras reach the game activity; the
            // added flags reuse an existing instance of it on the stack.
            Intent activityIntent = getIntent();
            if (null == activityIntent) {
                activityIntent = new Intent();
            }

            activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The target class comes from this activity's meta-data and falls back to the Unity
            // player activity.
            String gameClassName = MetaDataUtils.readFromActivity(this, META_GAME_ACTIVITY, DEFAULT_UNITY_CLASSNAME);
            activityIntent.setClassName(mCtx, gameClassName);
            startActivity(activityIntent);
            // Finishing removes this screen so the back key from the game does not return to it.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
