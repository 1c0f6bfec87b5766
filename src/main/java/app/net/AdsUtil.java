package app.net;

import android.content.Context;
import android.content.res.Resources;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.map.repo.MapItem;
import app.map.repo.MapItemDao;
import app.map.repo.MapItemDaoImpl;

import c.c.b.a.a.x.b.x0;
import c.c.b.a.c.k;
import c.c.b.a.d.d_2;
import c.c.b.a.f.a.ap1;
import c.c.b.a.f.a.b0;
import c.c.b.a.f.a.c2;
import c.c.b.a.f.a.cb;
import c.c.b.a.f.a.fm1;
import c.c.b.a.f.a.fo2;
import c.c.b.a.f.a.gl;
import c.c.b.a.f.a.go2;
import c.c.b.a.f.a.ho2;
import c.c.b.a.f.a.i2;
import c.c.b.a.f.a.io2;
import c.c.b.a.f.a.kl;
import c.c.b.a.f.a.l0;
import c.c.b.a.f.a.rl;
import c.c.b.a.f.a.rl2;
import c.c.b.a.f.a.tf;
import c.c.b.a.f.a.wa;
import c.c.b.a.f.a.wf;
import c.c.b.a.f.a.y1;
import c.c.b.a.f.a.zm2;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Static helpers for item storage, ad SDK setup, StrictMode relaxation, text size, toasts and
 * verbose logging.
 */
public final class AdsUtil {

    /**
     * Items are matched by name. A match keeps its stored favoriteIndex and isFavorite so a
     * refresh does not lose them. Later duplicates of a name in the list update the row inserted
     * earlier.
     */
    public static void upsertItems(MapItemDao dao, List<MapItem> items) {
        for (MapItem item : items) {
            // Any failure in the lookup or update falls back to a plain insert; an exception
            // thrown by that insert is not caught and ends the loop.
            try {
                MapItemDaoImpl daoImpl = (MapItemDaoImpl) dao;
                MapItem existingItem = daoImpl.getByName(item.name);
                if (existingItem != null) {
                    // Update the item since it already exists
                    item.favoriteIndex = existingItem.favoriteIndex;
                    item.isFavorite = existingItem.isFavorite;
                    daoImpl.update(item);
                } else {
                    // Insert the item since it doesn't exist
                    daoImpl.insert(item);
                }
            } catch (Exception e) {
                ((MapItemDaoImpl) dao).insert(item);
            }
        }
    }

    /**
     * Initialize the Mobile Ads SDK.
     *
     * @param context          A context to initialize the SDK.
     * @param initListener A listener that's called after SDK initialization completes.
     */
    public static void initializeMobileAds(Context context, c.c.b.a.a.w.c_2 initListener) {
        // Under lock b there are three cases: a start already in progress (d) only queues the
        // listener; a finished start (e) calls it at once; otherwise this call starts it.
        go2 mobileAdsSettingManager = go2.e();
        synchronized (mobileAdsSettingManager.b) {
            if (mobileAdsSettingManager.d) {
                go2.e().a_4.add(initListener);
            } else if (mobileAdsSettingManager.e) {
                initListener.a(mobileAdsSettingManager.a());
            } else {
                // d is set inside the lock before any work, so concurrent callers queue their
                // listeners instead of starting a second time.
                mobileAdsSettingManager.d = true;
                go2.e().a_4.add(initListener);
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    if (wa.b == null) {
                        wa.b = new wa();
                    }
                    wa.b.a(context, null);
                    mobileAdsSettingManager.d(context);
                    mobileAdsSettingManager.c_4.G1(mobileAdsSettingManager.new a(null));
                    mobileAdsSettingManager.c_4.a3(new cb());
                    mobileAdsSettingManager.c_4.O0();
                    zm2 client = mobileAdsSettingManager.c_4;
                    fo2 initCallback = new fo2(mobileAdsSettingManager, context);
                    client.s7(null, new d_2<>(initCallback));
                    Objects.requireNonNull(mobileAdsSettingManager.g);
                    Objects.requireNonNull(mobileAdsSettingManager.g);
                    l0.a(context);
                    b0<Boolean> flag = l0.a3;
                    // When the flag is off and b() does not end in "0", a message is logged and
                    // io2, built with the listener, is posted to gl.b.
                    if (!rl2.j.f.a(flag).booleanValue() && !mobileAdsSettingManager.b().endsWith("0")) {
                        k.C2("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        mobileAdsSettingManager.h = new ho2(mobileAdsSettingManager);
                        gl.b.post(new io2(mobileAdsSettingManager, initListener));
                    }
                } catch (RemoteException e) {
                    // d stays true after a RemoteException, so later calls only queue listeners.
                    k.r2("MobileAdsSettingManager initialization failed", e);
                }
            }
        }
    }

