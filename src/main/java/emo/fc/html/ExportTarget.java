package emo.fc.html;

/** Type of VmlShapeWriter's field getPath (never set, only null-checked); nothing calls any member. */
class ExportTarget {
}
