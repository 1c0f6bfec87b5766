// Stand-in for a Google Mobile Ads SDK internal (R8 name kept) that app.net.AdsUtil calls; no ads run here.
package c.c.b.a.f.a;

public class rl2 {
    public static final rl2 j = new rl2();
    public final Flags f = new Flags();

    public static class Flags {
        public <T> T a(b0<T> flag) {
            return flag.a();
        }
    }
}
