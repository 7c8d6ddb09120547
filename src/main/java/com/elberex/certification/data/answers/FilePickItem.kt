package com.elberex.certification.data.answers

/**
 * Reports that a file picker opens (begin) or closes.
 */
class FilePickItem(val begin: Boolean) : Item
