package emo.fc.h.effect;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.pg.ActionInfo;
import emo.doors.DoorsSheet;
import emo.fc.f.animation.SlideUtils;
import emo.fc.image.ImportContext;
import emo.fc.h.animation.PptSlideImporter;
import emo.fc.html.HtmlUtils;
import emo.fc.html.TagRegistry;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.SolidObject;
import emo.pg.model.shape.SlideObject;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.SlideMaster;
import emo.spreadsheet.WorkBook;
import emo.wp.model.WPDocument;
import app.editor.ShapeObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Builds shape and group objects from slide XML. It tracks them by file id, and tracks
 * placeholders by key, so later slides can inherit bounds and attributes.
 */
public class SlideShapeParser {
   private SolidObject currentObject;
   private String placeholderKey;
   private Vector<Element> savedElements;
   private Vector<Element> queuedElements;
   private Vector<Element> heldElements;
   private Vector<Element> extraElements;
   private boolean pendingFlag;
   private float[] scaleFactors;
   private WorkBook workBook;
   protected HashMap<Integer, SolidObject> objectsById;
   private BasicSlide slide;
   boolean parsing = false;
   boolean parsed = false;
   /**
    * -1 means no placeholder type has been read.
    */
   private int placeholderType = -1;
   private DoorsSheet docModel;
   private WPDocument document;
   private ImportContext context;
   private PptSlideImporter masterMapProvider;
   private HashMap<String, SolidObject> shapesByName;
   public HashMap<SolidObject, SolidObject> groupParents;

