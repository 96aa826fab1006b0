/*
 * Looks up the firmware update screen's seven views by id in a given root view and stores each,
 * cast to its widget type, in the activity's fields; unbind later clears those fields. Each lookup
 * is required, so a layout missing one of these ids, or holding a different widget class under
 * one, fails when the binding is constructed instead of leaving a null field.
 */
package com.cytavex.roadcontrol.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytavex.roadcontrol.R;

public class Cytavex_FirmwareUpdateActivity_ViewBinding implements Unbinder {
  private Cytavex_FirmwareUpdateActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set
   * when this runs.
   */
  public Cytavex_FirmwareUpdateActivity_ViewBinding(Cytavex_FirmwareUpdateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public Cytavex_FirmwareUpdateActivity_ViewBinding(Cytavex_FirmwareUpdateActivity target,
      View source) {
    this.target = target;

    target.ll_state = Utils.findRequiredViewAsType(source, R.id.ll_state, "field 'll_state'", LinearLayout.class);
    target.iv_animal = Utils.findRequiredViewAsType(source, R.id.iv_animal, "field 'iv_animal'", ImageView.class);
    target.iv_state = Utils.findRequiredViewAsType(source, R.id.iv_state, "field 'iv_state'", ImageView.class);
    target.tv_state = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tv_state'", TextView.class);
    target.ll_doing = Utils.findRequiredViewAsType(source, R.id.ll_doing, "field 'll_doing'", LinearLayout.class);
    target.tv_doing = Utils.findRequiredViewAsType(source, R.id.tv_doing, "field 'tv_doing'", TextView.class);
    target.btn_operate = Utils.findRequiredViewAsType(source, R.id.btn_operate, "field 'btn_operate'", Button.class);
  }

  @Override
  public void unbind() {
    Cytavex_FirmwareUpdateActivity target = this.target;
    // A second unbind throws rather than doing nothing, because the first call has already cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_state = null;
    target.iv_animal = null;
    target.iv_state = null;
    target.tv_state = null;
    target.ll_doing = null;
    target.tv_doing = null;
    target.btn_operate = null;
  }
}