    /**
     * Deletes all MapItems with the specified type and inserts the list of new items into the data store.
     *
     * @param items the list of MapItems to insert.
     * @param type  the type of MapItems to delete before inserting the new items.
     */
    public static void deleteByType(MapItemDao dao, List<MapItem> items, String type) {
        // Deletes every row of the given type, then inserts the new list. The delete commits in
        // its own transaction before insertAll runs.
        MapItemDaoImpl daoImpl = (MapItemDaoImpl) dao;
        daoImpl.db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = daoImpl.deleteByTypeStatement.acquire();
        // SQLite bind indexes start at 1; the type is the only parameter.
        statement.bindString(1, type);
        daoImpl.db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            // setTransactionSuccessful() runs only if the statement completed; endTransaction() runs
            // in every case in the finally block.
            daoImpl.db.setTransactionSuccessful();
        } finally {
            daoImpl.db.endTransaction();
            SharedSQLiteStatement sharedStatement = daoImpl.deleteByTypeStatement;
            // Release the shared statement
            sharedStatement.release(statement);
        }
        daoImpl.insertAll(items);
    }

    /**
     * Runs the callable with disk reads and disk writes permitted by StrictMode and reports
     * any exception it throws.
     */
    @Deprecated
    public static <T> T runWithLaxStrictMode(Context context, Callable<T> callable) {
        // The previous thread policy is restored in finally even when the callable throws. Any
        // Throwable is caught, reported and turned into null, so null does not by itself show a
        // failure.
        try {
            StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
            try {
                StrictMode.ThreadPolicy newPolicy = new StrictMode.ThreadPolicy.Builder(oldPolicy)
                        .permitDiskReads()
                        .permitDiskWrites()
                        .build();
                StrictMode.setThreadPolicy(newPolicy);
                return callable.call();
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }
        } catch (Throwable t) {
            k.l2("Unexpected exception.", t);
            // The reporter is created once, under lock tf.f; two flags choose which implementation
            // is used.
            synchronized (tf.f) {
                if (tf.g == null) {
                    if (i2.e.a().booleanValue() && !rl2.j.f.a(l0.w4).booleanValue()) {
                        tf.g = new tf(context, rl.y());
                    } else {
                        tf.g = new wf();
                    }
                }
            }
            tf.g.b(t, "StrictModeUtil.runWithLaxStrictMode");
        }
        return null;
    }

    /**
     * Updates whether or not the ad debug logs are enabled based on the device's developer settings.
     * Does nothing if developer settings are not enabled or if the debug logging flag is already set.
     */
    public static void updateDebugLogEnablement(Context context) {
        // Developer settings are read only when y1.a is on. A failure reading them counts as
        // disabled, and the method returns.
        boolean setting = false;
        if (y1.a.a().booleanValue()) {
            try {
                setting = Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
            } catch (Exception e) {
                k.r2("Fail to determine debug setting.", e);
            }
        }
        if (!setting) {
            return;
        }
        boolean enablement;
        synchronized (kl.b) {
            enablement = kl.c_4;
        }
        // Nothing is updated when kl.c_4 is already true.
        if (!enablement) {
            ap1 update = new x0(context).b();
            k.D2("Updating ad debug logging enablement.");
            k.c1(update, "AdDebugLogUpdater.updateEnablement");
        }
    }

    /** Changes the text size by adding the given number of scaled pixels to the current size. */
    public static final void setFontSize(TextView textView, int ratio) {
        float textSize = textView.getTextSize();
        Resources resources = textView.getResources();
        // getTextSize is in pixels and setTextSize(float) takes scaled pixels. For example, 42 px
        // at scaledDensity 2.625 is 16 sp, and a ratio of 2 gives 18 sp. A negative ratio shrinks
        // the text with no lower limit.
        textView.setTextSize(textSize / resources.getDisplayMetrics().scaledDensity + ratio);
    }

    public static final void applyFontSize(TextView textView, int ratio) {
        setFontSize(textView, ratio);
    }

    public static final void toast(Fragment fragment, String msg) {
        Context context = fragment.getContext();
        // No toast is shown when getContext() returns null.
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same relaxation as runWithLaxStrictMode, but exceptions from get propagate to the caller;
     * the old policy is still restored.
     */
    public static <T> T getWithLaxStrictMode(fm1<T> future) throws InterruptedException, ExecutionException {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        try {
            StrictMode.ThreadPolicy newPolicy = new StrictMode.ThreadPolicy.Builder(oldPolicy)
                    .permitDiskReads()
                    .permitDiskWrites()
                    .build();
            StrictMode.setThreadPolicy(newPolicy);
            return future.get();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Logs the specified message and throwable if verbose logging is enabled.
     */
    public static void logVerbose(String message, Throwable throwable) {
        if (isVerboseLoggingEnabled()) {
            Log.v(TAG, message, throwable);
        }
    }

    public static void logVerboseMessage(String message) {
        if (isVerboseLoggingEnabled()) {
            Log.v(TAG, message);
        }
    }

    public static final String TAG = "Ads";

    public static boolean isVerboseLoggingEnabled() {
        // Both checks must pass before the Log.v calls above write under TAG.
        return k.A(Log.VERBOSE) && c2.a.a().booleanValue();
    }
}
