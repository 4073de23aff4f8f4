package orge.dom4j.io;

/**
 * Marks an element handler whose answers to onStart and onEnd the reader does not take: it calls
 * the handler for what the handler does, and takes returnbooleanFlag() as the answer instead.
 */
public interface ISpecailFlag {

    boolean returnbooleanFlag();
}
