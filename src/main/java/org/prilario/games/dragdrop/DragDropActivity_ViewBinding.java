/*
 * Binds the five annotated views of DragDropActivity by id and clears them again. Lookup uses the
 * window's decor view or a given root, and fails when a view is missing or of the wrong type.
 */
package org.prilario.games.dragdrop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.prilario.reading.R;

public class DragDropActivity_ViewBinding implements Unbinder {
  private DragDropActivity target;

  @UiThread
  public DragDropActivity_ViewBinding(DragDropActivity target) {
    // Uses the activity's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DragDropActivity_ViewBinding(DragDropActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or of another class. The quoted text
    // names the field in that error.
    target.rvTop = Utils.findRequiredViewAsType(source, R.id.rvTop, "field 'rvTop'", RecyclerView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'frameLayout'", FrameLayout.class);
    target.word_img = Utils.findRequiredViewAsType(source, R.id.word_img, "field 'word_img'", ImageView.class);
    target.playSound = Utils.findRequiredViewAsType(source, R.id.dd_sound_image, "field 'playSound'", ImageView.class);
    target.scoreText = Utils.findRequiredViewAsType(source, R.id.dd_textscore, "field 'scoreText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DragDropActivity target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTop = null;
    target.frameLayout = null;
    target.word_img = null;
    target.playSound = null;
    target.scoreText = null;
  }
}
