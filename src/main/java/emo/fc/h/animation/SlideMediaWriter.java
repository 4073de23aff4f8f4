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
 * Writes the sounds that a .pptx slide's animations play: the sound file goes to ppt/media, the
 * slide being written relates it, and the sound target names the relationship (the inverse of
 * SlideShapeParser.parseSoundNode).
 */
public class SlideMediaWriter {
    private static final String AUDIO_REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/audio";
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
        Relationships rels = exporter.slideRelShip;
        if (name == null || rels == null) {
            return null;
        }
        String path = exporter.presentation.getRealSoundPath(name);
        File source = new File(path != null ? path : name);
        if (!source.isFile()) {
            return null;
        }
        String fileName = source.getName();
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "wav" : fileName.substring(dot + 1).toLowerCase();
        String mediaName = "sound" + (++soundCount) + "." + ext;
        File media = new File(exporter.getPptFolder() + File.separator + "media" + File.separator + mediaName);
        try {
            media.getParentFile().mkdirs();
            Files.copy(source.toPath(), media.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            FcShapeLayout.logException(e);
            return null;
        }
        if (!exporter.contentType.getDefaultExtensions().contains(ext)) {
            exporter.contentType.addDefault(ext, "mp3".equals(ext) ? "audio/mpeg" : "audio/" + ext);
        }
        String rid = rels.addRelationship(AUDIO_REL, "../media/" + mediaName, null);
        sndTgt.addAttribute(new QName("embed", exporter.relNameSpace), rid);
        return rid;
    }
}
