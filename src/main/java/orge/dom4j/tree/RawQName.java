package orge.dom4j.tree;

import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * A name that XML does not allow but HTML input and output use: an empty name, a style selector
 * such as "@page Section1", or an attribute name from untidy HTML. dom4j checks names when a
 * QName is made, so the check runs on a placeholder and the given name is kept beside it.
 */
public class RawQName extends QName {

    private static final long serialVersionUID = 1L;

    private final String rawName;

    private final String rawQualifiedName;

    public RawQName(String name, Namespace namespace, String qualifiedName) {
        super("_", namespace == null || namespace.getURI().length() == 0 ? null : namespace);
        this.rawName = name == null ? "" : name;
        this.rawQualifiedName = qualifiedName;
    }

    @Override
    public String getName() {
        return rawName;
    }

    @Override
    public String getQualifiedName() {
        if (rawQualifiedName != null) {
            return rawQualifiedName;
        }
        String prefix = getNamespacePrefix();
        return prefix != null && prefix.length() > 0 ? prefix + ":" + rawName : rawName;
    }
}
