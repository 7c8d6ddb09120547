/*
 * Plain-text content of an answer option.
 */
package com.elberex.myteam.services.dtos.answers

class StringOption(val answer: String) : Option()