   private CompositeObject parseGroup(Element element, int level, Object[] attrs, float[] scales) {
      ArrayList children = new ArrayList();
      List content = element.content();
      float[] scaleFactors = new float[]{1.0F, 1.0F, 1.0F, 1.0F};
      Object[] groupAttrs = new Object[3];

      float offX = 0.0F;
      float offY = 0.0F;
      float extX = 0.0F;
      float extY = 0.0F;
      float chOffX = 0.0F;
      float chOffY = 0.0F;
      float chExtX = 0.0F;
      float chExtY = 0.0F;
      int objectId = -1;
      String name = null;
      String altText = null;
      String title = null;
      boolean flipH = false;
      boolean flipV = false;
      int rotation = 0;

      if (content != null) {
         int size = content.size();

         for(int i = 0; i < size; ++i) {
            if (((Node)content.get(i)).getNodeType() == 1) {
               Element child = (Element)content.get(i);
               String nodeName = child.getName();
               if ("nvGrpSpPr".equalsIgnoreCase(nodeName)) {
                  // A missing cNvPr is allowed, but one that is present and not an element skips
                  // the id and name.
                  if (HtmlUtils.findChildNode(child, "cNvPr") == null || HtmlUtils.findChildNode(child, "cNvPr").getNodeType() == 1) {
                     Element cNvPr = (Element)HtmlUtils.findChildNode(child, "cNvPr");
                     if (cNvPr != null) {
                        objectId = NumberUtil2.parseInt(cNvPr.attributeValue("id"), -1);
                        name = cNvPr.attributeValue("name");
                        altText = cNvPr.attributeValue("descr");
                        title = cNvPr.attributeValue("title");
                     }
                  }
               } else if ("grpSpPr".equalsIgnoreCase(nodeName)) {
                  if (HtmlUtils.findChildNode(child, "xfrm") == null || HtmlUtils.findChildNode(child, "xfrm").getNodeType() == 1) {
                     Element xfrm = (Element)HtmlUtils.findChildNode(child, "xfrm");
                     if (xfrm != null) {
                        // A transform part that is not an element skips the rest of this group property node
                        if (HtmlUtils.findChildNode(xfrm, "off") != null && HtmlUtils.findChildNode(xfrm, "off").getNodeType() != 1) {
                           continue;
                        }

                        // EMU values are converted to points (12700 EMU per point) and then scaled
                        Element off = (Element)HtmlUtils.findChildNode(xfrm, "off");
                        if (off != null) {
                           int rawX = NumberUtil2.parseInt(off.attributeValue("x"), 0);
                           offX = (float)rawX / 12700.0F * Units.scale;
                           int rawY = NumberUtil2.parseInt(off.attributeValue("y"), 0);
                           offY = (float)rawY / 12700.0F * Units.scale;
                        }

                        if (HtmlUtils.findChildNode(xfrm, "ext") != null && HtmlUtils.findChildNode(xfrm, "ext").getNodeType() != 1) {
                           continue;
                        }

                        Element ext = (Element)HtmlUtils.findChildNode(xfrm, "ext");
                        if (ext != null) {
                           int rawCx = NumberUtil2.parseInt(ext.attributeValue("cx"), 0);
                           extX = (float)rawCx / 12700.0F * Units.scale;
                           int rawCy = NumberUtil2.parseInt(ext.attributeValue("cy"), 0);
                           extY = (float)rawCy / 12700.0F * Units.scale;
                        }

                        if (HtmlUtils.findChildNode(xfrm, "chOff") != null && HtmlUtils.findChildNode(xfrm, "chOff").getNodeType() != 1) {
                           continue;
                        }

                        Element chOff = (Element)HtmlUtils.findChildNode(xfrm, "chOff");
                        if (chOff != null) {
                           int rawX = NumberUtil2.parseInt(chOff.attributeValue("x"), 0);
                           chOffX = (float)rawX / 12700.0F * Units.scale;
                           int rawY = NumberUtil2.parseInt(chOff.attributeValue("y"), 0);
                           chOffY = (float)rawY / 12700.0F * Units.scale;
                        }

                        if (HtmlUtils.findChildNode(xfrm, "chExt") != null && HtmlUtils.findChildNode(xfrm, "chExt").getNodeType() != 1) {
                           continue;
                        }

                        Element chExt = (Element)HtmlUtils.findChildNode(xfrm, "chExt");
                        if (chExt != null) {
                           int rawCx = NumberUtil2.parseInt(chExt.attributeValue("cx"), 0);
                           chExtX = (float)rawCx / 12700.0F * Units.scale;
                           int rawCy = NumberUtil2.parseInt(chExt.attributeValue("cy"), 0);
                           chExtY = (float)rawCy / 12700.0F * Units.scale;
                        }

                        // Only the value 1 counts as a flip. A missing or other value clears it.
                        int flipHValue = NumberUtil2.parseInt(xfrm.attributeValue("flipH"), 0);
                        if (flipHValue == 1) {
                           flipH = true;
                        } else {
                           flipH = false;
                        }

                        int flipVValue = NumberUtil2.parseInt(xfrm.attributeValue("flipV"), 0);
                        if (flipVValue == 1) {
                           flipV = true;
                        } else {
                           flipV = false;
                        }

                        rotation = NumberUtil2.parseInt(xfrm.attributeValue("rot"), 0);
                        // A single flip mirrors the rotation direction
                        if ((flipH ? !flipV : flipV)) {
                           rotation = 21600000 - rotation;
                        }
                     }

                     // Slot 2 holds the 3D scene, and a scene inherited from the parent wins over
                     // the group's own. Slot 1 holds effects, and the group's own effectLst wins
                     // over the parent's.
                     if (attrs != null && attrs[2] != null) {
                        groupAttrs[2] = attrs[2];
                     } else if (HtmlUtils.findChildNode(child, "scene3d") != null && HtmlUtils.findChildNode(child, "scene3d").getNodeType() == 1) {
                        groupAttrs[2] = HtmlUtils.findChildNode(child, "scene3d");
                     }

                     Element effectLst = child.element("effectLst");
                     if (effectLst != null) {
                        groupAttrs[1] = effectLst;
                     } else if (attrs != null) {
                        groupAttrs[1] = attrs[1];
                     }

                     List attrsContent = child.content();
                     if (attrsContent != null) {
                        int attrsSize = attrsContent.size();

                        for(int j = 0; j < attrsSize; ++j) {
                           Node attr = (Node)attrsContent.get(j);
                           if (attr.getNodeType() == 1) {
                              String attrName = attr.getName();
                              if (attrName != null) {
                                 // Slot 0 holds the fill. grpFill takes the parent's fill, and any
                                 // other *Fill element is used as is. The last fill element in
                                 // document order wins.
                                 if ("grpFill".equalsIgnoreCase(attrName)) {
                                    if (attrs != null) {
                                       groupAttrs[0] = attrs[0];
                                    }
                                 } else if (attrName.endsWith("Fill")) {
                                    groupAttrs[0] = (Element)attr;
                                 }
                              }
                           }
                        }
                     }
                  }
               } else {
                  SolidObject child2;
                  if ("grpSp".equalsIgnoreCase(nodeName)) {
                     CompositeObject childGroup = this.parseGroup(child, 4, groupAttrs, scaleFactors);
                     child2 = childGroup;
                     if (childGroup == null || childGroup.getDirectChild() == null) {
                        continue;
                     }
                  } else if ("AlternateContent".equals(nodeName)) {
                     // AlternateContent children get the caller's scales and attributes, not this
                     // group's fill, effect and scene slots.
                     child2 = this.readChoiceShape(child, 4, scales, attrs);
                     if (child2 == null) {
                        continue;
                     }
                  } else {
                     // Records the group offset read so far for the child about to be parsed. A
                     // grpSpPr that comes after this child in the document has not been read yet,
                     // so the child then sees 0, 0.
                     this.scaleFactors = new float[]{offX, offY};
                     child2 = this.getSolidObject(child, 3, groupAttrs, scaleFactors);
                     if (child2 == null) {
                        continue;
                     }
                  }

                  children.add(child2);
               }
            }
         }
      }

      int count = children.size();
      Group group = new Group(this.docModel, count, null);
      group.setFCReadFlag(true);
      // One slot per child, filled in child order with its column number. It relies on the group
      // being built with count slots.
      int[] color = group.getSubByPointer();
      // Every direct child is regrouped under the current counter value. The counter is bumped
      // once after the loop, so the next group gets a fresh id. Nested groups were parsed earlier,
      // so they hold lower ids.
      int groupId = ShapeHelper.groupIdCounter;

      int id;
      for(id = 0; id < count; ++id) {
         SolidObject obj = (SolidObject)children.get(id);
         // Groups without a direct child skip regrouping, but their column number is still
         // recorded.
         if (obj.isGroup() && obj.getDirectChild() == null) {
            ;
         } else {
            ShapeUndoEditKit.regroupObject(obj, groupId, false);
         }

         color[id] = obj.getColumnNumber();
      }

      ++ShapeHelper.groupIdCounter;
      TagRegistry.register(group, this.context.getTagTable());
      FcShapeLayout.applyDefaultStyle(group);
      // An id of -1 means cNvPr was missing or its id did not parse. Then name and alt text are
      // not set and the group is not indexed.
      if (objectId != -1) {
         group.setObjectID(objectId);
         group.setName(name);
         if (altText != null && altText.length() > 0) {
            group.setAlternativeText(altText);
         }

         if (title != null && title.length() > 0) {
            group.setAlternativeTextTitle(title);
         }

         this.objectsById.put(objectId, group);
      }

      // Must be reassigned after the children are parsed, because a nested parseGroup leaves
      // currentObject pointing at the inner group.
      this.currentObject = group;
      if (flipH) {
         group.setHorizontalFlip(true);
      }

      if (flipV) {
         group.setVerticalFlip(true);
      }

      if (this.slide != null) {
         id = -1;
         if (level == 4) {
            group.setParent(this.slide);
            group.setApplicationType(2);
            id = this.docModel.setCellObject(49, group);
            group.setColumnNumber(id);
            // For nested groups the cell id replaces the file id as object ID. objectsById stays
            // keyed by the file id.
            group.setObjectID(id);
         } else {
            this.slide.addObject(group);
            int type = this.slide.getModelType();
            if (type == 0 || type == 3 || type == 1 || type == 2) {
               group.setTemplateObj(true);
            }
         }
      }

      for(id = 0; id < count; ++id) {
         ((SolidObject)children.get(id)).setParentObject(group);
      }

      this.currentObject.setRotateAngle((float)rotation / 60000.0F);
      // Child-space values use the factor array passed down to the children. The group's own
      // bounds below use the caller's scales.
      chOffX *= scaleFactors[0];
      chOffY *= scaleFactors[1];
      chExtX *= scaleFactors[2];
      chExtY *= scaleFactors[3];
      // Takes start and end corners, whereas setBounds takes origin and size. chOff 10,20 with
      // chExt 100,50 ends at 110,70.
      this.currentObject.setStartEnd(chOffX, chOffY, chOffX + chExtX, chOffY + chExtY, true);
      offX = offX * scales[0];
      offY = offY * scales[1];
      extX = extX * scales[2];
      extY = extY * scales[3];
      this.currentObject.setBounds(offX, offY, extX, extY);
      // Flip runs after the bounds are final, so the mirror uses the finished geometry.
      if (flipH || flipV) {
         RotateOrFlipSupport.flipShape(this.currentObject, flipH, flipV);
      }

      // The read flag is held for the whole build and cleared just before the group is returned.
      group.setFCReadFlag(false);
      return group;
   }

