/*
 * Runs the permission check for SplashActivity and routes the result back to its callback methods.
 * permissionSucceedWithPermissionCheck either reports success at once, offers a rationale through
 * a PermissionRequest, or asks the system for both permissions. onRequestPermissionsResult handles
 * only request code 0 and maps the grant results to success, denial, or "ask again". The nested
 * request holds the activity weakly, so proceed and cancel do nothing once the activity has been
 * collected.
 */
package com.cytavex.roadcontrol.Activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
  /**
   * The system echoes this code back, and onRequestPermissionsResult uses it to ignore results
   * from any other request.
   */
  private static final int REQUEST_PERMISSIONSUCCEED = 0;

  /**
   * Both permissions are requested and verified together; success needs every one of them granted.
   */
  private static final String[] PERMISSION_PERMISSIONSUCCEED = new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE};

  private SplashActivityPermissionsDispatcher() {
  }

  /**
   * Checks in order: already granted, then whether a rationale should be shown, then a direct
   * system request whose answer arrives in onRequestPermissionsResult.
   */
  static void permissionSucceedWithPermissionCheck(SplashActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONSUCCEED)) {
      target.permissionSucceed();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
      target.permissionShowRationable(new SplashActivityPermissionSucceedPermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
    }
  }

  static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PERMISSIONSUCCEED:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.permissionSucceed();
      } else {
        // After a refusal, a false rationale flag is read as the user having blocked further
        // prompts, which leads to permissionAskAgain; a true flag leads to permissionDenied.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
          target.permissionAskAgain();
        } else {
          target.permissionDenied();
        }
      }
      break;
      default:
      break;
    }
  }

  /**
   * The weak reference keeps a pending rationale request from holding the activity in memory.
   */
  private static final class SplashActivityPermissionSucceedPermissionRequest implements PermissionRequest {
    private final WeakReference<SplashActivity> weakTarget;

    private SplashActivityPermissionSucceedPermissionRequest(SplashActivity target) {
      this.weakTarget = new WeakReference<SplashActivity>(target);
    }

    @Override
    public void proceed() {
      SplashActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
    }

    @Override
    public void cancel() {
      SplashActivity target = weakTarget.get();
      if (target == null) return;
      target.permissionDenied();
    }
  }
}
