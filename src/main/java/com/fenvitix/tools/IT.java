package com.fenvitix.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.INTLLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

/** The SDK's shared tools: ids, plug-in results, debug switches and bitmaps. */
public class IT {
    /** Receives what the plug-ins report, by observer id. */
    public interface PluginRetObserver {
        void onPluginRetCallback(int observerId, INTLResult result, String seqId);
    }

    /**
     * One static observer: setting a new one replaces the old, and setting null stops forwarding.
     */
    private static PluginRetObserver sObserver;

    public static void setPluginRetObserver(PluginRetObserver observer) {
        sObserver = observer;
    }

    public static void onPluginRetCallback(int observerId, INTLResult result, String seqId) {
        if (sObserver != null) {
            sObserver.onPluginRetCallback(observerId, result, seqId);
        } else {
            // Without an observer the result is only logged, never delivered.
            INTLLog.i("[" + seqId + "] observer " + observerId + " has no receiver: " + result);
        }
    }

    /** A module logs in debug mode when the config sets MODULE_DEBUG. */
    public static boolean getDebugMode(String module, boolean defaultValue) {
        // Example: module "LOG" reads LOG_DEBUG from section INTL; an empty or absent value gives
        // defaultValue.
        return INTLConfig.getConfig(module + "_DEBUG", defaultValue);
    }

    public static void reportPlugin(String plugin, String pluginVersion, String channel, String channelVersion, String extra) {
        INTLLog.i("plugin " + plugin + " " + pluginVersion + ", channel " + channel + " " + channelVersion + " " + extra);
    }

    public static String createSequenceId() {
        // Random on every call, unlike getUUId, whose value is kept.
        return UUID.randomUUID().toString();
    }

    /** Made once per install and kept. */
    public static String getUUId() {
        return keptId("intl_uuid");
    }

    /** The guest account of this install, made once and kept. */
    public static String getGuestId(String seqId) {
        // Kept under its own key, separate from getUUId's value.
        return keptId("intl_guest_id");
    }

    private static String keptId(String key) {
        Context context = INTLSDK.getActivity().getApplicationContext();
        // Needs INTLSDK.initialize first. An id stored with apply is already visible to the next
        // read in this process.
        String id = PreferencesUtils.getString(context, key, null);
        // Created on first read; clearing the app's data leads to a new id.
        if (id == null) {
            id = UUID.randomUUID().toString();
            PreferencesUtils.putString(context, key, id);
        }
        return id;
    }

    /** Decodes each image file; the ones that decode are handed on by path. */
    public static void queryBitmap(INTLInnerCallback<HashMap<String, Bitmap>> callback, String... paths) {
        HashMap<String, Bitmap> bitmaps = new HashMap<>();
        for (String path : paths) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // Paths that fail to decode are left out and not reported one by one.
            if (bitmap != null) {
                bitmaps.put(path, bitmap);
            }
        }
        // No bitmap decoded, including when no path is given, gives onResult with ret_code 3 and
        // method id 0.
        if (bitmaps.isEmpty()) {
            callback.onResult(new INTLResult(0, 3, "no bitmap decoded"));
        } else {
            callback.onNotify(bitmaps);
        }
    }

    /** Writes the bitmap as PNG to the app's cache dir, under directory/name; null on failure. */
    public static File saveBitmapToLocal(Context context, Bitmap bitmap, String directory, String name, int quality) {
        File dir = new File(context.getCacheDir(), directory);
        // Example: directory "share" and name "img" give <cache>/share/img.png.
        File file = new File(dir, name + ".png");
        // An existing directory is reused; mkdirs also creates missing parents.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            INTLLog.e("cannot create " + dir);
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so quality does not change the output. An existing file is
            // overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            return file;
        } catch (IOException e) {
            INTLLog.e("cannot write " + file + ": " + e.getMessage());
            return null;
        }
    }
}
