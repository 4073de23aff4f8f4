/*
 * Stores a slide color scheme as packed RGB ints and converts them to Color objects on read, with
 * a transient Color array rebuilt by getAllSchemeValue. getDefaultScheme builds defaults 0 to 11:
 * each case fills the first eight positions, and the four shared positions 8 to 11 are added
 * afterwards. getLaserScheme builds a three-entry scheme. Reads of positions past the stored array
 * fall back to extraColor, so a short scheme still reports the fixed colors for 8 to 11. Writes
 * are bounded by count, which every constructor leaves at 12, while reads are bounded by
 * COLOR_SCHEME_COUNT and the array length.
 */
package emo.commonobj.pg;

import com.android.java.awt.Color;

import emo.commonkit.ColorUtil;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttributedObject;
import emo.doors.DoorsSheet;

//Slide-Color-Scheme
//the ColorScheme supports 3 or 12 elements.
public final class ColorScheme extends AbstractDoorsObject 
    implements AttributedObject
{
    //the length of scheme color.
    private int count = COLOR_SCHEME_COUNT;
    /**
     * Packed RGB value per scheme position; the array has 12 entries unless it was built with
     * another size, as in the three-entry laser scheme.
     */
    private int[] schemeValue;
    
    /**
     * Color objects built from schemeValue; not serialized, and cleared by clone.
     */
    transient private Color[] schemeColor;
    
    public ColorScheme()
    {
        schemeValue = new int[COLOR_SCHEME_COUNT];
    }
    
    /**
     * Sizes only the array; count keeps its default of 12.
     */
    public ColorScheme(int count)
    {
        schemeValue = new int[count];
    }
    
    public ColorScheme(Color[] colors) {
    	// schemeValue has no initializer, so it is always null at this point and a 12-entry array
    	// is allocated. Positions beyond the given colors are filled from extraColor.
    	if (schemeValue == null) { 
    		schemeValue = new int[COLOR_SCHEME_COUNT];
    	}
    	for (int i = 0; i < count; i++) { 
    		if (i >= colors.length) { 
    			schemeValue[i] = extraColor(i).getRGB();
    		} else { 
    			schemeValue[i] = (colors[i]).getRGB();
    		}
    	}
    }
    
    /**
     * Compares packed RGB values; a null on either side gives false, even when both are null.
     */
    public static boolean colorEqual(Color c0, Color c1) { 
    	if (c0 == null || c1 == null) { 
    		return false;
    	}
    	return c0.getRGB() == c1.getRGB();
    }
    
    /**
     * Builds one scheme for each id 0 to 11, reusing COLOR_SCHEME_COUNT as the number of defaults.
     */
    public static ColorScheme[] createDefaultColorScheme() {
            ColorScheme[] ret = new ColorScheme[COLOR_SCHEME_COUNT];
            for (int i = 0; i < COLOR_SCHEME_COUNT; i++) {
                ret[i] = getDefaultScheme(i);
            }
            return ret;
        }
        
        /**
         * Ids outside 0 to 11 give null. Each case except 1 sets positions 0 to 6 and leaves its
         * position-7 color in sColor. Case 1 sets all twelve positions itself and returns early.
         * Example: id 3 ends with position 0 = (222,246,241), position 7 = (0,168,0) and position
         * 8 = (155,187,89).
         */
        public static ColorScheme getDefaultScheme(int id)
        {
            if (id < 0 || id > 11) {
                return null;
            }
            ColorScheme instance = new ColorScheme();
            Color sColor = null;
            switch (id) {
            case 0: {
                instance.setSchemeValue(0, ColorUtil.WHITE);
                instance.setSchemeValue(1, ColorUtil.BLACK);
                instance.setSchemeValue(2, ColorUtil.getColor(128, 128, 128));
                instance.setSchemeValue(3, ColorUtil.BLACK);
                instance.setSchemeValue(4, ColorUtil.getColor(187, 224, 227));
                instance.setSchemeValue(5, ColorUtil.getColor(51, 51, 153));
                instance.setSchemeValue(6, ColorUtil.getColor(0, 153, 153));
                sColor = ColorUtil.getColor(153, 204, 0);
                break;
            }
            case 1: {
                instance.setSchemeValue(0, ColorUtil.WHITE);
                instance.setSchemeValue(1, ColorUtil.BLACK);
                instance.setSchemeValue(2, ColorUtil.getColor(31, 73, 125));
                instance.setSchemeValue(3, ColorUtil.getColor(238, 236, 225));
                instance.setSchemeValue(4, ColorUtil.getColor(79, 129, 189));
                instance.setSchemeValue(5, ColorUtil.getColor(192, 80, 77));
                instance.setSchemeValue(6, ColorUtil.getColor(0, 0, 255));
                instance.setSchemeValue(7, ColorUtil.getColor(128, 0, 128));
                instance.setSchemeValue(8, ColorUtil.getColor(155, 187, 89));
                instance.setSchemeValue(9, ColorUtil.getColor(128, 100, 162));
                instance.setSchemeValue(10, ColorUtil.getColor(75, 172, 198));
                instance.setSchemeValue(11, ColorUtil.getColor(247, 150, 70));
                
                return instance;
            }
            case 2: {
                instance.setSchemeValue(0, ColorUtil.WHITE);
                instance.setSchemeValue(1, ColorUtil.BLACK);
                instance.setSchemeValue(2, ColorUtil.getColor(128,128,128));
                instance.setSchemeValue(3, ColorUtil.BLACK);
                instance.setSchemeValue(4, ColorUtil.getColor(153, 204, 255));
                instance.setSchemeValue(5, ColorUtil.getColor(204, 204, 255));
                instance.setSchemeValue(6, ColorUtil.getColor(51, 51, 204));
                sColor = ColorUtil.getColor(175, 203, 255);
                break;
            }
            case 3: {
                instance.setSchemeValue(0, ColorUtil.getColor(222, 246, 241));
                instance.setSchemeValue(1, ColorUtil.BLACK);
                instance.setSchemeValue(2, ColorUtil.getColor(150, 150, 150));
                instance.setSchemeValue(3, ColorUtil.BLACK);
                instance.setSchemeValue(4, ColorUtil.WHITE);
                instance.setSchemeValue(5, ColorUtil.getColor(141, 198, 255));
                instance.setSchemeValue(6, ColorUtil.getColor(0, 102, 204));
                sColor = ColorUtil.getColor(0, 168, 0 );
                break;
            }
            case 4: {
                instance.setSchemeValue(0, ColorUtil.getColor(255,255,217));
                instance.setSchemeValue(1, ColorUtil.BLACK);
                instance.setSchemeValue(2, ColorUtil.getColor(119,119,119));
                instance.setSchemeValue(3, ColorUtil.BLACK);
                instance.setSchemeValue(4, ColorUtil.WHITE);
                instance.setSchemeValue(5, ColorUtil.getColor(51, 204, 204));
                instance.setSchemeValue(6, ColorUtil.getColor(255, 80, 80));
                sColor = ColorUtil.getColor(255, 103, 0);
                break;
            }
            case 5: {
                instance.setSchemeValue(0, ColorUtil.getColor(0,128,128));
                instance.setSchemeValue(1, ColorUtil.WHITE);
                instance.setSchemeValue(2, ColorUtil.getColor(0,90,88));
                instance.setSchemeValue(3, ColorUtil.getColor(255, 255, 153));
                instance.setSchemeValue(4, ColorUtil.getColor(0, 100, 98));
                instance.setSchemeValue(5, ColorUtil.getColor(109, 111, 199));
                instance.setSchemeValue(6, ColorUtil.getColor(0, 255, 255));
                sColor = ColorUtil.getColor(0, 255, 0 );
                break;
            }
            case 6: {
                instance.setSchemeValue(0, ColorUtil.getColor(128,0,0));
                instance.setSchemeValue(1, ColorUtil.WHITE);
                instance.setSchemeValue(2, ColorUtil.getColor(92,31,0));
                instance.setSchemeValue(3, ColorUtil.getColor(223, 210,147));
                instance.setSchemeValue(4, ColorUtil.getColor(204, 51, 0));
                instance.setSchemeValue(5, ColorUtil.getColor(190, 121, 96));
                instance.setSchemeValue(6, ColorUtil.getColor(255, 255, 153));
                sColor = ColorUtil.getColor(211, 162, 25);
                break;
            }
            case 7: {
                instance.setSchemeValue(0, ColorUtil.getColor(0,0,153));
                instance.setSchemeValue(1, ColorUtil.WHITE);
                instance.setSchemeValue(2, ColorUtil.getColor(0,51,102));
                instance.setSchemeValue(3, ColorUtil.getColor(204, 255, 255));
                instance.setSchemeValue(4, ColorUtil.getColor(51, 102, 204));
                instance.setSchemeValue(5, ColorUtil.getColor(0, 176, 0));
                instance.setSchemeValue(6, ColorUtil.getColor(102, 204, 255));
                sColor = ColorUtil.getColor(255, 231, 1);
                break;
            }
            case 8: {
                instance.setSchemeValue(0, ColorUtil.BLACK);
                instance.setSchemeValue(1, ColorUtil.WHITE);
                instance.setSchemeValue(2, ColorUtil.getColor(51,102,153));
                instance.setSchemeValue(3, ColorUtil.getColor(227, 235, 241));
                instance.setSchemeValue(4, ColorUtil.getColor(0, 51, 153));
                instance.setSchemeValue(5, ColorUtil.getColor(70, 138, 75));
                instance.setSchemeValue(6, ColorUtil.getColor(102, 204, 255));
                sColor = ColorUtil.getColor(240, 229, 0);
                break;
            }
            case 9: {
                instance.setSchemeValue(0, ColorUtil.getColor(104,107,93));
                instance.setSchemeValue(1, ColorUtil.WHITE);
                instance.setSchemeValue(2, ColorUtil.getColor(119,119,119));
                instance.setSchemeValue(3, ColorUtil.getColor(209,209,203));
                instance.setSchemeValue(4, ColorUtil.getColor(144,144,130));
                instance.setSchemeValue(5, ColorUtil.getColor(128,158,168));
                instance.setSchemeValue(6, ColorUtil.getColor(255,204,102));
                sColor = ColorUtil.getColor(233,220,185);
                break;
            }
            case 10: {
                instance.setSchemeValue(0, ColorUtil.getColor(102,102,153));
                instance.setSchemeValue(1, ColorUtil.WHITE);
                instance.setSchemeValue(2, ColorUtil.getColor(62,62,92));
                instance.setSchemeValue(3, ColorUtil.WHITE);
                instance.setSchemeValue(4, ColorUtil.getColor(96,89,123));
                instance.setSchemeValue(5, ColorUtil.getColor(102, 102, 255));
                instance.setSchemeValue(6, ColorUtil.getColor(153, 204, 255));
                sColor = ColorUtil.getColor(255,255,153);
                break;
            }
            case 11: {
                instance.setSchemeValue(0, ColorUtil.getColor(82,62,38));
                instance.setSchemeValue(1, ColorUtil.WHITE);
                instance.setSchemeValue(2, ColorUtil.getColor(45,32,21));
                instance.setSchemeValue(3, ColorUtil.getColor(223,192,241));
                instance.setSchemeValue(4, ColorUtil.getColor(140,123,112));
                instance.setSchemeValue(5, ColorUtil.getColor(143,95,47));
                instance.setSchemeValue(6, ColorUtil.getColor(204,180,0));
                sColor = ColorUtil.getColor(140,158,160);
                break;
            }
            }
            // Reached only by the ids that break out of the switch, and each of those assigns
            // sColor, so position 7 is always written here.
            instance.setSchemeValue(7, sColor);
            setColorSchemeValue(instance);
            return instance;
        }
        
        //the laser color scheme has only 3 colors.
        public static ColorScheme getLaserScheme() {
            // The int constructor leaves count at 12, so later reads of positions 3 to 11 are
            // answered by extraColor.
            ColorScheme instance = new ColorScheme(3);
            instance.setSchemeValue(0, ColorUtil.RED);
            instance.setSchemeValue(1, ColorUtil.GREEN);
            instance.setSchemeValue(2, ColorUtil.BLUE);
            return instance;
        }
        
        /**
         * Fills positions 8 to 11 with the same colors that extraColor returns for those indices.
         */
        private static void setColorSchemeValue(ColorScheme scheme) {
            int i = 8;
            scheme.setSchemeValue(i++, ColorUtil.getColor(155,187,89));
            scheme.setSchemeValue(i++, ColorUtil.getColor(128,100,162));
            scheme.setSchemeValue(i++, ColorUtil.getColor(75,172,198));
            scheme.setSchemeValue(i++, ColorUtil.getColor(247,150,70));
        }
        
        @Override
        public Object clone() {
            ColorScheme ret = (ColorScheme)super.clone();
            // Gives the copy its own value array so edits to one scheme do not reach the other;
            // clearing schemeColor makes the copy build its Colors from that array.
            copyArray(ret);
            ret.schemeColor = null;
            return ret;
        }
        
        /**
         * Copies element by element; a null source array leaves dest's array as it was.
         */
        private void copyArray(ColorScheme dest) {
            if (schemeValue != null) {
                int[] temp = new int[schemeValue.length];
                for (int i = 0; i < schemeValue.length; i++) {
                    temp[i] = schemeValue[i];
                }
                dest.schemeValue = temp;
            }
        }
        
        @Override
        public void dispose() {
            
        }
        
        @Override
        public boolean equals(Object obj) { 
    		if (obj == this) { 
    			return true;
    		} else if (obj == null || !(obj instanceof ColorScheme)) { 
				return false;
    		} else { 
    			boolean temp = false;
    			ColorScheme scheme = (ColorScheme)obj;
    			temp = true;
				for (int i = 0; i < count; i++) { 
					if (scheme.getSchemeValue(i) == null && getSchemeValue(i) == null) {
						continue;
					} else { 
						if (temp && scheme.getSchemeValue(i) != null && scheme.getSchemeValue(i).equals(getSchemeValue(i))) {
							temp = true;
						} else {
							temp = false;
						}
					}
				}
				return temp;
    		} 
    	}
        
        /**
         * Fixed colors for positions 8 to 11, used when a stored array is shorter than the
         * requested index; any other index gives null.
         */
        public Color extraColor(int index) {
            if (index == 8) {
                return ColorUtil.getColor(155,187,89);
            } else if (index == 9) {
                return ColorUtil.getColor(128,100,162);
            } else if (index == 10) {
                return ColorUtil.getColor(75,172,198);
            } else if (index == 11) {
                return ColorUtil.getColor(247,150,70);
            }
            return null;
        }
        
        /**
         * The rebuild condition holds whenever the cache has at most 12 entries, which covers both
         * sizes built here, so the Colors are recreated from schemeValue on each call and reflect
         * the latest writes. A three-entry array yields three Colors; any other length yields 12,
         * with missing positions taken from extraColor.
         */
        public Color[] getAllSchemeValue()
        {
            if (schemeColor == null || schemeColor.length <= COLOR_SCHEME_COUNT) {
                if (schemeValue.length == 3) {
                    schemeColor = new Color[schemeValue.length];
                    for (int i = 0; i < schemeColor.length; i++) {
                        schemeColor[i] = ColorUtil.toColor(schemeValue[i]);
                    }
                    return schemeColor;
                } else {
                    schemeColor = new Color[COLOR_SCHEME_COUNT];
                    for (int i = 0; i < schemeColor.length; i++) {
                        schemeColor[i] = (i < schemeValue.length) ? ColorUtil.toColor(schemeValue[i]) : extraColor(i);
                    }
                }
            }
            return schemeColor;
        }
        
        @Override
        public int getAttrType() {
            return -1;
        }
        
        @Override
        public byte[] getBytes(DoorsSheet sheet, int version) { 
        	return null;
        }
        
        public int getDoorsObjectSize() {
            return -1;
        }
        
        @Override
        public int getDoorsObjectType() {
            return 2490368;
        }
        
        @Override
        public int getInternalType() {
            return 2490368;
        }
        
        /**
         * Returns the same result as getSchemeValue; no separate original value is kept.
         */
        public Color getOriginalValue(int index)
        {
            return getSchemeValue(index);
        }
        
        /**
         * Indices outside 0 to 11 give null. Indices inside that range but past the array come
         * from extraColor, so for the laser scheme index 5 gives null and index 9 gives
         * (128,100,162).
         */
        public Color getSchemeValue(int index)
        {
            if (index < COLOR_SCHEME_COUNT && index >= 0) {
                return index >= schemeValue.length ? extraColor(index)
                                                   : ColorUtil.toColor(schemeValue[index]);
            }
            return null;
        }
        
        /**
         * An array longer than count is ignored entirely. A shorter one updates only its leading
         * positions, and null entries are skipped by the single-value setter.
         */
        public void setSchemeValue(Color[] values)
        {
            int len = values.length;
            if (len >= 0 && len <= count) {
                for (int i = 0; i < len; i++) {
                	setSchemeValue(i, values[i]);
                }
            }           
        }
        
        /**
         * Rejects a null color or an index outside 0 to count-1 by returning false without any
         * change. schemeColor is not touched.
         */
        public boolean setSchemeValue(int index, Color value)
        {
            if (null != value && index >= 0 && index <= (count - 1)) {
                schemeValue[index] = value.getRGB();
                return true;
            }
            return false;
        }
        
        /**
         * Full scheme size; it also sets the number of default schemes and the upper bound checked
         * by getSchemeValue.
         */
        public static final int COLOR_SCHEME_COUNT = 12;
        public static final int COLOR_SCHEME_LENGTH = 11;
}
