/*
 * PGCDTrack is a Media fixed to type 4 with object type 1716736 and no file name. Its static
 * closed, paused and error flags are shared by all instances; only stop writes one of them,
 * setting closed. The playback methods are empty, narration is always false, and content depends
 * on the source image.
 */
package emo.commonkit.media;

public final class PGCDTrack extends Media {
    /**
     * Starts true, so isTrackerStarted returns false; nothing shown ever clears it.
     */
    private transient static boolean isClosed = true;
    private transient static boolean isPaused = false;
    private transient static boolean isError = false;
    public static boolean getWinError()
    {
        return isError;
    }
    private void playCD() {}

    @Override
    public void clearContent()
    {
        // The name is cleared before the parent's clearing runs.
        setFileName(null);
        super.clearContent();
    }
    
    @Override
    public int getDoorsObjectType()
    {
        return 1716736;
    }

    @Override
    public int getInternalType()
    {
        return 1716736;
    }

    public int getTrackNumber()
    {
        return 0;
    }

    @Override
    public boolean hasContent()
    {
        // Content depends only on a source image, since the track carries no file name.
        return (getSrcImage() != null);
    }

    public boolean isNarration()
    {
        return false;
    }
    
    public boolean isTrackPaused() {
        return PGCDTrack.isPaused;
    }    
    public boolean isTrackerStarted() {
        return !PGCDTrack.isClosed;
    }
    
	public void pause() {
    }
        

    public void play() {
        
    }

    public void resume() {}

    public void stop() {
        PGCDTrack.isClosed = true;
    }
    
    
    public PGCDTrack() {

	 // Type 4 maps to content type 12 through getContentType.
	 setMediaType(4);
	 setFileName(null);
    }
}
