package emo.chart.control;

import com.android.java.awt.ViewRect;
import emo.commonkit.AttrIndexLookup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import emo.chart.control.ChartRangeOps;

import emo.chart.control.PlotArea;
import emo.chart.control.ChartDrawElement;

public class VChartArea extends ChartInteriorRegion implements Runnable
{
	private ViewRect plotRect = new ViewRect();
	private ViewRect chartAreaRect = new ViewRect();
	private ViewRect tableArea_rect = new ViewRect();
	private PlotArea plotArea = new PlotArea();	// 绘图区域
	private ArrayList<ChartDrawElement> chartDrawList;			// 在绘图区域的chart部件

	private VAxis xaxis;
	private ArrayList<VAxis> xaxes = new ArrayList<>();
	private ArrayList<VAxis> yaxes = new ArrayList<>();

	public void layoutChartArea(boolean secondPass, int boundX, int boundY, int boundWidth, int boundHeight) {
		// The first pass seeds the plot rect from the model drawing area before the table
		// adjustment, then from the chart area rect; the second pass keeps the current plot rect.
		resetPlotArea();
		if (!secondPass) {
			this.plotRect.setBounds(0, 0, getModelDrawingArea().width, getModelDrawingArea().height);
		}
		boolean tableAdjusted = isTableEnable() ? adjustTableArea() : false;
		if (!secondPass) {
			this.plotRect.setBounds(this.chartAreaRect.x, this.chartAreaRect.y,
					this.chartAreaRect.width, this.chartAreaRect.height);
		}
		calcAnchors(xaxes);
		calcAnchors(yaxes);
		makeAnnotations(xaxes);
		makeAnnotations(yaxes);
		calcAnnotationExtents(yaxes);
		calcAnnotationExtents(xaxes);
		Vector<VAxis> vertAxes = new Vector<>();
		Vector<VAxis> horizAxes = new Vector<>();
		getHorizVertAxes(horizAxes, vertAxes);
		adjustPlotRectForAxes(xaxes);
		adjustPlotRectForAxes(yaxes);
		// With a table, axis parameters and annotations are recomputed after the plot rect has
		// shrunk for the axes.
		if (isTableEnable()) {
			calcAxisParams(xaxes, false);
			calcAxisParams(yaxes, false);
			makeAnnotations(xaxes);
			makeAnnotations(yaxes);
			calcAnnotationExtents(yaxes);
			calcAnnotationExtents(xaxes);
		}
		layoutAxes(xaxes, false);
		layoutAxes(yaxes, false);
		adjustForExtents(horizAxes, vertAxes);
		// The plot's top offset is added back to both heights so the table adjustment does not
		// shorten the plot.
		if (tableAdjusted) {
			// grow the chart area and the plot by the plot's top offset
			int offset = this.plotRect.y;
			this.chartAreaRect.height += offset;
			this.plotRect.height += offset;
		}
		adjustAxes(yaxes, secondPass);
		adjustAxes(xaxes, secondPass);
		int minSize = 10;
		if (secondPass && !isDefined()) {
			// the radar fitting below only runs when every drawn element is of type 7
			boolean onlyType7 = true;
			Iterator<ChartDrawElement> iterator = chartDrawList.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().getType() != 7) {
					onlyType7 = false;
					break;
				}
			}
			if (onlyType7 && this.xaxis != null && this.xaxis.isRadar()) {
				layoutAnnotations(xaxes);
				ViewRect extend = this.xaxis.getRadarCategoryExtend();
				if (extend != null) {
					// The extent's width and height are used here as right and bottom coordinates,
					// not as sizes.
					int extLeft = extend.x + getX();
					int extTop = extend.y + getY();
					int extRight = extend.width + getX();
					int extBottom = extend.height + getY();
					// Move the extent right or down until its left/top edges reach the bounds,
					// then cut the size by whatever still overflows right/bottom. E.g. extLeft 5,
					// boundX 10 gives dx 5; extRight 205 becomes 210, boundRight 200, so overflowX
					// is 10.
					int dx = extLeft < boundX ? boundX - extLeft : 0;
					int dy = extTop < boundY ? boundY - extTop : 0;
					int shiftedRight = extRight + dx;
					int boundRight = boundX + boundWidth;
					int overflowX = shiftedRight > boundRight ? shiftedRight - boundRight : 0;
					int shiftedBottom = extBottom + dy;
					int boundBottom = boundY + boundHeight;
					int overflowY = shiftedBottom > boundBottom ? shiftedBottom - boundBottom : 0;
					int newWidth = getWidth() - overflowX;
					int newHeight = getHeight() - overflowY;
					if (newWidth < 10) {
						newWidth = 10;
					}
					if (newHeight < 10) {
						newHeight = 10;
					}
					// keep the radar square and centre it along the longer side
					if (newWidth > newHeight) {
						// The centring offset uses the old width: width 200 and newHeight 150 add
						// 25 to dx.
						dx += (getWidth() - newHeight) / 2;
					} else {
						dy += (getHeight() - newWidth) / 2;
					}
					if (newWidth > newHeight) {
						newWidth = newHeight;
					}
					setX(getX() + dx);
					setY(getY() + dy);
					setWidth(newWidth);
					// Both sides get newWidth, which is now min(newWidth, newHeight), so the plot
					// stays square.
					setHeight(newWidth);
					this.plotRect.setBounds(0, 0, newWidth, newWidth);
				}
			}
		}
		adjustAxesForStackText();
		// Keep the plot at least 10 by 10 before the final axis layout.
		this.plotRect.width = this.plotRect.width < 10 ? 10 : this.plotRect.width;
		this.plotRect.height = this.plotRect.height >= 10 ? this.plotRect.height : minSize;
		layoutAxes(xaxes, true);
		layoutAxes(yaxes, true);
		layoutOrigins(xaxes);
		layoutOrigins(yaxes);
		adjustForOrthoExtents(horizAxes, vertAxes);
		layoutAnnotations(xaxes);
		layoutAnnotations(yaxes);
		checkAnnotations(xaxes);
		checkAnnotations(yaxes);
		layoutTitle();
		PlotArea plotArea = this.plotArea;
		// Only auto-positioned sides take computed insets. E.g. chart area height 300 with plot y
		// 20 and height 250 gives bottom 30.
		if (plotArea.topAuto) {
			plotArea.top = this.plotRect.y;
		}
		if (plotArea.leftAuto) {
			plotArea.left = this.plotRect.x;
		}
		if (plotArea.bottomAuto) {
			plotArea.bottom = this.chartAreaRect.height - this.plotRect.y - this.plotRect.height;
		}
		if (plotArea.rightAuto) {
			plotArea.right = this.chartAreaRect.width - this.plotRect.x - this.plotRect.width;
		}
		// keep the table area from reaching past the plot's right edge
		int tableRight = this.tableArea_rect.x + this.tableArea_rect.width;
		int plotRight = this.plotRect.x + this.plotRect.width;
		if (tableRight > plotRight) {
			// The table width shrinks so its right edge ends 2 past the plot's right edge; e.g.
			// table right 110 and plot right 100 shrink the width by 8, leaving the right edge at
			// 102.
			this.tableArea_rect.width -= tableRight - plotRight - 2;
		}
	}

	public void layoutElement() {
		int chartKind = AttrIndexLookup.getChartKind(this.chart.isheet, this.chart.chartIndex);
		
		VTitle title = this.chart.getTitle();
		VTitle xTitle = this.chart.getXTitle();
		
		boolean is3D = this.chart.is3DChartType();
		int[] axisIds = ChartRangeOps.getAxisIds(this.chart.isheet, this.chart.chartIndex, true, true, false);
		int axisType = axisIds != null && axisIds.length > 0 ? 
			AttrIndexLookup.getAxisInfo(this.chart.isheet, this.chart.chartIndex, axisIds[0]) >> 16 : -1;
		int[] secAxisIds = ChartRangeOps.getAxisIds(this.chart.isheet, this.chart.chartIndex, false, true, false);
		int secAxisType = secAxisIds != null ? 
			AttrIndexLookup.getAxisInfo(this.chart.isheet, this.chart.chartIndex, secAxisIds[0]) >> 16 : -1;
		boolean swap3D = is3dChart();
		int type = this.chart.getChartType();
		int subType = this.chart.getChartSubType();
		// Stacked when the type is 10 to 12 and the subtype is 3, 4 or 5.
		boolean stack  = (type == 10
			|| type == 11
			|| type == 12)
			&& subType > 2
			&& subType < 6;
		
		if (xTitle != null 
			&& ChartRangeOps.getAttr(this.chart.isheet, this.chart.chartIndex, 786432, 1) != null //axis has title
			&& axisType != -1 
			&& axisType != 3
			&& axisType != 6
			&& axisType != 7) {
			if (axisType != 1 && !stack)
				setMaxXtitle();
			else
				setMaxBarXtitle();
			xTitle.getPreferredSize();
		}
		
		VTitle yTitle = this.chart.getYTitle();
		if (yTitle != null 
			&& ChartRangeOps.getAttr(this.chart.isheet, this.chart.chartIndex, 786432, 2) != null //axis has title
			&& axisType != -1 
			&& axisType != 3
			&& axisType != 6
			&& axisType != 7) {
			if (axisType != 1 && !stack)
				setMaxYTitle();
			else
				setMaxBarYTitle();
			yTitle.getPreferredSize();
		}

		VTitle yTitleSec = this.chart.getYSecTitle();
		if (yTitleSec != null 
			&& ChartRangeOps.getAttr(this.chart.isheet, this.chart.chartIndex, 786432, 4) != null //axis has title
			&& secAxisType != -1 
			&& secAxisType != 3
			&& secAxisType != 6
			&& secAxisType != 7
			&& (!is3D || this.chart.isAxisVisible(4))) {
			setMaxYSecTitle();
			yTitleSec.getPreferredSize();
		}
		
		VTitle zTitle = this.chart.getZTitle();
		if (zTitle != null 
			&& ChartRangeOps.getAttr(this.chart.isheet, this.chart.chartIndex, 786432, 9) != null
			&& axisType != -1 
			&& axisType != 3
			&& axisType != 6
			&& axisType != 7) {
			setMaxZTitle();
			zTitle.getPreferredSize();
		}
		
		VTitle xTitleSpec = this.chart.getXScaleTitle();
		if (xTitleSpec != null && xTitleSpec.isShowScaleTitle() 
			&& !this.chart.is100PercentType() 
			&& axisType != -1 
			&& (axisType == 4 || axisType == 8)
			&& (!is3D || this.chart.isAxisVisible(0))) {
			setMaxXScaleTitle();
			xTitleSpec.getPreferredSize();
		}

		VTitle yTitleSpec = this.chart.getYScaleTitle();
		if (yTitleSpec != null && yTitleSpec.isShowScaleTitle() 
			&& !this.chart.is100PercentType() 
			&& axisType != -1 
			&& axisType != 3
			&& axisType != 6
			&& (!is3D || this.chart.isAxisVisible(1))) {
			if (axisType == 1)
				setMaxBarYScaleTitle();
			else
				setMaxYScaleTitle();
			yTitleSpec.getPreferredSize();
		}

		VTitle yTitleSpec_Sec = this.chart.getSubYScaleTitle();
		if (yTitleSpec_Sec != null && yTitleSpec_Sec.isShowScaleTitle() 
			&& !this.chart.is100PercentType() 
			&& secAxisType != -1 
			&& secAxisType != 3
			&& secAxisType != 6
			&& (!is3D || this.chart.isAxisVisible(3))) {
			setMaxSubYScaleTitle();
			yTitleSpec_Sec.getPreferredSize();
		}

		VTitle xTitleSpec_Sec = this.chart.getSubXScaleTitle();
		if (xTitleSpec_Sec != null && xTitleSpec_Sec.isShowScaleTitle() 
			&& !this.chart.is100PercentType() 
			&& secAxisType != -1 
			&& secAxisType != 3
			&& secAxisType != 6
			&& (!is3D || this.chart.isAxisVisible(2))) {
			setMaxSubXScaleTitle();
			xTitleSpec_Sec.getPreferredSize();
		}
		
		VLegend legend = this.chart.getLegend();
		int nWidth = this.chart.getModelWidth();
		int nHeight = this.chart.getModelHeight();
				
		// When either scale is set, only the title-overlap scales are adjusted and the method
		// returns early. It skips the default placement and the minimum-size clamp below.
		if (getXScale() != -1 || getYScale() != -1) {

			if (title != null 
				&& ChartRangeOps.getAttr(this.chart.isheet, this.chart.chartIndex, 786432, 0) != null 
				&& !title.isTitleDefined() && title.getY() + title.getHeight() > getY()
				&& this.chart.isTitleAdujst()) {
				// A title bottom at 60 with getY 40 gives nHeightNew 28; the area then starts 8
				// below the title.
				int nHeightNew = title.getY() + title.getHeight() - getY() + 8;
				float y = 1.0f * (getY() + nHeightNew);
				float scale = y / nHeight;
				setYScale(scale);
				scale = (1.0f * (getHeight() - nHeightNew)) / nHeight;
				setHeightScale(scale);
			}
			
			if (!swap3D && yTitle != null 
				&& ChartRangeOps.getAttr(this.chart.isheet, this.chart.chartIndex, 786432, 2) != null 
				&& axisType != -1 
				&& axisType != 3
				&& axisType != 6
				&& axisType != 7 && !yTitle.isTitleDefined()) {
				if (getYAxes(0).isVertical()) {
					if (getX() - yTitle.getWidth() < 0
						&& this.chart.isYTitleAdujst()) {
						// A yTitle 30 wide with getX 10 gives nWidthNew 28, so the left edge moves
						// to 38 and the width shrinks by 28.
						int nWidthNew = yTitle.getWidth() + 8 - getX();
						float x = 1.0f * (getX() + nWidthNew);
						float scale = x / nWidth;
						setXScale(scale);
						scale = (1.0f * (getWidth() - nWidthNew)) / nWidth;
						setWidthScale(scale);
					}
				} else {
					if (getY() + getHeight() + 8 + yTitle.getHeight() > nHeight
						&& this.chart.isYTitleAdujst()) {
					int nHeightNew = getY() + getHeight()
							- (nHeight - 8 - yTitle.getHeight());
					float scale = (1.0f * (getHeight() - nHeightNew)) / nHeight;
					setHeightScale(scale);
					}
				}
			}

			if (!swap3D && xTitle != null 
				&& ChartRangeOps.getAttr(this.chart.isheet, this.chart.chartIndex, 786432, 1) != null 
				&& axisType != -1 
				&& axisType != 3
				&& axisType != 6
				&& axisType != 7 && !xTitle.isTitleDefined()) {
				if (!getXAxes(0).isVertical()) {
					if (getY() + getHeight() + 8 + xTitle.getHeight() > nHeight && this.chart.isXTitleAdujst()) {
						int nHeightNew = getY() + getHeight() - (nHeight - 8 - xTitle.getHeight());
						float scale = (1.0f * (getHeight() - nHeightNew)) / nHeight;
						setHeightScale(scale);
					}
				} else {
					if (getX() - xTitle.getWidth() < 0 && this.chart.isXTitleAdujst()) {
						int nWidthNew = xTitle.getWidth() + 8 - getX();
						float x = 1.0f * (getX() + nWidthNew);
						float scale = x / nWidth;
						setXScale(scale);
						scale = (1.0f * (getWidth() - nWidthNew)) / nWidth;
						setWidthScale(scale);
					}
				}
			}

			recalc();
			return;
		}//Adjust Coordinates

		if (chartKind == 1 && (axisType == 3 || axisType == 6 || axisType == 7)) {
			layoutCircular(nWidth, nHeight, 8, 8, legend, title);
		} else {
			// Margins are 8, or 16 when swap3D. The width always leaves 16 on the right, and the
			// height leaves 8 below, or 16 when swap3D.
			setX(swap3D ? 16 : 8);
			setY(swap3D ? 16 : 8);
			setWidth(nWidth - 16 - (swap3D ? 16 : 8));
			setHeight(nHeight - (swap3D ? 32 : 16));
			if (this.chart.getTitle() != null 
				&& ChartRangeOps.getAttr(this.chart.isheet, this.chart.chartIndex, 786432, 0) != null
				&& this.chart.getLayoutTitleMode() == 0) {
				setY(this.chart.getTitle().getHeight() + (swap3D ? 16 : 8) + 8);
				setHeight(nHeight - this.chart.getTitle().getHeight() - (swap3D ? 32 : 16) - 8);
			}
			int nLegendLayout = AttrIndexLookup.getInt(this.chart.isheet, this.chart.chartIndex, 196608, -197);
			// Bit 3 of the legend layout word decides whether the legend reserves space; an
			// overlaid legend never does.
			if (legend != null 
				&& (nLegendLayout >> 3 & 1) == 1 
				&& !legend.isLegendOver()) {
				switch (legend.getAnchor()) {
					case 4: {
						setWidth(nWidth - legend.getWidth() - (swap3D ? 16 : 8) - 24);
					} break;
					case 1: {
						setHeight(nHeight - legend.getHeight() - (swap3D ? 32 : 16) - 8);
						if (this.chart.getTitle() != null && this.chart.getLayoutTitleMode() == 0) {
							setHeight(nHeight - legend.getHeight() - title.getHeight() - (swap3D ? 32 : 16) - 16);
						}
					} break;
					case 5: {
						setX(this.chart.getLegend().getWidth() + (swap3D ? 16 : 8) + 8);
						setWidth(nWidth - legend.getWidth() - (swap3D ? 16 : 8) - 24);
					} break;
					case 3: {
						setY(legend.getHeight() + (swap3D ? 16 : 8) + 8);
						setHeight(nHeight - legend.getHeight() - (swap3D ? 32 : 16) - 8);
						if (title != null && this.chart.getLayoutTitleMode() == 0) {
							setY(legend.getHeight() + title.getHeight() + (swap3D ? 16 : 8) + 16);
							setHeight(nHeight - legend.getHeight() - title.getHeight() - (swap3D ? 32 : 16) - 16);
						}
					} break;
					case 2: {
						int topSpace = legend.getHeight()
								+ (this.chart.getTitle() != null ? this.chart.getTitle().getHeight() : 0);
						// The legend and title take top space only while together they are under a
						// third of the model height; the width is reduced in either case.
						if (topSpace < nHeight / 3) {
							setY((swap3D ? 16 : 8) + topSpace);
							setHeight(nHeight - topSpace - (swap3D ? 16 : 8) - 8);
						}
						setWidth(nWidth - legend.getWidth() - (swap3D ? 16 : 8) - 24);
					} break;
				}// end switch
			} // end legend layout

			if (!swap3D 
				&& xTitle != null 
				&& ChartRangeOps.getAttr(this.chart.isheet, this.chart.chartIndex, 786432, 1) != null //axis has title
				&& axisType != -1 
				&& axisType != 3
				&& axisType != 6
				&& axisType != 7) {
				// For axis type 1 the x title takes horizontal space, on the left unless axis 1 is
				// reversed. Otherwise it takes vertical space, at the top only when reversed.
				if (axisType == 1) {
					if (!this.chart.isAxisReversed(1)) {
						setX(getX() + xTitle.getWidth() + 8);
					}
					setWidth(getWidth() - xTitle.getWidth() - 8);
				} else {
					if (this.chart.isAxisReversed(1)) {
						setY(getY() + xTitle.getHeight() + 8);
					}
					setHeight(getHeight() - xTitle.getHeight() - 8);
				}
			}

			if (!swap3D 
				&& yTitle != null 
				&& ChartRangeOps.getAttr(this.chart.isheet, this.chart.chartIndex, 786432, 2) != null	//axis has title
				&& axisType != -1 
				&& axisType != 3
				&& axisType != 6
				&& axisType != 7) {
				// For axis type 1 the y title takes vertical space, at the top only when axis 0 is
				// reversed in a 2D chart. Otherwise it takes space on the left.
				if (axisType == 1) {
					if (this.chart.isAxisReversed(0) && !this.chart.is3DChartType()) {
						setY(getY() + yTitle.getHeight() + 8);
					}
					setHeight(getHeight() - yTitle.getHeight() - 8);
				} else {
					if (!this.chart.isAxisReversed(0) || this.chart.is3DChartType()) {
						setX(getX() + yTitle.getWidth() + 8);
					}
					setWidth(getWidth() - yTitle.getWidth() - 8);
				}
			}

			if (!swap3D 
				&& yTitleSec != null 
				&& ChartRangeOps.getAttr(this.chart.isheet, this.chart.chartIndex, 786432, 4) != null 
				&& secAxisType != -1 
				&& secAxisType != 3
				&& secAxisType != 6
				&& secAxisType != 7
				&& (!is3D || this.chart.isAxisVisible(4))) {
				// The secondary title takes space the same way, keyed on whether axis 2 is
				// reversed.
				if (secAxisType == 1) {
					if (this.chart.isAxisReversed(2)) {
						setY(getY() + yTitleSec.getHeight() + 8);
					}
					setHeight(getHeight() - yTitleSec.getHeight() - 8);
				} else {
					if (!this.chart.isAxisReversed(2)) {
						setX(getX() + yTitleSec.getWidth() + 8);
					}
					setWidth(getWidth() - yTitleSec.getWidth() - 8);
				}
			}
		}
		
		// Clamp both sizes to at least 1 so recalc always gets a positive size.
		if (getHeight() <= 0) {
			setHeight(1);
		}
		if (getWidth() <= 0) {
			setWidth(1);
		}
     	
        recalc();
	}
}
