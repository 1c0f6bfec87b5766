// Stand-in for a Google Mobile Ads SDK internal (R8 name kept) that app.net.AdsUtil calls; no ads run here.
package c.c.b.a.c;

import android.util.Log;

import c.c.b.a.f.a.ap1;

public class k {
    public static boolean A(int level) {
        return Log.isLoggable("Ads", level);
    }

    public static void C2(String msg) {
        Log.w("Ads", msg);
    }

    public static void D2(String msg) {
        Log.d("Ads", msg);
    }

    public static void l2(String msg, Throwable t) {
        Log.e("Ads", msg, t);
    }

    public static void r2(String msg, Throwable t) {
        Log.w("Ads", msg, t);
    }

    public static void c1(ap1 future, String name) {
    }
}
