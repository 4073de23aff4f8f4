package emo.resource.object.format;

/**
 * Fill names written into files: key1 names the pattern fills by pattern index (the title of a
 * pattern fill), key109 the preset textures by texture index (0 to 31).
 */
public interface TextureConstantsObj {
    String[] key1 = {"5%", "10%", "20%", "25%", "30%", "40%", "50%", "60%", "70%", "75%", "80%", "90%",
            "Light downward diagonal", "Light upward diagonal", "Dark downward diagonal", "Dark upward diagonal",
            "Wide downward diagonal", "Wide upward diagonal", "Light vertical", "Light horizontal",
            "Narrow vertical", "Narrow horizontal", "Dark vertical", "Dark horizontal", "Dashed downward diagonal",
            "Dashed upward diagonal", "Dashed horizontal", "Dashed vertical", "Small confetti", "Large confetti",
            "Zig zag", "Wave", "Diagonal brick", "Horizontal brick", "Weave", "Plaid", "Divot", "Dotted grid",
            "Dotted diamond", "Shingle", "Trellis", "Sphere", "Small grid", "Large grid", "Small checker board",
            "Large checker board", "Outlined diamond", "Solid diamond"};
    String[] key109 = {"Papyrus", "Canvas", "Denim", "Woven mat", "Water droplets", "Paper bag", "Fish fossil",
            "Sand", "Green marble", "White marble", "Brown marble", "Granite", "Newsprint", "Recycled paper",
            "Parchment", "Stationery", "Blue tissue paper", "Pink tissue paper", "Purple mesh", "Bouquet", "Cork",
            "Walnut", "Oak", "Medium wood", "Light wood", "Dark wood", "Gray stone", "Slate", "Linen", "Burlap",
            "Bamboo", "Leather"};
}
