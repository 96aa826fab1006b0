/*
 * Looks up the live view screen's four views, including the display manager, by id in a given root
 * view and stores them in the activity's fields; unbind clears them. Each lookup is required and
 * type-checked, so a missing id or a wrong view class fails here.
 */
package com.cytavex.roadcontrol.Activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytavex.roadcontrol.DisplayManager.LuDisplayManager;
import com.cytavex.roadcontrol.R;
import com.wang.avi.AVLoadingIndicatorView;

public class Cytavex_LiveviewActivity_ViewBinding implements Unbinder {
  private Cytavex_LiveviewActivity target;

  public Cytavex_LiveviewActivity_ViewBinding(Cytavex_LiveviewActivity target) {
    // Defaults the root to the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public Cytavex_LiveviewActivity_ViewBinding(Cytavex_LiveviewActivity target, View source) {
    this.target = target;

    target.rl_loading = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'rl_loading'", RelativeLayout.class);
    target.loading_view = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loading_view'", AVLoadingIndicatorView.class);
    target.btn_fullscreen = Utils.findRequiredViewAsType(source, R.id.btn_fullscreen, "field 'btn_fullscreen'", ImageButton.class);
    target.mDispMan = Utils.findRequiredViewAsType(source, R.id.display_manager, "field 'mDispMan'", LuDisplayManager.class);
  }

  @Override
  public void unbind() {
    Cytavex_LiveviewActivity target = this.target;
    // Unbinding twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_loading = null;
    target.loading_view = null;
    target.btn_fullscreen = null;
    target.mDispMan = null;
  }
}
