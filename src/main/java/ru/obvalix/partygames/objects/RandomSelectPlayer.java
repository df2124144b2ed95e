/*
 * Returns one random phrase from a string-array resource for choosing who goes first.
 */
package ru.obvalix.partygames.objects;

import android.content.Context;

import java.util.Random;

import ru.obvalix.partygames.R;

public class RandomSelectPlayer {

    public static String firstPlayerGenerate(Context context, int countPlayers) {
        String[] arrayOfPhrase;

        // Any count below 3, including 0 or negative values, selects the two-player array.
        if (countPlayers < 3) {
            arrayOfPhrase = context.getResources().getStringArray(R.array.selector_for_two_player);
        } else {
            arrayOfPhrase = context.getResources().getStringArray(R.array.selector_for_many_player);
        }

        Random random = new Random();
        // Each call uses a new Random. An empty array would throw, because nextInt requires a
        // positive bound.
        int rand = random.nextInt(arrayOfPhrase.length);

        return arrayOfPhrase[rand];
    }

}
