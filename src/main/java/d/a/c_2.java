/*
 * Abstract base implementing v0 and l that leaves a, taking a Throwable, to subclasses.
 */
package d.a;

public abstract class c_2 implements v0, g.j.a.l {
    public abstract void a(Throwable throwable);
}
