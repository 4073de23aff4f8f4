package emo.fc.html;

/** Type of HtmlTableWriter's unused field; nothing calls any member. */
class MarkupHelper {
}
