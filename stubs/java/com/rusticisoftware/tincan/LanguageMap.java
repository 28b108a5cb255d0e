// Stand-in for the xAPI client library (not served by any registry here): called members only; fields named as xAPI JSON.
package com.rusticisoftware.tincan;

import java.util.LinkedHashMap;

/** Language tag to text, e.g. "en-US" to "completed". */
public class LanguageMap extends LinkedHashMap<String, String> {
}
