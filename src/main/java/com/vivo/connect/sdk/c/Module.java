package com.vivo.connect.sdk.c;

import android.app.Application;
import android.content.Context;

/**
 * 模块
 */
public interface Module {

  /**
   * 初始化
   * @param app  Application对象
   */
  void init(Application app);

  /**
   * 初始化
   * @param ctx  上下文
   */
  void init(Context ctx);

  /**
   * 释放
   */
  void release();
}
