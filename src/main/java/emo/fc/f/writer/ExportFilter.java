package emo.fc.f.writer;

/**
 * Marks the binary document writers (DocWriter for .doc, AnimationEffectWriter for .ppt), the
 * FileDataWriters that write a compound file of records; nothing is called through it.
 */
public interface ExportFilter {
}
