/*
 * Caches rendered ShapeTransform images in a single shared instance, using three separate
 * fixed-size arrays of soft references for shape, shadow and reflect images. Each array is kept in
 * most-recently-used order: an insert, or a lookup hit, moves the entry to index 0, so the last
 * slot holds the oldest entry. An entry matches a key either by identity of keyObj or, for
 * CharFontInfo keys, by isSameAs together with an equal effectHash. The public add, get and remove
 * methods only choose which array the private worker acts on. Soft references let the garbage
 * collector clear entries under memory pressure, and the add path reuses the cleared slots.
 */
package emo.commonkit.image;

import android.graphics.Bitmap;
import android.util.Log;

import emo.commonkit.font.CharFontInfo;
import emo.graphics.function.ShapeTransform;

import java.lang.ref.SoftReference;

public class EnhancedEffectImageLib {

	private static EnhancedEffectImageLib mInstance;
	/**
	 * Slot count for each of the three arrays; once all 50 slots hold live entries, adding a new
	 * key drops whatever sits in slot 49.
	 */
	private static final int MAXSIZE = 50;
	/**
	 * Computed once at class load; with a 192 MB heap limit this is 2 MB of bitmap bytes, and it
	 * is checked only in getCachedShapeImage.
	 */
	private static int MEMORYTHRESHOLD = (int) (Runtime.getRuntime().maxMemory() / 96);

	public static synchronized EnhancedEffectImageLib Instance() {

		if (mInstance == null) {
			mInstance = new EnhancedEffectImageLib();
		}
		return mInstance;
	}

	/**
	 * One cache entry. Its fields are mutable, so an add that finds a matching entry overwrites it
	 * in place.
	 */
	private class ImageStore {

		/**
		 * Holds a clone of a CharFontInfo key when clone succeeds and the caller's object
		 * otherwise, so later identity matches only hit non-CharFontInfo keys or clone failures.
		 */
		Object keyObj;
		int effectHash;
		ShapeTransform shapeImage;
	}

	private SoftReference<ImageStore>[] mShapeImages;
	private SoftReference<ImageStore>[] mShadowImages;
	private SoftReference<ImageStore>[] mReflectImages;

	/**
	 * <br>
	 * 方法说明：构造函数 <br>
	 * 输入参数： <br>
	 * 返回类型：
	 */
	private EnhancedEffectImageLib() {

		mShapeImages = new SoftReference[MAXSIZE];
		mShadowImages = new SoftReference[MAXSIZE];
		mReflectImages = new SoftReference[MAXSIZE];
	}

	/**
	 * <br>
	 * 方法说明：私有方法，添加一副缓存图 <br>
	 * 输入参数：@param keyObj - 主键，包含“生成图片时的设置”的对象 effectHash - keyObj中包含的生成图片时设置的唯一区分标识 shapeImage - 生成的图
	 * images - 在哪个缓存中添加<br>
	 * 返回类型：
	 */
	private void addCachedImage(Object keyObj, ShapeTransform shapeImage, int effectHash, SoftReference<ImageStore>[] images) {

		if (images == null) {
			images = new SoftReference[MAXSIZE];
		}
		boolean addOK = false;
		CharFontInfo info = null;
		if (keyObj instanceof CharFontInfo) {
			info = (CharFontInfo) keyObj;
		}
		// First pass looks for a live entry with the same key and updates it without moving it. An
		// identity match replaces the entry whatever its effectHash, while a CharFontInfo match
		// also needs an equal effectHash.
		for (int i = 0; i < images.length; ++i) {
			SoftReference<ImageStore> si = images[i];
			if (null == si || null == si.get()) {
				continue;
			}
			ImageStore is = si.get();
			if (is.keyObj == keyObj || (info != null && is.keyObj instanceof CharFontInfo && is.effectHash == effectHash && info.isSameAs((CharFontInfo) is.keyObj))) {
				is.effectHash = effectHash;
				is.shapeImage = shapeImage;
				addOK = true;
				break;
			}
		}
		if (!addOK) {
			// Second pass takes the first empty or cleared slot i and shifts slots 0..i-1 one
			// place right. For example, with i = 3, slots 0, 1 and 2 move to 1, 2 and 3,
			// overwriting the dead slot, and the new entry lands at 0.
			for (int i = 0; i < images.length; ++i) {
				if (null == images[i] || null == ((SoftReference<ImageStore>) images[i]).get()) {
					ImageStore is = new ImageStore();
					if (keyObj instanceof CharFontInfo) {
						try {
							// Any exception from clone falls back to storing the caller's key
							// object itself.
							is.keyObj = ((CharFontInfo) keyObj).clone();
						} catch (Exception e) {
							is.keyObj = keyObj;
						}
					} else {
						is.keyObj = keyObj;
					}
					is.effectHash = effectHash;
					is.shapeImage = shapeImage;
					System.arraycopy(images, 0, images, 1, i);
					images[0] = new SoftReference<EnhancedEffectImageLib.ImageStore>(is);
					addOK = true;
					break;
				}
			}
		}
		// All slots are live, so the last slot, the least recently used entry, is dropped and the
		// new entry goes to the front.
		if (!addOK) {
			ImageStore is = new ImageStore();
			if (keyObj instanceof CharFontInfo) {
				try {
					is.keyObj = ((CharFontInfo) keyObj).clone();
				} catch (Exception e) {
					is.keyObj = keyObj;
				}
			} else {
				is.keyObj = keyObj;
			}
			is.effectHash = effectHash;
			is.shapeImage = shapeImage;
			SoftReference<ImageStore> sis = new SoftReference<EnhancedEffectImageLib.ImageStore>(is);
			// Shifting length-1 elements overwrites the final slot: with 50 slots, 0..48 move to
			// 1..49.
			System.arraycopy(images, 0, images, 1, images.length - 1);
			images[0] = sis;
		}
	}

