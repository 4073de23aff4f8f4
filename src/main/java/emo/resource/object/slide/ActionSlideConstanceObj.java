package emo.resource.object.slide;

/**
 * Names of the slide-show jump actions of action buttons and links, by action index: 0 next slide,
 * 1 previous slide, 2 first slide, 3 last slide, 4 end show (action option 5).
 */
public interface ActionSlideConstanceObj {
    String[] ACTIONSLIDE_NAMES = {"Next Slide", "Previous Slide", "First Slide", "Last Slide", "End Show"};
}
