package emo.fc.html;

/** Type of HtmlImporter's unused field tableLayout; nothing calls any member. */
class TableLayout {
}
