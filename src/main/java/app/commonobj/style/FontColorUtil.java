/*
 * Static text-format helpers: rounding a value to the nearest half, turning a colour into a
 * display name through the shared ColorPalette, and two font-name checks that FontFileParseKit
 * answers entirely. No helper reads or writes shared state.
 */
package app.commonobj.style;

import com.android.java.awt.Color;
import com.android.java.awt.Font;

import emo.commonkit.font.FontFileParseKit;
import emo.ebeans.Theme;

public class FontColorUtil
{
    static
    {
        // 触发Theme类的初始化
        int arrowSign = Theme.arrowSign;
    }
    
    private static Font fontCache[] = new Font[128];

    /**
     * 按0.5为单位取整
     * @param value
     */
    public static float roundHalf(float value)
    {
        // Truncation splits off the whole part, and the fraction then picks a step of 0, 0.5 or 1.
        // For example, 3.2 gives 3, 3.3 gives 3.5 and 3.8 gives 4. A fraction of exactly 0.224 or
        // 0.724 falls to the lower step.
        int v = (int)value;
        value = value - v;

        if (value >= 0 && value <= 0.224) {
            return v;
        } else if (value > 0.224 && value <= 0.724) {
            return v + 0.5F;
        } else if (value > 0.724 && value <= 1.0F){
            return v + 1;
        }
        return 0;
    }
    
    /**
     * 获得color的名字
     * @param color
     * @return
     */
    public static String colorName(Color color)
    {
        if(color == null)
        {
            return "\u81ea\u52a8\u8bbe\u7f6e";
        }

        Color[] colors = app.common.ColorPalette.colors;
        int index = -1;
        // Linear scan using Color.equals; the first matching palette entry decides which name is
        // returned.
        for(int i=0,size=colors.length;i<size;i++)
        {
            if(color.equals(colors[i]))
            {
                index = i;
                break;
            }
        }

        // With no palette match, the label ends with the red, green and blue components in that
        // order.
        if(index == -1)
        {
            // 自定义颜色（RGB(23, 45, 123)）
            return "\u81ea\u5b9a\u4e49\u989c\u8272" +
                    "(RGB(" +
                    color.getRed() +
                    ", "+
                    color.getGreen() +
                    ", " +
                    color.getBlue() +
                    "))";
        }
        else
        {
            return app.common.ColorPalette.getColorName(index);
        }
    }

    /**
     * 是否是有效的字体名
     *
     * @param fontName
     *            字体名
     * @return true，是有效的字体；false，不是
     */
    public static boolean isFontNameValid(String fontName)
    {
        return FontFileParseKit.isFallbackFamily(fontName);
    }

    /**
     * 是否是合法的字体名（字体文件）
     * @param fontName
     * @return
     */
    public static boolean isFontFileValid(String fontName)
    {
        return FontFileParseKit.hasFlagMask(fontName);
    }


}
