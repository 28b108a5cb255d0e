package org.prilario.games.wordwheel;

import java.util.List;
import java.util.Random;

/** An Array Shuffler. Allows two Arrays containing Strings (or other objects - but this is string-specific)
* to be combined into one, and then shuffled using this class
* Description: Used by Word Wheel to shuffle the correct answers and the wrong answers, so that they appear in
a random manner. 
 * */
public class ArrayShuffle
{
private String[] firstArray;
private String[] secondArray;
String[] both;
private int alen;
private int blen;
/**
* No-argumentn constrcutor
*/
public ArrayShuffle ()
{
firstArray = null;
secondArray = null;
both = null;
}
/**
* Constructor
*/
public ArrayShuffle (String[] first, String[] second)
{
firstArray = first;
secondArray = second;
alen = first.length; //initialize the length variables
blen = second.length;
}
/**
* Function that returns the shuffled combined array
*/
public String[] getShuffledArray()
{
// The combined array holds every entry of the first array followed by every entry of the second;
// for lengths 3 and 5 it has 8 slots. Each call builds a fresh array and reshuffles it.
both = new String[alen + blen]; //create a bundle string array
System.arraycopy(firstArray, 0, both, 0, alen);//copy the first array into the bundle
System.arraycopy(secondArray, 0, both, alen, blen);
both = shuffle(both); //shuffle the bundle and return it
return both;
}
/**
* Does the actual job of shuffling
*/
private String[] shuffle (String[] origArray)
{
Random rgen = new Random(); // Random number generator

// Fisher-Yates shuffle: each slot from the end down swaps with a random slot at or below it, so
// every ordering is equally likely. A length of 0 or 1 skips the loop.
for (int i=origArray.length-1; i>0; i--)
 {
    //Pick a random element to swap with the i-th element
    int j = rgen.nextInt(i+1);  // Random number between 0 and i inclusive

    // Swap array elements.
    String temp = origArray[j];
    origArray[j] = origArray[i];
    origArray[i] = temp;
 }
return origArray;
}/**
* Shuffles the given list in place
* */
public static void shuffleList(List<Integer> a) {
int n = a.size();
Random random = new Random();
random.nextInt();
for (int i = 0; i < n; i++) {
  // The swap partner lies between i and n-1 inclusive, so earlier slots stay fixed; an empty list
  // does nothing.
  int change = i + random.nextInt(n - i);
  swap(a, i, change);
}
}

private static void swap(List<Integer> a, int i, int change) {
int helper = a.get(i);
a.set(i, a.get(change));
a.set(change, helper);
}
}
