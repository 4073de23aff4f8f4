package emo.commonkit.font;

/** The record TypeRegistry.createObjectForCode makes for type code 4784128; nothing calls that method or a member of this type, so it has none. */
public class InfoFont {
}
