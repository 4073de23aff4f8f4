/*
 * Hosts a slide show on a black background and keeps the presentation, a Projector that it drives
 * with gotoSlide, next and previous, a graphics context, and the loading and finish label text.
 * The constructor prunes custom shows of missing slides. A caller then attaches the projector,
 * sets the start slide and calls showStartSlide. Page keys and layout changes go to the projector
 * and touches go to the gesture detector. release drops these references and clears the static
 * PresentationView.slideShow.
 */
package emo.pg.animatic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.slide.strings.SlideDefaultStrings;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Graphics;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.CustomShowList;
import emo.commonobj.pg.CustomShow;
import emo.commonpg.PGRenderUtils;
import emo.ebeans.Theme;
import emo.main.Utils;
import emo.pg.model.Presentation;
import emo.pg.view.PresentationView;

public final class SlideShowView extends RelativeLayout implements SlideDefaultStrings {
	private String slideShowFileName;
	private Projector projector;
	private Presentation presentation;
	private int startSlide;
	
	/**
	 * Label 1 holds the loading text and label 2 the finish text. drawLabel reads only the x and y
	 * of each bounds rectangle.
	 */
	protected String firstLabel = SlideDefaultStrings.loadingText;
	protected Rectangle firstLabelBounds = new Rectangle(20,20,100,100);
	protected String secondLabel = SlideDefaultStrings.finishText;
	protected Rectangle secondLabelBounds = new Rectangle(20,20,100,100);
	
	Graphics2D g2d;
	
	/**
	 * Shifts are cumulative. An offset of (10, 5) moves a label from (20, 20) to (30, 25), and a
	 * second call moves it on to (40, 30).
	 */
	public void offsetLabels(Rectangle offset) {
		firstLabelBounds.x +=offset.x;
		firstLabelBounds.y += offset.y;
		secondLabelBounds.x +=offset.x;
		secondLabelBounds.y += offset.y;		
	}

	/**
	 * Disposing g2d and setting it to null lets onDraw build a new context if the view is drawn
	 * again.
	 */
	public void release(){
		super.removeAllViews();
		PresentationView.slideShow = null;
		projector = null;
		presentation = null;
		if(g2d != null){
			g2d.dispose();
			g2d = null;
		}
	}

	/**
	 * Any n other than 1 or 2 still sets the colour and font but draws nothing.
	 */
	public void drawLabel(int n, Graphics g) {
		g.setColor(Color.white);
		g.setFont(FontCache.getFontBySize(Theme.fontFamilies[0], 1, 16.0F));
		switch(n) {
		case 1:
			g.drawString(firstLabel, firstLabelBounds.x, firstLabelBounds.y);
			break;
		case 2:
			g.drawString(secondLabel, secondLabelBounds.x, secondLabelBounds.y);
			break;
		}
	}

	private GestureDetector gestureDetector;
	public void setGestureListener(PlayGestureListener listener) {
		gestureDetector = new GestureDetector(listener);
	}

	/**
	 * Pruning here means custom shows list only slide IDs that still resolve in the presentation
	 * before any playback starts.
	 */
	public SlideShowView(AppCompatActivity activity, Presentation slideShowPresentation) {
		super(activity);
		presentation = slideShowPresentation;
		setBackgroundColor(Color.black.getRGB());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //禁止焦点高亮
			setDefaultFocusHighlightEnabled(false);
		}
		presentation.getShowType();
		pruneCustomShows();
		Utils.setNightModeView(getContext(),this,0);
	}

	public void resetState(){
		PGRenderUtils.setBusy(false);
	}

	/**
	 * The inner loop runs to the length of the ID array read before any removal, and removes each
	 * ID that getSlideID_2 cannot resolve.
	 */
	public void pruneCustomShows() {
		CustomShowList csl = presentation.getCustomList();
		if(csl == null) return;
		
		int count = csl.size();
		for(int i=0;i<count;i++){
			CustomShow cs = csl.get(i);
			if(cs == null) continue;
			int[] slideIDs = cs.getSlideID();
			for(int j=0;j<slideIDs.length;j++){
				if(presentation.getSlideByID_2(slideIDs[j]) == null){
					cs.removeSlideID(slideIDs[j]);
				}				
			}			
		}
	}

	Graphics2D cachedGraphics;
	public Graphics2D getG2d(){
		return g2d;
	}
	/**
	 * Created lazily on its own fresh Canvas and reused after that. It is separate from the g2d
	 * that onDraw creates.
	 */
	public Graphics2D getGraphics(){
		if(cachedGraphics == null){
			cachedGraphics = GraphicsContext.createGraphics(getContext(), new Canvas(), new Paint());
		}
		return cachedGraphics;
	}
	public GestureDetector getGuesture() {
		return gestureDetector;
	}
	public Projector getProjector() {
		return projector;
	}
	
	public boolean ready;
	/** Rehearsing timings: each slide shown records that it was rehearsed. */
	public boolean rehearsing;
	public void setG2d(Graphics2D graphics) {
		this.g2d = graphics;
	}
	
	/**
	 * If there is no manager, the name is not stored either and the view is not registered.
	 */
	public void setSlideShowFileName(String name) {
		SlideShowManager manager =  PresentationView.getSlideShowManager();
		if(manager == null) return;
		slideShowFileName = name;
		manager.addView(this, name);
	}

	/**
	 * Must be called before showStartSlide, a page key or a layout pass, because those use
	 * projector without a null check. A null size leaves the canvas size unchanged.
	 */
	public void attachProjector(Projector projector, Rectangle size){
        setFocusable(true);
        this.projector = projector;
        if(size!=null) projector.setCanvasSize(size.width, size.height);
	}

	public void setStartSlide(int startSlide) {
		this.startSlide = startSlide;
	}

	/**
	 * startSlide is 0 unless setStartSlide ran first.
	 */
	public void showStartSlide() {
		projector.gotoSlide(startSlide);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(g2d == null){
			g2d = GraphicsContext.createGraphics(getContext(), canvas, new Paint());
		}
	}
	
	/**
	 * Keys other than page up and page down return false, so they stay unhandled and pass on.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
			projector.next();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
			projector.previous();
			return true;
		}
		return false;
	}

	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);//放在前面
        // Bounds are adjusted only on a changed layout, only on a tablet, and only once both
        // dimensions are positive.
        if (changed&&projector.isTablet()) {
        	if (getWidth()>0&&getHeight()>0){
        		projector.adjustBounds(getWidth(), getHeight());
			}
        }
    }


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no detector set, touches are consumed and ignored.
		if (gestureDetector == null) return true;
		event.getAction();
		return gestureDetector.onTouchEvent(event);
	}

}
