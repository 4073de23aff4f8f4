package emo.fc.h.animation;

import emo.fc.image.Relationships;
import emo.frame.shape.FcShapeLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import orge.dom4j.Element;
import org.dom4j.QName;

/**
 * Writes the sounds that a .pptx slide's animations play and its media objects' files: the file
 * goes to ppt/media, the slide being written relates it, and the sound target (or the media's
 * a:audioFile/a:videoFile) names the relationship (the inverse of SlideShapeParser.parseSoundNode).
 */
public class SlideMediaWriter {
    private static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
    private final PptExporter exporter;
    private int soundCount;

    public SlideMediaWriter(PptExporter exporter) {
        this.exporter = exporter;
    }

    /**
     * Copies the sound name (a file name the presentation keeps, or a path) into the package and
     * sets sndTgt's r:embed to its relationship in the slide; returns the relationship id, or null
     * when there is no such file (a built-in sound) or no slide is being written.
     */
    public String writeSoundTarget(Element audio, Element sndTgt, int soundIndex, String name) {
        String path = exporter.presentation.getRealSoundPath(name);
        return writeMedia(sndTgt, "embed", "audio", path != null ? path : name);
    }

    /**
     * Copies the file name into the package, relates it as kind ("audio" or "video") and sets the
     * target's attribute (r:embed or r:link) to the relationship id, which it gives; null when there
     * is no such file or no slide is being written.
     */
    public String writeMedia(Element target, String attribute, String kind, String name) {
        Relationships rels = exporter.slideRelShip;
        if (name == null || rels == null) {
            return null;
        }
        File source = new File(name);
        if (!source.isFile()) {
            return null;
        }
        String fileName = source.getName();
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "wav" : fileName.substring(dot + 1).toLowerCase();
        String mediaName = "media" + (++soundCount) + "." + ext;
        File media = new File(exporter.getPptFolder() + File.separator + "media" + File.separator + mediaName);
        try {
            media.getParentFile().mkdirs();
            Files.copy(source.toPath(), media.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            FcShapeLayout.logException(e);
            return null;
        }
        if (!exporter.contentType.getDefaultExtensions().contains(ext)) {
            exporter.contentType.addDefault(ext, "mp3".equals(ext) ? "audio/mpeg" : kind + "/" + ext);
        }
        String rid = rels.addRelationship(REL + kind, "../media/" + mediaName, null);
        target.addAttribute(new QName(attribute, exporter.relNameSpace), rid);
        return rid;
    }
}
