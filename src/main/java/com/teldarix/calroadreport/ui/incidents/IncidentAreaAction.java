/*
 * Handles taps on a row of the incident areas list, with one instance per kind and both bound to
 * the same fragment. The open action starts DetailsActivity with the tapped area attached under
 * the "incidentArea" extra. The selection action flips the area's flag, then either persists it
 * through the view model or asks the view model to remove it.
 */
package com.teldarix.calroadreport.ui.incidents;

import android.content.Intent;

import app.incident.data.Area;
import app.incidents.IncidentViewModel;
import app.incidents.UpdateAreaAction;

import com.teldarix.calroadreport.ui.details.DetailsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AsyncKt;

// Kind 0 opens the details of an area, kind 1 toggles its selection.
public final class IncidentAreaAction extends Lambda<Unit> implements Function1<Area, Unit> {
  public final int kind;
  public final Object target;

  @Override
  public final Unit invoke(Area area) {
    if(kind != 0) {
      if(kind != 1) {
        throw null;
      }
      IncidentAreasFragment fragment = (IncidentAreasFragment)target;
      // Flip the selection, then save or deselect the area accordingly
      if(area.isFavorite ^= true) {
        IncidentViewModel viewModel = fragment.getViewModel();
        // The update runs off the main thread through doAsync, while the removal in the other
        // branch is called directly on the caller's thread.
        AsyncKt.doAsync(viewModel, null, new UpdateAreaAction(viewModel, area));
      } else {
        fragment.getViewModel().removeFavorite(area);
      }
      return Unit.INSTANCE;
    }
    Intent intent = new Intent(((IncidentAreasFragment)target).getActivity(), DetailsActivity.class);
    intent.putExtra("incidentArea", area);
    ((IncidentAreasFragment)target).startActivity(intent);
    return Unit.INSTANCE;
  }

  public IncidentAreaAction(int kind, Object target) {
    super(1);
    this.kind = kind;
    this.target = target;
  }
}
