package com.elberex.core.services.configuration.data

import com.elberex.core.data.api.BaseElberexBean

/** `GET modules` answer: the modules of the company. */
typealias ModulesResponse = BaseElberexBean<List<ConfigurationModuleDto>, Any>
