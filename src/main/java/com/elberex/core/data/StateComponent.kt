package com.elberex.core.data

class StateComponent(val value: Int) : Component
