/*
 * Supplies the host activity's default ViewModel factory on demand as a no-argument Kotlin
 * function. Because requireActivity throws when the fragment is not attached, invoke must only run
 * after attachment.
 */
package com.teldarix.calroadreport.ui.incidents;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityViewModelFactoryProducer extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
  public final Fragment fragment;

  @Override
  public ViewModelProvider.Factory invoke() {
    return this.fragment.requireActivity().getDefaultViewModelProviderFactory();
  }

  public ActivityViewModelFactoryProducer(Fragment fragment) {
    super(0);
    this.fragment = fragment;
  }
}
