/*
 * Sets up process-wide state when the app starts, keeping the application context and a
 * preferences session in static fields and configuring the shared image loader. initDirectories,
 * which does its work once per process, builds the app's folder tree on external storage, stores
 * the folders in ApiConstants and then starts push registration. Registration runs in the
 * background and writes the returned id into the session on the main thread. onCreate must have
 * run before initDirectories is called, since both the context and the session come from it.
 */
package pellavan.in.mybulletin.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;

import pellavan.in.mybulletin.utils.ApiConstants;
import pellavan.in.mybulletin.utils.PrefStore;

public class ApplicationLoader extends Application {

    public static final String TAG = ApplicationLoader.class.getSimpleName();
    static String registrationId = "";
    static PrefStore session;
    /**
     * Volatile so the value written in onCreate is seen by the background registration task.
     */
    public static volatile Context appContext = null;
    static ApplicationLoader instance;
    public static String statusMessage = "";
    /**
     * Set before any folder is made, so a second call returns at once even if the first one failed
     * partway.
     */
    private static volatile boolean initialized = false;
    static GoogleCloudMessaging gcm;

    // Creates the app folders on external storage once and starts GCM registration
    public static void initDirectories() {
        if (!initialized) {
            initialized = true;
            // The cast assumes appContext is this Application; appContext is null until onCreate
            // has run.
            instance = (ApplicationLoader) appContext;
            ApiConstants.cacheDir = new File(Environment.getExternalStorageDirectory() + "/Bulletin");
            if (!ApiConstants.cacheDir.exists()) {
                ApiConstants.cacheDir.mkdirs();
            }
            // Every subfolder sits under cacheDir, for example "Bulletin/Bulletin Images"; mkdirs
            // also creates any missing parents.
            ApiConstants.tempFile = new File(ApiConstants.cacheDir + "/Bulletin Images");
            if (!ApiConstants.tempFile.exists()) {
                ApiConstants.tempFile.mkdirs();
            }
            ApiConstants.documentFile = new File(ApiConstants.cacheDir + "/Bulletin Data");
            if (!ApiConstants.documentFile.exists()) {
                ApiConstants.documentFile.mkdirs();
            }
            ApiConstants.downloadDir = new File(ApiConstants.cacheDir + "/Bulletin Document");
            if (!ApiConstants.downloadDir.exists()) {
                ApiConstants.downloadDir.mkdirs();
            }

            ApiConstants.imageFile = new File(ApiConstants.cacheDir + "/Bulletin Profile");
            if (!ApiConstants.imageFile.exists()) {
                ApiConstants.imageFile.mkdirs();
            }
            registerGcm();
        }
    }


    private void initImageLoader() {
        System.out.println(" initUIL ");
        // Images are cached in memory and on disk, scaled exactly to the target view and faded in
        // over 300 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(300)).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache()).diskCacheSize(100 * 1024 * 1024).build();
        ImageLoader.getInstance().init(config);
    }


    private static void registerGcm() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String status;

                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(appContext);
                    }
                    // Blocking network call, hence doInBackground; an IOException leaves
                    // registrationId as it was and changes only the status text.
                    registrationId = gcm.register("YOUR_GCM_SENDER_ID");
                    status = "Registration ID :" + registrationId;
                } catch (IOException e) {
                    status = "Error :" + e.getMessage();
                }
                return status;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Checks the static id rather than msg, because msg is non-empty for failures too.
                if (!TextUtils.isEmpty(registrationId)) {
                    session.setRegId(registrationId);
                    System.out.println("reg_id -- " + msg);
                } else {
                    System.out.println("Reg ID Creation Failed -- Reg ID Creation.\n\nEither you haven't enabled Internet or GCM server is busy right now. Make sure you enabled Internet and try registering again after some time."
                            + msg);
                }
            }
        };
        task.execute(null, null, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        session = new PrefStore(appContext);
        initImageLoader();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
