package emo.resource.object.slide;

/**
 * Built-in sounds of animations and transitions, by sound index. The last entry stands for a sound
 * taken from a file, which is written under its own name instead.
 */
public interface CustomAnimationConstantsObj {
    String[] SOUNDS = {"Applause", "Arrow", "Bomb", "Breeze", "Camera", "Cash Register", "Chime", "Click",
            "Coin", "Drum Roll", "Explosion", "Hammer", "Laser", "Push", "Suction", "Typewriter", "Voltage",
            "Whoosh", "Wind", "Other Sound..."};
}
