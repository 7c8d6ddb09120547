/*
 * GsonWithElberexFormat is just another name for the Gson type.
 */
package com.elberex.providers

import com.google.gson.Gson

typealias GsonWithElberexFormat = Gson
