/*
 * Supplies a lesson's colour palette and the prize image names shown on the wheel. The colours
 * come from a fixed static table of six RGB values. The image names come from RetrieveDataFromdb,
 * which finds the score band and fills an array of the size requested.
 */
package org.prilario.games.wordwheel;

import android.content.SharedPreferences;
import android.graphics.Color;

public class Lessonwise_words {
	int lesson_id;
	private static String[] img_array = { "diamond", "silver", "magic_chest",
			"platinum", "gold", "coin_bag" };
	/**
	 * Six RGB colours shared by all instances; getColorPallette replaces this static field with a
	 * fresh copy of its first six entries.
	 */
	static int colors[] = { Color.rgb(255, 216, 61), Color.rgb(51, 153, 255),
			Color.rgb(51, 204, 128), Color.rgb(255, 102, 51),
			Color.rgb(255, 139, 61), Color.rgb(51, 153, 102) };

	public Lessonwise_words(int lession_id) {
		lesson_id = lession_id;
	}

	public int[] getColorPallette() {

		if (lesson_id != 1) {
			colors = pick(6);
		} else {
			colors = pick(6);
		}
		return colors;

	}

	/**
	 * Copies the first i entries of the static colors table into a new array; an i above six
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static int[] pick(int i) {
		int[] x = new int[i];
		for (int c = 0; c < i; c++) {
			x[c] = colors[c];
		}

		return x;
	}

	/**
	 * Overwrites the shared img_array slot by slot. Score 1, and any score outside 1 to 4, gives
	 * five coin bags then silver. Score 2 gives four coin bags and score 3 gives three. Score 4
	 * gives three coin bags, one gold and silver for the rest.
	 */
	private String[] setPrize(int user_score) {

		// Fill the prize images depending on the score band
		for (int i = 0; i < img_array.length; i++) {

			if (user_score == 1) {
				if (i < 5) {
					img_array[i] = "coin_bag";

				} else {
					img_array[i] = "silver";

				}

			} else if (user_score == 2) {
				if (i < 4) {

					img_array[i] = "coin_bag";

				} else {

					img_array[i] = "silver";

				}

			} else if (user_score == 3) {

				if (i < 3) {

					img_array[i] = "coin_bag";

				} else {

					img_array[i] = "silver";

				}

			} else if (user_score == 4) {

				if (i < 3) {

					img_array[i] = "coin_bag";
				} else if (i >= 3 && i < 4) {
					img_array[i] = "gold";

				} else {
					img_array[i] = "silver";

				}
			} else {
				if (i < 5) {
					img_array[i] = "coin_bag";

				} else {
					img_array[i] = "silver";

				}

			}

		}

		return img_array;
	}

	/**
	 * Asks the database for the highest locked band at or below user_score, then for i image names
	 * built from that band. The result also replaces the static img_array shared by every
	 * instance.
	 */
	public String[] getImageArray(int user_score,
			RetrieveDataFromdb dataFromdb, int i, SharedPreferences prefs) {

		int maxscorevalue = dataFromdb.getMaxScoreValue(user_score);

		img_array = dataFromdb.getImageArray(maxscorevalue, i, user_score);

		return img_array;
	}
}
