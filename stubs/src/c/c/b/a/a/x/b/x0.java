// Stand-in for a Google Mobile Ads SDK internal (R8 name kept) that app.net.AdsUtil calls; no ads run here.
package c.c.b.a.a.x.b;

import android.content.Context;

import c.c.b.a.f.a.ap1;

public class x0 {
    public x0(Context context) {
    }

    public ap1 b() {
        return new ap1();
    }
}
