package emo.wp.funcs.comment;

/**
 * What a text view tells the comment handler about its balloons (the boxes beside the page that
 * show the comments): whether they are shown.
 */
public interface BalloonInfo {

    /** True when the view shows comments in balloons beside the page. */
    boolean isShowBalloon();
}
