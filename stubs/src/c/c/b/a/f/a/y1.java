// Stand-in for a Google Mobile Ads SDK internal (R8 name kept) that app.net.AdsUtil calls; no ads run here.
package c.c.b.a.f.a;

public class y1 {
    public static final b0<Boolean> a = new b0<>(false);
}
