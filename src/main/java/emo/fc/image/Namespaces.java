package emo.fc.image;

import org.dom4j.Namespace;

/**
 * XML namespaces of the OOXML parts written as separate documents.
 */
public class Namespaces {

    /** InkML, the namespace of the ink parts (ink content of pen drawings). */
    public static final Namespace INKML = Namespace.get("inkml", "http://www.w3.org/2003/InkML");
}
