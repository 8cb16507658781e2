package lt.selmera.util;

import java.util.Comparator;

/**
 * Style describe file lines comparator.
 *
 */
class InputLinesComparator implements Comparator<String> {

    /**
     * General label pattern.
     */
    private static final String generalPattern = "!*";
    /**
     * Hierarchy separator pattern.
     */
    private static final String separatorPattern = "#";

    /**
     * Compare two string lines.
     *
     * 1. rule - string that don't have "!*" has bigger priority, because they describe more specific elements.
     *
     * 2. rule - if both have "!*" we compare theirs parent label types level by level, element with general parent will be less specific.
     *
     * Returns:
     * <ul>
     * <li> -1: Returns to 'for val1' < val2, when val2 is more specific.
     * <li>  0: not relevant in case of this comparator
     * <li>  1: Returns to 'for val1' > val2, when val1 is more specific.
     * </ul>
     *
     * @param val1, first string value.
     * @param val2, second string value.
     * @return relation.
     */
    @Override
    public int compare(String val1, String val2) {
        // Nulls sort after every non-null line. Two nulls compare equal.
        if (val1 == null || val2 == null) {
            if (val1 == null && val2 != null) {
                return 1;
            } else if (val1 != null && val2 == null) {
                return -1;
            }
            return 0;
        }

        // A line containing "!*" orders before a line without it. Lines are applied in sorted
        // order, so specific lines are applied later and override general ones.
        if (!val1.contains(generalPattern) || !val2.contains(generalPattern)) {
            if (val1.contains(generalPattern) && !val2.contains(generalPattern)) {
                return -1;
            } else if (!val1.contains(generalPattern) && val2.contains(generalPattern)) {
                return 1;
            } else {
                return 0;
            }
        }

        // This is the result when no level differs.
        int result = -1;
        String tmp1 = val1;
        String tmp2 = val2;

        String sArr1[] = tmp1.split(separatorPattern);
        String sArr2[] = tmp2.split(separatorPattern);

        // After this, tmp1 is the line with fewer "#"-separated parts. The loop follows tmp1's
        // separators.
        if (sArr2.length < sArr1.length) {
            String tmp = tmp1;
            tmp1 = tmp2;
            tmp2 = tmp;
        }

        int start1 = tmp1.indexOf(separatorPattern);
        int start2 = tmp2.indexOf(separatorPattern);

        // The lines are compared level by level. The first level where exactly one segment
        // contains "!*" decides, and the general one orders first.
        while (start1 >= 0) {
            String s1 = tmp1.substring(0, start1);
            String s2 = tmp2.substring(0, start2);

            boolean signal1 = s1.contains(generalPattern);
            boolean signal2 = s2.contains(generalPattern);

            if (signal1 != signal2) {
                if (signal1) {
                    result = -1;
                } else {
                    result = 1;
                }
                break;
            } else {
                tmp1 = tmp1.substring(start1 + 1);
                start1 = tmp1.indexOf(separatorPattern);

                tmp2 = tmp2.substring(start2 + 1);
                start2 = tmp2.indexOf(separatorPattern);
            }
        }
        return sArr2.length < sArr1.length ? -result : result;
    }
}
