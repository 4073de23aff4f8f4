/*
 * A Module whose init and release methods all do nothing when ModuleManager calls them.
 */
package com.vivo.connect.sdk.c;

import android.app.Application;
import android.content.Context;

/**
 * 模块空操作
 */
public class NoOpModule implements Module {
  @Override
  public void init(Application app) {
    // no-op
  }

  @Override
  public void init(Context ctx) {
    // no-op
  }

  @Override
  public void release() {
    // no-op
  }
}
