/*
 * Fills the two view fields of a ListChoiceAdapter.ListViewHolder by looking up views by id in the
 * row, and clears them on unbind. Utils.findRequiredViewAsType throws if either view is missing or
 * has the wrong type, so the row layout must contain both ids.
 */
package org.prilario.games.dragdrop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.prilario.reading.R;

public class ListChoiceAdapter$ListViewHolder_ViewBinding implements Unbinder {
  private ListChoiceAdapter.ListViewHolder target;

  @UiThread
  public ListChoiceAdapter$ListViewHolder_ViewBinding(ListChoiceAdapter.ListViewHolder target,
      View source) {
    this.target = target;

    target.drag_img = Utils.findRequiredViewAsType(source, R.id.drag_tile, "field 'drag_img'", ImageView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_layout_item, "field 'frameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListChoiceAdapter.ListViewHolder target = this.target;
    // Because the first unbind nulls target, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drag_img = null;
    target.frameLayout = null;
  }
}
