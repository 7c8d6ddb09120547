/*
 * Carries a material's SCORM data as one raw string, unparsed here.
 */
package com.elberex.core.data

class ScormDataComponent(val data: String) : Component
