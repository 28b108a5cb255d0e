/*
 * One shared Gson instance encodes and decodes events and the retry queue.
 */
package dalroto.xprizecommunitiessdk

import com.google.gson.Gson

val objectMapper = Gson()
