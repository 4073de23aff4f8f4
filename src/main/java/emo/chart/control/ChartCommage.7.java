package emo.chart.control;

import emo.chart.control.EditableTextObject;

import com.android.java.awt.AwtColor;

import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.AttrIndexLookup;
import emo.commonkit.CommonKitUtil;
import emo.commonkit.ObjectFactory;
import emo.doors.DoorsAttribute;
import emo.doors.SharedAttrLib;
import emo.graphics.function.FunctionManager;
import emo.main.MainApp;
import emo.simpletext.control.TextControlManager;
import emo.simpletext.model.AttrSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleTextContent;

import java.util.ArrayList;

import emo.chart.control.ChartRangeOps;
import emo.chart.control.AutoShapeManager;

import emo.chart.control.FormatBarState;

public class ChartCommage
{
    /**
     * Single static manager shared by all charts; every setter below writes through whichever lib
     * was last set on it.
     */
    private static STAttrStyleManager asm = ( STAttrStyleManager )ObjectFactory.createObject( "emo.simpletext.model.STAttrStyleManager", null, 19 );

    /**
     * type picks the attribute to change and decides which of the other arguments are read. An
     * unknown type leaves attrSet untouched.
     */
    private static void setESimpleAttributeSet( AttrSet attrSet, String fontName, float fontSize, boolean on, int value, AwtColor color, int type )
    {
        switch ( type )
        {
        case 1: 
            // An Asian font name is set as both Asian and Latin name. Any other name is set as
            // Latin and complex-script name.
            if ( FontFileParseKit.isAsiaFont( fontName ) )
            {
                asm.setAsiaName( attrSet, fontName );
                asm.setLatinName( attrSet, fontName );
            }
            else
            {
                asm.setLatinName( attrSet, fontName );
                asm.setComplexTextName( attrSet, fontName );
            }
            break;

        case 2: 
            asm.setFontSize( attrSet, fontSize );
            break;

        case 3: 
            asm.setBold( attrSet, on );
            break;

        case 4: 
            asm.setItalic( attrSet, on );
            break;

        // Type 17 only changes the underline type and keeps the colour. A value of -1 keeps the
        // current type. The bar's underline flag always follows the resulting type.
        case 17: 
        case 5: 
            if ( value != -1 )
                asm.setUnderlineType( attrSet, value );
            if ( type != 17 )
                asm.setUnderlineColor( attrSet, color );
            int underlineType = asm.getUnderlineType( attrSet );
            FormatBarState.instance.underline = underlineType > 0;
            break;

        case 7: 
            // Values 3 and 4 both give section alignment 3. Any other value leaves the section
            // alignment unchanged.
            if ( value == 0 )
                asm.setSectionAlignType( attrSet, 0 );
            else if ( value == 1 )
                asm.setSectionAlignType( attrSet, 1 );
            else if ( value == 2 )
                asm.setSectionAlignType( attrSet, 2 );
            else if ( value == 3 || value == 4 )
                asm.setSectionAlignType( attrSet, 3 );
            break;

        case 8: 
            if ( on )
                asm.setStrikeType( attrSet, 2 );
            else
                asm.setStrikeType( attrSet, 0 );
            break;

        case 9: 
            // Types 9 and 10 share the script attribute, so turning either off clears both.
            if ( on )
                asm.setScriptType( attrSet, 1 );
            else
                asm.setScriptType( attrSet, 0 );
            break;

        case 10: 
            if ( on )
                asm.setScriptType( attrSet, 2 );
            else
                asm.setScriptType( attrSet, 0 );
            break;

        case 11: 
            asm.setShadow( attrSet, on );
            break;

        case 12: 
            // Types 12 and 13 share the decoration attribute, so turning either off clears both.
            if ( on )
                asm.setDecorateType( attrSet, 4 );
            else
                asm.setDecorateType( attrSet, 0 );
            break;

        case 13: 
            if ( on )
                asm.setDecorateType( attrSet, 8 );
            else
                asm.setDecorateType( attrSet, 0 );
            break;

        case 14: 
            // Types 14 and 15 share the caps attribute, so turning either off clears both.
            if ( on )
                asm.setCapsType( attrSet, 1 );
            else
                asm.setCapsType( attrSet, 0 );
            break;

        case 15: 
            if ( on )
                asm.setCapsType( attrSet, 2 );
            else
                asm.setCapsType( attrSet, 0 );
            break;

        case 16: 
            asm.setFontColor( attrSet, color );
            // the font colour also goes on to the paragraph alignment below
        case 6: 
            // Values outside 0 to 4 leave the paragraph alignment unchanged. For type 16 only the
            // colour changes then.
            if ( value == 0 )
                asm.setParaAlignType( attrSet, 0 );
            else if ( value == 1 )
                asm.setParaAlignType( attrSet, 1 );
            else if ( value == 2 )
                asm.setParaAlignType( attrSet, 2 );
            else if ( value == 3 )
                asm.setParaAlignType( attrSet, 3 );
            else if ( value == 4 )
                asm.setParaAlignType( attrSet, 4 );
            break;
        }
    }

