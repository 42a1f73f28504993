package com.dalnelin.gui.beans.table.attributiveCellTable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Groups of header columns that span together, so dragging any column of a group drags the whole
 * group. Columns are model indices; the columns of a group must sit side by side.
 */
public class CellSpan implements CellAttribute {
    /**
     * Each column of a group maps to the group's columns in ascending order.
     */
    private Map<Integer, int[]> spans = new HashMap<>();

    public void combine(int[] columns) {
        int[] span = columns.clone();
        Arrays.sort(span);
        for (int i = 0; i < span.length; i++)
            spans.put(span[i], span);
    }

    public int getNumColumnsToIncludeToTheLeft(int column) {
        int[] span = spans.get(column);
        return span == null ? 0 : Arrays.binarySearch(span, column);
    }

    public int getNumColumnsToIncludeToTheRight(int column) {
        int[] span = spans.get(column);
        return span == null ? 0 : span.length - 1 - Arrays.binarySearch(span, column);
    }
}
