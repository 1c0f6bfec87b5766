/*
 * Every instance hands the same static key e to its superclass.
 */
package d.a;

public final class b1 extends g.h.a {
    public static final b1.a e = new b1.a(null);

    public b1() {
        super(e);
    }

    public static final class a implements g.h.f_2.b<b1> {
        public a(g.j.b.d_2 marker) {}
    }
}
