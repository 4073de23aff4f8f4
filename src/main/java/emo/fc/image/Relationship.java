package emo.fc.image;

/** One relationship of a package part: its id, target, target mode ("External" or null) and type. */
public class Relationship {

    private final String id;
    private final String target;
    private final String targetMode;
    private final String type;

    public Relationship(String id, String target, String targetMode, String type) {
        this.id = id;
        this.target = target;
        this.targetMode = targetMode;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getTarget() {
        return target;
    }

    public String getTargetMode() {
        return targetMode;
    }

    public String getType() {
        return type;
    }
}
