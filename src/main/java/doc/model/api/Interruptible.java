package doc.model.api;

/**
 * A document editor that also carries an interrupted flag; Document2.addDocTracker accepts these.
 */
public interface Interruptible extends DocumentEditor {
    /**
     * 是否中断
     *
     * @return
     */
    boolean isInterrupted();

    /**
     * 设置中断
     *
     * @param interrupted
     */
    void setInterrupted(boolean interrupted);

}
