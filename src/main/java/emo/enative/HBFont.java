/*
 * Owns one native font handle built from a file path and face index, where zero marks a handle
 * that failed or was released. canDisplay requires a live handle, release can be called more than
 * once, and finalize releases as a fallback.
 */
package emo.enative;

class HBFont {

    public HBFont(String path, int index) {
        handle = nativeCreate(path, index);
    }

    private long handle;

    private static native long nativeCreate(String path, int index);

    private static native boolean nativeCanDisplay(long handle, int ucs4);
    private static native void nativeRelease(long handle);

    private void checkValid() {
        if(handle == 0) {
            // Callers such as FontCache.canDisplay catch this exception and treat it as a
            // character that cannot be displayed.
            throw new IllegalStateException("instance is not validate.");
        }
    }

    public boolean canDisplay(int ucs4) {
        checkValid();

        return nativeCanDisplay(handle, ucs4);
    }

    public void release() {
        if(handle != 0) {
            nativeRelease(handle);
            // Zeroing the handle makes a second release, or the one in finalize, a no-op.
            handle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

}
