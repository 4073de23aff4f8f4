/*
 * Ranks FileModel entries for a list view, either by modification time or by name, with the
 * ordering picked by an integer sort type fixed at construction. compare dispatches to one of four
 * private helpers, and any unknown code falls back to newest-first by time. Name ordering
 * lowercases both names and then compares them with a Chinese-locale Collator.
 */
package com.syrotro.utils;

import com.syrotro.io.model.FileModel;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileComparator implements Comparator<FileModel> {

    /**
     * One Collator instance is shared by every comparison this comparator makes, so names follow
     * that locale's collation rules rather than raw char codes.
     */
    private Collator collator = Collator.getInstance(Locale.CHINA);
    /**
     * Any value outside 0 to 3 falls through to the default branch and sorts by time, newest
     * first.
     */
    private int mSortType;

    public FileComparator(int sortType) {
        this.mSortType = sortType;
    }

    @Override
    public int compare(FileModel fileModel1, FileModel fileModel2) {
        // 0 修改时间升序, 1 修改时间降序, 2 文件名升序, 3 文件名降序
        switch (mSortType) {
            case 0:
                return sortByModifyTimeA(fileModel1, fileModel2);

            case 1:
                return sortByModifyTimeD(fileModel1, fileModel2);

            case 2:
                return sortByFileNameA(fileModel1, fileModel2);

            case 3:
                return sortByFileNameD(fileModel1, fileModel2);

            default:
                return sortByModifyTimeD(fileModel1, fileModel2);
        }
    }

    /**
     * 文件名A-Z
     */
    private int sortByFileNameA(FileModel o1, FileModel o2) {
        // Both names are lowercased first, so "Report" and "report" compare as 0. getName must not
        // return null.
        return collator.getCollationKey(o1.getName().toLowerCase()).compareTo(collator.getCollationKey(o2.getName().toLowerCase()));
    }

    /**
     * 文件名Z-A
     */
    private int sortByFileNameD(FileModel o1, FileModel o2) {
        // Negating the ascending result reverses the order, and ties stay 0.
        return -collator.getCollationKey(o1.getName().toLowerCase()).compareTo(collator.getCollationKey(o2.getName().toLowerCase()));
    }

    /**
     * 修改时间A-Z
     */
    private int sortByModifyTimeA(FileModel o1, FileModel o2) {
        // Explicit comparisons are used instead of subtracting longs, which could overflow when
        // cast to int. For example, times 5 and 3 return 1, so the older item sorts first.
        if (o1.getTimeLong() > o2.getTimeLong()) {
            return 1;
        } else if (o1.getTimeLong() == o2.getTimeLong()) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 修改时间Z-A
     */
    private int sortByModifyTimeD(FileModel o1, FileModel o2) {
        if (o1.getTimeLong() > o2.getTimeLong()) {
            return -1;
        } else if (o1.getTimeLong() == o2.getTimeLong()) {
            return 0;
        } else {
            return 1;
        }
    }

}
