/*
 * Extends the icon-text-mark rows so each paragraph-style option previews its own formatting in
 * the label. The callback loader builds ParaStyleItemData with a StyleInfo in the fifth slot, and
 * onBindViewHolder lets the parent bind the row first, then restyles the label from that
 * StyleInfo's character attributes: typeface, size, strike-through, bold and skew, and underline.
 */
package com.syrotro.ui.widget;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.syrotro.vivo.office.R;

import emo.commonobj.style.StyleInfo;
import app.commonobj.style.TextAttribute2;

import emo.commonkit.font.FontCache;

import java.util.ArrayList;
import java.util.List;

public class OptionGroupAdapterParaStyle extends OptionGroupAdapterIconTextMark {

    OptionGroupAdapterParaStyle(OptionGroupRecyclerView recyclerView) {
        super(recyclerView);
    }

    /**
     * Adds the style whose character attributes drive the label preview.
     */
    public static class ParaStyleItemData extends MyItemData {
        StyleInfo styleAttribute;
    }

    @Override
    protected List<ItemData> loadItemList(GetDataCallback dataCallback) {
        List<ItemData> itemDataList = new ArrayList<ItemData>();
        int len = dataCallback.getItemCount();
        for (int i = 0; i < len; i++) {
            Object[] objects = (Object[]) dataCallback.getItem(i);
            ParaStyleItemData itemData = new ParaStyleItemData();
            itemData.id = (int) objects[0];
            itemData.groupId = (int) objects[1];
            itemData.text = (String) objects[2];
            itemData.icon = (Drawable) objects[3];
            itemData.styleAttribute = (StyleInfo) objects[4];
            itemDataList.add(itemData);
        }
        return itemDataList;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The parent bind runs first, so the text and paint settings below replace what it set on
        // the label.
        super.onBindViewHolder(holder, position);
        CompoundRelativeLayout compoundRelativeLayout = (CompoundRelativeLayout) holder.buttonView;
        ParaStyleItemData itemData = (ParaStyleItemData) getItem(position);
        TextView textView = compoundRelativeLayout.findViewById(R.id.label_text_view);

        StyleInfo attrHelper = itemData.styleAttribute;
        String str = itemData.text;
        TextAttribute2 textAttribute2 = attrHelper.getCharAttrs();
        String name = textAttribute2.getHint();
        float size = textAttribute2.getFontSize();
        byte style = textAttribute2.getFontStyle();
        // The font is looked up by the attribute's hint name through FontCache.
        Typeface face = FontCache.getTypeface(name, 0);
        Typeface typeface = textAttribute2.isBold() ? face : face;

        textView.setTypeface(typeface);
        // The float overload of setTextSize treats the value as scaled pixels.
        textView.setTextSize(size);

        //删除线
        if (textAttribute2.getAlignment()==2){
            textView.getPaint().setStrikeThruText(true);//删除线
        }else {
            textView.getPaint().setStrikeThruText(false);//删除线
        }

        //加粗、斜体
        if (style==1){
            textView.getPaint().setTextSkewX(0);
            textView.getPaint().setFakeBoldText(true);  // 应用黑体加粗
        }else if (style==2){
            textView.getPaint().setFakeBoldText(false);
            textView.getPaint().setTextSkewX(-0.2f);  // 斜体
        }else if (style==3){
            textView.getPaint().setTextSkewX(-0.2f);  // 斜体
            textView.getPaint().setFakeBoldText(true);  // 应用黑体加粗
        }else {
            textView.getPaint().setTextSkewX(0);
            textView.getPaint().setFakeBoldText(false);
        }

        //下划线
        if (textAttribute2.getVerticalAlign()==2){
            // The underline span covers the whole label, from 0 to its length.
            SpannableString spanString = new SpannableString(str);
            UnderlineSpan span = new UnderlineSpan();
            spanString.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spanString);
        }else {
            // Plain text replaces any span left from an earlier bind of this view.
            textView.setText(str);
        }
    }

}
