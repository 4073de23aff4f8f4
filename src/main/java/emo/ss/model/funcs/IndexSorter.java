package emo.ss.model.funcs;

/**
 * Stable merge sort of the entry indexes of a Sort, ordered by Sort.compareRows. A large array is
 * split in two: the first half is sorted on a worker thread with the comparator copies made by
 * cloneComparators (compareRows(.., false)), the second half here with the live comparators, and
 * the halves are merged with the live comparators.
 */
final class IndexSorter {
    /** Below this size one thread sorts everything. */
    private static final int PARALLEL_THRESHOLD = 8192;

    private IndexSorter() {
    }

    static void sort(int[] indexes, Sort sort) {
        int n = indexes.length;
        if (n < 2) {
            return;
        }
        final int[] buffer = new int[n];
        if (n < PARALLEL_THRESHOLD) {
            mergeSort(indexes, buffer, 0, n, sort, true);
            return;
        }
        final int mid = n >>> 1;
        sort.cloneComparators();
        final int[] data = indexes;
        final Sort owner = sort;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                mergeSort(data, buffer, 0, mid, owner, false);
            }
        }, "sort-half");
        worker.start();
        mergeSort(indexes, buffer, mid, n, sort, true);
        boolean interrupted = false;
        while (true) {
            try {
                worker.join();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        merge(indexes, buffer, 0, mid, n, sort, true);
    }

    /** Sorts indexes[from, to) stably; buffer is scratch space of the same length. */
    private static void mergeSort(int[] a, int[] buffer, int from, int to, Sort sort, boolean live) {
        if (to - from < 8) {
            // insertion sort keeps equal entries in their order
            for (int i = from + 1; i < to; i++) {
                int v = a[i];
                int j = i - 1;
                while (j >= from && sort.compareRows(a[j], v, live) > 0) {
                    a[j + 1] = a[j];
                    j--;
                }
                a[j + 1] = v;
            }
            return;
        }
        int mid = (from + to) >>> 1;
        mergeSort(a, buffer, from, mid, sort, live);
        mergeSort(a, buffer, mid, to, sort, live);
        merge(a, buffer, from, mid, to, sort, live);
    }

    private static void merge(int[] a, int[] buffer, int from, int mid, int to, Sort sort, boolean live) {
        if (sort.compareRows(a[mid - 1], a[mid], live) <= 0) {
            return;
        }
        System.arraycopy(a, from, buffer, from, to - from);
        int i = from;
        int j = mid;
        int k = from;
        while (i < mid && j < to) {
            // take from the left run on ties, so the sort stays stable
            a[k++] = sort.compareRows(buffer[j], buffer[i], live) < 0 ? buffer[j++] : buffer[i++];
        }
        while (i < mid) {
            a[k++] = buffer[i++];
        }
        while (j < to) {
            a[k++] = buffer[j++];
        }
    }
}
