package com.elberex.certification.data.answers

/**
 * One row of a question page: an answer the user can give, or a piece shown beside the answers
 * (image preview, text, file, result).
 */
interface Item
