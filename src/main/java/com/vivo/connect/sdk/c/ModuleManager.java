/*
 * Keeps a process-wide registry that maps a process name to one Module instance, and runs those
 * modules' lifecycle from inside non-main processes. Callers set the main process name, register
 * module classes per process name, and later call initModules or releaseModules. Those calls do
 * nothing when the current process matches the main process name. Otherwise they init or release
 * each module whose key equals the current process's name. The current name is found by matching
 * this process id against the running app processes reported by ActivityManager.
 */
package com.vivo.connect.sdk.c;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模块管理器
 */
public final class ModuleManager {
  public static ModuleManager instance;
  /**
   * Keyed by process name. registerModule ignores later registrations for a name that is already
   * present.
   */
  public final ConcurrentHashMap<String, Module> modules = new ConcurrentHashMap<>();

  /**
   * Null until setMainProcessName is called. While it is null or empty, isMainProcess returns
   * false, so the module loops run in every process.
   */
  public String mainProcessName;

  public static ModuleManager getInstance() {
    if (instance == null) {
      synchronized (ModuleManager.class) {
        if (instance == null) {
          instance = new ModuleManager();
        }
      }
    }

    return instance;
  }

  /**
   * 判断是否当前进程调用
   * @param processName 进程名称
   * @param context Context对象
   * @return 是否当前进程调用
   */
  private boolean isCurrentProcess(String processName, Context context) {
    // An empty name or a missing context counts as no match.
    if (TextUtils.isEmpty(processName) || context == null) {
      return false;
    }

    // getCurrentProcessName returns an empty string when nothing matches, so an unknown current
    // process never equals the non-empty name checked above.
    return getCurrentProcessName(context).equals(processName);
  }

  private String getCurrentProcessName(Context context) {
    int pid = android.os.Process.myPid();
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Scan the running app processes for the entry whose pid equals this process's pid, and take
    // its name.
    for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
      if (processInfo.pid == pid) {
        return processInfo.processName;
      }
    }
    return "";
  }

  /**
   * 设置app主进程名
   * @param mainProcessName 主进程名
   */
  public void setMainProcessName(String mainProcessName) {
    this.mainProcessName = mainProcessName;
  }

  /**
   * 注册模块
   * @param processName 模块对应进程名称
   * @param module 模块类
   */
  public void registerModule(String processName, Class<? extends Module> module) {
    // Null arguments are ignored, as are names already registered, so the first class registered
    // for a process is the one kept.
    if (module != null && processName != null && !modules.containsKey(processName)) {
      try {
        // Class.newInstance needs an accessible no-argument constructor. If creation throws, the
        // error is printed and nothing is stored.
        Module moduleObj = module.newInstance();
        modules.put(processName, moduleObj);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 初始化模块
   * @param app Application对象
   * @return 是否自定义进程
   */
  public boolean initModules(Application app) {
    boolean isInputSdkCustomProcess = false;
    // Returns true only when running outside the main process and at least one registered key
    // equals the current process name. Each module's init failure is caught, so it does not stop
    // the loop.
    if (!isMainProcess(app)) {
      for (Map.Entry<String, Module> entry : modules.entrySet()) {
        if (isCurrentProcess(entry.getKey(), app)) {
          isInputSdkCustomProcess = true;
          try {
            entry.getValue().init(app);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }

    return isInputSdkCustomProcess;
  }

  /**
   * 初始化模块
   * @param ctx  Context对象
   */
  public boolean initModules(Context ctx) {
    boolean isInputSdkCustomProcess = false;
    // Same flow as the Application overload, but calls the Context form of init on each matching
    // module.
    if (!isMainProcess(ctx)) {
      for (Map.Entry<String, Module> entry : modules.entrySet()) {
        if (isCurrentProcess(entry.getKey(), ctx)) {
          isInputSdkCustomProcess = true;
          try {
            entry.getValue().init(ctx);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }

    return isInputSdkCustomProcess;
  }

  /**
   * 释放模块
   * @param app Application对象
   * @return 是否自定义进程
   */
  public boolean releaseModules(Application app) {
    boolean isInputSdkCustomProcess = false;
    // Mirrors initModules: release runs only for modules keyed to the current non-main process,
    // and the result tells the caller whether any matched.
    if (!isMainProcess(app)) {
      for (Map.Entry<String, Module> entry : modules.entrySet()) {
        if (isCurrentProcess(entry.getKey(), app)) {
          isInputSdkCustomProcess = true;
          try {
            entry.getValue().release();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }

    return isInputSdkCustomProcess;
  }

  /**
   * 判断是否主进程调用
   * @param ctx Context对象
   * @return 是否主进程调用
   */
  public boolean isMainProcess(Context ctx) {
    return isCurrentProcess(mainProcessName, ctx);
  }
}
