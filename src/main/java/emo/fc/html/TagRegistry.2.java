package emo.fc.html;

import app.editor.ShapeObject;
import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.commonobj.pg.ActionInfo;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.line.Line;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

// HTML 中图形（VML）标签的解析
public class TagRegistry {

    private Vector<String> keys;

    private Vector<String> groupIds;

    private boolean fillActive;

    private int depth;

    private boolean enabledFlag;

    protected boolean forceVisible;

    protected String label;

    protected float borderWidth;

    protected boolean borderShadow;

    private boolean flipHorizontal;

    private int baseIndex;

    public byte docType;                        //文档类型

    private ShapeObject currentShape;                  //当前使用的形状

    protected IntObjectMap document2;

    private HashMap< String, Element > elementsById;

    private String defaultOn;

    private String defaultColor;
    private BasicSlide slide;
    private Element currentElement;
    private ImportContext context2;

    private boolean flagged;
    private AnimationItem animation;
    private int shapeType = -1;
    private boolean hasAnchor = false;        //锚点

    private Relationship context;         //用于超链接的解析

    private ShapeFactory shape;

    private DoorsSheet document3;

    public static boolean isShapeTag( String name , boolean supportFormControl ) {
        // Names match without regard to case. Form controls count only when supportFormControl is
        // set.
        return ( "SHAPE".equalsIgnoreCase( name ) || "SHAPETYPE".equalsIgnoreCase( name ) ||
                "GROUP".equalsIgnoreCase( name ) || "RECT".equalsIgnoreCase( name ) ||
                "ROUNDRECT".equalsIgnoreCase( name ) || "LINE".equalsIgnoreCase( name ) ||
                "POLYLINE".equalsIgnoreCase( name ) || "OVAL".equalsIgnoreCase( name ) ||
                "IMAGE".equalsIgnoreCase( name ) || "CURVE".equalsIgnoreCase( name ) ||
                "ARC".equalsIgnoreCase( name ) || "BACKGROUND".equalsIgnoreCase( name ) ) ||
                ( supportFormControl && isFormControl( name ) );
    }

