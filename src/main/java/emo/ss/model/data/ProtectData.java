package emo.ss.model.data;

/** A sheet's stored protection data (a type TypeRegistry names; ExtendEdit.ProtectEdit keeps an array of them). */
public class ProtectData {
}
