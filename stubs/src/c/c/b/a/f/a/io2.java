// Stand-in for a Google Mobile Ads SDK internal (R8 name kept) that app.net.AdsUtil calls; no ads run here.
package c.c.b.a.f.a;

import c.c.b.a.a.w.c_2;

public class io2 implements Runnable {
    private final go2 manager;
    private final c_2 listener;

    public io2(go2 manager, c_2 listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(manager.a());
    }
}
