// Stand-in for a Google Mobile Ads SDK internal (R8 name kept) that app.net.AdsUtil calls; no ads run here.
package c.c.b.a.f.a;

import android.content.Context;

public class tf extends wf {
    public static final Object f = new Object();
    public static wf g;

    public tf(Context context, String version) {
    }
}
