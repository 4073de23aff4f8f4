package emo.fc.html;

/** Type of HtmlExporter2's unused field attrGenerator; nothing calls any member. */
class AttributeGenerator {
}
