/*
 * Carries the parameters for advertising a service: a name, a service type, AdvertiseOptions and a
 * priority, plus the package passed to BaseConfig. Both constructors pass the same fixed
 * BaseConfig arguments, ending with the format version 1. The shorter constructor uses priority 0.
 */
package com.vivo.connect.sdk.e;

import com.vivo.aiengine.find.device.sdk.config.BaseConfig;
import com.vivo.connect.discovery.AdvertiseOptions;

/**
 * 广播配置
 */
public class AdvertiseConfig extends BaseConfig {
  public static final int FORMAT_VERSION = 1;
  public String name;
  public String serviceType;
  public AdvertiseOptions options;
  public int priority;

  public AdvertiseConfig(String name, String serviceType, AdvertiseOptions options,
                         String pkg) {
    this(name, serviceType, options, pkg, 0);
  }

  public AdvertiseConfig(String name, String serviceType, AdvertiseOptions options,
                         String pkg, int priority) {
    // These fixed flags and values are interpreted by BaseConfig.
    super(true, true, pkg, true, -80, FORMAT_VERSION);
    this.name = name;
    this.serviceType = serviceType;
    this.options = options;
    // pkg is a BaseConfig field. It is assigned again here after the super call.
    this.pkg = pkg;
    this.priority = priority;
  }

  /**
   * 优先级
   * @return 优先级
   */
  public int getPriority() {
    return priority;
  }

  /**
   * 获取名称
   * @return 名称
   */
  public String getName() {
    return name;
  }

  /**
   * 获取广播配置
   * @return 广播配置
   */
  public AdvertiseOptions getOptions() {
    return options;
  }

  /**
   * 获取服务类型
   * @return 服务类型
   */
  public String getServiceType() {
    return serviceType;
  }
}
