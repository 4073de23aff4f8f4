package emo.doors.file;

/** The record TypeRegistry.createObjectForCode makes for a code without a case; nothing calls that method or a member of this type, so it has none. */
public class FormulaValue {
}
