package emo.commonkit.border;

import emo.commonkit.Border;

/**
 * Border of a text run laid out with its pinyin (phonetic) band: the insets move the text off the
 * border along the line direction and widen the band across it.
 */
public class TextBorder extends Border {
}
