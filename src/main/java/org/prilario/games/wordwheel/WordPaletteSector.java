/*
 * Supplies the wheel's sector colors and the drawable names of the prize shown on each sector. The
 * constructor fixes the sector count. getColorPallette trims the six-color table to that count.
 * getImageArray asks RetrieveDataFromdb for the prize names that match the score and sector count,
 * and keeps them in a static array shared by every instance.
 */
package org.prilario.games.wordwheel;

import android.graphics.Color;

public class WordPaletteSector {

    /**
     * Drawable resource names, one per sector. The field is static, so each getImageArray call
     * overwrites it for all instances.
     */
    private static String img_array[] = {"diamond", "silver", "magic_chest", "platinum", "gold", "coin_bag"};

    private int sector_count;
    /**
     * Six colors, so at most six sectors can be colored; index i colors sector i.
     */
    private int colors[] = {

            Color.rgb(255, 216, 61),
            Color.rgb( 51, 153, 255),
            Color.rgb( 51, 204, 128),
            Color.rgb( 255, 102, 51),
            Color.rgb( 255, 139, 61),
            Color.rgb( 51, 153, 102) };




    public WordPaletteSector(int sector_count)
    {
        this.sector_count = sector_count;

    }

    /**
     * Replaces the field with the trimmed copy, so a second call copies from the already shortened
     * array; with the same count the result is unchanged.
     */
    public int[] getColorPallette()
    {
        this.colors = pick(sector_count);
        return this.colors;
    }

    /**
     * Returns the first split_by colors as a new array. A count above the current length throws
     * IndexOutOfBoundsException, and a negative count throws NegativeArraySizeException.
     */
    private int[] pick(int split_by)
    {
        int[] copy = new int[split_by];
        System.arraycopy(this.colors, 0, copy, 0, split_by);
        return copy;
    }

    private String[] setPrize(int level_no)
    {

        switch (level_no)
        {
            case 1:
                for(int i = 0; i < img_array.length; i++)
                {
                    if(i < 5)
                        img_array[i]= "coin_bag";
                    else
                        img_array[i] = "silver";
                }
                break;
            case 2:
                for(int i = 0; i < img_array.length; i++)
                {
                    if(i < 4)
                        img_array[i] ="coin_bag";
                    else
                        img_array[i] = "silver";
                }
                break;
            case 3:
                for(int i = 0; i < img_array.length; i++)
                {
                    if(i < 3)
                        img_array[i] = "coin_bag";
                    else
                        img_array[i] = "silver";
                }
                break;
            case 4:
                for(int i = 0; i < img_array.length; i++)
                {
                    if(i < 3)
                        img_array[i] ="coin_bag";
                    else if(i>=3 && i< 4)
                        img_array[i] ="gold";
                    else
                        img_array[i] = "silver";

                }
                break;

            default:
                for(int i = 0; i < img_array.length; i++)
                {

                    if(i < 5)
                        img_array[i] ="coin_bag";
                    else
                        img_array[i] = "silver";
                }

        }

        return img_array;
    }

    public String[] getImageArray(int score, RetrieveDataFromdb  retrieve, int color_count)
    {


        // The raw score is first passed through getMaxScoreValue; the array RetrieveDataFromdb
        // returns is stored in the static field and returned as is.
        return img_array = retrieve.getImageArray(retrieve.getMaxScoreValue(score), color_count, score);
    }
}
