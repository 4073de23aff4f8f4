package emo.doors;

/** The record TypeRegistry.createObjectForCode makes for type code 4980736; nothing calls that method or a member of this type, so it has none. */
public class UnknownItem {
}
