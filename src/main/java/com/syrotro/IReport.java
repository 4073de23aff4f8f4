/*
 * Declares getters and setters for two long timestamps, active time and last time.
 */
package com.syrotro;

public interface  IReport {
     void  setActiveTime(long  activeTime);
     void  setLastTime(long  lastTime);
     long  getActiveTime();
     long  getLastTime();
}
