package emo.table.view;

/** The area a table row is laid out in: FTView.layout makes one and hands it to each row it lays out. */
public class LayoutArea {
}