   private void applyActionLinks(SolidObject shape, Node hlinkClickNode, Node hlinkHoverNode) {
      if (hlinkClickNode != null && hlinkClickNode.getNodeType() == 1) {
         // Click actions are parsed with mode 0 and stored with true, hover actions with mode 1
         // and false. Non-element nodes and null results leave the shape unchanged.
         ActionInfo info = this.context.getActionParser().parseAction((Element)hlinkClickNode, 0);
         if (info != null) {
            SlideUtils.setActionInfo(shape, true, info);
         }
      }

      if (hlinkHoverNode != null && hlinkHoverNode.getNodeType() == 1) {
         ActionInfo info = this.context.getActionParser().parseAction((Element)hlinkHoverNode, 1);
         if (info != null) {
            SlideUtils.setActionInfo(shape, false, info);
         }
      }
   }

   private boolean inheritPlaceHolderAttr(SolidObject shape) {
      // Applies only to model type 4 and needs a shape stored under placeholderKey. The seven
      // library indexes are passed in this fixed order.
      if (this.slide.getModelType() == 4) {
         SolidObject holder = this.shapesByName.get(this.placeholderKey);
         if (holder != null) {
            int[] attrs = new int[]{holder.getFillAttLib(), holder.getLineAttLib(), holder.getShadowAttLib(), holder.getThreeDAttLib(), holder.getSharedAttrIndex(), holder.getTextAttLib(), holder.getLineOtherLib()};
            shape.setParentLib(attrs, null);
            // Text flags are copied only for shapes with a placeholder type above 0.
            if (shape.getPlaceHolderType() > 0) {
               if (TextAttrUtil.isInherited(holder.getShareAttLib(), holder.getTextAttRow(), holder.getTextAttLib())) {
                  int textLib = TextAttrUtil.resetTextAttr(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), true);
                  shape.setTextAttLib(textLib);
               }

               int val = TextAttrUtil.getTextAttrFlag(holder.getShareAttLib(), holder.getTextAttRow(), holder.getTextAttLib());
               if (val == 1) {
                  int textLib = TextAttrUtil.setTextAttrFlag(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), val);
                  shape.setTextAttLib(textLib);
               }
            }

            // Set, and true returned, only when a stored holder was found.
            this.pendingFlag = true;
            return true;
         }
      }

      return false;
   }

   private void setPlaceHolderBounds(SolidObject shape, float x1, float y1, float x2, float y2) {
      float startX = x1;
      float startY = y1;
      float endX = x1 + x2;
      float endY = y1 + y2;
      // Fallback bounds are looked up only when all four inputs are zero. The last two inputs are
      // width and height, not end points.
      if (x1 == 0.0F && y1 == 0.0F && x2 == 0.0F && y2 == 0.0F) {
         int type = this.slide.getModelType();
         if (this.placeholderKey != null) {
            String fallbackKey = "0bodynull1";
            if (type == 4) {
               SolidObject templateShape = null;
               templateShape = this.shapesByName.get(this.placeholderKey);
               if (templateShape == null) {
                  String prevPlaceHolderKey = this.placeholderKey;
                  String placeHolderKey = prevPlaceHolderKey;
                  // The key's first character is a prefix. Only the rest is compared when mapping
                  // unknown keys to a stored fallback name.
                  if ("nullnull1".equalsIgnoreCase(prevPlaceHolderKey.substring(1))) {
                     placeHolderKey = fallbackKey;
                  } else if ("bodyvert1".equalsIgnoreCase(this.placeholderKey.substring(1))) {
                     placeHolderKey = fallbackKey;
                  } else if ("bodynull1".equalsIgnoreCase(this.placeholderKey.substring(1))) {
                     placeHolderKey = fallbackKey;
                  }

                  if ("ctrTitlenullnull".equalsIgnoreCase(this.placeholderKey.substring(1))) {
                     placeHolderKey = "1titlenullnull";
                  }

                  if ("titlenullnull".equalsIgnoreCase(this.placeholderKey.substring(1))) {
                     placeHolderKey = "0titlenullnull";
                  }

                  templateShape = this.shapesByName.get(placeHolderKey);
                  // If no template is found even under the mapped key, types 13 and 14 take bounds
                  // from the master's placeholders of type 1 and 2, with the last match winning.
                  // The early return sets the bounds even when nothing matched, leaving them zero.
                  if (templateShape == null) {
                     HashMap<MainMaster, SlideMaster> mainMasterMap = this.masterMapProvider.getMainMasterMap();
                     if (mainMasterMap != null && mainMasterMap.size() > 0) {
                        SlideMaster master = mainMasterMap.get(this.slide.getMaster());
                        int shapeType = shape.getPlaceHolderType();
                        if (master != null && (shapeType == 13 || shapeType == 14)) {
                           ShapeObject[] objs = master.getObjects();
                           if (objs != null) {
                              int i = 0;

                              for(int length = objs.length; i < length; ++i) {
                                 ShapeObject obj = objs[i];
                                 if (obj != null && (shapeType == 13 && obj.getPlaceHolderType() == 1 || shapeType == 14 && obj.getPlaceHolderType() == 2)) {
                                    startX = obj.getX();
                                    startY = obj.getY();
                                    endX = startX + obj.getWidth();
                                    endY = startY + obj.getHeight();
                                 }
                              }
                           }
                        }
                     }

                     shape.setStartEnd(startX, startY, endX, endY, true);
                     return;
                  }
               }

               startX = templateShape.getX();
               startY = templateShape.getY();
               endX = startX + templateShape.getWidth();
               endY = startY + templateShape.getHeight();
            } else if (type == 0 || type == 1) {
               // Precondition: the key has at least two characters. If the last two parse to 10 or
               // more, they become 8 less, written in hex. For example "…11" becomes "…3".
               String sub = this.placeholderKey.substring(this.placeholderKey.length() - 2);
               String dsKey = this.placeholderKey;
               int dateId = NumberUtil2.parseInt(sub, -1);
               if (dateId >= 10) {
                  dateId -= 8;
                  dsKey = dsKey.substring(0, dsKey.length() - 2) + Integer.toHexString(dateId);
               }

               // Strips one or two leading digits, so the master column prefix below can replace
               // them.
               if (NumberUtil2.parseInt(dsKey.substring(0, 2), -1) != -1) {
                  dsKey = dsKey.substring(2);
               } else if (NumberUtil2.parseInt(dsKey.substring(0, 1), -1) != -1) {
                  dsKey = dsKey.substring(1);
               }

               int col = 0;
               HashMap<MainMaster, SlideMaster> mainMasterMap = this.masterMapProvider.getMainMasterMap();
               if (mainMasterMap != null && mainMasterMap.size() > 0) {
                  SlideMaster master = mainMasterMap.get(this.slide);
                  if (master != null) {
                     col = master.getCol();
                  }
               }

               String hex = Integer.toHexString(col);
               // The column of the slide's master, in hex, becomes the key prefix. Column 0 plus
               // "dtnull2" gives "0dtnull2".
               String keyFromMainMaster = hex + dsKey;
               SolidObject templateShape = this.shapesByName.get(keyFromMainMaster);
               if (templateShape != null) {
                  startX = templateShape.getX();
                  startY = templateShape.getY();
                  endX = startX + templateShape.getWidth();
                  endY = startY + templateShape.getHeight();
               } else {
                  // If no shape has the rebuilt key, the next name is tried. Slide number, date
                  // and footer keys get fixed suffixes 4, 2 and 3. Body keys keep "0bodynull1".
                  // Any other key gets its last digit plus one, so "0bodynull2" becomes
                  // "0bodynull3". A non-digit last character yields suffix 0.
                  String keyPrefix = keyFromMainMaster.substring(0, keyFromMainMaster.length() - 1);
                  String predefinedshapName = fallbackKey;
                  if ("0sldNumnull".equalsIgnoreCase(keyPrefix)) {
                     predefinedshapName = "0sldNumnull4";
                  } else if (!"nullnull1".equalsIgnoreCase(keyFromMainMaster.substring(1)) && !"0bodyvert1".equalsIgnoreCase(keyFromMainMaster)
                        && !"2bodynull1".equalsIgnoreCase(keyFromMainMaster)) {
                     if ("0dtnull".equalsIgnoreCase(keyPrefix)) {
                        predefinedshapName = "0dtnull2";
                     } else if ("0ftrnull".equalsIgnoreCase(keyPrefix)) {
                        predefinedshapName = "0ftrnull3";
                     } else {
                        dateId = NumberUtil2.parseInt(keyFromMainMaster.substring(keyFromMainMaster.length() - 1), -1);
                        predefinedshapName = keyPrefix + Integer.toHexString(dateId + 1);
                     }
                  }

                  SolidObject predefinedShape = this.shapesByName.get(predefinedshapName);
                  if (predefinedShape == null) {
                     if (mainMasterMap != null && mainMasterMap.size() > 0) {
                        SlideMaster master = mainMasterMap.get(this.slide);
                        int shapeType = shape.getPlaceHolderType();
                        if (master != null) {
                           ShapeObject[] objs = master.getObjects();
                           if (objs != null) {
                              int i = 0;

                              // Last matching master object wins. If nothing matches, the bounds
                              // stay at zero.
                              for(int length = objs.length; i < length; ++i) {
                                 ShapeObject obj = objs[i];
                                 if (obj != null && shapeType == obj.getPlaceHolderType()) {
                                    startX = obj.getX();
                                    startY = obj.getY();
                                    endX = startX + obj.getWidth();
                                    endY = startY + obj.getHeight();
                                 }
                              }
                           }
                        }
                     }
                  } else {
                     startX = predefinedShape.getX();
                     startY = predefinedShape.getY();
                     endX = startX + predefinedShape.getWidth();
                     endY = startY + predefinedShape.getHeight();
                  }
               }
            }
         } else if (type == 5) {
            ShapeObject templateShape = null;
            if (this.placeholderType == 12 && this.slide.getMaster() != null) {
               // The notes-page branch casts the slide to NotePage, so model type 5 must come with
               // a NotePage slide.
               templateShape = ((NotePage)this.slide).getMaster().getHolder(5);
            } else if (this.placeholderType == 11 && this.slide.getMaster() != null) {
               templateShape = ((NotePage)this.slide).getMaster().getHolder(4);
            } else if (this.placeholderType == 7 && this.slide.getMaster() != null) {
               templateShape = ((NotePage)this.slide).getMaster().getHolder(7);
            }

            if (templateShape != null) {
               startX = templateShape.getX();
               startY = templateShape.getY();
               endX = startX + templateShape.getWidth();
               endY = startY + templateShape.getHeight();
            }
         }
      }

      shape.setStartEnd(startX, startY, endX, endY, true);
   }

   private void applyPlaceHolderType() {
      this.currentObject.setPlaceHolderType(this.placeholderType);
      SlideObject slideObj;
      switch(this.placeholderType) {
      case 1:
      case 2:
      case 3:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 4:
         // Types 1 to 10 become object type 7, except type 4, which becomes 11 with a SlideObject
         // bound to the sheet.
         if (this.placeholderType == 4) {
            slideObj = new SlideObject();
            this.currentObject.setObjectType(11);
            slideObj.setSheet(this.docModel);
            this.currentObject.setDataByPointer(slideObj);
         } else {
            this.currentObject.setObjectType(7);
         }
         break;
      case 11:
         // Type 11 also carries a SlideObject, and its position is locked.
         this.currentObject.setPositionModify(false);
         slideObj = new SlideObject();
         this.currentObject.setObjectType(11);
         slideObj.setSheet(this.docModel);
         this.currentObject.setDataByPointer(slideObj);
         break;
      case 12:
         this.currentObject.setObjectType(7);
         this.currentObject.setPositionModify(false);
         break;
      case 13:
         this.currentObject.setObjectType(7);
         this.currentObject.setPositionModify(false);
         break;
      case 14:
         this.currentObject.setObjectType(7);
         this.currentObject.setPositionModify(false);
         break;
      case 15:
      case 16:
         this.currentObject.setObjectType(7);
         this.currentObject.setPositionModify(false);
         break;
      case 17:
         this.currentObject.setObjectType(7);
         this.currentObject.setPositionModify(false);
         break;
      case 18:
         this.currentObject.setObjectType(7);
         this.currentObject.setPositionModify(false);
         break;
      // Types 19, 23 and unlisted types only keep the placeholder type set above.
      case 19:
      case 23:
      default:
         break;
      case 20:
         this.currentObject.setObjectType(14);
         break;
      case 21:
         this.currentObject.setObjectType(13);
         break;
      case 22:
         this.currentObject.setObjectType(0);
         break;
      case 24:
         // Type 24 becomes object type 6 with its data cleared.
         this.currentObject.setObjectType(6);
         this.currentObject.setDataByPointer((Object)null);
      }

      // Shapes read on model type 0 are stored under their key. A later shape with the same key
      // replaces an earlier one. These entries are what lookups for model types 4 and 5 find.
      if (this.slide.getModelType() == 0 && this.placeholderKey != null) {
         this.shapesByName.put(this.placeholderKey, this.currentObject);
      }

      if (this.slide.getModelType() == 4 || this.slide.getModelType() == 5) {
         if (this.placeholderKey != null) {
            // Maps the shape to the model-type-0 shape with the same key. The value is null if
            // none has been stored yet, so type 0 shapes must be read first.
            this.groupParents.put(this.currentObject, this.shapesByName.get(this.placeholderKey));
         }
      }

   }
}
