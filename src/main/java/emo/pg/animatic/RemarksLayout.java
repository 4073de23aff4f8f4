/*
 * Shows the speaker notes of the slide being played: a detail label, a scroll view holding the
 * note text, and a placeholder with an image above its text for an empty note. The constructor
 * picks colours and dimensions by whether the context is a PGPlayActivity, builds the three
 * children and centres the placeholder from its measured height. applyLandscape, applyPortrait,
 * centerNullLayout and relayout each rewrite the children's layout params for one arrangement, and
 * showNote switches between note text and placeholder. Taps on the layout, and short taps on the
 * scroll view, are forwarded to remarksListener.
 */
package emo.pg.animatic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.java.awt.Color;
import com.syrotro.office.base.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.commonkit.Units;
import emo.graphics.objects.SolidObject;
import emo.main.MainTool;
import emo.main.Utils;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.wp.control.TextObject;

/**
 * 放映下的备注布局
 */
public class RemarksLayout extends RelativeLayout
{
    /**
     * Placeholder shown instead of the note text when the note is empty; its drawable sits above
     * the text.
     */
    private AppCompatTextView nullView;
    /**
     * Label above the scroll view; scrollView is placed BELOW it by id.
     */
    private AppCompatTextView detailView;
    private AppCompatTextView remarksText;
    private Context context;
    private RemarksScrollView scrollView;
    /**
     * Width relayout gives the scroll view; read from dimensions in the constructor and replaced
     * by updateWidth.
     */
    private int remarksWidth;
    /**
     * Loaded only when the context is not a PGPlayActivity, otherwise 0; used by applyLandscape
     * and applyPortrait.
     */
    private int landscapeLeftMargin;
    private int portraitLeftMargin;
    /**
     * Loaded only for a PGPlayActivity context, otherwise 0; relayout lifts the placeholder by
     * this much.
     */
    private int nullTopSpace;
    /**
     * Portrait margins of the label, 0 until their setters run; applied by applyPortrait.
     */
    private int detailTopMargin;
    private int detailBottomMargin;
    /**
     * Bottom margin given to the scroll view while bottom space is on; 0 unless the context is a
     * PGPlayActivity, so the toggle then changes nothing.
     */
    private int outlineHeight;
    /**
     * Remembers the last setBottomSpace so relayout and centerNullLayout, which build new params,
     * keep the margin.
     */
    private boolean bottomSpaced;
    private Refreshable remarksListener;
    /**
     * Placeholder's natural size, measured once in the constructor at 20sp; the constructor and
     * applyLandscape centre it vertically with measuredHeight.
     */
    private int measuredWidth;
    private int measuredHeight;

