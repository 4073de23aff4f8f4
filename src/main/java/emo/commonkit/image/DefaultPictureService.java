/*
 * Serves pictures by path. Each request goes first to the parsers in list order; the first parser
 * that returns metadata for the path handles it. Any other path is treated as a raster file: the
 * platform first reads only its size, then decodes it, subsampled to the view. Installed configs
 * are kept in install order, and every parser gets the one installed last.
 */
package emo.commonkit.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.java.awt.Color;
import com.android.java.awt.image.BufferedImage;

import emo.commonkit.PictureStreamUtil;
import emo.commonkit.image.plugin.emf.EMFParser;
import emo.commonkit.image.plugin.wmf.WMFParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The picture service of DefaultPictureModule. Metafiles (EMF, then WMF) are read by their
 * parsers; other pictures are decoded by the platform, sampled down to about the view size.
 */
public class DefaultPictureService implements PictureService {

    /**
     * The order matters: EMF is tried before WMF, and the first parser that returns metadata
     * claims the file.
     */
    private final List<PictureParser> parsers = new ArrayList<>();
    /**
     * Install order without duplicates; the last entry is what getConfig returns.
     */
    private final List<IConfig> configs = new ArrayList<>();

    public DefaultPictureService() {
        parsers.add(new EMFParser());
        parsers.add(new WMFParser());
    }

    private PictureParser parserFor(String name) {
        for (PictureParser parser : parsers) {
            if (parser.getMetedata(name) != null) {
                return parser;
            }
        }
        return null;
    }

    @Override
    public BufferedImage getImage(String variableName, int viewWidth, int viewHeight, int parseType) {
        return getImage(variableName, viewWidth, viewHeight, parseType, null);
    }

    @Override
    public BufferedImage getImage(String variableName, int viewWidth, int viewHeight, int parseType, double[] crop) {
        if (variableName == null) {
            return null;
        }
        PictureParser parser = parserFor(variableName);
        if (parser != null) {
            // Only a parser receives parseType and crop; a raster picture below is decoded whole.
            return parser.getImage(variableName, viewWidth, viewHeight, parseType, crop);
        }
        // This pass reads only the width, height and type, not the pixels; a size of 0 or less
        // means the platform could not read the file, so the result is null.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(variableName, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Example: a 4000x3000 file for a 1000x700 view gives a sample of 4, so it is decoded at
        // 1000x750.
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, viewWidth, viewHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(variableName, options);
        if (bitmap == null) {
            return null;
        }
        // Converts the bitmap to ARGB_8888 to match the TYPE_INT_ARGB the image is built with, and
        // recycles the original to free its pixels.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            bitmap.recycle();
            bitmap = copy;
        }
        return new BufferedImage(bitmap, bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
    }

    /** The largest power of two that keeps the picture at least as large as the view. */
    static int sampleSize(int width, int height, int viewWidth, int viewHeight) {
        int sample = 1;
        // A view size of 0 or less turns off subsampling.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return sample;
        }
        // Doubles the sample while both halved sides still cover the view. For 4000x3000 into
        // 1000x700: at 2 the sides are 2000x1500 and at 4 they are 1000x750, but 8 would give 500
        // < 1000, so the loop stops at 4.
        while (width / (sample * 2) >= viewWidth && height / (sample * 2) >= viewHeight) {
            sample *= 2;
        }
        return sample;
    }

    @Override
    public IMetedata getMetedata(String variableName) {
        if (variableName == null) {
            return null;
        }
        // Returns the metafile metadata from the first parser that recognises the file.
        for (PictureParser parser : parsers) {
            IMetedata data = parser.getMetedata(variableName);
            if (data != null) {
                return data;
            }
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(variableName, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        String mime = bounds.outMimeType != null ? bounds.outMimeType.toLowerCase(Locale.ROOT) : "";
        if (mime.isEmpty()) {
            // the platform named no type: the picture's leading bytes tell it
            switch (PictureStreamUtil.getPictureFormat(variableName)) {
                case 5: mime = "image/jpeg"; break;
                case 6: mime = "image/png"; break;
                case 8: mime = "image/bmp"; break;
                case 32: mime = "image/gif"; break;
            }
        }
        int type;
        String suffix;
        switch (mime) {
            case "image/jpeg":
                type = PictureMetedata.TYPE_JPEG;
                suffix = "jpg";
                break;
            case "image/png":
                type = PictureMetedata.TYPE_PNG;
                suffix = "png";
                break;
            case "image/gif":
                type = PictureMetedata.TYPE_GIF;
                suffix = "gif";
                break;
            case "image/bmp":
            // Both names the platform may report for BMP map to one type.
            case "image/x-ms-bmp":
                type = PictureMetedata.TYPE_BMP;
                suffix = "bmp";
                break;
            case "image/webp":
                type = PictureMetedata.TYPE_WEBP;
                suffix = "webp";
                break;
            // Any other type keeps the part after the slash as its suffix, so "image/heif" gives
            // "heif"; a type with no slash gives "".
            default:
                type = PictureMetedata.TYPE_OTHER;
                int slash = mime.indexOf('/');
                suffix = slash >= 0 ? mime.substring(slash + 1) : "";
                break;
        }
        // A raster picture is never vector; only GIF is marked as able to animate.
        return new PictureMetedata(type, bounds.outWidth, bounds.outHeight, new String[]{suffix}, false,
                type == PictureMetedata.TYPE_GIF);
    }

    @Override
    public void installConfig(IConfig config) {
        // contains compares with equals, so installing an equal config again does nothing.
        if (config != null && !configs.contains(config)) {
            configs.add(config);
        }
    }

    @Override
    public void uninstallConfig(IConfig config) {
        // Removes the first equal entry; getConfig then falls back to the previous install, or to
        // null when none is left.
        configs.remove(config);
    }

    /** Every parser shares the service's config: the one installed last. */
    @Override
    public IConfig getConfig(PictureParser parser) {
        return configs.isEmpty() ? null : configs.get(configs.size() - 1);
    }

    @Override
    public Iterator<PictureParser> iterate() {
        // The iterator is read-only; calling remove on it throws UnsupportedOperationException.
        return Collections.unmodifiableList(parsers).iterator();
    }

    @Override
    public void dispose() {
        // Only the parsers are disposed; the parser and config lists stay as they are.
        for (PictureParser parser : parsers) {
            parser.dispose();
        }
    }

    /** Colours that metafile pictures are redrawn with (recoloured pictures). */
    @Override
    public void setChangeColor(Color[] colors) {
        // Both metafile parsers get the same colour array; the check on each parser's class
        // selects which setChangeColor to call.
        for (PictureParser parser : parsers) {
            if (parser instanceof EMFParser) {
                ((EMFParser) parser).setChangeColor(colors);
            } else if (parser instanceof WMFParser) {
                ((WMFParser) parser).setChangeColor(colors);
            }
        }
    }
}