	/**
	 * <br>
	 * 方法说明：私有方法，从缓存中获取一副缓存图 <br>
	 * 输入参数： <br>
	 * 返回类型：
	 */
	private synchronized ShapeTransform getCachedImage(Object keyObj, int effectHash, SoftReference<ImageStore>[] images) {

		synchronized (this) {
			if (images == null) {
				return null;
			}
			CharFontInfo info = null;
			if (keyObj instanceof CharFontInfo) {
				info = (CharFontInfo) keyObj;
			}
			for (int i = 0, size = images.length; i < size; ++i) {
				SoftReference<ImageStore> si = images[i];
				if (null == si) {
					continue;
				}
				ImageStore is = si.get();
				if (null == is) {
					continue;
				}
				// A hit at index i moves that reference to the front. For example, at i = 4, slots
				// 0..3 shift to 1..4 and the hit goes to 0. A miss, or a stored null image,
				// returns null.
				if (is.keyObj == keyObj && is.effectHash == effectHash) {
					if (i != 0) {
						System.arraycopy(images, 0, images, 1, i);
						images[0] = si;
					}
					return is.shapeImage;
				} else if (info != null && is.keyObj instanceof CharFontInfo && is.effectHash == effectHash && info.isSameAs((CharFontInfo) is.keyObj)) {
					if (i != 0) {
						System.arraycopy(images, 0, images, 1, i);
						images[0] = si;
					}
					return is.shapeImage;
				}
			}
		}
		return null;
	}

	/**
	 * Sums getByteCount over every live, unrecycled bitmap in all three arrays; cleared references
	 * and null images add nothing.
	 */
	private int getUseMemory() {
		int useMemory = 0;
		useMemory += getUseMemory(mShapeImages);
		useMemory += getUseMemory(mShadowImages);
		useMemory += getUseMemory(mReflectImages);
		return useMemory;
	}

