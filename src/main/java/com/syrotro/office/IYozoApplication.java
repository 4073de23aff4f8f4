package com.syrotro.office;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Gathers the view-mode codes and the callback interfaces shared by the document views and their
 * host screens. A scroll source and its callback point to each other: the source takes the
 * callback through setCallback and passes itself back on every change. Actions flow through
 * AppActionListener, and open, layout and save progress is reported through OpenCallback and
 * SaveCallback.
 */
public interface IYozoApplication {
    /**
     * Mode codes 0 to 4 are compared as plain ints, so each value must stay unique.
     */
    public static final int VIEW_MODE_READ_ONLY = 0;
    public static final int VIEW_MODE_EDIT = 1;
    public static final int VIEW_MODE_SIGN = 2;
    public static final int VIEW_MODE_RUBBER = 3;
    public static final int VIEW_MODE_CANCEL_SIGN = 4;

    /**
     * Range, offset and thumb extent are asked for per axis; the boolean picks horizontal or
     * vertical.
     */
    public interface AppScrollInterface {
        public abstract void setCallback(AppScrollCallback appScrollCallback);
        public abstract void scrollTo(int x, int y);
        public abstract int getScrollRange(boolean horizontal);
        public abstract int getScrollOffset(boolean horizontal);
        public abstract int getThumbExtent(boolean horizontal);
    }

    public interface AppScrollCallback {
        /**
         * Parameter changes (range or extent) and offset-only changes are reported apart; the two
         * flags say which axes changed.
         */
        public abstract void onAppScrollParamChanged(AppScrollInterface source, boolean horizontal, boolean vertical);
        public abstract void onAppScrollOffsetChanged(AppScrollInterface source, boolean horizontal, boolean vertical);
    }

    /**
     * One catalog entry: its level gives nesting depth, and offset and length are longs that mark
     * its span in the text.
     */
    public interface WpCatalogDataInterface {
        public abstract String getText();
        public abstract int getLevel();
        public abstract boolean isCollapsed();
        public abstract void setCollapsed(boolean collapsed);
        public abstract  long getOffset();
        public long getLength();

        public long getItemId();
    }

    public interface AppActionListener {
        /**
         * One-way notice of an action with an optional value, while onAppRequestValue asks the
         * listener to return a value.
         */
        void onAppActionPerformed(int action, Object value);

        Object onAppRequestValue(int action, Object... param);
    }

    public interface OpenCallback {
        public abstract void createBitmap(Bitmap bmp);
        public abstract void openInitView(int mode);
        public abstract void scrollView();
        public abstract void appViewCreated(int screenWidth, int screenHeight);
        public abstract void openFileResult(int result);
        public abstract void saveCompleted(int result,String path);
        public abstract void closeFile();
        public abstract void recordFile(String fullPath);
        public abstract void deleteRecord(String fullPath);
        /**
         * Generic channel: the id picks how the two Object arguments are read.
         */
        public abstract void callBack(int id, Object object, Object object2);
        public abstract void openDownloadFile(String str);
        public abstract void uploadThumbnail(boolean isSuc);
        public abstract void layoutComplete(int index);
        public abstract void calculateCompleted(RectF range);
        public abstract void onPGEndPlaying();
        public abstract void openCompleted(int type,String filePath);
    }

    public interface SaveCallback{
        /**
         * Only the saved path is passed here, whereas OpenCallback.saveCompleted also passes a
         * result code.
         */
        public abstract void saveCompleted(String path);
    }
}
