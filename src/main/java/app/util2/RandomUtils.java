/*
 * Returns uniform random integers from one shared Random.
 */
package app.util2;

import java.util.Random;

public class RandomUtils {

    private static final Random RANDOM = new Random();

    /**
     * [min, max) 之间的随机整数（不含 max）
     */
    public static int randomInt(int min, int max) {
        // max must exceed min or nextInt throws; randomInt(3, 5) yields 3 or 4.
        return min + RANDOM.nextInt(max - min);
    }
}
