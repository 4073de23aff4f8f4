package emo.chart.model;

import android.graphics.Bitmap;

import com.android.java.awt.Graphics2D;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.image.BufferedImage;

import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The active chart drawn once in each built-in style, for the chart style page: item i shows the
 * chart in style i (0 the automatic formatting, 1-48 the classic gallery that BorderStyles reads),
 * and the page hands the index of the chosen item to ChartControl.setChartStyle.
 */
public final class ChartStyleThumbnails {

    /** Styles 0 to 48. */
    private static final int STYLE_COUNT = 49;

    /** The longer side of a thumbnail, in pixels. */
    private static final int THUMBNAIL_SIZE = 160;

    private ChartStyleThumbnails() {
    }

    /**
     * Draws the thumbnails; empty without an active chart. The chart's own style and selection are
     * put back afterwards, and it is laid out again on its next paint.
     */
    public static Collection<Bitmap> getStyleThumbnails() {
        List<Bitmap> thumbnails = new ArrayList<>();
        VChart chart = ChartCommage.getActiveVChart();
        if (chart == null || chart.getModelWidth() <= 2 || chart.getModelHeight() <= 2) {
            return thumbnails;
        }
        float scale = THUMBNAIL_SIZE / (float) Math.max(chart.getModelWidth(), chart.getModelHeight());
        int width = Math.max(1, Math.round(chart.getModelWidth() * scale));
        int height = Math.max(1, Math.round(chart.getModelHeight() * scale));
        int oldStyle = ChartStyleHelper.getStyleIndex(chart);
        int oldSelected = chart.getSelectItem();
        chart.setSelectedItem(-1);
        try {
            for (int style = 0; style < STYLE_COUNT; style++) {
                ChartStyleHelper.applyStyle(chart.isheet, chart.chartIndex, style);
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = (Graphics2D) image.getGraphics();
                GraphicsUtil.fillBackground(g, 0, 0, width, height);
                chart.paintChart(g, true, 0, false, scale, scale);
                thumbnails.add(image.getBitmap());
            }
        } finally {
            ChartStyleHelper.applyStyle(chart.isheet, chart.chartIndex, oldStyle);
            chart.setSelectedItem(oldSelected);
            chart.setChangeStyleThumbnail(false);
        }
        return thumbnails;
    }
}
