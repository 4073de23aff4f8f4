package emo.resource.object.format;

/**
 * Fill names written into files: key1 names the pattern fills by pattern code (the title of a
 * pattern fill; code t is the pattern page's cell, name (t % 8) * 6 + t / 8 of the list 5 %, 10 %,
 * ... 90 %, light downward diagonal ... solid diamond), key109 the preset textures by texture index (0 to 31).
 */
public interface TextureConstantsObj {
    String[] key1 = {"5%", "50%", "Light downward diagonal", "Light vertical", "Dashed downward diagonal", "Zig zag",
            "Divot", "Small grid", "10%", "60%", "Light upward diagonal", "Light horizontal",
            "Dashed upward diagonal", "Wave", "Dotted grid", "Large grid", "20%", "70%", "Dark downward diagonal",
            "Narrow vertical", "Dashed horizontal", "Diagonal brick", "Dotted diamond", "Small checker board", "25%",
            "75%", "Dark upward diagonal", "Narrow horizontal", "Dashed vertical", "Horizontal brick", "Shingle",
            "Large checker board", "30%", "80%", "Wide downward diagonal", "Dark vertical", "Small confetti",
            "Weave", "Trellis", "Outlined diamond", "40%", "90%", "Wide upward diagonal", "Dark horizontal",
            "Large confetti", "Plaid", "Sphere", "Solid diamond"};
    String[] key109 = {"Papyrus", "Canvas", "Denim", "Woven mat", "Water droplets", "Paper bag", "Fish fossil",
            "Sand", "Green marble", "White marble", "Brown marble", "Granite", "Newsprint", "Recycled paper",
            "Parchment", "Stationery", "Blue tissue paper", "Pink tissue paper", "Purple mesh", "Bouquet", "Cork",
            "Walnut", "Oak", "Medium wood", "Light wood", "Dark wood", "Gray stone", "Slate", "Linen", "Burlap",
            "Bamboo", "Leather"};
}
