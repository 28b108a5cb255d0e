// Stand-in for the xAPI client library (not served by any registry here): called members only; fields named as xAPI JSON.
package com.rusticisoftware.tincan;

import java.util.LinkedHashMap;

/** Extension IRI to value. */
public class Extensions extends LinkedHashMap<String, Object> {
}
