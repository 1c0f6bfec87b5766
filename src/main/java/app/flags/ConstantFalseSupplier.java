/*
 * Up-navigation listener that always reports up as not handled by returning false; the function
 * passed to the constructor is ignored and never stored.
 */
package app.flags;

import androidx.navigation.ui.AppBarConfiguration;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ConstantFalseSupplier implements AppBarConfiguration.OnNavigateUpListener {
    public ConstantFalseSupplier(Function0 function) {}

    @Override
    public final boolean onNavigateUp() {
        Boolean result = Boolean.FALSE;
        Intrinsics.checkNotNullExpressionValue(result, "invoke(...)");
        return result.booleanValue();
    }
}
