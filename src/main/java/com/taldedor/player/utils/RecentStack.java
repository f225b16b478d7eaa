/*
 * Stack of strings whose text form lists at most the ten newest entries, newest first, separated
 * by commas.
 */
package com.taldedor.player.utils;

import java.util.Stack;

public final class RecentStack extends Stack<String> {

    @Override
    public synchronized String toString() {
        String result = "";
        // With 13 elements the limit is 3, so indices 12 down to 3 are joined; an empty stack
        // gives an empty string.
        int limit = elementCount > 10 ? elementCount - 10 : 0;
        for (int i = elementCount - 1; i >= limit; i--)
            result = result + "," + elementData[i];
        // remove comma
        if (result.startsWith(",")) result = result.substring(1);
        return result;
    }
}
