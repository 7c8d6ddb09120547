/*
 * A component carrying one ApiFile for its item.
 */
package com.elberex.core.data

import com.elberex.commonresources.data.api.ApiFile

class ApiFileComponent(val file: ApiFile) : Component