    // 解析子节点
    private void parseChildren( Element node , boolean textBox ) {
        List content = node.content();
        int m = 0;
        if( content != null ) {
            int size = content.size();
            for( int i = 0; i < size; i++ ) {
                Node child = ( Node ) content.get( i );
                String name = child.getName();
                // Children without a name, such as text content, are skipped.
                if( name == null )
                    continue;
                if( "CALLOUT".equalsIgnoreCase( name ) && docType == 3
                        && ShapeAttributeUtils.isTextAttrTypeExtended( shapeType , false ,
                        false ) ) {
                    // Each child is handled in its own try, so one bad child does not stop the
                    // rest from being parsed.
                    try {
                        applyCalloutFormat( ( Element ) child );
                    }
                    catch( Exception ex ) {
                        FcShapeLayout.logException( ex );
                    }
                }
                else if( "EXTRUSION".equalsIgnoreCase( name ) ) {
                    try {
                        applyThreeD( ( Element ) child );
                    }
                    catch( Exception ex ) {
                        FcShapeLayout.logException( ex );
                    }
                }
                else if( "FILL".equalsIgnoreCase( name ) ) {
                    try {
                        SharedAttrLib shareAtrr = document3.getParent().getSharedAttrLib();
                        int fillAttLib, fillAttRow;
                        fillAttLib = currentShape.getFillAttLib();
                        fillAttRow = currentShape.getFillAttRow();
                        // "filled" and "stroked" are read from the parent shape element, not from
                        // the child being parsed.
                        String fillFlag = node.attributeValue( "filled" , true ); // 判断是否对填充处理
                        // For text boxes with baseIndex 5 or 6, the fill changes only when filled
                        // is exactly "t" or "f". Any other value leaves it untouched.
                        if( ( baseIndex == 5 || baseIndex == 6 ) && textBox ) { // 文本框
                            if( "t".equalsIgnoreCase( fillFlag ) ) // 有填充
                                currentShape.setFillAttLib( buildFill( context2 , fillAttLib , fillAttRow , shareAtrr , ( Element ) child , docType , 0 , slide ) );
                            else if( "f".equalsIgnoreCase( fillFlag ) ) { // 无填充
                                fillAttLib = FillPaintKit.setFlagInt( shareAtrr , fillAttRow , fillAttLib , false );
                                currentShape.setFillAttLib( fillAttLib );
                            }
                        }
                        else if( !"BACKGROUND".equalsIgnoreCase( node.getName() ) )
                            currentShape.setFillAttLib( buildFill( context2 , fillAttLib , fillAttRow , shareAtrr , ( Element ) child , docType , 0 , slide ) );
                        else {
                            // A FILL under BACKGROUND uses mode 1 for docType 3 and mode 2
                            // otherwise. Fills under other parents use mode 0.
                            currentShape.setFillAttLib( buildFill( context2 , fillAttLib , fillAttRow , shareAtrr , ( Element ) child , docType , ( docType == 3 ) ? 1 : 2 , slide ) );
                        }
                    }
                    catch( Exception ex ) {
                        // 填充解析失败时忽略，仍视为已处理填充
                    }
                    // m is set even when the fill above threw, so any FILL child, parsed or not,
                    // stops the default fill rules at the end of this method from running.
                    m = 1;
                }
                else if( "IMAGEDATA".equalsIgnoreCase( name ) ) {
                    try {
                        readPicture( ( Element ) child );
                    }
                    catch( Exception ex ) {
                        FcShapeLayout.logException( ex );
                    }
                }
                else if( "LOCK".equalsIgnoreCase( name ) ) {
                    try {
                        readAspectRatio( ( Element ) child );
                    }
                    catch( Exception ex ) {
                        FcShapeLayout.logException( ex );
                    }
                }
                else if( "INK".equalsIgnoreCase( name ) ) { // 类型是墨迹，但标签下面是Line对象
                    String inkFlag = ( ( Element ) child ).attributeValue( "annotation" , true );
                    // The Line cast depends on the object type 1 and shape type 0 checks before
                    // it.
                    if( "t".equalsIgnoreCase( inkFlag ) &&
                            currentShape.getObjectType() == 1 &&
                            currentShape.getShapeType() == 0 )
                        ( ( Line ) currentShape.getShapeByPointer() ).setIsInkMark( true );
                }
                else if( "SHADOW".equalsIgnoreCase( name ) ) {
                    // For docType 2 only the last SHADOW child is kept, and it is applied later
                    // from currentElement.
                    if( docType == 2 ) // 先保存节点，稍后再解析
                        currentElement = ( Element ) child;
                    else {
                        try {
                            applyShadow( ( Element ) child , false );
                        }
                        catch( Exception ex ) {
                            FcShapeLayout.logException( ex );
                        }
                    }
                }
                else if( "STROKE".equalsIgnoreCase( name ) ) {
                    try {
                        applyLineStyle( ( Element ) child , node.attributeValue( "stroked" , true ) );
                    }
                    catch( Exception ex ) {
                        FcShapeLayout.logException( ex );
                    }
                }
                else if( "TEXTBOX".equalsIgnoreCase( name ) ) {
                    try {
                        applyTextBoxStyle( ( Element ) child , textBox );
                    }
                    catch( Exception ex ) {
                        FcShapeLayout.logException( ex );
                    }
                }
                else if( "TEXTPATH".equalsIgnoreCase( name ) && !"SHAPETYPE".equalsIgnoreCase( node.getName() ) ) { // 艺术字形状
                    try {
                        applyWordArtStyle( ( Element ) child );
                    }
                    catch( Exception ex ) {
                        FcShapeLayout.logException( ex );
                    }
                }
                else if( docType == 3 ) {
                    if( "WRAP".equalsIgnoreCase( name ) ) {
                        Element wrap = ( Element ) child;
                        String type = wrap.attributeValue( "type" , true );
                        if( "square".equalsIgnoreCase( type ) ) {
                            currentShape.setLayoutType( ( byte ) 0 ); // 设置文本环绕方式为四环绕
                        }
                        else if( "through".equalsIgnoreCase( type ) ) {
                            currentShape.setLayoutType( ( byte ) 2 ); // 穿越
                        }
                        else if( "topAndBottom".equalsIgnoreCase( type ) ) {
                            currentShape.setLayoutType( ( byte ) 3 ); // 上下
                        }
                        else if( "none".equalsIgnoreCase( type ) ) {// 没有
                            currentShape.setLayoutType( ( byte ) 6 ); // 嵌入
                        }
                        else if( "tight".equalsIgnoreCase( type ) ) {// 紧密
                            currentShape.setLayoutType( ( byte ) 1 );
                        }
                        // When WRAP is present, a missing or unknown side resets the text wrap
                        // type to 0. An unknown type leaves the layout type as it was.
                        String textSide = wrap.attributeValue( "side" , true );
                        if( "left".equalsIgnoreCase( textSide ) ) {
                            currentShape.setWrapTextType( ( byte ) 1 );
                        }
                        else if( "right".equalsIgnoreCase( textSide ) ) {
                            currentShape.setWrapTextType( ( byte ) 2 );
                        }
                        else if( "largest".equalsIgnoreCase( textSide ) ) {
                            currentShape.setWrapTextType( ( byte ) 3 );
                        }
                        else
                            currentShape.setWrapTextType( ( byte ) 0 );
                    }
                    else
                    if( "anchorlock".equalsIgnoreCase( name ) ) {
                        currentShape.setAnchorLock( true );
                    }

                    else // BORDERTOP标签解析
                    if( "BORDERTOP".equalsIgnoreCase( name ) ) {
                        forceVisible = true;
                        Element br = ( Element ) child;
                        label = br.attributeValue( "type" , true );
                        // The width defaults to 12 and is divided by 8, so a missing width gives
                        // 1.5 and "16" gives 2.0.
                        borderWidth =
                                HtmlUtils.parseNumber( br.attributeValue( "width" , true ) , 12.0F ) / 8.0F;
                        String shadow = br.attributeValue( "shadow" , true );
                        // borderShadow is only ever set to true here and is never cleared.
                        if( "t".equalsIgnoreCase( shadow ) )
                            borderShadow = true;
                    }
                }
                else if( docType == 1 ) {
                    if( "ClientData".equalsIgnoreCase( name ) ) {
                        parseObjectAnchor( ( Element ) child );
                    }
                }
                else if( docType == 2 ) {
                    if( "PLACEHOLDER".equalsIgnoreCase( name ) ) { // 占位符
                        try {
                            parsePlaceholderType( ( Element ) child , false );
                        }
                        catch( Exception ex ) {
                            FcShapeLayout.logException( ex );
                        }
                    }
                    else if( "ANIMATION".equalsIgnoreCase( name ) ) { // 动画解析
                        try {
                            // The shape is registered under its object ID before the animation is
                            // read, so readAnimation can resolve that ID.
                            shape.registerShape( currentShape.getObjectID() , currentShape );
                            readAnimation( ( Element ) child , currentShape.getObjectID() );
                        }
                        catch( Exception ex ) {
                            FcShapeLayout.logException( ex );
                        }
                    }
                    else if( "ONMOUSECLICK".equalsIgnoreCase( name ) ) { // 超链接，鼠标点击解析
                        try {
                            // Index 0 with true marks a click action, and index 1 with false marks
                            // a mouse-over action. Both keep the parent's href.
                            ActionInfo actionInfo = context.parseAction( ( Element ) child , 0 ,
                                    node.attributeValue( "href" , true ) );
                            if( actionInfo != null ) {
                                setActionInfo( true , actionInfo );
                            }
                        }
                        catch( Exception ex ) {
                            FcShapeLayout.logException( ex );
                        }
                    }
                    else if( "ONMOUSEMOVE".equalsIgnoreCase( name ) ) { // 超链接，鼠标移入解析
                        try {
                            // Unlike ONMOUSECLICK, this branch checks for an element node before
                            // casting.
                            if( child.getNodeType() == Node.ELEMENT_NODE ) {
                                ActionInfo actionInfo = context.parseAction( ( Element ) child , 1 ,
                                        node.attributeValue( "href" , true ) );
                                if( actionInfo != null ) {
                                    setActionInfo( false , actionInfo );
                                }
                            }
                        }
                        catch( Exception ex ) {
                            FcShapeLayout.logException( ex );
                        }
                    }
                }
            }
        }
        // These rules only run when no FILL child was seen. They derive the fill from defaultOn
        // and defaultColor, which registerElement takes from the referenced SHAPETYPE.
        if( m == 0 ) {
            if( currentShape.getObjectType() == 0 ) {
                if( "t".equalsIgnoreCase( defaultOn ) ) { // 默认填充
                    // For object type 0, filled "t" with a null or empty color turns the fill off,
                    // while the branch for other object types uses white for a null color.
                    if( defaultColor == null || defaultColor.length() == 0 ) { // 无对应的颜色
                        currentShape.setFillAttLib( FillPaintKit.setFlagInt( shape.getAttrLib() , currentShape.getFillAttRow() , currentShape.getFillAttLib() , false ) );
                    }
                    else {
                        // An unparsable color falls back to white.
                        Color bc = parseColorOrDefault( defaultColor , Color.WHITE );
                        currentShape.setFillAttLib( FillPaintKit.setFillColor( shape.getAttrLib() , currentShape.getFillAttRow() , currentShape.getFillAttLib() , bc ) ); // 颜色，默认白色
                    }
                }
                else { // 默认无填充
                    currentShape.setFillAttLib( FillPaintKit.setFlagInt( shape.getAttrLib() , currentShape.getFillAttRow() , currentShape.getFillAttLib() , false ) );
                }
            }
            else {
                // Line objects without filled "t" always end up with no fill.
                if( "t".equalsIgnoreCase( defaultOn ) || !FcShapeLayout.isLineObject( currentShape ) ) {
                    // A text box with filled "t" and no color falls through to the return below,
                    // so its existing fill is kept instead of being set to white.
                    if( "t".equalsIgnoreCase( defaultOn ) && defaultColor == null && !textBox ) { // 有填充但无对应的颜色
                        currentShape.setFillAttLib( FillPaintKit.setFillColor( shape.getAttrLib() , currentShape.getFillAttRow() , currentShape.getFillAttLib() , Color.WHITE ) ); // 颜色，白色
                    }
                    else if( "t".equalsIgnoreCase( defaultOn ) && defaultColor != null && defaultColor.length() != 0 ) { // 填充，有默认的颜色
                        Color bc = parseColorOrDefault( defaultColor , Color.WHITE );
                        // The color index is looked up only for docType 2. Other types pass -1.
                        int index = this.docType == 2 ? parseColorIndex( slide , defaultColor ) : -1 ;
                        currentShape.setFillAttLib( FillPaintKit.buildSolidFill( shape.getAttrLib() , currentShape.getFillAttRow() , -1 , false , index , bc , 0 ) );
                    }
                    else if( !"f".equalsIgnoreCase( defaultOn ) ) // 既不是 t 也不是 f 时不修改
                        return;
                    else { // 默认无填充
                        int fillAttLib = FillPaintKit.setFlagInt( shape.getAttrLib() ,
                                currentShape.getFillAttRow() ,
                                currentShape.getFillAttLib() , false );
                        currentShape.setFillAttLib( fillAttLib );
                    }
                }
                else { // 对于直线形状为无填充
                    currentShape.setFillAttLib( FillPaintKit.setFlagInt( shape.getAttrLib() , currentShape.getFillAttRow() , currentShape.getFillAttLib() , false ) );
                }
            }
        }
    }


