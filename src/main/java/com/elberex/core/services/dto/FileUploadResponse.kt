package com.elberex.core.services.dto

/** `POST file/upload` answer: the uploaded file's id, name, link and size. */
class FileUploadResponse(val id: Int, val name: String?, val url: String?, val size: Long?)
