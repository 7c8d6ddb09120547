package com.elberex.core.data

class ColorComponent(val color: Int) : Component
