package dalroto.xprizecommunitiessdk

/**
 * An enum indicating a learning app to be associated with a community. You would set this enum
 * with XprizeCommunitiesClient.setApp()
 */
enum class LearningApp{
    /**
     * Each constant names one learning app a device can be tied to through setApp.
     */
    LEARNING_UPGRADE,
    PEOPLE_FOR_WORDS,
    AMRITA_CREATE,
    CELL_ED
}
