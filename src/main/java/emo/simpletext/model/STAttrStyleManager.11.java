package emo.simpletext.model;

import com.android.java.awt.Color;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import app.doc.util.ShortTableSearch;
import emo.graphics.attr.CharAttrHelper;
import emo.simpletext.view.DocAttrs;

/**
 * STAttrStyleManager类用于简化特定属性获取操作.
 */
public class STAttrStyleManager {

  /**
   * This is the document used to resolve every AttributeSet2 passed to the overloads here.
   * isNeedLayout is the only method that takes its own document.
   */
  protected Document2 doors;
  /**
   * 文档类型.
   */
  protected int editorType;

  /**
   * 文字是否隐藏
   *
   * @param attrs
   * @return
   */
  public boolean isHidden(AttributeSet2 attrs) {
    // Only a value of exactly 1 hides the text. Any other value, including other nonzero ones,
    // does not.
    return getAttribute(attrs, -294) == 1;
  }

  public boolean isHidden(AttributeSet2 attrs, AttributeSet2 controlAttrs) {
    return getAttribute(attrs, controlAttrs, -294) == 1;
  }

  /**
   * 判断字符是否是隐藏
   *
   * @param attrs
   * @param controlAttrs
   * @param isFmt        controlAttrs是格式属性还是控制属性
   * @return
   */
  public boolean isHidden(short[] attrs, short[] controlAttrs, boolean isFmt) {
    return getAttribute(attrs, controlAttrs, -294, isFmt) == 1;
  }


  public boolean isHiddenForView(AttributeSet2 attrs, AttributeSet2 controlAttrs, DocAttrs docAttrs, boolean checkDrawing) {
    short[] av = attrs.getAttributes(doors);
    boolean fieldHidden = false;
    boolean textHidden = false;
    boolean headFootHidden = false;
    // Steps one triple at a time. A later triple with the same name overrides the flag set by an
    // earlier one.
    for (int i = 0; i < av.length; i = i + 3) {
      short name = av[i];
      int value = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      if (name == -141) {
        fieldHidden = value == 1;
      } else if (name == -273) {
        textHidden = value == 1;
      } else if (name == -267) {
        headFootHidden = value == 1;
      }
    }
    // Without DocAttrs, the document-level show-all setting is used instead, read by treating
    // doors as an attribute set.
    boolean showAll = false;
    if (docAttrs != null) {
      showAll = docAttrs.showAll;
    } else {
      showAll = isDocShowAll((AttributeSet2) doors);
    }
    // Attribute -294 hides text only while show-all is off. Field hiding below applies whatever
    // the show-all setting is.
    if (!showAll) {//不显示全部时隐藏文字
      if (getAttribute(attrs, controlAttrs, -294) == 1) {
        return true;
      }
    }

    if (isFieldHidden(attrs)) return true;
    if (fieldHidden) return true;

    if (!showAll && textHidden) {
      return true;
    }
    if (isReversionHidden(attrs, controlAttrs, docAttrs)) {
      return true;
    }
    // A non-negative id means the text is tied to an autoshape. Outside drawing such text is
    // always hidden. During drawing it is hidden only when the shape is found and its layout type
    // is not 6, so a shape that is not found falls through.
    int shapeId = getAutoshape(attrs);
    if (shapeId >= 0) {
      if (!checkDrawing) {//排除绘制文档时
        return true;
      }
      ShapeObject shape = (ShapeObject) DocDataHelper.getObject(doors.getAuxSheet(),
          49, shapeId);
      if (shape != null && shape.getLayoutType() != 6) {
        return true;
      }
    }
    // -267 hides text only in print mode, and never when DocAttrs is null.
    return headFootHidden && docAttrs != null && docAttrs.view.printMode;
  }

  public boolean isHiddenForView2(AttributeSet2 attrs, AttributeSet2 controlAttrs, DocAttrs docAttrs, boolean checkDrawing) {
    return false;
  }

  public boolean isHiddenForView3(AttributeSet2 attrs, AttributeSet2 controlAttrs, DocAttrs docAttrs, boolean checkDrawing) {
    return false;
  }

