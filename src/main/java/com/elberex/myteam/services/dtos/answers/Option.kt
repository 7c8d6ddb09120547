package com.elberex.myteam.services.dtos.answers

/**
 * The content of an answer option: a text or an image (made by AnswerDeserializer).
 */
sealed class Option
