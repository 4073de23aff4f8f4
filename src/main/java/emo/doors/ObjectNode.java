package emo.doors;

/** The record TypeRegistry.createObjectForCode makes for type code 5111808; nothing calls that method or a member of this type, so it has none. */
public class ObjectNode {
}