  /**
   * 隐藏无修订
   *
   * @param attrs
   * @param controlAttrs
   * @param docAttrs
   * @param checkDrawing
   * @return
   */
  public boolean isHiddenForView_noRevision(AttributeSet2 attrs, AttributeSet2 controlAttrs, DocAttrs docAttrs, boolean checkDrawing) {
    short[] av = attrs.getAttributes(doors);
    boolean fieldHidden = false;
    boolean textHidden = false;
    boolean headFootHidden = false;
    for (int i = 0; i < av.length; i = i + 3) {
      short name = av[i];
      int value = AttrHelper.combine(av[i + 1], av[i + 2]);
      if (name == -141) {
        fieldHidden = value == 1;
      } else if (name == -273) {
        textHidden = value == 1;
      } else if (name == -267) {
        headFootHidden = value == 1;
      }
    }
    // Same as isHiddenForView, except that either show-all or show-hidden overrides -294 and no
    // revision check is made.
    boolean showAll = false;
    if (docAttrs != null) {
      showAll = docAttrs.showAll;
    } else {
      showAll = isDocShowAll((AttributeSet2) doors);
    }
    boolean showHidden = false;
    if (docAttrs != null) {
      showHidden = docAttrs.showHidden;
    } else {
      showHidden = isDocShowHidden((AttributeSet2) doors);
    }

    if (!showAll && !showHidden) {//不显示全部和隐藏内容时隐藏文字
      if (getAttribute(attrs, controlAttrs, -294) == 1) {
        return true;
      }
    }

    if (isFieldHidden(attrs)) return true;
    if (fieldHidden) return true;

    if (!showAll && textHidden) {
      return true;
    }

    int shapeId = getAutoshape(attrs);
    if (shapeId >= 0) {
      if (!checkDrawing) {//排除绘制文档时
        return true;
      }
      ShapeObject shape = (ShapeObject) DocDataHelper.getObject(doors.getAuxSheet(),
          49, shapeId);
      if (shape != null && shape.getLayoutType() != 6) {
        return true;
      }
    }
    return headFootHidden && docAttrs != null && docAttrs.view.printMode;
  }

  /**
   * 是否隐藏编号
   *
   * @param attrs
   * @return
   */
  public boolean isHideBulletNumber(AttributeSet2 attrs) {
    return isHideBulletNumber(attrs.getAttributes(doors));
  }

  public boolean isHideBulletNumber(short[] attrs) {
    return getAttr(attrs, -312) == 1;
  }

  /**
   * 判断字符是否是空心
   *
   * @param attrs
   * @return
   */
  public boolean isHollow(AttributeSet2 attrs) {
    // Tests bit 0x02 of -296. Bit 0x01 of the same value is read by isShadow.
    int val = getAttribute(attrs, -296);
    return (val & 0x02) == 0x02;
  }

  public boolean isHollow(AttributeSet2 attrs, AttributeSet2 controlAttrs) {
    int val = getAttribute(attrs, controlAttrs, -296);
    return (val & 0x02) == 0x02;
  }

  /**
   * Get the boolean value of paragraph bottom same page as next paragraph or
   * above.
   *
   * @param attrs The attribute's array of paragraph style.
   * @return true if display the bottom of paragraph same page as next paragraph or above;
   * false if otherwise.
   */
  public boolean isInSamePageWithNextPara(AttributeSet2 attrs) {
    return isInSamePageWithNextPara(attrs.getAttributes(doors));
  }

  /**
   * Several paragraph flags share attribute -319 as bits: 0x01 isolated para control, 0x02 no new
   * page in para, 0x04 same page with next, 0x08 new page before, 0x10 no line number, 0x20 no
   * dispart word.
   */
  public boolean isInSamePageWithNextPara(short[] attrs) {
    int flag = getAttribute(attrs, -319,
        256);

    return (flag & 0x04) == 0x04;
  }

  /**
   * 段落是否孤行禁止
   *
   * @param attrs
   * @return
   */
  public boolean isIsolatedParaControl(AttributeSet2 attrs) {
    return isIsolatedParaControl(attrs.getAttributes(doors));
  }

  public boolean isIsolatedParaControl(short[] attrs) {
    int flag = getAttribute(attrs, -319, 64);

    return (flag & 0x01) == 0x01;
  }

