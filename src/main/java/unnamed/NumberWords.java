/*
 * Spells a long as English words by cutting its decimal digits into groups of three from the
 * right, wording each group below a thousand and attaching the scale name for its position.
 * numberToWords accepts a digit string with an optional sign and hands the parsed value to
 * toWords.
 */
package unnamed;

/**
 * @Description 数字转换工具类
 *
 **/

public class NumberWords {
    public static final String[] ONES_AND_TENS = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"};

    public static final String[] SCALE_NAMES = {"hundred", "thousand", "million", "billion", "trillion", "quadrillion"};



    public static String toWords(long value) {
        String strValue;

        if (value == 0L) {
            strValue = ONES_AND_TENS[0];
        } else {
            //按三位数为基准来分割 1,000,000 ,000
            String valString = String.valueOf(Math.abs(value));


            int length = valString.length();


            //分割个数

            int one = length / 3;
            // The group count is the digit count divided by three, rounded up: 1234 has four
            // digits, so two groups.
            boolean case1 = length % 3 == 0;
            if (!case1) {
                one = one + 1;
            }
            int numParts = one;


            // SCALE_NAMES ends at quadrillion, index 5, so more than six groups, 19 or more
            // digits, yields "infinite".
            if (numParts > SCALE_NAMES.length) {
                strValue = "infinite";
            } else {
                String[] parts = new String[numParts];


                int j;
                for (int i = 0; i < numParts; ++i) {

                    // Groups are stored least significant first: for "1234", parts[0] is "234" and
                    // parts[1] is "1".
                    j = length - i * 3;
                    //比如6000,乘10的3次方不够3次,  0-3 与 -2-3取最大
                    parts[i] = valString.substring(Math.max(0, j - 3), j);
                }


                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < numParts; ++i) {


                    int i1 = builder.length();
                    // The comma check avoids a second separator after an all-zero group: for
                    // 1000234 the builder holds ", two hundred and thirty-four", group 000 adds
                    // nothing, and "one million" goes in front after a single comma.
                    if (i1 > 0 && builder.charAt(0) != ',') {
                        builder.insert(0, ", ");
                    }
                    StringBuilder tempBuilder = new StringBuilder();
                    j = Integer.valueOf(parts[i]);


                    if (j >= 100) {
                        tempBuilder.append(ONES_AND_TENS[j / 100]).append(" ").append(SCALE_NAMES[0]);
                        j %= 100;
                        if (j != 0) {
                            tempBuilder.append(" and ");
                        }
                    }


                    if (j > 0 && j <= 20) {
                        tempBuilder.append(ONES_AND_TENS[j]);
                    } else if (j > 0) {

                        // Maps 21..99 onto the tens words at indices 20..27: 34 gives index 21,
                        // "thirty", then "-four".
                        tempBuilder.append(ONES_AND_TENS[(j - 20) / 10 + 20]);

                        int c = j % 10;
                        if (c != 0) {
                            tempBuilder.append("-").append(ONES_AND_TENS[c]);
                        }
                    }
                    int i2 = tempBuilder.length();


                    // Scale words go only on nonempty groups above the lowest, so 1000 reads "one
                    // thousand" and nothing more.
                    if (i2 > 0 && i > 0) {
                        tempBuilder.append(" ").append(SCALE_NAMES[i]);
                    }


                    builder.insert(0, tempBuilder);
                }


                if (value < 0L) {


                    builder.insert(0, " ");
                    builder.insert(0, "negative");
                }
                strValue = builder.toString();
            }

        }

        return strValue;
    }

    public static String numberToWords(String number) {
        if (!number.matches("^(\\+|\\-)?\\d+$")) {
            return "";
        } else {
            // parseLong throws NumberFormatException for digit strings outside the long range.
            long aLong = Long.parseLong(number);
            return toWords(aLong);
        }
    }
}
