/*
 * Extends ErrorPainter and Disposable2 with per-type checker switches and queries, closing,
 * suspend, resume over an offset range, and a recheck-finished flag.
 */
package app.editor2;

import layout.view.ErrorPainter;

/**
 * 视图检查控制接口.
 */
public interface CheckerController extends ErrorPainter, Disposable2 {

	/**
	 * 设置检查是否启动.
	 */
	void turnOnChecker(boolean enable, int type);
	
	boolean isTurnOnChecker(int type);
	
	void closeChecker();
	
	boolean suspendCheck();
	
	boolean resumeCheck(long offset1, long offset2);
	
	void setCheckerFinshed(boolean finshedRecheck);
	
}
