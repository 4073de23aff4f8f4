package emo.resource.object;

/** Choices of whose tracked changes to show: 0 everyone, 1 everyone but the current user. */
public interface TrackChangeConstantsObj {
    String[] WHOOBJ = {"Everyone", "Everyone but Me"};
}