	private int getUseMemory(SoftReference<ImageStore>[] images) {
		if (images == null) {
			return 0;
		}
		int useMemory = 0;
		for (SoftReference<ImageStore> si : images) {
			if (null == si) {
				continue;
			}
			ImageStore is = si.get();
			if (null == is) {
				continue;
			}
			if (is.shapeImage != null) {
				Bitmap bitmap = is.shapeImage.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					useMemory += bitmap.getByteCount();
				}
			}
		}
		return useMemory;
	}

	/**
	 * Recycles the bitmap but leaves the reference in its slot; clearAllImage nulls the slot right
	 * after.
	 */
	private void recyleCachedImage(SoftReference<ImageStore> images) {

		if (null == images) {
			return;
		}
		ImageStore is = images.get();
		if (null == is) {
			return;
		}
		if (is.shapeImage != null) {
			Bitmap bitmap = is.shapeImage.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * <br>
	 * 方法说明：删除缓存的图片 <br>
	 * 输入参数： <br>
	 * 返回类型：
	 */
	private void removeCachedImage(Object keyObj, SoftReference<ImageStore>[] images) {

		if (images == null) {
			return;
		}
		int size = images.length;
		CharFontInfo info = null;
		if (keyObj instanceof CharFontInfo) {
			info = (CharFontInfo) keyObj;
		}
		// Removes every entry matching the key, ignoring effectHash. Each removal shifts the tail
		// left, nulls the last slot and re-examines index i. For example, with size 50 and a match
		// at 2, slots 3..49 move to 2..48 and slot 49 becomes null.
		for (int i = 0; i < size; ++i) {
			if (images[i] == null) {
				continue;
			}
			ImageStore is = images[i].get();
			if (null != is && is.keyObj == keyObj) {
				if (i != size - 1) {
					System.arraycopy(images, i + 1, images, i, size - i - 1);
				}
				images[size - 1] = null;
				--i;
			} else if (null != is && null != info && is.keyObj instanceof CharFontInfo && info.isSameAs((CharFontInfo) is.keyObj)) {
				if (i != size - 1) {
					System.arraycopy(images, i + 1, images, i, size - i - 1);
				}
				images[size - 1] = null;
				--i;
			}
		}
	}

	public void addCachedReflectImage(Object keyObj, ShapeTransform shapeImage, int effectHash) {

		addCachedImage(keyObj, shapeImage, effectHash, mReflectImages);
	}

	public void addCachedShadowImage(Object keyObj, ShapeTransform shapeImage, int effectHash) {

		addCachedImage(keyObj, shapeImage, effectHash, mShadowImages);
	}

	public void addCachedShapeImage(Object keyObj, ShapeTransform shapeImage, int effectHash) {

		addCachedImage(keyObj, shapeImage, effectHash, mShapeImages);
	}

	/**
	 * Recycles every cached bitmap and empties all slots in all three arrays, so a ShapeTransform
	 * a caller still holds from this cache is left with a recycled bitmap.
	 */
	public void clearAllImage() {
		Log.d("EnhancedEffect2010", "+++++++++++++++++++++++++++++++ clearAllImage ++++++++++++++++++++++++++++++++++++++++++++");
		if (mShapeImages != null) {
			for (int i = 0; i < mShapeImages.length; ++i) {
				recyleCachedImage(mShapeImages[i]);
				mShapeImages[i] = null;
			}
		}

		if (mShadowImages != null) {
			for (int i = 0; i < mShadowImages.length; ++i) {
				recyleCachedImage(mShadowImages[i]);
				mShadowImages[i] = null;
			}
		}

		if (mReflectImages != null) {
			for (int i = 0; i < mReflectImages.length; ++i) {
				recyleCachedImage(mReflectImages[i]);
				mReflectImages[i] = null;
			}
		}
		System.gc();
		System.gc();
	}

	public ShapeTransform getCachedReflectImage(Object keyObj, int effectHash) {

		return getCachedImage(keyObj, effectHash, mReflectImages);
	}

	public ShapeTransform getCachedShadowImage(Object keyObj, int effectHash) {

		return getCachedImage(keyObj, effectHash, mShadowImages);
	}

	public synchronized ShapeTransform getCachedShapeImage(Object keyObj, int effectHash) {
		synchronized (this) {
			// Only the shape lookup runs this check. When usage is over the threshold, all three
			// caches are emptied before the lookup, so this call then returns null.
			if (getUseMemory() > MEMORYTHRESHOLD) {
				clearAllImage();
			}
			return getCachedImage(keyObj, effectHash, mShapeImages);
		}
	}

	public void removeCachedReflectImage(Object keyObj) {
		removeCachedImage(keyObj, mReflectImages);
	}

	public void removeCachedShadowImage(Object keyObj) {
		removeCachedImage(keyObj, mShadowImages);
	}

	public void removeCachedShapeImage(Object keyObj) {
		removeCachedImage(keyObj, mShapeImages);
	}

}
