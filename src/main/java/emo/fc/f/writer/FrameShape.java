package emo.fc.f.writer;

/** The type of BookmarkSync.frameSet's elements; nothing calls a member of it (declared only, never read or written), so it has none. */
public class FrameShape {
}