    /**
     * True for kinds 14, 16 and 18 only.
     */
    public final static boolean isTextKind( int kind ) {
        return kind == 14 ||
                kind == 16 ||
                kind == 18;
    }

    /**
     * 解析类型属性
     *
     * @param node 节点
     * @param defaultType 类型
     * @return 是否解析出图形类型
     */
    private boolean resolveShapeType( String node , String defaultType ) {
        String type = defaultType; // 图形类型，转为数字型
        if( type == null ) {
            // 取最后一个 t 之后的编号作为图形类型
            if( node != null && node.lastIndexOf( 't' ) != -1 ) {
                type = node.substring( node.lastIndexOf( 't' ) + 1 );
                // The value is remapped only on this path: 24 becomes 136 and 18 becomes 59. Types
                // from defaultType or from an "spt" attribute are kept as given. This path returns
                // true even when the suffix is not a number.
                shapeType = NumberUtil2.toInt( type , shapeType );
                if( shapeType == 24 ) {
                    shapeType = 136;
                }
                else if( shapeType == 18 ) {
                    shapeType = 59;
                }
                return true;
            }

            if( node != null && node.startsWith( "#" ) ) { // #mysptypeid
                if( elementsById == null )
                    return false;
                Element id = elementsById.get( node.substring( 1 ) ); // 映射
                if( id != null ) {
                    type = id.attributeValue( "spt" , true );
                    if( type == null )
                        return false;
                }
                else
                    return false;
            }
            else
                return false;
        }
        shapeType = NumberUtil2.toInt( type , shapeType );
        return true;
    }

