// Stand-in for a Google Mobile Ads SDK internal (R8 name kept) that app.net.AdsUtil calls; no ads run here.
package c.c.b.a.f.a;

import android.content.Context;

public class fo2 {
    public fo2(go2 manager, Context context) {
    }
}