    /**
     * h and w are the initial height and width: w sizes the scroll view and h centres the
     * placeholder.
     */
    public RemarksLayout(Context context, int h, int w)
    {
        super(context);
        this.context = context;

        // A non-PGPlayActivity context gets one dark grey background plus the width and margin
        // dimensions; a PGPlayActivity context gets another grey plus the placeholder spacing and
        // outline height.
        if (!isPadLayout())
        {
            this.setBackgroundColor(0xff2d2d2d);
            remarksWidth = (int) context.getResources().getDimension(R.dimen.yozo_ui_pg_play_pad_remarks_w);
            landscapeLeftMargin = (int) context.getResources().
                    getDimension(R.dimen.yozo_ui_pg_play_pad_remarks_landscape_leftmargin);
            portraitLeftMargin = (int) context.getResources().
                    getDimension(R.dimen.yozo_ui_pg_play_pad_remarks_portrait_leftmargin);
        }
        else
        {
            this.setBackgroundColor(0xff292929);
            remarksWidth = (int) context.getResources().getDimension(R.dimen.yozo_ui_pg_play_remarks_w);
            context.getResources().
                    getDimension(R.dimen.yozo_ui_pg_play_remarks_nulltps_top_margin);
            nullTopSpace = (int) context.getResources().
                    getDimension(R.dimen.yozo_ui_pg_play_remarks_nulltps_top_space);

            outlineHeight = (int) context.getResources().getDimension(R.dimen.yozo_ui_pg_play_outline_height);
        }

        detailView = new AppCompatTextView(context);
        detailView.setId(R.id.yozo_ui_id_pg_play_remarks_detial);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        detailView.setTextColor(Color.WHITE.getRGB());
        detailView.setText(getResources().getText(R.string.yozo_ui_pg_play_remarks_detail));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Fixed dp margins; applyLandscape, applyPortrait and centerNullLayout later replace them.
        lp.topMargin = Units.dpToPx(context, 72F);
        lp.leftMargin = Units.dpToPx(context, 20F);
        lp.bottomMargin = Units.dpToPx(context, 10F);
        addView(detailView, lp);

        scrollView = new RemarksScrollView(context);
        remarksText = new AppCompatTextView(context);
        remarksText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        remarksText.setTextColor(Color.WHITE.getRGB());
        LayoutParams scrollParams = new
                LayoutParams(w - (Units.dpToPx(context, 12F) * 2), LayoutParams.WRAP_CONTENT);
        scrollParams.leftMargin = Units.dpToPx(context, 20F);
        scrollParams.rightMargin = Units.dpToPx(context, 20);
        // The rule refers to detailView's id, so detailView must already carry that id.
        scrollParams.addRule(RelativeLayout.BELOW, R.id.yozo_ui_id_pg_play_remarks_detial);
        scrollView.addView(remarksText);
        addView(scrollView, scrollParams);
        // Forwards scroll-view taps to remarksListener, read at tap time so a listener set later
        // still receives them.
        scrollView.setRemarksScrollListener(new Refreshable()
        {
            @Override
            public void refresh()
            {
                if (remarksListener != null)
                {
                    remarksListener.refresh();
                }
            }
        });
        Utils.setNightModeView(MainTool.getContext(), scrollView, 0);

        nullView = new AppCompatTextView(context);
        nullView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        nullView.setTextColor(getResources().getColor(R.color.yozo_ui_color_pg_play_remarks_tips));
        nullView.setText(getResources().getText(R.string.yozo_ui_pg_play_remarks_null));
        VivoPhoneToolsUtil.setFontWeight(nullView, 60);

        nullView.setGravity(Gravity.CENTER);
        Drawable bottom = context.getResources().getDrawable(R.drawable.yozo_ui_pg_play_remarks_null_phone);
        bottom.setBounds(0, 0, bottom.getIntrinsicWidth(), bottom.getIntrinsicHeight());
        nullView.setCompoundDrawables(null, bottom, null, null);
        Utils.setNightModeView(MainTool.getContext(), nullView, 0);

        // UNSPECIFIED specs give the placeholder's natural size before any layout pass, which the
        // centring below needs.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        nullView.measure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = nullView.getMeasuredWidth();
        measuredHeight = nullView.getMeasuredHeight();
        LayoutParams nullViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Centres the placeholder vertically; e.g. h=800 and measuredHeight=200 give a top margin
        // of 300.
        nullViewParams.topMargin = h / 2 - measuredHeight / 2;
        nullViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(nullView, nullViewParams);


        // A tap elsewhere on the layout is forwarded the same way.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (remarksListener != null)
                {
                    remarksListener.refresh();
                }
            }
        });
        VivoPhoneToolsUtil.setFontWeight(nullView, 60);
        VivoPhoneToolsUtil.setFontWeight(detailView, 55);
        VivoPhoneToolsUtil.setFontWeight(remarksText, 60);


    }

    /**
     * Runs from updateWidth through post. The placeholder's top margin is half the free height
     * minus nullTopSpace, e.g. height 1000, drawable height 200 and nullTopSpace 40 give 360.
     */
    private void relayout()
    {
        LayoutParams detailViewParams = (LayoutParams) detailView.getLayoutParams();
        detailViewParams.topMargin = Units.dpToPx(context, 72F);
        detailViewParams.leftMargin = Units.dpToPx(context, 20F);
        detailViewParams.bottomMargin = Units.dpToPx(context, 10F);
        detailView.setLayoutParams(detailViewParams);

        // Scroll width follows remarksWidth less 12dp per side, and the bottom margin follows
        // bottomSpaced.
        LayoutParams scrollParams = new LayoutParams(remarksWidth - (Units.dpToPx(context, 12F) * 2),
                LayoutParams.WRAP_CONTENT);
        scrollParams.leftMargin = Units.dpToPx(context, 20F);
        scrollParams.rightMargin = Units.dpToPx(context, 20F);
        if (bottomSpaced)
        {
            scrollParams.bottomMargin = outlineHeight;
        }
        else
        {
            scrollParams.bottomMargin = 0;
        }
        scrollParams.addRule(RelativeLayout.BELOW, R.id.yozo_ui_id_pg_play_remarks_detial);
        scrollView.setLayoutParams(scrollParams);

        Drawable bottom = context.getResources().getDrawable(R.drawable.yozo_ui_pg_play_remarks_null_phone);
        bottom.setBounds(0, 0, bottom.getIntrinsicWidth(), bottom.getIntrinsicHeight());
        nullView.setCompoundDrawables(null, bottom, null, null);
        nullView.setCompoundDrawablePadding(Units.dpToPx(context, 4F));

        LayoutParams nullViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nullViewParams.topMargin = (this.getHeight() - bottom.getBounds().height()) / 2 - nullTopSpace;
        nullViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nullView.setLayoutParams(nullViewParams);

    }

    /**
     * Returns the text held by the note page's object under holder key 12 only when the note page,
     * that object, the slide and its text data all exist and the slide's note is not the default
     * one; every other case gives an empty string.
     */
    private String getNoteText(Presentation document, int index)
    {
        BasicSlide notePage = document.getNotePage(index);
        if (notePage != null)
        {
            SolidObject picObj = (SolidObject) notePage.getHolder(12);
            if (picObj != null)
            {
                BasicSlide slide = document.getSlide(index);
                if (slide != null && !slide.isDefaultNote())
                {
                    TextObject data = (TextObject) picObj.getDataByPointer();
                    if (data != null)
                    {
                        return data.getTextString();
                    }
                }
            }
        }
        return "";
    }

    /**
     * True only when the context is a PGPlayActivity; it decides colours, dimensions and whether
     * showNote toggles the label.
     */
    private boolean isPadLayout()
    {
        return context instanceof PGPlayActivity;
    }

    /**
     * Edits the scroll view's current params in place and records the choice for later relayouts.
     */
    public void setBottomSpace(boolean bottomSpace)
    {
        LayoutParams scrollParams = (LayoutParams) scrollView.getLayoutParams();
        if (bottomSpace)
        {
            scrollParams.bottomMargin = outlineHeight;
        }
        else
        {
            scrollParams.bottomMargin = 0;
        }
        scrollView.setLayoutParams(scrollParams);
        bottomSpaced = bottomSpace;
    }

    /**
     * h is the height used to centre the placeholder and w the width the scroll view spans between
     * equal landscape margins. The placeholder gets a 90dp square image and sits 30 px above
     * centre, e.g. h=1000 and measuredHeight=240 give 350.
     */
    public void applyLandscape(int h, int w)
    {
        LayoutParams detailViewParams = (LayoutParams) detailView.getLayoutParams();
        detailViewParams.topMargin = Units.dpToPx(context, 76F);
        detailViewParams.leftMargin = landscapeLeftMargin;
        detailViewParams.bottomMargin = Units.dpToPx(context, 12F);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detailView.setLayoutParams(detailViewParams);

        LayoutParams scrollParams = new LayoutParams(w - (landscapeLeftMargin * 2),
                LayoutParams.WRAP_CONTENT);
        scrollParams.leftMargin = landscapeLeftMargin;
        scrollParams.rightMargin = landscapeLeftMargin;
        scrollParams.addRule(RelativeLayout.BELOW, R.id.yozo_ui_id_pg_play_remarks_detial);
        scrollView.setLayoutParams(scrollParams);

        Drawable bottom = context.getResources().getDrawable(R.drawable.yozo_ui_pg_play_remarks_null);
        bottom.setBounds(0, 0, Units.dpToPx(context, 90F), Units.dpToPx(context, 90F));
        nullView.setCompoundDrawables(null, bottom, null, null);

        LayoutParams nullViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nullViewParams.topMargin = h / 2 - measuredHeight / 2 - 30;
        nullViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nullView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nullView.setLayoutParams(nullViewParams);
    }

    /**
     * Stores the width and defers relayout with post, so it runs from the view's message queue
     * after this call returns.
     */
    public void updateWidth(int h, int w)
    {
        remarksWidth = w;
        this.post(() -> relayout());

    }

    /**
     * Uses the margins from the two setters, which must run first or the label gets 0; the scroll
     * view spans the full width and the placeholder loses its image and sits 56dp from the top.
     */
    public void applyPortrait()
    {

        LayoutParams detailViewParams = (LayoutParams) detailView.getLayoutParams();
        detailViewParams.topMargin = detailTopMargin;
        detailViewParams.leftMargin = portraitLeftMargin;
        detailViewParams.bottomMargin = detailBottomMargin;
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detailView.setLayoutParams(detailViewParams);

        LayoutParams scrollParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollParams.leftMargin = portraitLeftMargin;
        scrollParams.rightMargin = portraitLeftMargin;
        scrollParams.addRule(RelativeLayout.BELOW, R.id.yozo_ui_id_pg_play_remarks_detial);
        scrollParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollView.setLayoutParams(scrollParams);

        nullView.setCompoundDrawables(null, null, null, null);

        LayoutParams nullViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nullViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nullViewParams.topMargin = Units.dpToPx(context, 56F);
        nullView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nullView.setLayoutParams(nullViewParams);
    }

    public void relayoutLater()
    {
        // Deferred with post, so the centring runs from the view's message queue after this call
        // returns.
        post(this::centerNullLayout);
    }

    public RemarksScrollView getScrollView()
    {
        return scrollView;
    }

    /**
     * Compact arrangement: label 10dp from the top, scroll view full width with 20dp sides plus
     * the outline margin when bottomSpaced, placeholder centred in the parent with its image.
     */
    public void centerNullLayout()
    {
        LayoutParams detailViewParams = (LayoutParams) detailView.getLayoutParams();
        detailViewParams.topMargin = Units.dpToPx(context, 10F);
        detailViewParams.leftMargin = Units.dpToPx(context, 20F);
        detailViewParams.bottomMargin = Units.dpToPx(context, 10F);
        detailView.setLayoutParams(detailViewParams);

        LayoutParams scrollParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollParams.leftMargin = Units.dpToPx(context, 20F);
        scrollParams.rightMargin = Units.dpToPx(context, 20F);
        if (bottomSpaced)
        {
            scrollParams.bottomMargin = outlineHeight;
        }
        else
        {
            scrollParams.bottomMargin = 0;
        }
        scrollParams.addRule(RelativeLayout.BELOW, R.id.yozo_ui_id_pg_play_remarks_detial);
        scrollParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollView.setLayoutParams(scrollParams);

        Drawable bottom = context.getResources().getDrawable(R.drawable.yozo_ui_pg_play_remarks_null_phone);
        bottom.setBounds(0, 0, bottom.getIntrinsicWidth(), bottom.getIntrinsicHeight());
        nullView.setCompoundDrawables(null, bottom, null, null);
        nullView.setCompoundDrawablePadding(Units.dpToPx(context, 4F));
        LayoutParams nullViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nullViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        nullView.setLayoutParams(nullViewParams);

    }

    /**
     * TextUtils.isEmpty treats a null or empty note the same and shows the placeholder; the label
     * is hidden or shown only for a PGPlayActivity context. A note resets the scroll to the top so
     * a new slide's text starts at its first line.
     */
    public void showNote(Presentation document, int index)
    {
        final String noteText = getNoteText(document, index);
        if (TextUtils.isEmpty(noteText))
        {
            if (isPadLayout())
            {
                detailView.setVisibility(View.GONE);
            }
            nullView.setVisibility(View.VISIBLE);
            remarksText.setVisibility(View.GONE);

        }
        else
        {
            if (isPadLayout())
            {
                detailView.setVisibility(View.VISIBLE);
            }
            nullView.setVisibility(View.GONE);
            remarksText.setVisibility(View.VISIBLE);
            remarksText.setText(noteText);
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Stored only; takes effect at the next applyPortrait.
     */
    public void setDetialPortraitBottomMargin(int detailBottomMargin)
    {
        this.detailBottomMargin = detailBottomMargin;

    }

    /**
     * Likewise held until applyPortrait reads it.
     */
    public void setDetialPortraitTopMargin(int detailTopMargin)
    {
        this.detailTopMargin = detailTopMargin;

    }

    /**
     * Receives taps from both the layout and its scroll view.
     */
    public void setRemarksScrollListener(Refreshable listener)
    {
        this.remarksListener = listener;
    }
}
