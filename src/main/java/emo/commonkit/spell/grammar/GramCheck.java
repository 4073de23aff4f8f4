/*
 * Declares native methods for a grammar-checking library and loads that library once, when the
 * class is initialised. Every method body lives in native code, so calling any of them throws
 * UnsatisfiedLinkError if the load failed.
 */
package emo.commonkit.spell.grammar;

import emo.ebeans.Theme;

public class GramCheck
{
  public native int getProblemCategory(int i);

  public native int getProblemId(int i);

  public native int getProblemIndex(int i);

  public native int getProblemLength(int i);

  public native int getProblemNumber(int i);

  public native int getProblemOffset(int i);

  public native String getProblemReplacement(int i, int j);

  public native void ignoreProblem(int i, int j, boolean flag);

  public native int loadPatternFile(int i, String path);

  public native int makeProblemID(int i, int j);

  public native int openSession(String name, String config);

  public native int run(int i);

  public native void setText(int i, String text);

  static
  {
    try
    {
      // When osType is 0, the library is found by its short name on java.library.path; any other
      // value loads a fixed absolute path. A failed load is swallowed, so class initialisation
      // still succeeds.
      if (Theme.osType == 0)
        System.loadLibrary("wgram");
      else
        System.load("/usr/lib/libwgram.so");
    }
    catch (UnsatisfiedLinkError e)
    {
      // the native library is not available
    }
  }
}
