// Stand-in for a Google Mobile Ads SDK internal (R8 name kept) that app.net.AdsUtil calls; no ads run here.
package c.c.b.a.f.a;

import android.os.Handler;
import android.os.Looper;

public class gl {
    public static final Handler b = new Handler(Looper.getMainLooper());
}
