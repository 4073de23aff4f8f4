/*
 * Single-method interface for a type that can hand out a SheetsModel.
 */
package emo.interfaces.ss;

/**
 * 该接口表示有SheetsModel
 *
 */
public interface HasSheetsModel {
    public SheetsModel getSheetsModel();
}
