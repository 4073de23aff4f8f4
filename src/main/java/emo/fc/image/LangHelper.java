package emo.fc.image;

/**
 * The languages of the text being read (Latin, East Asian and complex script) and the theme's
 * fonts: a theme font reference ("+mj-lt", "+mn-ea" ...) resolves to the theme's major or minor
 * font of the script the current language of that kind is written in. Languages can be saved
 * while a run's own languages apply and restored afterwards.
 */
public class LangHelper {

    private ThemeParser theme;
    private String latin = "en-US";
    private String asian = "zh-CN";
    private String complex = "ar-SA";
    private String[] saved;

    public void setTheme(ThemeParser theme) {
        this.theme = theme;
    }

    public void setLatinLanguage(String lang) {
        latin = lang;
    }

    public void setAsianLanguage(String lang) {
        asian = lang;
    }

    public void setComplexLanguage(String lang) {
        complex = lang;
    }

    /** Takes lang and altLang each as the language of its kind (East Asian, complex or Latin). */
    public void setLanguage(String lang, String altLang) {
        apply(lang);
        apply(altLang);
    }

    private void apply(String lang) {
        if (lang == null || lang.isEmpty()) {
            return;
        }
        String l = lang.toLowerCase();
        if (l.startsWith("zh") || l.startsWith("ja") || l.startsWith("ko")) {
            asian = lang;
        } else if (l.startsWith("ar") || l.startsWith("he") || l.startsWith("fa") || l.startsWith("ur")
                || l.startsWith("th") || l.startsWith("hi") || l.startsWith("yi")) {
            complex = lang;
        } else {
            latin = lang;
        }
    }

    public void saveLanguage() {
        saved = new String[]{latin, asian, complex};
    }

    public void restoreLanguage() {
        if (saved != null) {
            latin = saved[0];
            asian = saved[1];
            complex = saved[2];
            saved = null;
        }
    }

    /** Back to the default languages. */
    public void clearState() {
        latin = "en-US";
        asian = "zh-CN";
        complex = "ar-SA";
        saved = null;
    }

    /**
     * The theme font a reference names: "+mj" major or "+mn" minor, then "-lt", "-ea" or
     * "-cs". Any other name is given back as it is; null when the theme has no such font.
     */
    public String resolveThemeFont(String ref) {
        if (ref == null || !ref.startsWith("+") || ref.length() < 6) {
            return ref;
        }
        boolean major = ref.startsWith("+mj");
        String kind = ref.substring(4);
        if (theme == null) {
            return null;
        }
        String font = null;
        if ("ea".equals(kind)) {
            String script = scriptOf(asian);
            font = script == null ? null : theme.getFont(script, major);
            if (font == null || font.isEmpty()) {
                font = theme.getFont("ea", major);
            }
        } else if ("cs".equals(kind)) {
            String script = scriptOf(complex);
            font = script == null ? null : theme.getFont(script, major);
            if (font == null || font.isEmpty()) {
                font = theme.getFont("cs", major);
            }
        } else {
            font = theme.getFont("latin", major);
        }
        return font;
    }

    /** The script code a theme lists fonts under for a language. */
    private static String scriptOf(String lang) {
        if (lang == null) {
            return null;
        }
        String l = lang.toLowerCase();
        if (l.startsWith("ja")) {
            return "Jpan";
        }
        if (l.startsWith("ko")) {
            return "Hang";
        }
        if (l.startsWith("zh")) {
            return l.endsWith("tw") || l.endsWith("hk") || l.endsWith("mo") ? "Hant" : "Hans";
        }
        if (l.startsWith("ar") || l.startsWith("fa") || l.startsWith("ur")) {
            return "Arab";
        }
        if (l.startsWith("he") || l.startsWith("yi")) {
            return "Hebr";
        }
        if (l.startsWith("th")) {
            return "Thai";
        }
        if (l.startsWith("hi")) {
            return "Deva";
        }
        return null;
    }
}
