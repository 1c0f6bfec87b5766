package app.flags;

import f.t.w.c_2;

import g.j.a.a;
import g.j.b.f_2;

/**
 * Always reports false; the function passed to the constructor is ignored.
 */
public final class ConstantFalseSupplier implements c_2.b {
    public ConstantFalseSupplier(a function) {}

    @Override // f.t.w.c_2.b
    public final boolean a() {
        Boolean result = Boolean.FALSE;
        f_2.b(result, "invoke(...)");
        return result.booleanValue();
    }
}
