/*
 * Carries one word's text and database id, as filled in by getWords.
 */
package org.prilario.games.wordwheel;

import java.io.Serializable;

public class WordListCache implements Serializable {

	String word;
	String word_id;
}