  /**
   * 判断字符是否是斜体
   *
   * @param attrs
   * @return
   */
  public boolean isItalic(AttributeSet2 attrs) {
    int val = getAttribute(attrs, -305);
    return (val & 0x01) == 0x01;
  }

  public boolean isItalic(AttributeSet2 attrs, AttributeSet2 controlAttrs) {
    int val = getAttribute(attrs, controlAttrs, -305);
    return (val & 0x01) == 0x01;
  }

  public boolean isItalic(short[] attrs, short[] controlAttrs, boolean isFmt) {
    int val = getAttribute(attrs, controlAttrs, -305, isFmt);
    return (val & 0x01) == 0x01;
  }

  /**
   * 在进行排版时判断是否显示为斜体
   *
   * @param attrs
   * @return
   */
  public boolean isItalicForView(AttributeSet2 attrs, AttributeSet2 controlAttrs) {
    int val = getAttribute(attrs, controlAttrs, -305);
    return (val & 0x01) == 0x01;
  }

  public boolean isItalicForView(AttributeSet2 attrs, AttributeSet2 controlAttrs, boolean checkTextDir) {
    int val = getAttribute(attrs, controlAttrs, -305);
    return (val & 0x01) == 0x01;
  }

  public boolean isItalicComplexText(AttributeSet2 attrs) {
    int val = getAttribute(attrs, -283);
    return (val & 0x01) == 0x01;

  }

  public boolean isItalicComplexText(AttributeSet2 attrs, AttributeSet2 controlAttrs) {
    int val = getAttribute(attrs, controlAttrs, -283);
    return (val & 0x01) == 0x01;
  }

  public boolean isItalicComplexText(short[] attrs, short[] controlAttrs, boolean isFmt) {
    int val = getAttribute(attrs, controlAttrs, -283, isFmt);
    return (val & 0x01) == 0x01;
  }

  /**
   * 在进行排版时判断是否显示为斜体
   *
   * @param attrs
   * @return
   */
  public boolean isItalicComplexTextForView(AttributeSet2 attrs, AttributeSet2 controlAttrs) {
    int val = getAttribute(attrs, controlAttrs, -283);
    return (val & 0x01) == 0x01;
  }

  public boolean isItalicComplexTextForView(AttributeSet2 attrs, AttributeSet2 controlAttrs, boolean checkTextDir) {
    int val = getAttribute(attrs, controlAttrs, -283);
    return (val & 0x01) == 0x01;
  }

  /**
   * 判断是否是水印
   *
   * @param attrs
   * @return
   */
  public boolean isMaster(AttributeSet2 attrs) {
    int value = getAttribute(attrs, -330);
    return value == 1;
  }

  /**
   * Returns false for null or empty sets and for a set whose single triple is -303. Any other
   * content needs layout.
   */
  public boolean isNeedLayout(AttributeSet2 attrs, Document2 doc) {
    if (attrs == null) return false;
    short[] av = attrs.getAttributes(doc);
    if (av == null || av.length == 0) {
      return false;
    }
    if (av.length == 3 && av[0] == -303) {
      return false;
    }
    return true;
  }

  /**
   * 要不要绕排
   *
   * @param attrs
   * @return
   */
  public boolean isNeedRaoPai(AttributeSet2 attrs) {
    return isNeedRaoPai(attrs.getAttributes(doors));
  }

  public boolean isNeedRaoPai(short[] attrs) {
    return ShortTableSearch.findValue(attrs, -310) == 1;
  }

  /**
   * 判断是否需要反色
   *
   * @param fore
   * @param back
   * @return
   */
  public boolean isNeedReverseColor(Color fore, Color back, int shadingIndex) {
    // A white background with shading index 1 wins over everything else, even a dark foreground.
    if (shadingIndex == 1 && back != null
        && back.getRGB() == Color.white.getRGB()) {
      return false;
    }

    /*文字为深色*/
    if (fore != null) {
      // This is a weighted brightness of at most 255 × 8.5 = 2167.5. At the 515 cut-off, grey (60,
      // 60, 60) scores 510 and counts as dark, while pure red scores 637.5 and does not.
      double colorTDG = fore.getRed() * 2.5 + fore.getGreen() * 5 + fore.getBlue();
      if (colorTDG <= 515) {
        return true;
      }
    }

    // The background is judged only for shading index 1 and 20 to 24. For those indexes a missing
    // background counts as dark.
    if (shadingIndex == 1 ||
        shadingIndex >= 20 && shadingIndex <= 24) {
      /*没有底色*/
      if (back == null) {
        return true;
      }
      /*底色为深色时返回真*/
      double colorDiDG = back.getRed() * 2.5 + back.getGreen() * 5 + back.getBlue();
      if (colorDiDG <= 515) {
        return true;
      }
    }
    return false;
  }

