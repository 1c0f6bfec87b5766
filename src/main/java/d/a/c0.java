/*
 * Abstract subclass of a0 that requires subclasses to supply a thread from y.
 */
package d.a;

public abstract class c0 extends a0 {
    public abstract Thread y();
}
