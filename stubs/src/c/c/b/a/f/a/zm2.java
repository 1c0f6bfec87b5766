// Stand-in for a Google Mobile Ads SDK internal (R8 name kept) that app.net.AdsUtil calls; no ads run here.
package c.c.b.a.f.a;

import c.c.b.a.d.d_2;

public class zm2 {
    public void G1(go2.a listener) {
    }

    public void a3(cb adapterCreator) {
    }

    public void O0() {
    }

    public void s7(String appId, d_2<?> wrapper) {
    }
}
