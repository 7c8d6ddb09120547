package com.elberex.learningprograms.data.models

/** A row of the reviews list: the summary head (ReviewHeadModel) or one review (ReviewModel). */
abstract class CommonReviewModel
