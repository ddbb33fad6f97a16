package kd.fi.qitc.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 集合工具
 */
public class Lists {

    private Lists() {
    }

    /**
     * 按大小拆分集合
     *
     * @param list 待拆分集合
     * @param size 每段最大条数，须大于0
     * @return consecutive chunks of at most size elements, in order; empty for a null or empty list
     */
    public static <T> List<List<T>> splitList(List<? extends T> list, int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("size must be greater than 0: " + size);
        }
        List<List<T>> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return result;
        }
        for (int from = 0; from < list.size(); from += size) {
            int to = Math.min(from + size, list.size());
            // Copies, so the chunks do not depend on the source list afterwards.
            result.add(new ArrayList<T>(list.subList(from, to)));
        }
        return result;
    }
}
