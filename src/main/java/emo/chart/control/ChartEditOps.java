package emo.chart.control;

import emo.chart.model.ChartDataUtils;

/**
 * Which chart types the 3D model (app.chart.grid.ChartElementRenderer, VChartArea's model path)
 * draws instead of the flat renderers and the depth offsets of the flat 3D look.
 */
public final class ChartEditOps {

    private ChartEditOps() {
    }

    /** Cylinder, cone, pyramid (10-12) and surface (13) charts exist only as 3D models. */
    public static boolean isDrawnElsewhere(int type) {
        return type == 10 || type == 11 || type == 12 || type == 13;
    }

    /**
     * The 3D subtypes the model draws: the 3D types of ChartDataUtils.isCompatibleChartType but
     * the 3D pies (type 3), which the pie renderer draws with depth offsets.
     */
    public static boolean isSubTypeDrawnElsewhere(int type, int subType) {
        return type != 3 && ChartDataUtils.isCompatibleChartType(type, subType);
    }
}
