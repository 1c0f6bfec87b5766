/*
 * Supplies the host activity's ViewModelStore on demand, so a ViewModel resolved through it is
 * shared with the activity. invoke needs the fragment attached, or requireActivity throws.
 */
package com.teldarix.calroadreport.ui.incidents;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityViewModelStoreProducer extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
  public final Fragment fragment;

  @Override
  public ViewModelStore invoke() {
    return this.fragment.requireActivity().getViewModelStore();
  }

  public ActivityViewModelStoreProducer(Fragment fragment) {
    super(0);
    this.fragment = fragment;
  }
}
