package com.cytavex.roadcontrol.Activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytavex.roadcontrol.R;

/**
 * Binds the splash layout's animation image into the activity's field; the lookup is required, so
 * a missing id or wrong view type fails at once.
 */
public class SplashActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is null once unbind has run.
   */
  private SplashActivity target;

  /**
   * This binds against the window's decor view, so the activity's content view must already be
   * set.
   */
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.iv_animal = Utils.findRequiredViewAsType(source, R.id.iv_animal, "field 'iv_animal'", ImageView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind throw instead of clearing the field twice.
    this.target = null;

    target.iv_animal = null;
  }
}
