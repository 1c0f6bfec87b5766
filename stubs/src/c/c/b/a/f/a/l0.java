// Stand-in for a Google Mobile Ads SDK internal (R8 name kept) that app.net.AdsUtil calls; no ads run here.
package c.c.b.a.f.a;

import android.content.Context;

public class l0 {
    public static final b0<Boolean> a3 = new b0<>(false);
    public static final b0<Boolean> w4 = new b0<>(false);

    public static void a(Context context) {
    }
}
