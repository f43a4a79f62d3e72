package com.fenvira.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A guest id kept twice: in the shared preferences named prefsName and in a file of that name in the app's
 * storage, so that one copy survives when the other is cleared.
 */
public class GuestId {
    private static final String TAG = "GuestId";
    private static final String KEY = "guest_id";

    private Context mContext;
    private String mPrefsName;

    public void setContext(Context ctx, String prefsName) {
        mContext = ctx;
        mPrefsName = prefsName;
    }

    /**
     * The id from shared preferences, else from the file in storage, else a new UUID written to both.
     */
    public String getGuestId() {
        String id = prefs().getString(KEY, "");
        if (id.isEmpty())
            id = readStorageUUID();
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            setSharedPreference(id);
            setStorageUUID(id);
        }
        return id;
    }

    public void setSharedPreference(String id) {
        prefs().edit().putString(KEY, id).commit();
    }

    public void setStorageUUID(String id) {
        try (FileOutputStream out = new FileOutputStream(storageFile())) {
            out.write(id.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            NLog.e(TAG, "setStorageUUID: " + e);
        }
    }

    public void cleanGuestId() {
        prefs().edit().remove(KEY).commit();
        storageFile().delete();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
    }

    private File storageFile() {
        File dir = mContext.getExternalFilesDir(null);
        return new File(dir != null ? dir : mContext.getFilesDir(), mPrefsName);
    }

    private String readStorageUUID() {
        File file = storageFile();
        if (!file.exists())
            return "";
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[(int) file.length()];
            int n = in.read(buf);
            return new String(buf, 0, Math.max(n, 0), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            NLog.e(TAG, "readStorageUUID: " + e);
            return "";
        }
    }
}
