/*
 * Splits a list into consecutive chunks of at most size elements, each copied into its own
 * ArrayList.
 */
package kd.fi.qitc.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 集合工具
 */
public class Lists {

    /**
     * 按大小拆分集合
     *
     * @param list 待拆分集合
     * @param size 每段最大条数
     * @return 拆分后的集合
     */
    public static <T> List<List<T>> splitList(List<? extends T> list, int size) {
        List<List<T>> result = new ArrayList<>();
        // Seven items with size 3 give chunks [0,3), [3,6) and [6,7); an empty list gives no
        // chunks, and size must be positive for the loop to advance.
        for (int from = 0; from < list.size(); from += size) {
            int to = Math.min(from + size, list.size());
            result.add(new ArrayList<T>(list.subList(from, to)));
        }
        return result;
    }
}
