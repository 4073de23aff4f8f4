package emo.fc.html;

/** Type of VmlShapeWriter's unused field objectExporter; nothing calls any member. */
class ObjectExporter {
}
