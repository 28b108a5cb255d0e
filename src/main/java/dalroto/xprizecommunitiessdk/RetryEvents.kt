/*
 * Pairs a batch of community events awaiting resend with their retry delay, which doubles per
 * retry up to the sender's cap.
 */
package dalroto.xprizecommunitiessdk

data class RetryEvents(val events : List<CommunityEvent> = listOf(), val delay : Int = CommunitiesEventSender.INITIAL_DELAY) {
    /**
     * Returns the next delay without changing this immutable object, so a caller needs a new
     * instance to keep it.
     */
    fun increaseDelay() : Int{
        val newDelay = 2 * delay
        return if (newDelay > CommunitiesEventSender.MAX_DELAY) CommunitiesEventSender.MAX_DELAY else newDelay
    }
}
