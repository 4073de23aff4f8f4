/*
 * Holds presentations and the workbook they came from: getPresentations copies the first count
 * entries of items into a new array on every call, and dispose frees the workbook and resets the
 * registry when one is set.
 */
package emo.pg.animatic;

import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.pg.model.Presentation;

import java.util.Vector;

public class PresentationList
{

    private Vector items;
    private Presentation[] pgs;
    private DoorsWorkbook pg;
    private int count;

    public PresentationList(String password)
    {
    }

    public Presentation[] getPresentations()
    {
        pgs = new Presentation[count];
        for (int i = 0; i <= count - 1; i++)
        {
            pgs[i] = (Presentation) items.elementAt(i);
        }
        return pgs;
    }

    public void dispose()
    {
        if (pg != null)
        {
            pg.dispose();
            DoorsRegistry.reset();
        }
    }

}
