package com.elberex.core.screens.screen_interfaces

/**
 * Marks a screen that shows content being studied (a material, an article, a certificate):
 * chat notifications and blocking messages are held back while it is on top.
 */
interface ContentScreen
