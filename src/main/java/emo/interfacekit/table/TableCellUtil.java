package emo.interfacekit.table;

public class TableCellUtil {
}
