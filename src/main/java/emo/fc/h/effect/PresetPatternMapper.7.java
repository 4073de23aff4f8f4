package emo.fc.h.effect;
import emo.commonkit.number.NumberUtil2;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import java.util.Arrays;
import java.util.List;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class PresetPatternMapper {

    /**
     * 读取 gd 元素中的 adj 调整值，换算为 21600 坐标后写入图形
     */
    public static int[] parseAdjustValues(SolidObject object, Element fmla_ele, int w, int h) {
        // Each slot index is the node's position in the content list, not a count of gd elements.
        // Slots whose node is not an adj gd keep 0, and 0 is written to the shape like any other
        // value.
        List list = fmla_ele.content();
        int[] adjust;
        if (list != null) {
            int len = list.size();
            adjust = new int[len];
            for (int i = 0; i < len; i++) {
                Node node = (Node)list.get(i);
                if(node.getNodeType() == Node.ELEMENT_NODE && "gd".equalsIgnoreCase(node.getName())) {
                    Element e = (Element) node;
                    // Every adj value is first converted to a number on the 21600 grid. Many
                    // branches wait for the last entry (i == len - 1) before reordering, because
                    // only then are all the slots filled.
                    if(e.attributeValue("name").startsWith("adj")) {
                        String value = e.attributeValue("fmla");
                        if (value != null && value.startsWith("val ")) {
                            value = value.substring(4);
                        }
                        float adj = -1.0f;
                        // -1 is the fallback given to toFloat and is also the "no value" marker. A
                        // formula that is literally -1 is therefore treated the same as one that
                        // fails to parse, and slots left at -1 are never written to the shape.
                        float old_value = NumberUtil2.toFloat(value, -1.0f);
                        if (object.getShapeType() == 7 || object.getShapeType() == 9) {
                            if (w != -1 && h != -1 && h != 0) {
                                // The rate is w × 100000 / h, the aspect ratio scaled by 100000.
                                // Example: w = 200 and h = 100 give a rate of 200000, so an adj of
                                // 50000 becomes 50000 / 200000 × 21600 = 5400. A rate of 0 occurs
                                // when w is under h / 100000, and it is skipped so nothing is
                                // divided by it.
                                int rate = (int)(w / (h / 100000f));
                                if (rate != -1 && rate != 0) {
                                    adj = (old_value == -1) ? adj : old_value / rate * 21600.0f;
                                    adjust[i] = (int)adj;
                                }
                            }
                        } else if (object.getShapeType() == 86 || object.getShapeType() == 85) {
                            if (w != -1 && h != -1 && h != 0) {
                                int rate = (int)(h / (w / 100000f));
                                if (rate != -1 && rate != 0) {
                                    adj = (old_value == -1) ? adj : old_value / rate * 21600.0f;
                                    adjust[i] = (int)adj;
                                }
                            }
                        } else if (object.getShapeType() == 96) {
                            adj = (old_value == -1) ? adj : (old_value + 76432.34f) / 99968.234f * 21600.0f;
                            adjust[i] = (int)adj;
                        } else if (object.getShapeType() == 13 || object.getShapeType() == 66
                                || object.getShapeType() == 69 || object.getShapeType() == 93
                                || object.getShapeType() == 94) {
                            if (i == 0) {
                                // The first gd fills slot 1 and the second fills slot 0, so at
                                // least two slots must exist. Example: 50000 scales to 10800, and
                                // (21600 - 10800) / 2 = 5400. The result is held within 0 to
                                // 10800.
                                adjust[1] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                                if (adjust[1] != -1) {
                                    adjust[1] = (21600 - adjust[1]) / 2;
                                    adjust[1] = (adjust[1] < 0) ? 0 : ((adjust[1] > 10800) ? 10800 : adjust[1]);
                                }
                            } else if (i == 1 && w != -1 && h != -1 && h != 0) {
                                int mm = (int)(w / (h / 100000f));
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[0] = (int)adj;
                                if (object.getShapeType() == 13 || object.getShapeType() == 93
                                        || object.getShapeType() == 94) {
                                    adjust[0] = 21600 - adjust[0];
                                }
                                adjust[0] = (adjust[0] > 21600) ? 21600 : ((adjust[0] < 0) ? 0 : adjust[0]);
                            }
                        } else if (object.getShapeType() == 67 || object.getShapeType() == 68) {
                            if (i == 0) {
                                adjust[1] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                                if (adjust[1] != -1) {
                                    adjust[1] = (21600 - adjust[1]) / 2;
                                    adjust[1] = (adjust[1] < 0) ? 0 : ((adjust[1] > 10800) ? 10800 : adjust[1]);
                                }
                            } else if (i == 1 && w != -1 && h != -1 && h != 0) {
                                if (h <= w) {
                                    adjust[0] = (int)(old_value / 100000f * 21600.0f);
                                } else {
                                    int mm = (int)(h / (w / 100000f));
                                    adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                    adjust[0] = (int)adj;
                                }
                                if (object.getShapeType() == 67) {
                                    adjust[0] = 21600 - adjust[0];
                                }
                                adjust[0] = (adjust[0] > 21600) ? 21600 : ((adjust[0] < 0) ? 0 : adjust[0]);
                            }
                        } else if (object.getShapeType() == 70) {
                            if (i == 0) {
                                adjust[0] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                                if (adjust[0] != -1) {
                                    adjust[0] = (21600 - adjust[0]) / 2;
                                    adjust[0] = (adjust[0] < 0) ? 0 : (adjust[1] > 10800 ? 10800 : adjust[0]);
                                }
                            } else if (i == 1 && w != -1 && h != -1 && h != 0) {
                                int mm = (int)(h / (w / 100000f));
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[1] = (int)adj;
                                adjust[1] = (adjust[1] > 21600) ? 21600 : ((adjust[1] < 0) ? 0 : adjust[1]);
                            }
                        } else if (object.getShapeType() == 104 || object.getShapeType() == 105) {
                            if (i != 1 && i != 0) {
                                adjust[i] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                            } else if (w != -1 && h != -1 && h != 0) {
                                int mm = (int)(w / (h / 100000f));
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[i] = (int)adj;
                            }
                            // Runs once at the end and needs at least three slots. Slot 0 becomes
                            // 21600 minus slot 1, held within 11182 to 17152. Slot 1 is then
                            // mapped into the band between slot 0 and 21600, with a floor at the
                            // band's midpoint plus 128. Example: with slot 0 at 12000, the floor
                            // is 12000 + 4800 + 128 = 16928.
                            if (i == len - 1) {
                                int temp = adjust[0];
                                adjust[0] = 21600 - adjust[1];
                                adjust[0] = (adjust[0] > 17152) ? 17152 : ((adjust[0] < 11182) ? 11182 : adjust[0]);
                                adjust[1] = (int)((temp + 10800) / 21600.0f * (21600 - adjust[0])) + adjust[0];
                                if (adjust[1] > 21600) {
                                    adjust[1] = 21600;
                                } else if (adjust[1] < adjust[0] + (21600 - adjust[0]) / 2 + 128) {
                                    adjust[1] = adjust[0] + (21600 - adjust[0]) / 2 + 128;
                                }
                                if (object.getShapeType() == 105) {
                                    adjust[2] = 21600 - adjust[2];
                                    adjust[2] = (adjust[2] < 5565) ? 5565 : ((adjust[2] > 21600) ? 21600 : adjust[2]);
                                } else {
                                    adjust[2] = (adjust[2] > 16035) ? 16035 : ((adjust[2] < 0) ? 0 : adjust[2]);
                                }
                            }
                        } else if (object.getShapeType() == 15) {
                            if (w != -1 && h != -1 && h != 0) {
                                float ratio = (float)w / h;
                                // Ratios up to 0.5 fall back to a rate of 100000, which also keeps
                                // very small ratios from producing a zero divisor.
                                int mm = ratio <= 0.5 ? 100000 : (int)(ratio * 100000f);
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[i] = 21600 - (int)adj;
                                adjust[i] = (adjust[i] > 21600) ? 21600 : ((adjust[i] < 0) ? 0 : adjust[i]);
                            }
                        } else if (object.getShapeType() == 55) {
                            if (w != -1 && h != -1 && h != 0) {
                                // Shapes no wider than they are tall use 100000, the square rate.
                                int mm = w > h ? (int)(w / (h / 100000f)) : 100000;
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[i] = 21600 - (int)adj;
                                adjust[i] = (adjust[i] > 21600) ? 21600 : ((adjust[i] < 0) ? 0 : adjust[i]);
                            }
                        } else if (object.getShapeType() == 83) {
                            adjust[i] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                            // Needs at least four slots. Slot 1 is raised to at least slot 0, slot
                            // 2 is capped at slot 0, and slot 3 is raised to at least slot 1.
                            int last = len - 1;
                            if (i == last) {
                                int temp = adjust[0];
                                adjust[0] = (21600 - adjust[last]) / 2;
                                adjust[1] = 10800 - adjust[1];
                                adjust[3] = (21600 - temp) / 2;
                                if (adjust[1] < adjust[0]) {
                                    adjust[1] = adjust[0];
                                }
                                if (adjust[2] > adjust[0]) {
                                    adjust[2] = adjust[0];
                                }
                                if (adjust[3] < adjust[1]) {
                                    adjust[3] = adjust[1];
                                }
                            }
                        } else if (object.getShapeType() == 78 || object.getShapeType() == 80
                                || object.getShapeType() == 77 || object.getShapeType() == 79
                                || object.getShapeType() == 81 || object.getShapeType() == 82) {
                            if (i >= 0 && i <= 2) {
                                if (object.getShapeType() != 77 && object.getShapeType() != 81
                                        && object.getShapeType() != 78) {
                                    if (i == 2) {
                                        adj = (old_value == -1) ? adj : old_value / 100000f * 21600.0f;
                                        adjust[i] = (int)adj;
                                    } else if (w != -1 && h != -1 && h != 0) {
                                        int mm = (int)(w / (h / 100000f));
                                        adj = (old_value == -1) ? adj : old_value * 21600.0f / mm;
                                        adjust[i] = (int)adj;
                                    }
                                } else if (i == 2) {
                                    if (w != -1 && h != -1 && h != 0) {
                                        int mm = (int)(w / (h / 100000f));
                                        adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                        adjust[i] = (int)adj;
                                    }
                                } else {
                                    adj = (old_value == -1) ? adj : old_value / 100000f * 21600.0f;
                                    adjust[i] = (int)adj;
                                }
                            } else {
                                adj = (old_value == -1) ? adj : old_value / 100000f * 21600.0f;
                                adjust[i] = (int)adj;
                            }

                            // The reorder runs only with more than three slots. Slot 1 is capped
                            // at half of (21600 - original slot 0) scaled to 10800, and slot 3 is
                            // raised to at least slot 1.
                            int last = len - 1;
                            if (i == last && len > 3) {
                                int temp = adjust[0];
                                if (object.getShapeType() == 77 || object.getShapeType() == 79) {
                                    adjust[0] = 21600 - adjust[last];
                                } else if (object.getShapeType() == 81 || object.getShapeType() == 82) {
                                    adjust[0] = (21600 - adjust[last]) / 2;
                                } else {
                                    adjust[0] = adjust[last];
                                }
                                adjust[1] = 10800 - adjust[1];
                                if (object.getShapeType() != 77 && object.getShapeType() != 79
                                        && object.getShapeType() != 81 && object.getShapeType() != 82) {
                                    adjust[2] = 21600 - adjust[2];
                                }
                                adjust[0] = (adjust[0] < 0) ? 0 : ((adjust[0] > 21600) ? 21600 : adjust[0]);
                                if (object.getShapeType() != 77 && object.getShapeType() != 79
                                        && object.getShapeType() != 81 && object.getShapeType() != 82) {
                                    adjust[2] = (adjust[2] < adjust[0]) ? adjust[0] : ((adjust[2] > 21600) ? 21600 : adjust[2]);
                                } else {
                                    adjust[2] = (adjust[2] > adjust[0]) ? adjust[0] : ((adjust[2] < 0) ? 0 : adjust[2]);
                                }
                                float current = adjust[1];
                                int mm = 21600 - temp;
                                float limit = mm / 21600.0f * 10800.0f;
                                if (current > limit) {
                                    adjust[1] = (int)limit;
                                }
                                adjust[3] = mm / 2;
                                adjust[3] = (adjust[3] < adjust[1]) ? adjust[1] : adjust[3];
                            }
                        } else if (object.getShapeType() == 76 || object.getShapeType() == 182) {
                            adjust[i] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                            // At the end, slot 1 becomes half the gap left by slot 0, and slot 0
                            // becomes 10800 minus the old slot 1. Slot 0 is then held between slot
                            // 2 and slot 1. Slot 2 may not exceed the final slot 0.
                            if (i == len - 1) {
                                int temp = adjust[1];
                                adjust[1] = (21600 - adjust[0]) / 2;
                                adjust[0] = 10800 - temp;
                                if (adjust[0] < adjust[2]) {
                                    adjust[0] = adjust[2];
                                }
                                if (adjust[0] > adjust[1]) {
                                    adjust[0] = adjust[1];
                                }
                                adjust[0] = (adjust[0] < 0) ? 0 : ((adjust[0] > 10800) ? 10800 : adjust[0]);
                                adjust[1] = (adjust[1] < 0) ? 0 : ((adjust[1] > 10800) ? 10800 : adjust[1]);
                                if (adjust[2] > adjust[0]) {
                                    adjust[2] = adjust[0];
                                }
                            }
                        } else if (object.getShapeType() == 91) {
                            if ((i == 0 || i == 2) && w != -1 && h != -1 && h != 0) {
                                int mm = (int)(w / (h / 100000f));
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[i] = (int)adj;
                            }
                            // Slot 0 becomes 21600 minus slot 2. Slot 1 is derived from the old
                            // slot 0, capped at 12158 and halved against that cap.
                            if (i == len - 1) {
                                int temp = adjust[0];
                                adjust[0] = 21600 - adjust[2];
                                temp = (temp > 12158) ? 12158 : temp;
                                adjust[1] = (12158 - temp) / 2;
                            }
                        } else if (object.getShapeType() == 89 || object.getShapeType() == 90) {
                            // The raw values are kept unscaled until the last gd, because each
                            // conversion needs both the other slots and the aspect ratio.
                            adjust[i] = (int)old_value;
                            if (i == len - 1) {
                                int temp = adjust[0];
                                if (w != -1 && h != -1) {
                                    if (w >= h) {
                                        float width = w;
                                        // Example: w = 200, h = 100 and slot 1 = 25000 give 2 ×
                                        // 0.25 × 100 = 50, so (200 - 50) / 200 × 21600 = 16200.
                                        adjust[0] = (int)((width - adjust[1] * 2 / 100000f * h) / width * 21600.0f);
                                        adjust[2] = (old_value != -1) ? Math.round(adjust[2] / 100000f * 21600.0f) : -1;
                                    } else {
                                        adjust[0] = (old_value != -1) ? Math.round(adjust[1] / 100000f * 21600.0f) : -1;
                                        adjust[0] = 21600 - adjust[0] * 2;
                                        adjust[2] = (int)(adjust[2] / 100000f * w / h * 21600.0f);
                                    }
                                }
                                int mm = ((21600 - adjust[0]) / 2) + adjust[0] <= 21600
                                        ? ((21600 - adjust[0]) / 2) + adjust[0] : 21600;
                                // When slot 0 is exactly 21600 the width left is zero, so 21600 is
                                // used instead of dividing by it.
                                adjust[1] = (21600 - adjust[0] == 0) ? 21600
                                        : (int)((21600 - adjust[0]) / 2.0f * (temp / 100000f * 21600.0f / (21600 - adjust[0])) + mm);
                                adjust[0] = (adjust[0] < 0) ? 0 : ((adjust[0] > 21600) ? 21600 : adjust[0]);
                                adjust[1] = (adjust[1] < 0) ? 0 : ((adjust[1] > 21600) ? 21600 : adjust[1]);
                                adjust[2] = (adjust[2] < 0) ? 0 : ((adjust[2] > 21600) ? 21600 : adjust[2]);
                            }
                        } else if (object.getShapeType() == 99) {
                            adjust[i] = (int)old_value;
                            if (i == len - 1) {
                                // Runs only after the last gd is read and needs at least five
                                // slots. Slots 3 and 2 become the two angles, and slot 4 becomes
                                // 10800 minus its scaled value. Slots 3 and 4 are then set to -1
                                // so the write loop skips them.
                                int first = adjust[0];
                                adjust[0] = adjust[3];
                                // The angle arrives in 60000ths of a degree, so dividing by
                                // 1.08E07 (180 × 60000) gives half-turns. Anything above one
                                // half-turn is shifted down by two so the angle runs from -180 to
                                // 180 degrees. Multiplying by 1.179648E07 (180 × 65536) then gives
                                // 65536ths of a degree. Example: 16200000 gives 1.5, then -0.5,
                                // then -5898240.
                                float angle = adjust[0] / 1.08E07f;
                                if (!(angle <= 1.0f)) {
                                    angle -= 2.0f;
                                }
                                adjust[0] = (int)(angle * 1.179648E07f);
                                adjust[1] = adjust[2];
                                float angle2 = adjust[1] / 1.08E07f;
                                if (!(angle2 <= 1.0f)) {
                                    angle2 -= 2.0f;
                                }
                                adjust[1] = (int)(angle2 * 1.179648E07f);
                                adjust[2] = adjust[4] != -1 ? Math.round(adjust[4] * 21600.0f / 100000.0f) : -1;
                                adjust[2] = 10800 - adjust[2];
                                adjust[3] = -1;
                                adjust[4] = -1;
                            }
                        } else if (object.getShapeType() == 749) {
                            adjust[i] = (int)old_value;
                            if (i == len - 1) {
                                int first = adjust[0];
                                adjust[0] = adjust[3];
                                float angle = adjust[0] / 1.08E07f;
                                if (!(angle <= 1.0f)) {
                                    angle -= 2.0f;
                                }
                                adjust[0] = (int)(angle * 1.179648E07f);
                                adjust[1] = adjust[2];
                                float angle2 = adjust[1] / 1.08E07f;
                                if (!(angle2 <= 1.0f)) {
                                    angle2 -= 2.0f;
                                }
                                adjust[1] = (int)(angle2 * 1.179648E07f);
                                adjust[2] = adjust[4] != -1 ? Math.round(adjust[4] * 21600.0f / 100000.0f) : -1;
                                adjust[2] = 10800 - adjust[2];
                                // Same conversion as shape 99, except that the two angles are then
                                // swapped.
                                int temp = adjust[0];
                                adjust[0] = adjust[1];
                                adjust[1] = temp;
                                adjust[3] = -1;
                                adjust[4] = -1;
                            }
                        } else if (object.getShapeType() == 8) {
                            if (w != -1 && h != -1 && h != 0) {
                                int mm = (int)(w / (h / 100000f));
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[i] = (int)adj;
                                adjust[i] = (adjust[i] < 0) ? 0 : ((adjust[i] > 10800) ? 10800 : adjust[i]);
                            }
                        } else if (object.getShapeType() == 65) {
                            if (w != -1 && h != -1 && h != 0) {
                                int mm = (int)(w / (h / 100000f));
                                adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                adjust[i] = 21600 - (int)adj;
                                adjust[i] = (adjust[i] < 10800) ? 10800 : ((adjust[i] > 21600) ? 21600 : adjust[i]);
                            }
                        } else if (object.getShapeType() == 22) {
                            if (w != -1 && h != -1 && h != 0) {
                                if (w >= h) {
                                    adj = (old_value == -1) ? adj : old_value / 100000f * 21600.0f;
                                    adjust[i] = (int)adj;
                                } else {
                                    int mm = (int)(h / (w / 100000f));
                                    adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                    adjust[i] = (int)adj;
                                }
                                adjust[i] = (adjust[i] < 0) ? 0 : ((adjust[i] > 10800) ? 10800 : adjust[i]);
                            }
                        } else if (object.getShapeType() == 88 || object.getShapeType() == 87) {
                            if (i == 0) {
                                if (w != -1 && h != -1 && h != 0) {
                                    int mm = (int)(h / (w / 100000f));
                                    adj = (old_value == -1) ? adj : old_value / mm * 21600.0f;
                                    adjust[0] = (int)adj;
                                }
                            } else {
                                adjust[1] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                            }
                        } else if (object.getShapeType() == 95) {
                            if (i == 0) {
                                // The first value is rescaled from 60000ths to 65536ths of a
                                // degree. Results above 11796480 (180 × 65536) have 23592960 (360
                                // × 65536) taken off, giving a signed angle. Example: 16200000
                                // becomes 17694720, then -5898240.
                                adjust[i] = (old_value != -1) ? Math.round(old_value / 60000f * 65536.0f) : -1;
                                if (old_value != -1 && adjust[i] > 11796480) {
                                    adjust[i] = (int)(adjust[i] - 2.359296E07f);
                                }
                            } else if (i == 2) {
                                adjust[i] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                                adjust[i] = 10800 - adjust[i];
                            }
                        } else if (object.getShapeType() == 739) {
                            if (i == 0) {
                                adjust[i] = (old_value != -1) ? Math.round(old_value / 60000f * 65536.0f) : -1;
                                if (old_value != -1 && adjust[i] > 11796480) {
                                    adjust[i] = (int)(adjust[i] - 2.359296E07f);
                                }
                            } else if (i == 2) {
                                adjust[i] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                                adjust[i] = 10800 - adjust[i];
                            }
                        } else if (object.getShapeType() == 744) {
                            if (i != 0 && i != 1) {
                                if (i == 2) {
                                    adjust[i] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                                    adjust[i] = 10800 - adjust[i];
                                }
                            } else {
                                adjust[i] = (old_value != -1) ? Math.round(old_value / 60000f * 65536.0f) : -1;
                                if (old_value != -1 && adjust[i] > 11796480) {
                                    adjust[i] = (int)(adjust[i] - 2.359296E07f);
                                }
                            }
                        } else if (object.getShapeType() == 729) {
                            // The first gd fills slot 1 and the second fills slot 0. These are
                            // written to adj 3 and adj 0 only when exactly two slots exist.
                            if (i == 0) {
                                adjust[1] = (int)(old_value / 56250.0f * 21600.0f);
                            } else if (i == 1) {
                                float size = old_value / 100000f * 21600.0f;
                                // In wide shapes the size is divided by w / h so it stays
                                // proportional to the height.
                                if (w > h) {
                                    size /= (float)w / h;
                                }
                                adjust[0] = (int)(21600.0f - size);
                            }
                        } else {
                            adjust[i] = (old_value != -1) ? Math.round(old_value / 100000f * 21600.0f) : -1;
                            if (adjust[i] != -1) {
                                if (object.getShapeType() == 57) {
                                    // Values above 7200 are capped at 7200.
                                    if (adjust[i] > 7200) {
                                        adjust[i] = 7200;
                                    }
                                } else if (object.getShapeType() == 187 || object.getShapeType() == 58
                                        || object.getShapeType() == 59 || object.getShapeType() == 92
                                        || object.getShapeType() == 60) {
                                    // The value is stored as 10800 minus itself and floored at 0.
                                    adjust[i] = 10800 - adjust[i];
                                    if (adjust[i] < 0) {
                                        adjust[i] = 0;
                                    }
                                } else if ((object.getShapeType() == 64 || object.getShapeType() == 188) && i == 1) {
                                    // The second value of these shapes is stored as an offset from
                                    // 10800.
                                    adjust[i] += 10800;
                                } else if (i == len - 1) {
                                    if (object.getShapeType() == 54) {
                                        // Swaps the roles of the two slots: slot 1 becomes 21600
                                        // minus slot 0, and slot 0 becomes half the gap left by
                                        // the old slot 1.
                                        int temp = adjust[1];
                                        adjust[1] = 21600 - adjust[0];
                                        adjust[0] = (21600 - temp) / 2;
                                    } else if (object.getShapeType() == 53) {
                                        int temp = adjust[1];
                                        adjust[1] = adjust[0];
                                        adjust[0] = (21600 - temp) / 2;
                                    } else if (object.getShapeType() == 108) {
                                        int temp = adjust[0];
                                        adjust[0] = (21600 - adjust[1]) / 2;
                                        adjust[0] = (adjust[0] < 2700) ? 2700 : ((adjust[0] > 8096) ? 8096 : adjust[0]);
                                        adjust[2] = (adjust[2] > 5400) ? 5400 : ((adjust[2] < 675) ? 675 : adjust[2]);
                                        adjust[1] = 21600 - temp;
                                        adjust[1] = (adjust[1] > 18900) ? 18900 : ((adjust[1] < 12600) ? 12600 : adjust[1]);
                                    } else if (object.getShapeType() == 107) {
                                        int temp = adjust[0];
                                        adjust[0] = (21600 - adjust[1]) / 2;
                                        adjust[0] = (adjust[0] < 2700) ? 2700 : ((adjust[0] > 8096) ? 8096 : adjust[0]);
                                        adjust[2] = 21600 - adjust[2];
                                        adjust[2] = (adjust[2] > 20925) ? 20925 : ((adjust[2] < 16200) ? 16200 : adjust[2]);
                                        adjust[1] = temp;
                                        adjust[1] = (adjust[1] > 9000) ? 9000 : ((adjust[1] < 2700) ? 2700 : adjust[1]);
                                    } else if ((object.getShapeType() == 102 || object.getShapeType() == 103)
                                            && w != -1 && h != -1 && h != 0) {
                                        // Same mapping as the default branch for shapes 102 and
                                        // 103 further down, but applied to the values read from
                                        // the file.
                                        double v1 = adjust[1] - adjust[0];
                                        double v2 = w;
                                        adjust[0] = (int)(21600.0 - v1 * v2 / (h * 2));
                                        adjust[1] = (int)(21600.0 - adjust[1] * (v2 / h));
                                        // If the distance from slot 0 to 21600, plus 128, is at
                                        // least the gap between the two slots, slot 0 becomes
                                        // 21600 minus the old slot 0 plus slot 1 plus 128.
                                        if (21600 - adjust[0] + 128 >= adjust[0] - adjust[1]) {
                                            adjust[0] += 21600 - adjust[0] - adjust[0] + adjust[1] + 128;
                                        }
                                        adjust[0] = adjust[0] < 0 ? 0 : (adjust[0] > 21600 ? 21600 : adjust[0]);
                                        adjust[1] = adjust[1] < 10800 ? 10800 : (adjust[1] > 21440 ? 21440 : adjust[1]);
                                        int temp = adjust[0];
                                        adjust[0] = adjust[1];
                                        adjust[1] = temp;
                                        if (object.getShapeType() == 102) {
                                            adjust[2] = 21600 - adjust[2];
                                            adjust[2] = adjust[2] < 0 ? 0 : (adjust[2] > 21600 ? 21600 : adjust[2]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (object.getShapeType() >= 32 && object.getShapeType() <= 40) {
            // With no content list, these shapes get three 10800 defaults.
            adjust = new int[3];
            Arrays.fill(adjust, 10800);
        } else if(object.getShapeType() == 102 || object.getShapeType() == 103) {
            // Example: with w = h = 100, slot 0 = 21600 - 5400 × 1 / 2 = 18900 and slot 1 = 10800.
            // The check 2828 >= 8100 fails, and after the swap the result is [10800, 18900, 5400].
            // Shape 102 then turns 5400 into 16200.
            adjust = new int[] {Math.round(5400.0f), Math.round(10800.0f), Math.round(5400.0f)};
            if (w != -1 && h != -1 && h != 0) {
                double v1 = adjust[1] - adjust[0];
                double v2 = w;
                adjust[0] = (int)(21600.0 - v1 * v2 / (h * 2));
                adjust[1] = (int)(21600.0 - adjust[1] * (v2 / h));
                if (21600 - adjust[0] + 128 >= adjust[0] - adjust[1]) {
                    adjust[0] += 21600 - adjust[0] - adjust[0] + adjust[1] + 128;
                }
                adjust[0] = adjust[0] < 0 ? 0 : (adjust[0] > 21600 ? 21600 : adjust[0]);
                adjust[1] = adjust[1] < 10800 ? 10800 : (adjust[1] > 21440 ? 21440 : adjust[1]);
                int temp = adjust[0];
                adjust[0] = adjust[1];
                adjust[1] = temp;
                if(object.getShapeType() == 102) {
                    adjust[2] = 21600 - adjust[2];
                    adjust[2] = adjust[2] < 0 ? 0 : (adjust[2] > 21600 ? 21600 : adjust[2]);
                }
            }
        } else if(object.getShapeType() == 7) {
            if(w > 0 && h > 0) {
                // 5.4E8 is 25000 × 21600, so this is 25000 / rate on the 21600 grid. Example: w =
                // 200 and h = 100 give 2700, while any w <= h gives 5400.
                int value = (int)(5.4E8f / (w > h ? (int)(w / (h / 100000f)) : 100000));
                adjust = new int[]{value};
            } else {
                adjust = null;
            }
        } else if(object.getShapeType() == 15 || object.getShapeType() == 13) {
            if(w > 0 && h > 0) {
                if((w <= h) && (object.getShapeType() == 13)) {
                    adjust = new int[]{10800};
                } else {
                    // Example: w = h gives 21600 - 10530 = 11070. If w is under h / 100000, the
                    // int rate is 0 and the float division gives infinity. The result then falls
                    // below 0 and is clamped to 0.
                    int value = 21600 - (int)(48750f / (int)(w / (h / 100000f)) * 21600.0f);
                    value = (value > 21600) ? 21600 : ((value < 0) ? 0 : value);
                    adjust = new int[]{value};
                }
            } else {
                adjust = null;
            }
        } else if(object.getShapeType() == 55) {
            adjust = new int[1];
            if((w != -1 && h != -1) && h != 0) {
                // The rate is never taken below 100000, so tall shapes use 50000 / 100000.
                // Example: w <= h gives 21600 - 10800 = 10800.
                adjust[0] = 21600 - (int)(50000f / (w < h ? 100000 : (int)(w / (h / 100000f))) * 21600.0f);
                adjust[0] = (adjust[0] > 21600) ? 21600 : ((adjust[0] < 0) ? 0 : adjust[0]);
            }
        } else if(object.getShapeType() == 88) {
            adjust = new int[]{424};
        } else {
            adjust = null;
        }

        // A non-null result from the preset-specific handler replaces everything computed above.
        int[] dd = new PresetSpecificDefaultHandler().parsePreset(object, fmla_ele, w, h);
        if(dd != null) {
            adjust = dd;
        }

        if (null != adjust) {
            BaseShape bs = object.getShapeByPointer();
            if(null != bs) {
                // Shape 95 only fills slots 0 and 2, so slot 2 goes to adj 1. The whole array is
                // still returned.
                if(object.getShapeType() == 95) {
                    bs.setAdj(0, adjust[0]);
                    bs.setAdj(1, adjust[2]);
                    return adjust;
                } else if(object.getShapeType() == 729) {
                    if(adjust.length == 2) {
                        bs.setAdj(0, adjust[0]);
                        bs.setAdj(3, adjust[1]);
                    }
                } else {
                    // Shape 738 writes nothing to the shape and returns null.
                    if(object.getShapeType() == 738) { return null; }
                    int len = adjust.length;
                    for (int i = 0; i < len; i++) {
                        // -1 marks a missing value, so the shape's own default for that index is
                        // left in place.
                        if(adjust[i] != -1) {
                            bs.setAdj(i, adjust[i]);
                        }
                    }
                }
            }
        }

        return adjust;
    }
}
