package orge.dom4j.tree;

import java.nio.charset.CharsetEncoder;

import orge.dom4j.io.IValue;

/**
 * An attribute whose value is a list of name:value pairs, such as an HTML style attribute. The
 * pairs are kept as an IValue and turned into text, quoted and escaped by the IValue's own
 * rules, when the value is read or written.
 */
public class CompoundAttribute extends DefaultAttribute {

    private static final long serialVersionUID = 1L;

    private IValue data;

    public CompoundAttribute(String name, IValue data) {
        super(name, null);
        this.data = data;
    }

    @Override
    public IValue getData() {
        return data;
    }

    @Override
    public void setData(Object data) {
        this.data = (IValue) data;
    }

    @Override
    public String getValue() {
        return data == null ? "" : data.getValue();
    }

    /** The value as written to a stream in the given charset. */
    public String getValue(CharsetEncoder encoder) {
        return data == null ? "" : data.getValue(encoder);
    }

    @Override
    public void setValue(String value) {
        throw new UnsupportedOperationException("The value of a compound attribute is its IValue");
    }

    @Override
    public Object clone() {
        CompoundAttribute copy = (CompoundAttribute) super.clone();
        if (data instanceof DefaultIValue) {
            copy.data = new DefaultIValue((DefaultIValue) data);
        }
        return copy;
    }
}
