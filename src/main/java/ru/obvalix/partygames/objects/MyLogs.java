package ru.obvalix.partygames.objects;

import android.util.Log;

/**
 * Writes messages at error level under the fixed tag "myLogs".
 */
public class MyLogs {

    public static void print(String textLog) {
        Log.e("myLogs", textLog);
    }

    public static void print(int numberLog) {
        // Converts the int to text by concatenating it with an empty string.
        Log.e("myLogs", ""+numberLog);
    }

}
