/*
 * Holds a thread given at construction and returns it from y.
 */
package d.a;

public final class b extends b0 {
    public final Thread k;

    public b(Thread k) {
        this.k = k;
    }

    @Override
    public Thread y() {
        return k;
    }
}