  /**
   * 判断是否需要反色
   *
   * @param attrs
   * @return
   */
  public boolean isNeedReverseColor(short[] attrs) {
    // Null attrs give false. The roles are swapped compared with the Color overload: a white
    // shading foreground with index 1 returns false first, then the shading background is tested,
    // and the foreground only for index 1 or 20 to 24.
    if (attrs != null) {
      int index = getShadingIndex(attrs);
      Color fore = getShadingForeground(attrs);
      if (index == 1 && fore != null && fore.getRGB() == Color.white.getRGB()) {
        return false;
      }

      Color shading = getShadingBackground(attrs);
      Color txt = fore;

      /*底纹背景为深色*/
      if (shading != null) {
        double colorTDG = shading.getRed() * 2.5 + shading.getGreen() * 5 + shading.getBlue();
        if (colorTDG <= 515) {
          return true;
        }
      }

      if (index == 1 ||
          index >= 20 && index <= 24) {
        /*没有底纹前景色*/
        if (txt == null) {
          return true;
        }
        /*底纹前景色为深色时返回真*/
        double colorDiDG = txt.getRed() * 2.5 + txt.getGreen() * 5 + txt.getBlue();
        if (colorDiDG <= 515) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * 判断段落前是否需要插入一个分页符。
   *
   * @param attrs 段落属性。
   * @return 如果需要分页返回为真，否则为假。
   */
  public boolean isNewPageBeforePara(AttributeSet2 attrs) {
    return isNewPageBeforePara(attrs.getAttributes(doors));
  }

  public boolean isNewPageBeforePara(short[] attrs) {
    int flag = getAttribute(attrs, -319, 512);
    return (flag & 0x08) == 0x08;
  }

  /**
   * 判断是否对段落中的西文汉字进行括动
   *
   * @param attrs
   * @return
   */
  public boolean isNoDispartWord(AttributeSet2 attrs) {
    return isNoDispartWord(attrs.getAttributes(doors));
  }

  public boolean isNoDispartWord(short[] attrs) {
    int flag = getAttribute(attrs, -319, 2048);

    return (flag & 0x20) == 0x20;
  }

  /**
   * 段落是否不参与尾注编号
   *
   * @param attrs
   * @return
   */
  public boolean isNoEndNote(AttributeSet2 attrs) {
    return isNoEndNote(attrs.getAttributes(doors));
  }

  public boolean isNoEndNote(short[] attrs) {
    int flag = getAttribute(attrs, -334);

    return flag == 1;
  }

  /**
   * 判断段落是否不显示行编号
   *
   * @param attrs 段落属性
   * @return 是行编号, 是返回true, 否则返回false
   */
  public boolean isNoLinenumber(AttributeSet2 attrs) {
    return isNoLinenumber(attrs.getAttributes(doors));
  }

  public boolean isNoLinenumber(short[] attrs) {
    int flag = getAttribute(attrs, -319, 1024);

    return (flag & 0x10) == 0x10;
  }

  /**
   * Get the boolean value of display paragraph in a page or two pages,
   * first page and next pages.
   *
   * @param attrs The attribute's array of paragraph style.
   * @return true if display paragraph in a page or two pages,first page and
   * next pages;
   * false if otherwise.
   */
  public boolean isNoNewPageInPara(AttributeSet2 attrs) {
    return isNoNewPageInPara(attrs.getAttributes(doors));
  }

  public boolean isNoNewPageInPara(short[] attrs) {
    int flag = getAttribute(attrs, -319, 128);

    return (flag & 0x02) == 0x02;
  }

  /**
   * 判断两个段落之间的空格是否删除
   *
   * @param attrs
   * @return
   */
  public boolean isNoSpaceBetweenSamePara(AttributeSet2 attrs) {
    return isNoSpaceBetweenSamePara(attrs.getAttributes(doors));
  }

  public boolean isNoSpaceBetweenSamePara(short[] attrs) {
    int flag = getAttribute(attrs, -320, 8);

    return (flag & 0x01) == 0x01;
  }

  /**
   * 是否只压缩标点间距，不压缩空格
   *
   * @param attrs
   * @return
   */
  public boolean isOnlyCompressPunctuationSpace(AttributeSet2 attrs) {
    return isOnlyCompressPunctuationSpace(attrs.getAttributes(doors));
  }

  public boolean isOnlyCompressPunctuationSpace(short[] attrs) {
    int flag = getAttribute(attrs, -396, 16);

    return (flag & 0x02) == 0x02;
  }

  /**
   * 下段落是否按字符设置
   *
   * @param attrs
   * @return
   */
  public boolean isParaAfterSpaceByChar(AttributeSet2 attrs) {
    return isParaAfterSpaceByChar(attrs.getAttributes(doors));
  }

  public boolean isParaAfterSpaceByChar(short[] attrs) {
    int flag = getAttribute(attrs, -323);
    // Only the low bit is tested, so 3 counts as set and 2 does not.
    return (flag & 0x01) != 0;
  }

  /**
   * 上段落是否按字符设置
   *
   * @param attrs
   * @return
   */
  public boolean isParaBeforeSpaceByChar(AttributeSet2 attrs) {
    return isParaBeforeSpaceByChar(attrs.getAttributes(doors));
  }

  public boolean isParaBeforeSpaceByChar(short[] attrs) {
    int flag = getAttribute(attrs, -324);
    return (flag & 0x01) != 0;
  }

  /**
   * 折叠与展开
   *
   * @param attrs
   * @return
   */
  public boolean isParaCollapse(AttributeSet2 attrs) {
    return getAttribute(attrs, -53) == 1;
  }

  /**
   * 段落是否按字符设置缩进
   *
   * @param attrs
   * @return
   */
  public boolean isParaLeftIndentByChar(AttributeSet2 attrs) {
    boolean byCharInDoc = false;
    boolean leftInDoc = false;
    int leftInStyle = Integer.MIN_VALUE;
    int flag = -1;
    int leftIndent = Integer.MIN_VALUE;
    int styleIndex = Integer.MIN_VALUE;

    short[] av = attrs.getAttributes(doors);
    if (av == null || av.length == 0) {
      return false;
    }

    // Integer.MIN_VALUE marks a value that was not found.
    for (int i = 0; i < av.length; i = i + 3) {
      if (av[i] == -327) {
        byCharInDoc = true;
        flag = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      } else if (av[i] == -307) {
        styleIndex = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      } else if (av[i] == -10) {
        leftIndent = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
        leftInDoc = true;
      } else if (av[i] == -312) {
        leftInStyle = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      }
    }

    // An explicit -327 entry decides on its low bit and ends the search before any style is
    // consulted.
    if (byCharInDoc == true) {
      return (flag & 0x01) != 0;
    }
    // When -312 equals 1 the -10 value is discarded, although leftInDoc stays set.
    if (leftInStyle == 1) {
      leftIndent = Integer.MIN_VALUE;
    }

    // Editor types 8, 9, 10, 11 and 14 skip the local indent check and go straight to the style.
    boolean isDOC = (editorType != 8
        && editorType != 9
        && editorType != 10
        && editorType != 11
        && editorType != 14);

    // In the other editor types, any -10 entry returns false here, whatever its value.
    if (isDOC) {
      if (leftIndent >= 0) {
        return false;
      } else {
        if (leftInDoc == true) {
          return false;
        }
      }
    }

    // Without a -307 style index there is nothing to inherit from, so the answer is false.
    // Otherwise the referenced style's attributes go through these same rules again.
    if (styleIndex == Integer.MIN_VALUE) {
      return false;
    }
    AttributeSet2 style = new ESimpleAttributeSet(getStyle(styleIndex));
    return isParaLeftIndentByChar(style);
  }

  public boolean isParaPGHidden(AttributeSet2 attrs) {
    int flag = getAttribute(attrs, -314);
    return (flag & 1) == 1;
  }

  /**
   * 段落是否按字符设置缩进
   *
   * @param attrs
   * @return
   */
  public boolean isParaRightIndentByChar(AttributeSet2 attrs) {
    return isParaRightIndentByChar(attrs.getAttributes(doors));
  }

  public boolean isParaRightIndentByChar(short[] attrs) {
    int flag = getAttribute(attrs, -326);
    return (flag & 0x01) != 0;
  }

  /**
   * 段落是否对齐网格
   *
   * @param attrs
   * @return
   */
  public boolean isParaSnapToGrid(AttributeSet2 attrs) {
    return isParaSnapToGrid(attrs.getAttributes(doors));
  }

  public boolean isParaSnapToGrid(short[] attrs) {
    int flag = getAttribute(attrs, -320, 32);

    return (flag & 0x04) == 0x04;
  }

  /**
   * 段落是否按字符设置缩进
   *
   * @param attrs
   * @return
   */
  public boolean isParaSpecialIndentByChar(AttributeSet2 attrs) {
    // Integer.MIN_VALUE marks "not found". value starts at -1, so a missing -10 entry does not
    // cause the early false below.
    int byCharInDoc = Integer.MIN_VALUE;
    int specialInStyle = Integer.MIN_VALUE;
    int styleIndex = Integer.MIN_VALUE;
    int value = -1;

    short[] av = attrs.getAttributes(doors);
    if (av == null || av.length == 0) {
      return false;
    }

    for (int i = 0; i < av.length; i = i + 3) {
      if (av[i] == -325) {
        byCharInDoc = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      } else if (av[i] == -307) {
        styleIndex = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      } else if (av[i] == -10) {
        value = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      } else if (av[i] == -312) {
        specialInStyle = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      }
    }

    // Any -325 entry decides on its low bit, even when its value is zero.
    if (byCharInDoc != Integer.MIN_VALUE) {
      return (byCharInDoc & 0x01) != 0;
    }
    if (specialInStyle == 1) {
      value = Integer.MIN_VALUE;
    }

    boolean isDOC = (editorType != 8
        && editorType != 9
        && editorType != 10
        && editorType != 11
        && editorType != 14);
    if (isDOC) {

      // Only a non-negative -10 value returns false. A negative value, or one discarded because
      // -312 is 1, leads on to the style.
      if (value >= 0) {
        return false;
      }
    }

    if (styleIndex == Integer.MIN_VALUE) {
      return false;
    }
    AttributeSet2 style = new ESimpleAttributeSet(getStyle(styleIndex));
    return isParaSpecialIndentByChar(style);
  }

  /**
   * 判断字符是否是占位符
   *
   * @param attrs
   * @return
   */
  public boolean isPlaceHolder(AttributeSet2 attrs) {
    // Only the low four bits count. For example, 0x23 gives 3 and is a placeholder, while 0x0A
    // gives 10 and is not; 0 is not a placeholder either.
    byte value = (byte) (getPlaceHolder(attrs) & 0xF);
    return value > 0 && value <= 0x9;
  }

  /**
   * 判断字符是否是打印时隐藏的
   *
   * @param attrs
   * @return
   */
  public boolean isPrintHidden(AttributeSet2 attrs) {
    int value = getAttribute(attrs, -267);
    return (value == 1);
  }

  /**
   * 此段是否是禁止文字的段落。
   *
   * @param attrs 段落属性
   * @return 是禁止文字的段落, 是返回true, 否则返回false
   */
  public boolean isProtectNoDisplay(AttributeSet2 attrs) {
    int value = getAttribute(attrs, -535);
    return value == 1;
  }

  /**
   * 此段是否为 不显示修订
   *
   * @param attrs        段落属性
   * @param controlAttrs 转后景属性
   * @return 是不显示修订, 是返回true, 否则返回false
   */
  public boolean isReversionHidden(AttributeSet2 attrs, AttributeSet2 controlAttrs, DocAttrs docAttrs) {
    return false;
  }

  /**
   * Editor types 7 and 12 are both treated as SS.
   */
  public boolean isSS() {
    return editorType == 7
        || editorType == 12;
  }

  /**
   * 页眉页脚表格位置是否跟随正文有变动
   *
   * @param attrs
   * @return
   */
  public boolean isSectionHeaderFooterFollow(AttributeSet2 attrs) {
    return getAttribute(attrs, -364) == 1;
  }

  /**
   * 节是否隐藏
   *
   * @param attrs
   * @return
   */
  public boolean isSectionHidden(AttributeSet2 attrs) {
    return getAttribute(attrs, -160) == 1;
  }

  /**
   * 得到 Section 的保护属性
   *
   * @param attrs 属性集
   * @return boolean 型, 是保护属性返回 true, 否则返回 false
   */
  public boolean isSectionProtected(AttributeSet2 attrs) {
    return getAttribute(attrs, -51) == 1;
  }

  /**
   * 判断字符是否有阴影
   *
   * @param attrs
   * @return
   */
  public boolean isShadow(AttributeSet2 attrs) {
    // Shadow means either bit 0x01 of -296 or any positive count from CharAttrHelper.
    return (getAttribute(attrs, -296) & 0x01) == 0x01 || CharAttrHelper.readCount(this, attrs) > 0;
  }

  public boolean isShadow(AttributeSet2 attrs, AttributeSet2 controlAttrs) {
    return (getAttribute(attrs, controlAttrs, -296) & 0x01) == 0x01 || CharAttrHelper.readCount(this, attrs) > 0;
  }

  /**
   * 判断图形是否隐藏
   *
   * @param attrs
   * @param docAttrs
   * @param checkDrawing
   * @return
   */
  public boolean isShapeHiddenForView(AttributeSet2 attrs, DocAttrs docAttrs, boolean checkDrawing) {
    return false;
  }

  /**
   * 是否显示修订属性
   */
  public boolean isShowRevisionAttribute(AttributeSet2 attrs) {
    return getAttribute(attrs, -391) == 1;
  }

  /**
   * 是否显示修订批注
   */
  public boolean isShowRevisionComment(AttributeSet2 attrs) {
    return getAttribute(attrs, -393) == 1;
  }

  /**
   * 是否显示插入和删除修订
   */
  public boolean isShowRevisionInsertDelete(AttributeSet2 attrs) {
    return getAttribute(attrs, -392) == 1;
  }

  /**
   * 段落中是否有特殊属性
   *
   * @param attrs
   * @return
   */
  public boolean isSpecialAttr(AttributeSet2 attrs) {

    short[] controlAttrs = attrs.getOtherAttr();
    short[] fmtAttrs = attrs.getAttributes(doors);

    // The control entries 32733 and 32732 count when their value is zero or more. The format
    // entries need -277 equal to 1, a positive -282, or either of the low two bits of 16040.
    if (getAttribute(controlAttrs, 32733) >= 0
        || getAttribute(fmtAttrs, -277) == 1
        || getAttribute(fmtAttrs, -282) > 0
        || (getAttribute(fmtAttrs, 16040, 16) & 3) > 0
        || getAttribute(controlAttrs, 32732) >= 0) {
      return true;
    }
    return false;
  }

  /**
   * 某个样式是否正在使用
   *
   * @param styleIndex
   * @return
   */
  public boolean isStyleInUse(int styleIndex) {
    // Editor type 12 never reports a style as used. A missing used-style list means no style is
    // used.
    if (editorType == 12)
      return false;
    int[] usedStyles = (int[]) getData(doors.getAuxSheet(), 50, 1);
    if (usedStyles == null) return false;

    boolean usedInDoc = false;
    for (int i = 0; i < usedStyles.length; i++) {
      if (styleIndex == usedStyles[i]) {
        usedInDoc = true;
        break;
      }
    }
    return usedInDoc;
  }

  /**
   * 词典和词边界
   *
   * @param attrs
   * @return
   */
  public boolean isSyllableBreak(AttributeSet2 attrs) {
    return isSyllableBreak(attrs.getAttributes(doors));
  }

  public boolean isSyllableBreak(short[] attrs) {
    return getAttribute(attrs, -13) == 1;
  }

  /**
   * 是否跟踪修订
   *
   * @param attrs
   * @return
   */
  public boolean isTrackRevisions(AttributeSet2 attrs) {
    return (getAttribute(attrs, -395) & 0x01) == 0x01;
  }

  /**
   * 字符是否有组合状态
   *
   * @param attrs
   * @return
   */
  public boolean isUnitedChar(AttributeSet2 attrs) {
    return isUnitedChar(attrs.getAttributes(doors));
  }

}