    // 登记ShapeType
    private void registerElement( Element node ) {
        List content = node.content();
        if( content != null ) {
            int size = content.size();
            for( int i = 0; i < size; i++ ) {
                Node child = ( Node ) content.get( i );
                if( "PATH".equalsIgnoreCase( child.getName() ) ) { // 此内容下的子体PATH
                    String id = ( ( Element ) child ).attributeValue( "fillok" , true );
                    if( id != null )
                        defaultOn = id;
                }
            }
        }
        // The node's own "filled" is read after the PATH children, so it wins over any "fillok".
        // Among PATH children, the last one with "fillok" wins.
        String id = node.attributeValue( "filled" , true );
        if( id != null )
            defaultOn = id;
        if( elementsById == null )
            elementsById = new HashMap< String, Element >( 1 );
        // The id may be null, which HashMap accepts as a key. A later SHAPETYPE with the same id
        // replaces the earlier one.
        elementsById.put( node.attributeValue( "id" , true ) , node );
    }


    // 追加一个路径数值，参数凑齐后生成对应的路径段
    private void appendPathSegment( StringBuffer token , int minCount , String commandType ,
                                    ArrayList< String > tokens , com.android.java.awt.geom.h path ,
                                    ArrayList< float[] > buffer , boolean flag ) {
        // An empty token counts as 0, so ",5" yields the values 0 and 5.
        if( token.length() == 0 ) // 0,补充
            token.append( '0' );
        tokens.add( token.toString() );
        // Values build up in tokens until a full group is present. Only then is a segment added
        // and its values consumed, so the next group starts at index 0.
        if( tokens.size() >= minCount ) {
            int x, y, x1, y1, x2, y2, x3, y3;
            float offset[]; // 路径偏移量
            if( "moveto".equalsIgnoreCase( commandType ) || "rmoveto".equalsIgnoreCase( commandType ) ) {
                x = NumberUtil2.toInt( tokens.get( 0 ) , 0 );
                y = NumberUtil2.toInt( tokens.get( 1 ) , 0 );
                if( "rmoveto".equalsIgnoreCase( commandType ) ) { //参数为相对位置，需要基于当前路径偏移量计算绝对位置
                    // Relative commands need at least one point already in buffer, which holds
                    // only the end point of each segment. An empty buffer makes get(-1) throw.
                    offset = buffer.get( buffer.size() - 1 );
                    // Compound assignment truncates the float sum back to int. The offsets stored
                    // here come from ints, so they are whole anyway: 3 plus an offset of 7 gives
                    // 10.
                    x += offset[ 0 ];
                    y += offset[ 1 ];
                }
                path.l( x , y );
                buffer.add( new float[]{ x , y } );
                removePairAt( tokens , 0 );
            }
            else if( "lineto".equalsIgnoreCase( commandType ) || "rlineto".equalsIgnoreCase( commandType ) ) {
                x = NumberUtil2.toInt( tokens.get( 0 ) , 0 );
                y = NumberUtil2.toInt( tokens.get( 1 ) , 0 );
                if( "rlineto".equalsIgnoreCase( commandType ) ) { //参数为相对位置，需要基于当前路径偏移量计算绝对位置
                    offset = buffer.get( buffer.size() - 1 );
                    x += offset[ 0 ];
                    y += offset[ 1 ];
                }
                path.k( x , y );
                buffer.add( new float[]{ x , y } );
                removePairAt( tokens , 0 );
            }
            else if( "curveto".equalsIgnoreCase( commandType ) || "rcurveto".equalsIgnoreCase( commandType ) ) {
                x1 = NumberUtil2.toInt( tokens.get( 0 ) , 0 );
                y1 = NumberUtil2.toInt( tokens.get( 1 ) , 0 );
                x2 = NumberUtil2.toInt( tokens.get( 2 ) , 0 );
                y2 = NumberUtil2.toInt( tokens.get( 3 ) , 0 );
                x3 = NumberUtil2.toInt( tokens.get( 4 ) , 0 );
                y3 = NumberUtil2.toInt( tokens.get( 5 ) , 0 );
                if( "rcurveto".equalsIgnoreCase( commandType ) ) { //参数为相对位置，需要基于当前路径偏移量计算绝对位置
                    // All three points of a relative curve are offset by the same previous end
                    // point, not chained one after another.
                    offset = buffer.get( buffer.size() - 1 );
                    x1 += offset[ 0 ];
                    y1 += offset[ 1 ];
                    x2 += offset[ 0 ];
                    y2 += offset[ 1 ];
                    x3 += offset[ 0 ];
                    y3 += offset[ 1 ];
                }

                path.f( x1 , y1 , x2 , y2 , x3 , y3 );
                buffer.add( new float[]{ x3 , y3 } );
                removeThreeAt( tokens , 0 );
            }
        }
        // The path is closed whenever flag is set, even if no segment was produced by this call.
        if( flag )
            path.d();
        // The token is always cleared so the next value starts empty.
        token.setLength( 0 );
    }

    // 动画的持续时间只对应0.5、1、2、3、5秒五种速度选项
    private void parseAnimationTiming( Element node , AnimationInfo ai ) {
        String speed = node.attributeValue( "dur" , false ); // 动画的持续时间属性
        float time = HtmlUtils.parseNumber( speed , 0 );
        ai.setPlayTime( time );
        int customSpeed = -1; // 自定义时间
        // Only exact durations map to a speed option. For example 1.5 keeps -1, and the raw time
        // is still stored as the play time.
        if( time == 5 ) // 很慢
            customSpeed = 0;
        else if( time == 3 ) // 较慢
            customSpeed = 1;
        else if( time == 2 ) // 正常
            customSpeed = 2;
        else if( time == 1 ) // 较快
            customSpeed = 3;
        else if( time == 0.5 ) // 很快
            customSpeed = 4;
        ai.setSpeed( customSpeed );
    }

    private void flushPathNumber( StringBuffer seg , IntList path ) {
        String d = seg.toString();
        // An empty segment is stored as 0, and the buffer is cleared for the next number.
        if( d.length() == 0 ) // 0,补充
            d = "0";
        path.add( NumberUtil2.toInt( d , 0 ) );
        seg.setLength( 0 );
    }
}
