package com.elberex.core.services.configuration.data

import com.elberex.core.data.api.BaseElberexBean

/** `POST settings` answer: the company configuration. */
typealias ConfigurationResponse = BaseElberexBean<ConfigurationDto, Any>
