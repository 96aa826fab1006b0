/*
 * Binds the playback screen's view fields to views found under a root view, and clears them again.
 * The one-argument constructor uses the activity window's decor view as that root. The
 * two-argument constructor looks up each id with Utils.findRequiredViewAsType, which throws if a
 * view is missing or is not of the requested class. unbind nulls the stored target first and then
 * every bound field, so a second call finds no target and throws IllegalStateException.
 */
package com.cytavex.roadcontrol.Activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytavex.roadcontrol.R;
import com.cytavex.roadcontrol.View.LuLinearLayoutButton;

public class Cytavex_PlayBackActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind sets it to null; that null is how a repeated unbind is
   * detected.
   */
  private Cytavex_PlayBackActivity target;

  public Cytavex_PlayBackActivity_ViewBinding(Cytavex_PlayBackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The source view can be any root that contains all twelve ids, not only the window, which lets
   * a caller bind against an inflated layout.
   */
  public Cytavex_PlayBackActivity_ViewBinding(Cytavex_PlayBackActivity target, View source) {
    this.target = target;

    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_duration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tv_duration'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // The portrait previous and next buttons are requested as LuLinearLayoutButton, while the
    // landscape ones below are ImageButton, so the layout's view classes must match each requested
    // class or the cast check fails.
    target.ib_prev_btn = Utils.findRequiredViewAsType(source, R.id.ib_prev_btn, "field 'ib_prev_btn'", LuLinearLayoutButton.class);
    target.ib_next_btn = Utils.findRequiredViewAsType(source, R.id.ib_next_btn, "field 'ib_next_btn'", LuLinearLayoutButton.class);
    target.ib_land_prev_btn = Utils.findRequiredViewAsType(source, R.id.ib_land_prev_btn, "field 'ib_land_prev_btn'", ImageButton.class);
    target.ib_land_next_btn = Utils.findRequiredViewAsType(source, R.id.ib_land_next_btn, "field 'ib_land_next_btn'", ImageButton.class);
    target.seek_progress = Utils.findRequiredViewAsType(source, R.id.seek_progress, "field 'seek_progress'", SeekBar.class);
    target.btn_play = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'btn_play'", ImageButton.class);
    target.iv_preview = Utils.findRequiredViewAsType(source, R.id.iv_preview, "field 'iv_preview'", ImageView.class);
    target.ll_bottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'll_bottom'", LinearLayout.class);
    target.ll_top_tool = Utils.findRequiredViewAsType(source, R.id.ll_top_tool, "field 'll_top_tool'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    Cytavex_PlayBackActivity target = this.target;
    // Clearing the reference before the fields means an unbind that fails partway cannot be
    // retried.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_time = null;
    target.tv_duration = null;
    target.tv_title = null;
    target.ib_prev_btn = null;
    target.ib_next_btn = null;
    target.ib_land_prev_btn = null;
    target.ib_land_next_btn = null;
    target.seek_progress = null;
    target.btn_play = null;
    target.iv_preview = null;
    target.ll_bottom = null;
    target.ll_top_tool = null;
  }
}
