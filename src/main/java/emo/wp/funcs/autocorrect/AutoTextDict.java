package emo.wp.funcs.autocorrect;

import java.util.Collections;
import java.util.Vector;

/**
 * The dictionaries of typing help: the auto text entries the user added (shown as suggestions while
 * typing), the replacements of auto correct ("key\tvalue" entries sorted by key, ignoring case) and
 * its three exception lists: abbreviations after which no capital follows, words that keep two
 * initial capitals, and words that are never corrected.
 */
public final class AutoTextDict {

    /** The auto text entries, in the order they were added. */
    private static final Vector<String> ENTRIES = new Vector<>();

    /** Replacements as you type. */
    private static final Vector<String> CORRECT_ENTRIES = sorted(
            "(c)\t\u00a9", "(r)\t\u00ae", "(tm)\t\u2122", "...\t\u2026", "-->\t\u2192", "<--\t\u2190",
            "==>\t\u21d2", "<==\t\u21d0", "<=>\t\u21d4", ":)\t\u263a", ":(\t\u2639",
            "abbout\tabout", "accross\tacross", "acheive\tachieve", "adn\tand", "agian\tagain", "alot\ta lot",
            "becuase\tbecause", "beleive\tbelieve", "cant\tcan't", "definately\tdefinitely", "didnt\tdidn't",
            "doesnt\tdoesn't", "dont\tdon't", "hte\tthe", "i\tI", "isnt\tisn't", "occured\toccurred",
            "recieve\treceive", "seperate\tseparate", "teh\tthe", "thier\ttheir", "wasnt\twasn't",
            "wont\twon't", "yuor\tyour");

    /** Abbreviations ending in a period after which the next word keeps its small letter. */
    private static final Vector<String> FIRST_EXCEPTIONS = sorted(
            "a.m.", "approx.", "cf.", "e.g.", "etc.", "i.e.", "jan.", "feb.", "mr.", "mrs.", "ms.", "dr.",
            "no.", "p.m.", "vs.");

    /** Words that keep two initial capitals. */
    private static final Vector<String> SECOND_EXCEPTIONS = sorted("CDs", "IDs", "PCs", "URLs");

    /** Words that are never corrected. */
    private static final Vector<String> THIRD_EXCEPTIONS = new Vector<>();

    private AutoTextDict() {
    }

    private static Vector<String> sorted(String... items) {
        Vector<String> v = new Vector<>();
        Collections.addAll(v, items);
        Collections.sort(v, String.CASE_INSENSITIVE_ORDER);
        return v;
    }

    /** Adds an auto text entry (once). */
    public static synchronized void add(String entry) {
        if (entry != null && !entry.isEmpty() && !ENTRIES.contains(entry)) {
            ENTRIES.add(entry);
        }
    }

    /** The auto text entries; sorted gives them in alphabetical order. */
    public static synchronized Vector<String> getEntries(boolean sorted) {
        Vector<String> v = new Vector<>(ENTRIES);
        if (sorted) {
            Collections.sort(v, String.CASE_INSENSITIVE_ORDER);
        }
        return v;
    }

    public static Vector<String> getCorrectEntries() {
        return CORRECT_ENTRIES;
    }

    public static Vector<String> getFirstExceptions() {
        return FIRST_EXCEPTIONS;
    }

    public static Vector<String> getSecondExceptions() {
        return SECOND_EXCEPTIONS;
    }

    public static Vector<String> getThirdExceptions() {
        return THIRD_EXCEPTIONS;
    }
}
