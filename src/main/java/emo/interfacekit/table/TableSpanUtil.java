package emo.interfacekit.table;

public class TableSpanUtil {
}