    private static int setFontSet( AttrSet attrSet, SharedAttrLib sharedAttrLib, int index )
    {
        return ( sharedAttrLib.putAttr( 268435470, -1, index, 268435470, sharedAttrLib.findAttr( attrSet.getAttributes( null ), 268435470 ), index ) );
    }

    /**
     * Fills FormatBarState from the chart part that is selected. It hands the text controls either
     * the part's own text object or a throwaway object styled like the part.
     */
    public static void setFormatBarStates( VChart chart )
    {
        int selectItem = chart.getSelectItem();
        // A negative selection returns before refreshState, so the format bar is not refreshed at
        // all.
        if ( selectItem < 0 )
            return;
        MainApp.getInstance().getMainControl().getAutoShapeManager();
        FunctionManager functionManager = ( FunctionManager )AutoShapeManager.activeFunction;
        functionManager.refreshState();

        // These selections and file type 10 return after refreshState, leaving the rest of the bar
        // state as it was.
        if ( selectItem == 1 || selectItem == 13 || selectItem == 14 || CommonKitUtil.getFileType( chart.isheet.getBook().getFileName() ) == 10 )
            return;

        // asm is shared by every call, so its lib must be switched to this sheet's shared
        // attributes before any style is applied.
        asm.setLib( chart.isheet.getParent().getSharedAttrLib() );
        // A one-character throwaway content that receives the looked-up style; the format bar then
        // reads it through textObject.
        SimpleTextContent textContent = new SimpleTextContent();
        char chars[] = { 'a' };
        textContent.insertChars( chars );
        EditableTextObject textObject = ( EditableTextObject )ObjectFactory.createObject( "emo.wp.control.TextObject", chart.isheet, 19, Boolean.TRUE );
        boolean hasTextObject = false;
        int horizontalAlign = -1;
        int verticalAlign = -1;
        try
        {
            if ( selectItem == 0 )
            {
                // Each lookup returns -1 when nothing is set. The chain then moves to a wider
                // scope and ends at the sheet default.
                int styleIndex = AttrIndexLookup.getObjectAttrIndex( chart.isheet, chart.chartIndex, 196608, 10 );
                if ( styleIndex == -1 )
                    styleIndex = AttrIndexLookup.getDefaultAttrIndex( chart.isheet );
                // With auto scale on, the style index is replaced by the one getScaleFontIndex
                // derives for the current scale.
                if ( chart.getAutoScale() != 0 )
                    styleIndex = getScaleFontIndex( chart, chart.getScale(), styleIndex );
                horizontalAlign = -1;
                verticalAlign = -1;
                textContent.applyAttrIndex( styleIndex, chart.isheet );
                textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                hasTextObject = false;
            }
            else if ( selectItem == 2 )
            {
                int styleIndex = AttrIndexLookup.getObjectAttrIndex( chart.isheet, chart.chartIndex, 458752, 10 );
                if ( styleIndex == -1 )
                {
                    styleIndex = AttrIndexLookup.getObjectAttrIndex( chart.isheet, chart.chartIndex, 196608, 10 );
                    if ( styleIndex == -1 )
                        styleIndex = AttrIndexLookup.getDefaultAttrIndex( chart.isheet );
                }
                horizontalAlign = -1;
                verticalAlign = -1;
                textContent.applyAttrIndex( styleIndex, chart.isheet );
                textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                hasTextObject = false;
            }
            else if ( selectItem == 3 )
            {
                int dataIndex = chart.getDataIndex();
                // Order runs from the selected item, to its parent object, to the chart object, to
                // the sheet default.
                int styleIndex = AttrIndexLookup.getItemAttrIndex( chart.isheet, chart.chartIndex, 524288, dataIndex, 10 );
                if ( styleIndex == -1 )
                    styleIndex = AttrIndexLookup.getObjectAttrIndex( chart.isheet, chart.chartIndex, 458752, 10 );
                if ( styleIndex == -1 )
                {
                    styleIndex = AttrIndexLookup.getObjectAttrIndex( chart.isheet, chart.chartIndex, 196608, 10 );
                    if ( styleIndex == -1 )
                        styleIndex = AttrIndexLookup.getDefaultAttrIndex( chart.isheet );
                }
                horizontalAlign = -1;
                verticalAlign = -1;
                textContent.applyAttrIndex( styleIndex, chart.isheet );
                textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                hasTextObject = false;
            }
            else if ( selectItem == 6 || selectItem == 5 || selectItem == 20 || selectItem == 19 || selectItem == 33 )
            {
                int itemIndex;
                // Maps 6, 5, 20, 19 and 33 to items 0 to 4; the else branch only ever sees 19.
                if ( selectItem == 6 )
                    itemIndex = 0;
                else if ( selectItem == 5 )
                    itemIndex = 1;
                else if ( selectItem == 20 )
                    itemIndex = 2;
                else if ( selectItem == 33 )
                    itemIndex = 4;
                else
                    itemIndex = 3;
                int styleIndex = AttrIndexLookup.getItemAttrIndex( chart.isheet, chart.chartIndex, 131072, itemIndex, 10 );
                if ( styleIndex == -1 )
                {
                    styleIndex = AttrIndexLookup.getObjectAttrIndex( chart.isheet, chart.chartIndex, 196608, 10 );
                    if ( styleIndex == -1 )
                        styleIndex = AttrIndexLookup.getDefaultAttrIndex( chart.isheet );
                }
                horizontalAlign = -1;
                verticalAlign = -1;
                textContent.applyAttrIndex( styleIndex, chart.isheet );
                textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                hasTextObject = false;
            }
            else if ( selectItem == 12 )
            {
                int styleIndex = AttrIndexLookup.getObjectAttrIndex( chart.isheet, chart.chartIndex, 393216, 10 );
                if ( styleIndex == -1 )
                {
                    styleIndex = AttrIndexLookup.getObjectAttrIndex( chart.isheet, chart.chartIndex, 196608, 10 );
                    if ( styleIndex == -1 )
                        styleIndex = AttrIndexLookup.getDefaultAttrIndex( chart.isheet );
                }
                horizontalAlign = -1;
                verticalAlign = -1;
                textContent.applyAttrIndex( styleIndex, chart.isheet );
                textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                hasTextObject = false;
            }
            else if ( selectItem == 7 || selectItem == 9 || selectItem == 8 || selectItem == 15 || selectItem == 16 || selectItem == 24 || selectItem == 25 || selectItem == 22 || selectItem == 23 || selectItem == 34 )
            {
                int itemIndex;
                // Maps 7, 9, 8, 22 and 23 to items 0 to 4, and 15, 16, 24, 25 and 34 to items 5 to
                // 9. The else branch only ever sees 23.
                if ( selectItem == 7 )
                    itemIndex = 0;
                else if ( selectItem == 9 )
                    itemIndex = 1;
                else if ( selectItem == 8 )
                    itemIndex = 2;
                else if ( selectItem == 15 )
                    itemIndex = 5;
                else if ( selectItem == 16 )
                    itemIndex = 6;
                else if ( selectItem == 24 )
                    itemIndex = 7;
                else if ( selectItem == 25 )
                    itemIndex = 8;
                else if ( selectItem == 22 )
                    itemIndex = 3;
                else if ( selectItem == 34 )
                    itemIndex = 9;
                else
                    itemIndex = 4;
                DoorsAttribute doorsObject = ChartRangeOps.getChartObject( chart.isheet, chart.chartIndex, 786432, 
                    itemIndex );
                // A chart object of type 3670016 is itself an editable text object. It goes
                // straight to the format bar, and the style lookup below is skipped.
                if ( doorsObject != null && doorsObject.getDoorsObjectType() == 3670016 )
                {
                    EditableTextObject textObjects[] = ( EditableTextObject[] )ObjectFactory.createArray( "emo.wp.control.TextObject", 1 );
                    textObjects[0] = ( EditableTextObject )doorsObject;
                    TextControlManager.getInstance().setTextObjects( textObjects );
                    horizontalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 786432, itemIndex, 26, -259 );
                    verticalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 786432, itemIndex, 26, -258 );
                    hasTextObject = true;
                }
                if ( !hasTextObject )
                {
                    // Reached only when the item has no text object of its own. Alignment is then
                    // read from the item's attributes either way.
                    int styleIndex = AttrIndexLookup.getItemAttrIndex( chart.isheet, chart.chartIndex, 786432, itemIndex, 10 );
                    if ( styleIndex == -1 )
                    {
                        styleIndex = AttrIndexLookup.getObjectAttrIndex( chart.isheet, chart.chartIndex, 196608, 10 );
                        if ( styleIndex == -1 )
                            styleIndex = AttrIndexLookup.getDefaultAttrIndex( chart.isheet );
                    }
                    textContent.applyAttrIndex( styleIndex, chart.isheet );
                    textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                    horizontalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 786432, itemIndex, 26, -259 );
                    verticalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 786432, itemIndex, 26, -258 );
                }
            }
            else if ( selectItem == 32 )
            {
                int dataIndex = chart.getDataIndex();
                // dataIndex packs the series number plus one in its high 16 bits and the point
                // number plus one in its low 16 bits. Both are made zero-based and repacked with
                // the series in the high half. For example, 0x00020003 gives seriesIndex 1 and
                // itemIndex 2 + (1 << 16) = 0x10002.
                int seriesIndex = ( dataIndex >> 16 ) - 1;
                int itemIndex = ( ( dataIndex & 0xffff ) - 1 ) + ( seriesIndex << 16 );
                DoorsAttribute doorsObject = ChartRangeOps.getChartObject( chart.isheet, chart.chartIndex, 851968, 
                    itemIndex );
                if ( doorsObject != null && doorsObject.getDoorsObjectType() == 3670016 )
                {
                    EditableTextObject textObjects[] = ( EditableTextObject[] )ObjectFactory.createArray( "emo.wp.control.TextObject", 1 );
                    textObjects[0] = ( EditableTextObject )doorsObject;
                    TextControlManager.getInstance().setTextObjects( textObjects );
                    horizontalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 851968, itemIndex, 26, -259 );
                    verticalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 851968, itemIndex, 26, -258 );
                    hasTextObject = true;
                }
                else if ( doorsObject == null )
                {
                    ArrayList<VTrendLine> trendList = chart.getChartArea().getTrendList();
                    if ( trendList != null )
                    {
                        // The scan runs from the end of the list, so the last trend line marked
                        // current wins. Only one is handed over.
                        for ( int lineIndex = trendList.size() - 1; lineIndex >= 0; lineIndex-- )
                        {
                            VTrendLine trendLine = trendList.get( lineIndex );
                            if ( trendLine.isCurrentTrendLine() )
                            {
                                EditableTextObject textObjects[] = ( EditableTextObject[] )ObjectFactory.createArray( "emo.wp.control.TextObject", 1 );
                                textObjects[0] = trendLine.getTextObjForToolBar();
                                TextControlManager.getInstance().setTextObjects( textObjects );
                                horizontalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 851968, itemIndex, 26, -259 );
                                verticalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 851968, itemIndex, 26, -258 );
                                break;
                            }
                        }

                    }
                    // without a current trend line no text object is handed to the format bar
                    hasTextObject = true;
                }
                if ( !hasTextObject )
                {
                    int styleIndex = AttrIndexLookup.getItemAttrIndex( chart.isheet, chart.chartIndex, 851968, itemIndex, 10 );
                    if ( styleIndex == -1 )
                    {
                        styleIndex = AttrIndexLookup.getObjectAttrIndex( chart.isheet, chart.chartIndex, 196608, 10 );
                        if ( styleIndex == -1 )
                            styleIndex = AttrIndexLookup.getDefaultAttrIndex( chart.isheet );
                    }
                    textContent.applyAttrIndex( styleIndex, chart.isheet );
                    textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                    horizontalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 851968, itemIndex, 26, -259 );
                    verticalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 851968, itemIndex, 26, -258 );
                }
            }
            else if ( selectItem == 17 || selectItem == 18 )
            {
                int dataIndex = chart.getDataIndex();
                if ( selectItem == 17 )
                {
                    int seriesIndex = ( dataIndex >> 16 ) - 1;
                    int pointIndexes[] = ChartRangeOps.getPointIndexes( chart.isheet, chart.chartIndex, 
                        seriesIndex );
                    if ( pointIndexes != null )
                    {
                        int count = pointIndexes.length;
                        // The first point of the series that carries its own text object is used.
                        // Alignment still comes from the series, not from that point.
                        for ( int point = 0; point < count; point++ )
                        {
                            DoorsAttribute pointObject = ChartRangeOps.getChartObject( chart.isheet, chart.chartIndex, 327680, 
                                ( seriesIndex << 16 ) + point );
                            if ( pointObject != null && pointObject.getDoorsObjectType() == 3670016 )
                            {
                                EditableTextObject textObjects[] = ( EditableTextObject[] )ObjectFactory.createArray( "emo.wp.control.TextObject", 1 );
                                textObjects[0] = ( EditableTextObject )pointObject;
                                TextControlManager.getInstance().setTextObjects( textObjects );
                                horizontalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -259 );
                                verticalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -258 );
                                hasTextObject = true;
                                break;
                            }
                        }

                    }
                    if ( !hasTextObject )
                    {
                        int styleIndex = AttrIndexLookup.getItemAttrIndex( chart.isheet, chart.chartIndex, 655360, seriesIndex, 10 );
                        if ( styleIndex == -1 )
                        {
                            styleIndex = AttrIndexLookup.getObjectAttrIndex( chart.isheet, chart.chartIndex, 196608, 10 );
                            if ( styleIndex == -1 )
                                styleIndex = AttrIndexLookup.getDefaultAttrIndex( chart.isheet );
                        }
                        textContent.applyAttrIndex( styleIndex, chart.isheet );
                        textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                        horizontalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -259 );
                        verticalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -258 );
                    }
                }
                else
                {
                    int seriesIndex = ( dataIndex >> 16 ) - 1;
                    // Same repacking as for selectItem 32, so pointIndex >> 16 gives seriesIndex
                    // back for any non-negative series.
                    int pointIndex = ( ( dataIndex & 0xffff ) - 1 ) + ( seriesIndex << 16 );
                    DoorsAttribute pointObject = ChartRangeOps.getChartObject( chart.isheet, chart.chartIndex, 327680, 
                        pointIndex );

                    if ( pointObject != null && pointObject.getDoorsObjectType() == 3670016 )
                    {
                        EditableTextObject textObjects[] = ( EditableTextObject[] )ObjectFactory.createArray( "emo.wp.control.TextObject", 1 );
                        textObjects[0] = ( EditableTextObject )pointObject;
                        TextControlManager.getInstance().setTextObjects( textObjects );
                        horizontalAlign = AttrIndexLookup.getOwnAttrValue( chart.isheet, chart.chartIndex, 327680, pointIndex, 26, -259, false );
                        // 0x7fffffff from the point's own lookup is taken as "no value on the
                        // point", so the series value is used instead.
                        if ( horizontalAlign == 0x7fffffff )
                            horizontalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -259 );
                        verticalAlign = AttrIndexLookup.getOwnAttrValue( chart.isheet, chart.chartIndex, 327680, pointIndex, 26, -258, false );
                        if ( verticalAlign == 0x7fffffff )
                            verticalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -258 );
                        hasTextObject = true;
                    }
                    if ( !hasTextObject )
                    {
                        int styleIndex = AttrIndexLookup.getItemAttrIndex( chart.isheet, chart.chartIndex, 327680, pointIndex, 10 );
                        if ( styleIndex == -1 )
                            styleIndex = AttrIndexLookup.getItemAttrIndex( chart.isheet, chart.chartIndex, 655360, pointIndex >> 16, 10 );
                        if ( styleIndex == -1 )
                        {
                            styleIndex = AttrIndexLookup.getObjectAttrIndex( chart.isheet, chart.chartIndex, 196608, 10 );
                            if ( styleIndex == -1 )
                                styleIndex = AttrIndexLookup.getDefaultAttrIndex( chart.isheet );
                        }
                        textContent.applyAttrIndex( styleIndex, chart.isheet );
                        textObject.setTextObj( textContent, 480, 360, 0.0D, false );
                        horizontalAlign = AttrIndexLookup.getOwnAttrValue( chart.isheet, chart.chartIndex, 327680, pointIndex, 26, -259, false );
                        if ( horizontalAlign == 0x7fffffff )
                            horizontalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -259 );
                        verticalAlign = AttrIndexLookup.getOwnAttrValue( chart.isheet, chart.chartIndex, 327680, pointIndex, 26, -258, false );
                        if ( verticalAlign == 0x7fffffff )
                            verticalAlign = AttrIndexLookup.getItemAttrValue( chart.isheet, chart.chartIndex, 655360, seriesIndex, 26, -258 );
                    }
                }
            }
            // Only the throwaway textObject built here is handed to the format bar and then
            // disposed. When a chart object was handed over instead, hasTextObject is true, so
            // that object is left alone.
            if ( !hasTextObject )
            {
                EditableTextObject textObjects[] = ( EditableTextObject[] )ObjectFactory.createArray( "emo.wp.control.TextObject", 1 );
                textObjects[0] = textObject;
                TextControlManager.getInstance().setTextObjects( textObjects );
                textContent.dispose();
                textObject.dispose();
            }
            FormatBarState state = FormatBarState.instance;
            // The horizontal value is shifted up by one and the vertical is not. The -1 meaning
            // "nothing found" therefore reaches the bar as 0 for horizontal but stays -1 for
            // vertical.
            state.horizontalAlign = horizontalAlign + 1;
            state.verticalAlign = verticalAlign;
        }
        catch ( Exception exception )
        {
        }
    }
}
