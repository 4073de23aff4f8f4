/*
 * Lists font names with an icon and a mark: callback items are unpacked into FontNameItemData, and
 * binding picks the mark image from whether the font is a system font.
 */
package com.syrotro.ui.widget;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.syrotro.utils.ThemeUtil;
import com.syrotro.vivo.office.R;

import java.util.ArrayList;
import java.util.List;

public class OptionGroupAdapterFontName extends OptionGroupAdapterIconTextMark{

    OptionGroupAdapterFontName(OptionGroupRecyclerView recyclerView) {
        super(recyclerView);
    }

    /**
     * Each array must hold id and groupId as Integer, then the name, a Drawable and a Boolean at
     * indexes 2 to 4, or the casts fail.
     */
    @Override
    protected List<ItemData> loadItemList(GetDataCallback callback) {
        List<ItemData> list = new ArrayList<>();
        int size = callback.getItemCount();
        for (int i = 0; i < size; i++) {
            Object[] item = (Object[]) callback.getItem(i);

            FontNameItemData itemData = new FontNameItemData();
            itemData.id = (int) item[0];
            itemData.groupId = (int) item[1];
            itemData.text = (String) item[2];
            itemData.icon = (Drawable) item[3];
            itemData.isSystemFont = (boolean) item[4];
            list.add(itemData);
        }
        return list;
    }

    @Override
    protected void setupItemView(CompoundRelativeLayout itemView, MyItemData itemData) {
        super.setupItemView(itemView, itemData);
        FontNameItemData data = (FontNameItemData) itemData;
        ImageView iv = itemView.findViewById(R.id.mark_image_view);
        // System fonts take the drawable at index 2 of the custom styles attributes in the row's
        // theme; other fonts show the fixed no-system-font icon.
        iv.setImageResource(data.isSystemFont
                ? ThemeUtil.getThemeStyleResId(itemView.getContext(), R.styleable.yozo_ui_custom_styles, 2)
                : R.drawable.yozo_ui_icon_no_system_font);
    }

    /**
     * Adds the flag that setupItemView reads back with a cast, so every bound item must come from
     * loadItemList.
     */
    private static class FontNameItemData extends MyItemData {
        boolean isSystemFont;
    }
}
