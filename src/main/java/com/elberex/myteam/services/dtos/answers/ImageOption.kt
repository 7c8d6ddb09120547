package com.elberex.myteam.services.dtos.answers

/** An image option; [image] is the image's address. */
class ImageOption(val image: String) : Option()
