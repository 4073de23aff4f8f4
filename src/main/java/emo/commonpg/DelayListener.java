/*
 * Listens to the render timer. Once PGRenderUtils.renderTimer fires past the time check, it stops
 * the timer, sets the paste and selection flags, runs the current handler's delayed repaint and
 * asks the slide host to paint. Events from any other source are ignored.
 */
package emo.commonpg;

import com.android.java.awt.event.ActionEvent;
import com.android.java.awt.event.ActionListener;

import emo.interfaces.pg.SlideEditorHost;
import emo.simpletext.control.TextControl;

public class DelayListener implements ActionListener
{

  private SlideEditorHost ipre;

  public DelayListener()
  {
    this(null);
  }

  public DelayListener(SlideEditorHost ipre)
  {
    this.ipre = ipre;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (e == null)
      return;

    Object oc = e.getSource();
    if (oc != null && PGRenderUtils.renderTimer == oc)
    {
      if (System.currentTimeMillis() - PGRenderUtils.lastSlideId > PGRenderUtils.printDpi)
      {

        // Returning here leaves the timer running, so the check repeats on its next tick.
        if (!TextControl.canDelayPaint())
        {
          return;
        }
        PGRenderUtils.renderTimer.stop();
        PGRenderUtils.pasteEnabled = true;
        PGRenderUtils.selectionVisible = false;
        if (PGRenderUtils.getCurrentHandler() != null)
        {
          PGRenderUtils.getCurrentHandler().repaintDelay();
          PGRenderUtils.setNoopViewHandler(null);
        }

        if (ipre != null && ipre.getPresentationView() != null)
        {
          ipre.delayPaint();
        }
      }
    }
  }

  public void setPre(SlideEditorHost ipre)
  {
    this.ipre = ipre;
  }
}
