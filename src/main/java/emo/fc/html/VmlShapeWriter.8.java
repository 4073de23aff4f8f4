package emo.fc.html;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import com.android.java.awt.Color;
import com.android.java.awt.ImageSource2;
import emo.commonkit.FillPaintKit;
import emo.commonkit.FrameWork;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.image.ImageToFile;
import emo.commonobj.Picture;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeImageWriter;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.wordart.WordArt;
import emo.interfaces.ss.LinkRangeModel;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NotePage;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import java.io.File;
import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class VmlShapeWriter {

	protected HtmlWriter context;

    private int exportMode;
    private ShapeObject shape;
    private BasicSlide slide;
    private CellWriter cachedDir;

    private int columnCount;

    private boolean exportFlag;
    private String cacheKey;

    private int stage;

    private IntObjectMap document;

    private ShapeFormatter formatter;

	private void writeFormulas(Element VMLshape) {
        VMLshape.addAttribute("path", "m@4@5l@4@11@9@11@9@5xe");

        Branch Formulas = VMLshape.addElement(new QName("FORMULAS", context.vmlNamespace));

        Element formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "if lineDrawn pixelLineWidth 0");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "sum @0 1 0");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "sum 0 0 @1");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "prod @2 1 2");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "prod @3 21600 pixelWidth");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "prod @3 21600 pixelHeight");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "sum @0 0 1");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "prod @6 1 2");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "prod @7 21600 pixelWidth");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "sum @8 21600 0");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "prod @7 21600 pixelHeight");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "sum @10 21600 0");
    }

    private void writeBackgroundImage(Element v_shape) {
        int _resId = this.slide.getFill();

        // A fill of -1 means the slide has no background fill, so nothing is written.
        if(_resId == -1)
            return;

        SharedAttrLib atts = this.slide.getSharedAttrLib();

        // Only a gradient-kind fill whose fill type is 3 is exported as a background picture.
        if(FillPaintKit.isGradientFill(atts, 0x10000017, _resId)
                && FillPaintKit.getFillType(atts, 0x10000017, _resId) == 3) {

			String path = PictureStreamUtil.resolvePicturePath(FillPaintKit.getFileObject(atts, 0x10000017, _resId), 3);
			if(path != null && path.length() != 0){
				// WMZ and EMZ pictures are not given an img fallback.
				if(path.endsWith(".wmz") || path.endsWith(".emz")){
					return;
				}

				String tmpPath = context.sheetName(path, relativePaths);
                String fileName = tmpPath.substring(tmpPath.lastIndexOf(File.separator) + 1);

				context.copyImageFile(fileName);

                // The img is placed inside an "[if !vml]" block, so only clients without VML see
                // it. It is stretched to cover the whole parent.
                Element img = v_shape.addIFElement("[if !vml]", (short) 15).addElement("img");
                img.addAttribute("src", tmpPath);
                img.addAttribute(new QName("shapes", context.vmlNamespace), "null");

                DefaultIValue style = new DefaultIValue();
                style.addAttribute("position", "absolute");
                style.addAttribute("top", "0%");
                style.addAttribute("left", "0%");
                style.addAttribute("width", "100.0%");
                style.addAttribute("height", "100.0%");

                img.add(new CompoundAttribute("STYLE", style));
            }
        }
    }

    /**
     * The shape type is 75 unless a type 21 object has italic text, in which case it is 1. The
     * same number must appear in writeShape's type reference.
     */
    private Element writeShapeType(Element vmlparent) {
        int shapeType = 75;

        if(this.shape.getObjectType() == 21) {
            SharedAttrLib atts = this.shape.getCellObjectSheet().getParent().getSharedAttrLib();

            int row = this.shape.getShadowAttLib();
            boolean isTextItalic = CharAttrHelper.isItalic(atts, this.shape.getShadowAttRow(), row);

            if(isTextItalic)
                shapeType = 1;
        }

        Element shapetype_elem = vmlparent.addElement(new QName("SHAPETYPE", context.vmlNamespace));
        shapetype_elem.addAttribute("id", "_x0000_t" + shapeType);
        shapetype_elem.addAttribute("coordsize", "21600,21600");

        // The spt attribute is only added for the rectangle type.
        if(shapeType == SHAPETYPE_RECT)
            shapetype_elem.addAttribute(new QName("spt", context.officeNamespace), SHAPETYPE_RECT + "");

        // Writing a shape type always sets dirtyFlag.
        this.dirtyFlag = true;
        return shapetype_elem;
    }

    private void writeStroke(Element v_shape) {
        SharedAttrLib atts = this.shape.getCellObjectSheet().getParent().getSharedAttrLib();

        int att_resId = this.shape.getLineAttLib();
        int att_row = this.shape.getLineAttRow();
        int fill_resId = this.shape.getLineOtherLib();
        int fill_row = this.shape.getFillAttRow();

        // With a gradient fill the stroke is on only when exportFlag is false. With any other fill
        // it is always off.
        if(FillPaintKit.isGradientFill(atts, fill_row, fill_resId)) {
            if(this.exportFlag)
                v_shape.addAttribute("on", "f");
            else v_shape.addAttribute("on", "t");
        } else {
            v_shape.addAttribute("on", "f");
            // Placeholder dashing is never applied in export modes 1 and 2.
            if(this.exportMode != 1 && this.exportMode != 2) {

                int shape_ph_type = shape.getPlaceHolderType();
                ShapeEditor editor = shape.getDataByPointer();

                // An empty placeholder with a type from 1 to 29 only gets a forced dash. Returning
                // here skips the dash style, width, colour and arrows below.
                if(!(editor != null && editor.hasContent()) && shape_ph_type > 0 && shape_ph_type < 30) {
                    v_shape.addAttribute(new QName("forcedash", context.officeNamespace), "t");
                    return;
                }

                // These placeholder types get the forced dash even when they have content.
                if(shape_ph_type == 6 ||
                        shape_ph_type == 8 ||
                        shape_ph_type == 9 ||
                        shape_ph_type == 7 ||
                        shape_ph_type == 5 ||
                        shape_ph_type == 1 ||
                        shape_ph_type == 2 ||
                        shape_ph_type == 10 ||
                        shape_ph_type == 3 ||
                        shape_ph_type == 11 ||
                        shape_ph_type == 4
                        ) {
                    v_shape.addAttribute(new QName("forcedash", context.officeNamespace), "t");
                    return;
                }

                int placeHolderType = shape_ph_type;
                // Type 12 is only dashed on a note page whose slide uses the default note.
                if(placeHolderType == 12) {
                	boolean isDefaultNote = false;
                	if(slide.isNotepage()) {
                		isDefaultNote = ((NotePage)slide).getSlide().isDefaultNote();
                	}
                	if(isDefaultNote) {
                        v_shape.addAttribute(new QName("forcedash", context.officeNamespace), "t");
                        return;
                	}
                }
            }
        }

        int style = BorderAttrHelper.getStyle(atts, att_row, att_resId);
        this.addDashStyle(style, v_shape);

        String line_style_str = null;

        switch(BorderAttrHelper.getWidth(atts, att_row, att_resId)) {
            case 1:
                line_style_str = "thinThin";
                break;

            case 2:
                line_style_str = "thickThin";
                break;

            case 3:
                line_style_str = "thinThick";
                break;

            case 4:
                line_style_str = "thickBetweenThin";
                break;
        }

        if(line_style_str != null) {
            v_shape.addAttribute("linestyle", line_style_str);
        }

        float radius = BorderAttrHelper.getRadius(atts, att_row, att_resId);
        // A weight of 0.75 is treated as the default and is not written. Other values use the
        // current unit, for example "2.0pt".
        if(radius != 0.75) {
            v_shape.addAttribute("weight", radius + this.unit);
        }

        int side = BorderAttrHelper.getSide(atts, att_row, att_resId);
        // The square end cap is written only for side 2 on shape type 20, the type that writeShape
        // emits as a LINE element.
        if(side == 2 && this.shape.getShapeType() == 20)
            v_shape.addAttribute("endcap", "square");

        int fillType = FillPaintKit.getFillType(atts, fill_row, fill_resId);
        if(fillType == -1) {
            Color color = FillPaintKit.getBaseColor(atts, fill_row, fill_resId);
            int quStyleIdx = FillPaintKit.getFillStyleIndex(atts, fill_row, fill_resId);

            boolean shadowFlag = FillPaintKit.isShadowFlagSet(atts, fill_row, fill_resId);
            // A shadowed fill is written in black in modes 1 and 2. In other modes it uses style
            // index 1 instead.
            if(shadowFlag) {
            	if (this.exportMode == 1 || this.exportMode == 2) {
            		color = Color.BLACK;
            	} else {
                     quStyleIdx = 1;
            	}
            }
            String strcolor = colorValue(color, quStyleIdx, "black");
            if(strcolor != null) {
                v_shape.addAttribute("color", strcolor);
            }

            int transparent = FillPaintKit.getOpacityValue(atts, fill_row, fill_resId);
            // VML reads an "f" suffix as a fraction of 65536, so 32768f is an opacity of 0.5. Only
            // a value of exactly 50 is written, and any other value leaves the attribute out.
            if(transparent == 50)
                v_shape.addAttribute("opacity", "32768f");
        } else if(fillType == 2) {
            int textureIdx = FillPaintKit.getPrimaryFillIndex(atts, fill_row, fill_resId);

            v_shape.addAttribute(new QName("title", context.officeNamespace), "");

            Color color = FillPaintKit.getQuaternaryFillColor(atts, fill_row, fill_resId);
            int sc_color_index = FillPaintKit.getTertiaryIndex(atts, fill_row, fill_resId);
            String strcolor = colorValue(color, sc_color_index, "black");
            if(strcolor != null) {
                v_shape.addAttribute("color", strcolor);
            }

            color = FillPaintKit.getSecondaryFillColor(atts, fill_row, fill_resId);
            sc_color_index = FillPaintKit.getTertiaryFillIndex(atts, fill_row, fill_resId);
            strcolor = colorValue(color, sc_color_index, "white");
            if(strcolor != null) {
                v_shape.addAttribute("color2", strcolor);
            }

            v_shape.addAttribute("filltype", "pattern");
            strcolor = writeSpacerImage(textureIdx);
            v_shape.addAttribute("src", strcolor);
        }

        // Arrow heads are written only for object type 1 whose shape allows arrows. A style of 0
        // means that end has no arrow, so its size is skipped too.
        if(shape.getObjectType() == 1) {
            BaseShape base_shape = this.shape.getShapeByPointer();
            if(base_shape.isArrowOK()) {
                int begin_arrow_style = base_shape.getBeginArrowStyle();
                int end_arrow_style = base_shape.getEndArrowStyle();
                int begin_arrow_size = base_shape.getBeginArrowSize();
                int end_arrow_size = base_shape.getEndArrowSize();
                if(begin_arrow_style != 0) {
                    this.addArrowType(begin_arrow_style, true, v_shape);
                    this.addArrowSize(begin_arrow_size, v_shape, true);
                }
                if(end_arrow_style != 0) {
                    this.addArrowType(end_arrow_style, false, v_shape);
                    this.addArrowSize(end_arrow_size, v_shape, false);
                }
            }
        }
    }

	private Element writeShape(Element v_object) {
		int sc_shape_type = this.shape.getShapeType();
		Element v_shape = null;

		if(sc_shape_type == 20) {
			v_shape = v_object.addElement(new QName("LINE", context.vmlNamespace));
		} else if(isTitlePlaceholder(shape)) {
			v_shape = v_object.addElement(new QName("RECT", context.vmlNamespace));
		} else if(sc_shape_type == 3) {
			v_shape = v_object.addElement(new QName("OVAL", context.vmlNamespace));
		} else {
			v_shape = v_object.addElement(new QName("SHAPE", context.vmlNamespace));
			// For chart shape types, the connector must be initialised before getType, and its
			// type replaces the shape type used below.
			if(FrameWork.isChartShapeType(sc_shape_type, false)) {
				Connector connector = (Connector)this.shape.getShapeByPointer();
				connector.initWriteMSData(this.shape);
				int type = connector.getType();
				sc_shape_type = type;
			}
		}

		int type = shape.getObjectType();
		int sptype = sc_shape_type;
		if (exportMode == 1 && type == 10 && sc_shape_type == 1) {
        	sptype = 202;
		} else if(type == 2) {
			BaseShape baseShape = shape.getShapeByPointer();
			if(baseShape instanceof WordArt) {
				WordArt wordArt = (WordArt)baseShape;
				sptype = wordArt.getWordArtMode();
				if(sptype == 39) {
					sptype = 154;
				} else if(sptype == 40) {
					sptype = 155;
				} else if(sptype == 19) {
					sptype = 174;
				} else if(sptype == 20) {
					sptype = 175;
				} else {
					// WordArt modes other than the four mapped above are moved into the shape type
					// range by a fixed offset, so mode 1 becomes type 136.
					sptype = sptype + 135;
				}
			}
		} else {
			// Shapes not written as plain VML are rendered to an image file
			boolean asImage = true;
	        if(type != 13
	                && type != 16
	                && type != 11
	                && type != 8
	                && (this.formatter == null || !this.formatter.rendersAsImage(shape))
	                && type != 9
	                && type != 24
	                && type != 14
	                && type != 31
	                && type != 32
	                && FcShapeLayout.getLayoutCode(this.shape) == -1
	                && !this.shape.isPGFreeTable()
	                && (exportMode != 1 || type != 3 || !context.previewMode)) {
	        	// Only shapes that pass every test above are written as plain VML. All other
	        	// shapes fall through to the image path below.
	        	asImage = false;
	        	if(type == 0 || type == 17 || type == 5 || type == 6 || type == 12) {
	        		if(this.exportMode != 1 && this.exportMode != 2) {
	                    int purple = (shape).getPlaceHolderType();
                		if ((purple > 0) && (purple < 0x1e)) {
                			ShapeEditor editor = shape.getDataByPointer();
                			// The type becomes 1 when there is no editor, or when a shape that is
                			// not type 5 has no image path. Otherwise it becomes 75.
                			if (editor == null || type != 5 && ((Picture) editor).getImagePath() == null) {
                                sptype = 1;
                            } else {
                            	sptype = 75;
                            }
                		} else {
                			sptype = 75;
                		}
	        		} else {
	        			sptype = 75;
	        		}

	                // A pasted link is rendered as a GIF first. If writing fails, the partial file
	                // is deleted and a PNG is written instead. In preview mode no file is written,
	                // but the name is still created and turned into a reference.
	                if(FcShapeLayout.isPastedLink(this.shape)) {
	                    this.cacheKey = context.createImageFile(context.imageFolder, ".gif");

	                    if(!context.previewMode) {
	                        ImageSource2 image = ShapeImageWriter.renderShapeImage(this.shape);
	                        context.prepareImageFolder();
	                        boolean ret = ImageToFile.imageToFile(image, this.cacheKey);
	                        if(!ret) {
	                            (new File(this.cacheKey)).delete();
	                            this.cacheKey = context.createImageFile(context.imageFolder, ".png");
	                            ImageToFile.imageToFile(image, this.cacheKey);
	                        }
	                    }

	                    // With relative paths the reference is the image directory prefix plus the
	                    // bare file name. Without them it is the file name alone.
	                    if(relativePaths) {
	                        if(context.imageDirPrefix == null) {
	                        	context.initImageDirPrefix();
	                        	this.cacheKey = context.imageDirPrefix.concat(this.cacheKey.substring(this.cacheKey
	                                    .lastIndexOf(File.separator) + 1));
	                        } else {
	                        	this.cacheKey = context.imageDirPrefix.concat(this.cacheKey.substring(this.cacheKey
	                                    .lastIndexOf(File.separator) + 1));
	                        }
	                    } else {
	                        this.cacheKey = this.cacheKey.substring(this.cacheKey.lastIndexOf(File.separator) + 1);
	                    }
	                }
	        	}
	        }

	        if(asImage) {
	        	int purple;
	        	// Empty placeholders of these types get type 1 and no image. Type 11 gets type 1
	        	// even when it has data.
	        	if((type == 13 || type == 14 || type == 11)
	        			&& this.exportMode != 1 && this.exportMode != 2
	        			&& (purple = shape.getPlaceHolderType()) > 0 && purple < 30
	        			&& (shape.getDataByPointer() == null || type == 11)) {
	        		sptype = 1;
	        	} else {
	        		sptype = 75;
	        	}

	        	if(sptype == 75) {
	        		context.prepareImageFolder();
	        		ImageSource2 image;
	        		// Types 9 and 15 try PNG first and fall back to GIF. All other types try GIF
	        		// first and fall back to PNG.
	        		boolean pngFirst = type == 9 || type == 15;
	        		this.cacheKey = context.createImageFile(context.imageFolder, pngFirst ? ".png" : ".gif");
	        		ShapeEditor editor = shape.getDataByPointer();
	        		// A type 9 shape backed by a link range model is drawn from the range itself
	        		// rather than by the shape renderer.
	        		if(type == 9 && editor instanceof LinkRangeModel) {
	        			image = LinkRangeUtil.converLR2Image((LinkRangeModel) editor);
	        		} else {
	        			image = ShapeImageWriter.renderShapeImage(this.shape);
	        		}

	        		// In these modes type 24 always goes straight to the second format
	        		boolean skipFirstFormat = (exportMode == 5 || exportMode == 2) && type == 24;
	        		if(skipFirstFormat || !ImageToFile.imageToFile(image, this.cacheKey)) {
	        			(new File(this.cacheKey)).delete();
	        			this.cacheKey = context.createImageFile(context.imageFolder, pngFirst ? ".gif" : ".png");
	        			ImageToFile.imageToFile(image, this.cacheKey);
	        		}

	        		if(!relativePaths) {
	        			this.cacheKey = this.cacheKey.substring(this.cacheKey.lastIndexOf(File.separator) + 1);
	        		} else {
	        			if(context.imageDirPrefix == null) {
	        				context.initImageDirPrefix();
	        			}
	        			this.cacheKey = context.imageDirPrefix.concat(this.cacheKey.substring(this.cacheKey
	        					.lastIndexOf(File.separator) + 1));
	        		}
	        	}
	        }
		}

		// The id written here must match a SHAPETYPE id of the form "_x0000_t" + n, as produced by
		// writeShapeType.
		v_shape.addAttribute("type", "#_x0000_t" + sptype);
		// The chosen type is kept in stage after the element is returned.
		this.stage = sptype;
		return v_shape;
	}

	private boolean relativePaths;

	private TextWriter basePath;

	private boolean dirtyFlag;

	private String unit = "pt";

	private int owner;

    private static final int SHAPETYPE_RECT = 75;

}
