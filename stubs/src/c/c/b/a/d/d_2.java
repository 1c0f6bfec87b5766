// Stand-in for a Google Mobile Ads SDK internal (R8 name kept) that app.net.AdsUtil calls; no ads run here.
package c.c.b.a.d;

public class d_2<T> {
    public d_2(T wrapped) {
    }
}
