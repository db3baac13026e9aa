/*
 * Typed access to two private SharedPreferences files: one named after the package holding the
 * user's id, name, email, login type, token, password and verified flag, and one with a "_1"
 * suffix holding only the registration id. Every setter commits synchronously, getters return an
 * empty string or false when a key is absent, and clearAll empties only the first file, so the
 * registration id survives it.
 */
package pellavan.in.mybulletin.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {

    /**
     * regPrefs holds only "regId"; every other key goes to defaultPrefs.
     */
    SharedPreferences regPrefs, defaultPrefs;

    public PrefStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        defaultPrefs = context.getSharedPreferences(context.getPackageName(), 0);
        regPrefs = context.getSharedPreferences(context.getPackageName() + "_1", 0);
    }

    /**
     * Missing keys read as "", never null, so callers cannot tell an unset value from a stored
     * empty one.
     */
    public String getString(String KEY) {
        return defaultPrefs.getString(KEY, "");
    }

    /**
     * Touches only defaultPrefs; the registration id in regPrefs is kept.
     */
    public void clearAll() {
        defaultPrefs.edit().clear().commit();
    }

    public void putString(String KEY, String value) {
        // commit writes to disk on the calling thread before returning.
        defaultPrefs.edit().putString(KEY, value).commit();
    }

    public void setVerified(boolean verified) {
        defaultPrefs.edit().putBoolean("isVerify", verified).commit();
    }

    public void setUserId(String userId) {
        defaultPrefs.edit().putString("UserId", userId).commit();
    }

    /**
     * Defaults to false, so a fresh install or a cleared store reads as not verified.
     */
    public boolean isVerified() {
        return defaultPrefs.getBoolean("isVerify", false);
    }

    public String getUserId() {
        return defaultPrefs.getString("UserId", "");
    }

    public void setRegId(String regid) {
        regPrefs.edit().putString("regId", regid).commit();
    }

    public String getRegId() {
        return regPrefs.getString("regId", "");
    }

    public void setName(String name) {
        defaultPrefs.edit().putString("name", name).commit();
    }

    public String getName() {
        return defaultPrefs.getString("name", "");
    }

    public void setLoginType(String type) {
        defaultPrefs.edit().putString("loginType", type).commit();
    }

    public String getEmail() {
        return defaultPrefs.getString("email", "");
    }

    public void setEmail(String email) {
        defaultPrefs.edit().putString("email", email).commit();
    }


    public String getLoginType() {
        return defaultPrefs.getString("loginType", "");
    }

    public void setAccessToken(String token) {
        defaultPrefs.edit().putString("accessToken", token).commit();
    }

    public String getPassword() {
        return defaultPrefs.getString("password", "");
    }

    public void setPassword(String password) {
        defaultPrefs.edit().putString("password", password).commit();
    }
}
