package sk.minotra.master.util;

import java.util.Random;

public class RandomNum {

    private static final Random random = new Random();

    /**
     * A number from 0 to n - 1.
     */
    public static int getRandomUInt(int n) {
        return random.nextInt(n);
    }
}
