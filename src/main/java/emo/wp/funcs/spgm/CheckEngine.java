package emo.wp.funcs.spgm;

/**
 * A spelling or grammar engine that can be installed in the checker
 * (EngSpGmChecker.installEngine, by check type 1 spelling or 2 grammar).
 */
public interface CheckEngine {
}
