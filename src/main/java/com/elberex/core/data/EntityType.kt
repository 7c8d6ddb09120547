package com.elberex.core.data

/**
 * The kinds of entities the app shows (search results, links).
 */
enum class EntityType {
    Certificate,
    Competency,
    Discover,
    Document,
    Event,
    FeedMessage,
    File,
    Gift,
    Html,
    Image,
    Info,
    InfoMaterial,
    Interview,
    LearningProgram,
    LearningTrack,
    Link,
    LongRead,
    Message,
    Pdf,
    Presentation,
    Reward,
    Scorm,
    Table,
    Task,
    Team,
    Test,
    Unsupported,
    Video
}
