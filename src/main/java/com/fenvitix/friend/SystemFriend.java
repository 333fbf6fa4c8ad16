/*
 * Implements the friend interface on top of the Android system share sheet; only share does work,
 * while sendMessage and queryFriends report result 7 at once. share turns the request type into
 * text, link and an optional image collected in a SystemShareData, then openShareSheet builds an
 * ACTION_SEND chooser from it. An optional pad rule parsed from the request's extra JSON filters
 * which apps the chooser offers, and checkExist decides membership for both the keep rule and the
 * hide rule. The chooser also carries a PendingIntent aimed at SystemShareBroadcast so the chosen
 * app is reported back. Outcomes reach the caller through IT.onPluginRetCallback with the sequence
 * id.
 */
package com.fenvitix.friend;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.fenvitix.SystemShareBroadcast;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLSysFriendCustomPadInfo;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemFriend implements FriendInterface {

    /**
     * Plugin and channel names passed to IT.reportPlugin by the constructor.
     */
    public static  final String INTL_SYSTEM_PLUGIN = "INTLSystem";
    public static  final String INTL_SYSTEM_CHANNEL = "System";

    /**
     * Directory, file name and compression quality handed to IT.saveBitmapToLocal when a shared
     * image is written to disk.
     */
    private final String SYSTEM_SHARE_DIRECTORY = "system_share";
    private final String SYSTEM_SHARE_FILE = "image";
    private final int IMAGE_COMPRESSION_QUALITY = 100;
    /**
     * Built from the package name when the object is constructed, so INTLSDK.getActivityCur() must
     * be non-null then. It has to equal a FileProvider authority declared in the app manifest, or
     * getUriForFile throws.
     */
    private final String SYSTEM_PROVIDER_AUTH = INTLSDK.getActivityCur().getPackageName() + ".system.provider";

    public SystemFriend(String seq_id) {
        INTLLog.i("[" + seq_id + "] SystemFriend init");
        IT.reportPlugin(INTL_SYSTEM_PLUGIN, "1.19.01.968", INTL_SYSTEM_CHANNEL, "", seq_id);
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams baseParams, int channel) {
        return false;
    }

    @Override
    public void share(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        String seq_id = baseParams.seq_id_;
        int method_id = baseParams.method_id_;

        INTLLog.i("[" + seq_id + "] with args reqInfo : " + reqInfo.toString());

        // No chooser can start without a current activity, so the call fails early with a -1
        // result on observer 201.
        if (INTLSDK.getActivityCur() == null) {
            INTLLog.e("[" + seq_id + "] activity is null");
            INTLResult sdk_res = new INTLResult(method_id, -1, -1, "Activity is null");
            IT.onPluginRetCallback(201, sdk_res, seq_id);
            return;
        }

        //文案、图片分享
        SystemShareData systemShareData = new SystemShareData();
        // customPadInfo stays null when extra_json_ is not valid JSON; openShareSheet then applies
        // no app filtering.
        INTLSysFriendCustomPadInfo customPadInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(reqInfo.extra_json_);
            customPadInfo = new INTLSysFriendCustomPadInfo(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each type adds more content: 10000 adds text only, 10001 adds text and a link, and 10002
        // adds text, a link and an image loaded asynchronously. Any other type reports result 7
        // without opening a sheet. An empty description or link only logs a warning, so the sheet
        // may still open with whatever data remains.
        switch (reqInfo.type_) {
            case 10000:
                this.addTextToShare(systemShareData, reqInfo, seq_id);
                this.openShareSheet(systemShareData, customPadInfo, 201, method_id, seq_id);
                break;
            case 10001:
                this.addTextToShare(systemShareData, reqInfo, seq_id);
                this.addLinkToShare(systemShareData, reqInfo, seq_id);
                this.openShareSheet(systemShareData, customPadInfo, 201, method_id, seq_id);
                break;
            case 10002:
                this.addTextToShare(systemShareData, reqInfo, seq_id);
                this.addLinkToShare(systemShareData, reqInfo, seq_id);
                this.shareWithImage(systemShareData, customPadInfo, reqInfo, 201, method_id, seq_id);
                break;
            default:
                INTLLog.e("[" + baseParams.seq_id_ + "], no support for system share type : " + reqInfo.type_);
                INTLResult sdk_res = new INTLResult(method_id, 7);
                IT.onPluginRetCallback(201, sdk_res, baseParams.seq_id_);
                break;
        }
    }

    @Override
    public void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.e("[" + baseParams.seq_id_ + "], no support for sendMessage");
        // Reports result 7 to observer 201 for every request.
        INTLResult sdk_res = new INTLResult(baseParams.method_id_, 7);
        IT.onPluginRetCallback(201, sdk_res, baseParams.seq_id_);
    }

    @Override
    public void queryFriends(INTLBaseParams baseParams, int channel, int max, boolean force) {
        INTLLog.e("[" + baseParams.seq_id_ + "], no support for sendMessage");
        // Reports result 7 with method id 203 to observer 202, whatever channel, max or force are.
        INTLResult sdk_res = new INTLResult(203, 7);
        IT.onPluginRetCallback(202, sdk_res, baseParams.seq_id_);
    }


    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo req) {
        return false;
    }

    private void addTextToShare(SystemShareData shareData, INTLFriendReqInfo reqInfo, String seq_id) {
        // Only a non-empty description is stored; otherwise the share data is left unchanged, and
        // openShareSheet may later find nothing to share.
        String res = reqInfo.description_;
        if (EmptyUtils.isNonEmpty(res)) {
            shareData.setText(res);
        } else {
            INTLLog.w("[" + seq_id + "] reqInfo.description_ is empty");
        }
    }

    private void addLinkToShare(SystemShareData shareData, INTLFriendReqInfo reqInfo, String seq_id) {
        String res = reqInfo.link_;
        if (EmptyUtils.isNonEmpty(res)) {
            shareData.setLink(res);
        } else {
            INTLLog.w("[" + seq_id + "] reqInfo.link_ is empty");
        }
    }

    private void shareWithImage(SystemShareData shareData, INTLSysFriendCustomPadInfo customPadInfo, INTLFriendReqInfo reqInfo, int observerID, int methodID, String seqID) {
        // With no image path the sheet opens with text and link only. Otherwise the bitmap is
        // loaded through IT.queryBitmap and the sheet is opened from inside its callbacks, so this
        // method returns before the chooser appears.
        String imagePath = reqInfo.image_path_;

        if (EmptyUtils.isEmpty(imagePath)) {
            INTLLog.w("[" + seqID + "] reqInfo.image_path_ is empty");
            openShareSheet(shareData, customPadInfo, observerID, methodID, seqID);
            return;
        }

        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> res) {
                if (EmptyUtils.isEmpty(res)) {
                    INTLLog.w("[" + seqID + "] query bitmap onNotify has empty result");
                } else {
                    // The bitmap is looked up by imagePath as the key. A missing bitmap yields a
                    // null Uri, which is still passed to setImage, and the sheet opens either way.
                    Bitmap bitmap = res.get(imagePath);
                    Uri uri = getFileUri(bitmap, seqID);
                    if (uri == null) {
                        INTLLog.w("[" + seqID + "] fail to create image Uri");
                    }
                    shareData.setImage(uri);
                }
                openShareSheet(shareData, customPadInfo, observerID, methodID, seqID);
            }

            @Override
            public void onResult(INTLResult intlResult) {
                // Opens the sheet with whatever text and link were collected, whatever intlResult
                // holds.
                INTLLog.i("[ " + seqID + " ] queryBitmap onResult: " + intlResult.toString());
                openShareSheet(shareData, customPadInfo, observerID, methodID, seqID);
            }

        }, imagePath);
    }

    private Uri getFileUri(Bitmap bitmap, String seq_id) {
        if (bitmap == null || bitmap.isRecycled()) {
            INTLLog.w("[" + seq_id + "] saveBitmapToFile invalid bitmap");
            return null;
        }

        File file = IT.saveBitmapToLocal(INTLSDK.getActivityCur(), bitmap, SYSTEM_SHARE_DIRECTORY, SYSTEM_SHARE_FILE, IMAGE_COMPRESSION_QUALITY);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            INTLLog.i("[ " + seq_id + " ] providerAuth path : " + SYSTEM_PROVIDER_AUTH);
            uri = FileProvider.getUriForFile(INTLSDK.getActivityCur(), SYSTEM_PROVIDER_AUTH, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    private void openShareSheet(SystemShareData shareData, INTLSysFriendCustomPadInfo customPadInfo, int observerID, int methodID, String seq_id) {
        // Empty share data reports result 11 on observer 201 and opens nothing.
        if (shareData.isEmpty()) {
            INTLLog.e("[" + seq_id + "] : no data to share");
            INTLResult sdk_res = new INTLResult(methodID, 11);
            IT.onPluginRetCallback(201, sdk_res, seq_id);
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(shareData.getShareType());
        // Texts are joined with newlines into one EXTRA_TEXT, so a description and a link arrive
        // as two lines; getShareType supplies the MIME type.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", shareData.getTexts()));
        if (shareData.getImage() != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareData.getImage());
            // Lets the receiving app read the FileProvider content URI without holding a storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        Intent chooser = Intent.createChooser(intent, shareData.getTitle());

        PackageManager packageManager = INTLSDK.getActivity().getPackageManager();
        // MATCH_DEFAULT_ONLY lists only activities accepting the default category, the same set
        // the chooser offers; the pad rule filters this list.
        List<ResolveInfo> matchInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        //Initial Intents
        if (customPadInfo != null && customPadInfo.rule_ == 2) {
            // Rule 2 keeps only the apps that checkExist accepts.
            chooser = setInitIntents(packageManager, matchInfo, customPadInfo, shareData, intent, chooser);
        } else if (customPadInfo != null && customPadInfo.rule_ == 1) {
            //Android Q以上使用EXTRA_EXCLUDE_COMPONENTS
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 and above, rule 1 hands the accepted components to
                // EXTRA_EXCLUDE_COMPONENTS so the chooser hides them; a null or empty list leaves
                // the chooser unfiltered.
                List<ComponentName> components = getComponentName(packageManager, matchInfo, customPadInfo, shareData, intent);
                if (components != null && components.size() > 0) {
                    chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, components.toArray(new Parcelable[]{}));
                }
            } else {
                // Below API 29, rule 1 is done by building initial intents only for the apps
                // checkExist rejects.
                chooser = setInitIntents(packageManager, matchInfo, customPadInfo, shareData, intent, chooser);
            }
        }

        //监听分享平台选择情况
        Intent broadcastIntent = new Intent(INTLSDK.getActivity(), SystemShareBroadcast.class);
        // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is added there.
        // FLAG_UPDATE_CURRENT with request code 0 reuses one broadcast across shares.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(INTLSDK.getActivity().getApplicationContext(), 0, broadcastIntent, pendingIntentFlags);
        // Once the user picks a target, the system sends the chosen component to
        // SystemShareBroadcast through this IntentSender.
        chooser.putExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER, pendingIntent.getIntentSender());

        INTLSDK.getActivityCur().startActivity(chooser);

        // Success is reported as soon as the chooser is started, before the user has picked or
        // finished anything, and it goes to observerID.
        INTLResult sdk_res = new INTLResult(methodID, 0);
        IT.onPluginRetCallback(observerID, sdk_res, seq_id);
    }

    private Intent setInitIntents(PackageManager packageManager, List<ResolveInfo> matchInfo, INTLSysFriendCustomPadInfo customPadInfo, SystemShareData shareData, Intent intent, Intent chooser) {
        // The chooser is replaced only when filtering yields targets. The first explicit intent
        // becomes the chooser's base and the rest go into EXTRA_INITIAL_INTENTS, so only the
        // filtered apps are listed. If none match, the original chooser, which lists every app, is
        // returned.
        List<Intent> initialIntents = getInitialIntent(packageManager, matchInfo, customPadInfo, shareData, intent);
        if (initialIntents != null && initialIntents.size() > 0) {
            Intent firstIntent = initialIntents.remove(0);
            chooser = Intent.createChooser(firstIntent, shareData.getTitle());
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents.toArray(new Parcelable[]{}));
        }
        return chooser;
    }

    /**
     * build a send intent carrying the share data
     * @param resolveInfo
     * @param shareData
     * @return
     */
    private Intent getTargetIntent(ResolveInfo resolveInfo, SystemShareData shareData) {

        // The target app is set afterwards by getInitialIntent, which makes this intent explicit.
        Intent targetShareIntent = new Intent(Intent.ACTION_SEND);

        targetShareIntent.setType(shareData.getShareType());
        targetShareIntent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", shareData.getTexts()));   //文案
        if (shareData.getImage() != null) {
            targetShareIntent.putExtra(Intent.EXTRA_STREAM, shareData.getImage());
            targetShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return targetShareIntent;
    }


    /**
     * build the intents shown in the chooser according to the pad rule
     * @param resInfo
     * @return
     */
    private List<Intent> getInitialIntent(PackageManager pm, List<ResolveInfo> resInfo, INTLSysFriendCustomPadInfo customPadInfo, SystemShareData shareData, final Intent intent) {

        // Returns null when nothing resolved, otherwise a list that may be empty. Each resolved
        // activity gets its own copy of the send intent, made explicit with setClassName. Rule 2
        // keeps the activities checkExist accepts, rule 1 keeps those it rejects, and any other
        // rule keeps none.
        List<Intent> list = new ArrayList<Intent>();
        if (resInfo == null || resInfo.isEmpty()) {
            INTLLog.i("system share get match info is null obj ");
            return null;
        }
        for (ResolveInfo info : resInfo) {

            ActivityInfo activityInfo = info.activityInfo;
            Intent targetIntent = getTargetIntent(info, shareData);
            INTLLog.d("getInitialIntent all intent name" + activityInfo.name + " pkgName:" + activityInfo.packageName);

            if (customPadInfo.rule_ == 2) {
                // 分享渠道白名单
                if (checkExist(customPadInfo, activityInfo.name, activityInfo.packageName)) {
                    INTLLog.d("getInitialIntent exist intent name" + activityInfo.name + " pkgName:" + activityInfo.packageName);
                    targetIntent.setPackage(activityInfo.packageName);
                    targetIntent.setClassName(activityInfo.packageName, activityInfo.name);
                    list.add(targetIntent);
                }
            } else if (customPadInfo.rule_ == 1) {
                // 分享渠道黑名单
                if (!checkExist(customPadInfo, activityInfo.name, activityInfo.packageName)) {
                    INTLLog.d("getInitialIntent not exist intent name" + activityInfo.name + " pkgName:" + activityInfo.packageName);
                    targetIntent.setPackage(activityInfo.packageName);
                    targetIntent.setClassName(activityInfo.packageName, activityInfo.name);
                    list.add(targetIntent);
                }
            }
        }
        return list;
    }

    /**
     * get the components to exclude from the chooser
     * @param packageManager
     * @param resInfo
     * @param customPadInfo
     * @param shareData
     * @param intent
     * @return
     */
    private List<ComponentName> getComponentName(PackageManager packageManager, List<ResolveInfo> resInfo, INTLSysFriendCustomPadInfo customPadInfo, SystemShareData shareData, final Intent intent) {
        // Collects the resolved activities that checkExist accepts, to be hidden; returns null
        // when nothing resolved.
        List<ComponentName> list = new ArrayList<ComponentName>();
        if (resInfo == null || resInfo.isEmpty()) {
            INTLLog.i("system share get match info is null obj ");
            return null;
        }

        for (ResolveInfo info : resInfo) {

            ActivityInfo activityInfo = info.activityInfo;
            INTLLog.d("getComponentName   name" + activityInfo.name + " pkgName:" + activityInfo.packageName);

            if (checkExist(customPadInfo, activityInfo.name, activityInfo.packageName)) {
                INTLLog.d("getComponentName  exist  name" + activityInfo.name + " pkgName:" + activityInfo.packageName);
                list.add(new ComponentName(activityInfo.packageName, activityInfo.name));
            }


        }

        return list;
    }

    /**
     * check match and  contains
     * @param customPadInfo
     * @param activityName
     * @param packageName
     * @return
     */
    public boolean checkExist(INTLSysFriendCustomPadInfo customPadInfo, String activityName, String packageName) {
        // Null match_ and contains_ are replaced with empty lists on the passed object itself, so
        // the change persists for later calls. The method returns true when packageName is an
        // exact entry of match_, or when the lowercased activityName contains any lowercased
        // contains_ entry. For example, contains_ ["Compose"] accepts an activity named
        // ShareComposeActivity from any package, while match_ needs the full package name.
        if (customPadInfo.match_ == null) {
            customPadInfo.match_ = new LinkedList<>();
        }

        if (customPadInfo.contains_ == null) {
            customPadInfo.contains_ = new LinkedList<>();
        }

        boolean contains = false;
        for (String key : customPadInfo.contains_) {
            if (activityName.toLowerCase().contains(key.toLowerCase())) {
                contains = true;
                break;
            }
        }
        if (!customPadInfo.match_.contains(packageName) && !contains) {
            return false;
        }

        return true;
    }
}
