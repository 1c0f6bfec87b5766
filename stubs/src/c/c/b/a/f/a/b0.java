// Stand-in for a Google Mobile Ads SDK internal (R8 name kept) that app.net.AdsUtil calls; no ads run here.
package c.c.b.a.f.a;

public class b0<T> {
    public final T value;

    public b0(T value) {
        this.value = value;
    }

    public T a() {
        return value;
    }
}
