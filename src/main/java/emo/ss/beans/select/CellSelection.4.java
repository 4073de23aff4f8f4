package emo.ss.beans.select;
import android.graphics.drawable.Drawable;
import com.android.java.awt.Rectangle;
import emo.doors.AttributedObject;
import emo.interfaces.ss.PairCallback;
import emo.ss.ctrl.SheetView;

public class CellSelection implements AttributedObject, PairCallback {
    SheetView sheetController;
    private Rectangle selectionRect;
    private Rectangle[] cellRects;

    private Drawable topHandle;

    /**
     * Turns the selection rectangles into a set that does not overlap, so each area is covered
     * once, then splits the piece that holds the cell from getCellBounds into the entries from
     * computeSingleRangeHandles. It writes null into the caller's array for every empty input
     * rectangle. The result can hold null slots, so readers must skip nulls.
     */
    private Rectangle[] subtractOverlaps(Rectangle[] cellRects, int width, int height) {
        Rectangle[] rects = cellRects;
        int count = rects.length;
        int count2 = count;
        for (int i = 0; i < count; i++) {
            // A rectangle with zero width or height covers nothing, so it is dropped. count2 ends
            // up as the number that remain.
            if (rects[i].width == 0 || rects[i].height == 0) {
                rects[i] = null;
                count2--;
            }
        }
        Rectangle[] newRects = new Rectangle[count2];
        int index = 0;
        for (int i = 0; i < count; i++) {
            if (rects[i] != null) {
                // Cloned so that the returned array shares no Rectangle objects with the caller.
                newRects[index++] = (Rectangle) rects[i].clone();
            }
        }
        Rectangle[] temp = new Rectangle[index];
        System.arraycopy(newRects, 0, temp, 0, index);
        newRects = temp;
        // Cut every later rectangle into the pieces an earlier one does not cover (edges shrunk by 3).
        for (int i = 0; i < newRects.length - 1; i++) {
            if (newRects[i] == null)
                continue;
            // Each edge is moved 3 px inward, so rectangles that only share a border or overlap by
            // up to 3 px on each side are not cut. For x=10 and width=50 this gives x1=13 and
            // x2=57.
            int x1 = newRects[i].x + 3;
            int y1 = newRects[i].y + 3;
            int x2 = newRects[i].x + newRects[i].width - 3;
            int y2 = newRects[i].y + newRects[i].height - 3;
            for (int j = i + 1; j < newRects.length; j++) {
                if (newRects[j] == null) {
                    continue;
                }
                int m1 = newRects[j].x + 3;
                int n1 = newRects[j].y + 3;
                int m2 = newRects[j].x + newRects[j].width - 3;
                int n2 = newRects[j].y + newRects[j].height - 3;
                // The branches run in order, and the first match wins. Each one tests where the
                // earlier rectangle i lies against rectangle j. It nulls j and inserts the parts
                // of j outside i right after it. If no branch matches, the two do not overlap and
                // j is kept. Each part reaches 3 px into i, so the cut edges meet without a gap.
                // After the same inset, a part only touches i. When the loop goes on to j+1 and
                // reaches these parts, they are not cut again.
                if (x1 > m1 && x2 < m2 && y1 > n1 && y2 < n2) {
                    // i lies wholly inside j. j becomes four parts: a full-width band above i,
                    // strips left and right of i, and a full-width band below.
                    Rectangle[] temp0 = new Rectangle[newRects.length + 4];
                    System.arraycopy(newRects, 0, temp0, 0, j);
                    Rectangle[] temp1 = temp0;
                    temp0[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width, newRects[i].y - newRects[j].y + 3);
                    temp1[j + 2] = new Rectangle(newRects[j].x, newRects[i].y,
                            newRects[i].x - newRects[j].x + 3, newRects[i].height);
                    temp1[j + 3] = new Rectangle(newRects[i].x + newRects[i].width - 3, newRects[i].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3, newRects[i].height);
                    temp1[j + 4] = new Rectangle(newRects[j].x, newRects[i].y + newRects[i].height - 3,
                            newRects[j].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    temp1[j] = null;
                    if (newRects.length > j) {
                        // The rectangles after j move up by the number of parts inserted. Here
                        // that is 4, so they start at j+5.
                        System.arraycopy(newRects, j + 1, temp1, j + 5, newRects.length - j - 1);
                    }
                    // Reassigning newRects lets both loop bounds see the new length.
                    newRects = new Rectangle[temp1.length];
                    System.arraycopy(temp1, 0, newRects, 0, temp1.length);

                } else if (x1 <= m1 && x2 >= m2 && y1 <= n1 && y2 >= n2) {
                    // j lies wholly inside i, so it adds no area.
                    newRects[j] = null;
                } else if (x1 <= m1 && y1 > n1 && x2 >= m2 && y2 < n2) {
                    // i spans j from side to side and lies within it vertically. Only the bands
                    // above and below i remain.
                    Rectangle[] temp0 = new Rectangle[newRects.length + 2];
                    System.arraycopy(newRects, 0, temp0, 0, j);
                    Rectangle[] temp1 = temp0;
                    temp0[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width, newRects[i].y - newRects[j].y + 3);
                    temp1[j + 2] = new Rectangle(newRects[j].x, newRects[i].y + newRects[i].height - 3,
                            newRects[j].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    temp1[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, temp1, j + 3, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[temp1.length];
                    System.arraycopy(temp1, 0, newRects, 0, temp1.length);

                } else if (x1 > m1 && y1 <= n1 && x2 < m2 && y2 >= n2) {
                    // i spans j from top to bottom and lies within it horizontally. Only the
                    // strips left and right of i remain.
                    Rectangle[] temp0 = new Rectangle[newRects.length + 2];
                    System.arraycopy(newRects, 0, temp0, 0, j);
                    Rectangle[] temp1 = temp0;
                    temp0[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width - newRects[j].x - newRects[j].width + newRects[i].x + 3, newRects[j].height);
                    temp1[j + 2] = new Rectangle(newRects[i].x + newRects[i].width - 3, newRects[j].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3, newRects[j].height);
                    temp1[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, temp1, j + 3, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[temp1.length];
                    System.arraycopy(temp1, 0, newRects, 0, temp1.length);
                } else if (x1 > m1 && y1 > n1 && x1 < m2 && y1 < n2 && x2 >= m2 && y2 >= n2) {
                    // i covers the lower right corner of j. The band above i and the strip left of
                    // i remain.
                    Rectangle[] temp0 = new Rectangle[newRects.length + 2];
                    System.arraycopy(newRects, 0, temp0, 0, j);
                    Rectangle[] temp1 = temp0;
                    temp0[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width, newRects[i].y - newRects[j].y + 3);
                    temp1[j + 2] = new Rectangle(newRects[j].x, newRects[i].y,
                            newRects[i].x - newRects[j].x + 3, newRects[j].y + newRects[j].height - newRects[i].y);
                    temp1[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, temp1, j + 3, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[temp1.length];
                    System.arraycopy(temp1, 0, newRects, 0, temp1.length);

                } else if (x1 <= m1 && x2 > m1 && y1 < n2 && y2 >= n2 && x2 < m2 && y1 > n1) {
                    // i covers the lower left corner of j. The band above i and the part right of
                    // i remain.
                    Rectangle[] temp0 = new Rectangle[newRects.length + 2];
                    System.arraycopy(newRects, 0, temp0, 0, j);
                    Rectangle[] temp1 = temp0;
                    temp0[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width, newRects[i].y - newRects[j].y + 3);
                    temp1[j + 2] = new Rectangle(newRects[i].x - 3 + newRects[i].width, newRects[i].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3,
                            newRects[j].y + newRects[j].height - newRects[i].y);
                    temp1[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, temp1, j + 3, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[temp1.length];
                    System.arraycopy(temp1, 0, newRects, 0, temp1.length);
                } else if (x1 < m2 && x1 > m1 && x2 >= m2 && y1 <= n1 && y2 > n1 && x2 > m1 && y2 < n2) {
                    // i covers the upper right corner of j. The part left of i and the band below
                    // i remain.
                    Rectangle[] temp0 = new Rectangle[newRects.length + 2];
                    System.arraycopy(newRects, 0, temp0, 0, j);
                    Rectangle[] temp1 = temp0;
                    temp0[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[i].x - newRects[j].x + 3, newRects[i].y + newRects[i].height - newRects[j].y);
                    temp1[j + 2] = new Rectangle(newRects[j].x, newRects[i].y + newRects[i].height - 3,
                            newRects[j].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    temp1[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, temp1, j + 3, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[temp1.length];
                    System.arraycopy(temp1, 0, newRects, 0, temp1.length);

                } else if (x1 <= m1 && x2 > m1 && y1 <= n1 && y2 > n1 && x2 < m2 && y2 < n2) {
                    // i covers the upper left corner of j. The part right of i and the band below
                    // i remain.
                    Rectangle[] temp0 = new Rectangle[newRects.length + 2];
                    System.arraycopy(newRects, 0, temp0, 0, j);
                    Rectangle[] temp1 = temp0;
                    temp0[j + 1] = new Rectangle(newRects[i].x + newRects[i].width - 3, newRects[j].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3,
                            newRects[i].y + newRects[i].height - newRects[j].y);
                    temp1[j + 2] = new Rectangle(newRects[j].x, newRects[i].y + newRects[i].height - 3,
                            newRects[j].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    temp1[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, temp1, j + 3, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[temp1.length];
                    System.arraycopy(temp1, 0, newRects, 0, temp1.length);

                } else if (x1 <= m1 && x2 >= m2 && y1 < n2 && y2 >= n2 && y1 > n1) {
                    // i covers the whole bottom of j. Only the band above i remains, so one slot
                    // is added.
                    Rectangle[] temp0 = new Rectangle[newRects.length + 1];
                    System.arraycopy(newRects, 0, temp0, 0, j);
                    Rectangle[] temp1 = temp0;
                    temp0[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width, newRects[i].y - newRects[j].y + 3);
                    temp1[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, temp1, j + 2, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[temp1.length];
                    System.arraycopy(temp1, 0, newRects, 0, temp1.length);

                } else if (x1 <= m1 && x2 > m1 && x2 < m2 && y1 <= n1 && y2 >= n2) {
                    // i covers the whole left side of j. Only the strip right of i remains.
                    Rectangle[] temp0 = new Rectangle[newRects.length + 1];
                    System.arraycopy(newRects, 0, temp0, 0, j);
                    Rectangle[] temp1 = temp0;
                    temp0[j + 1] = new Rectangle(newRects[i].x + newRects[i].width - 3, newRects[j].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3, newRects[j].height);
                    temp1[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, temp1, j + 2, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[temp1.length];
                    System.arraycopy(temp1, 0, newRects, 0, temp1.length);
                } else if (x1 > m1 && x1 < m2 && x2 >= m2 && y1 <= n1 && y2 >= n2) {
                    // i covers the whole right side of j. Only the strip left of i remains.
                    Rectangle[] temp0 = new Rectangle[newRects.length + 1];
                    System.arraycopy(newRects, 0, temp0, 0, j);
                    Rectangle[] temp1 = temp0;
                    temp0[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[i].x - newRects[j].x + 3, newRects[j].height);
                    temp1[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, temp1, j + 2, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[temp1.length];
                    System.arraycopy(temp1, 0, newRects, 0, temp1.length);
                } else if (x1 <= m1 && x2 >= m2 && y1 <= n1 && y2 > n1 && y2 < n2) {
                    // i covers the whole top of j. Only the band below i remains.
                    Rectangle[] temp0 = new Rectangle[newRects.length + 1];
                    System.arraycopy(newRects, 0, temp0, 0, j);
                    Rectangle[] temp1 = temp0;
                    temp0[j + 1] = new Rectangle(newRects[j].x, newRects[i].y + newRects[i].height - 3,
                            newRects[j].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    temp1[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, temp1, j + 2, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[temp1.length];
                    System.arraycopy(temp1, 0, newRects, 0, temp1.length);

                } else if (x1 > m1 && x2 < m2 && y1 > n1 && y1 < n2 && y2 >= n2) {
                    // i cuts into the bottom edge of j and is narrower than j. Three parts remain:
                    // the strip left of i, the part above i, and the strip right of i.
                    Rectangle[] temp0 = new Rectangle[newRects.length + 3];
                    System.arraycopy(newRects, 0, temp0, 0, j);
                    Rectangle[] temp1 = temp0;
                    temp0[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[i].x - newRects[j].x + 3, newRects[j].height);
                    temp1[j + 2] = new Rectangle(newRects[i].x, newRects[j].y,
                            newRects[i].width, newRects[i].y - newRects[j].y + 3);
                    temp1[j + 3] = new Rectangle(newRects[i].x + newRects[i].width - 3, newRects[j].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3, newRects[j].height);
                    temp1[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, temp1, j + 4, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[temp1.length];
                    System.arraycopy(temp1, 0, newRects, 0, temp1.length);

                } else if (x1 > m1 && x1 < m2 && x2 >= m2 && y1 > n1 && y2 < n2) {
                    // i cuts into the right edge of j and is shorter than j. Three parts remain:
                    // the band above i, the part left of i, and the band below i.
                    Rectangle[] temp0 = new Rectangle[newRects.length + 3];
                    System.arraycopy(newRects, 0, temp0, 0, j);
                    Rectangle[] temp1 = temp0;
                    temp0[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width, newRects[i].y - newRects[j].y + 3);
                    temp1[j + 2] = new Rectangle(newRects[j].x, newRects[i].y,
                            newRects[i].x - newRects[j].x + 3, newRects[i].height);
                    temp1[j + 3] = new Rectangle(newRects[j].x, newRects[i].y + newRects[i].height - 3,
                            newRects[j].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    temp1[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, temp1, j + 4, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[temp1.length];
                    System.arraycopy(temp1, 0, newRects, 0, temp1.length);

                } else if (x1 <= m1 && x2 > m1 && x2 < m2 && y1 > n1 && y2 < n2) {
                    // i cuts into the left edge of j and is shorter than j. Three parts remain:
                    // the band above i, the part right of i, and the band below i.
                    Rectangle[] temp0 = new Rectangle[newRects.length + 3];
                    System.arraycopy(newRects, 0, temp0, 0, j);
                    Rectangle[] temp1 = temp0;
                    temp0[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[j].width, newRects[i].y - newRects[j].y + 3);
                    temp1[j + 2] = new Rectangle(newRects[i].x + newRects[i].width - 3, newRects[i].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3,
                            newRects[i].height);
                    temp1[j + 3] = new Rectangle(newRects[j].x, newRects[i].y + newRects[i].height - 3,
                            newRects[j].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    temp1[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, temp1, j + 4, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[temp1.length];
                    System.arraycopy(temp1, 0, newRects, 0, temp1.length);

                } else if (x1 > m1 && x2 < m2 && y1 <= n1 && y2 > n1 && y2 < n2) {
                    // i cuts into the top edge of j and is narrower than j. Three parts remain:
                    // the strip left of i, the part below i, and the strip right of i.
                    Rectangle[] temp0 = new Rectangle[newRects.length + 3];
                    System.arraycopy(newRects, 0, temp0, 0, j);
                    Rectangle[] temp1 = temp0;
                    temp0[j + 1] = new Rectangle(newRects[j].x, newRects[j].y,
                            newRects[i].x - newRects[j].x + 3, newRects[j].height);
                    temp1[j + 2] = new Rectangle(newRects[i].x, newRects[i].y + newRects[i].height - 3,
                            newRects[i].width, newRects[j].y + newRects[j].height - newRects[i].y - newRects[i].height + 3);
                    temp1[j + 3] = new Rectangle(newRects[i].x + newRects[i].width - 3, newRects[j].y,
                            newRects[j].x + newRects[j].width - newRects[i].x - newRects[i].width + 3,
                            newRects[j].height);
                    temp1[j] = null;
                    if (newRects.length > j) {
                        System.arraycopy(newRects, j + 1, temp1, j + 4, newRects.length - j - 1);
                    }
                    newRects = new Rectangle[temp1.length];
                    System.arraycopy(temp1, 0, newRects, 0, temp1.length);
                }
            }
        }

        // Replace the rectangle that holds this cell's bounds with the pieces computed for it alone.
        Rectangle rect = sheetController.getCellBounds(0, width, height, false);
        index = -1;
        for (int i = 0, n = newRects.length; i < n; i++) {
            if (newRects[i] != null) {
                // The first non-null piece that holds the cell bounds wins. The test allows 3 px
                // on each side, which matches the inset used when cutting.
                if (rect.x >= newRects[i].x - 3 && rect.y >= newRects[i].y - 3 &&
                        rect.x + rect.width <= newRects[i].x + newRects[i].width + 3 && rect.y + rect.height <= newRects[i].y + newRects[i].height + 3) {
                    index = i;
                    break;
                }
            }
        }
        // If no piece holds the cell, the list is returned as it was cut.
        if (index != -1) {
            Rectangle[] rects1 = new Rectangle[1];
            if (count2 == 0) {
                rects1[0] = rect;
            } else {
                rects1[0] = newRects[index];
            }
            if (rects1[0] != null && count2 != 0) {
                Rectangle[] currentSel = rects1;
                currentSel = computeSingleRangeHandles(currentSel, width, height);
                // The first entry returned by computeSingleRangeHandles is cleared and not used.
                // The other entries are still inserted.
                currentSel[0] = null;
                int n = currentSel.length;
                temp = new Rectangle[newRects.length];
                System.arraycopy(newRects, 0, temp, 0, newRects.length);
                // The matched piece's single slot is replaced by the n entries. With 5 pieces,
                // index 2 and n=3, the new array has 7 slots. Slots 0 and 1 are kept, slots 2 to 4
                // come from currentSel, and slots 5 and 6 are old slots 3 and 4.
                newRects = new Rectangle[temp.length + n - 1];
                System.arraycopy(temp, 0, newRects, 0, index);
                System.arraycopy(currentSel, 0, newRects, index, n);
                System.arraycopy(temp, index + 1, newRects, n + index, temp.length - index - 1);
            }
        }

        return newRects;
    }
}
