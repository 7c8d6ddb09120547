package com.elberex.modules;

/**
 * Arguments a module is started with (a parsed link, a saved state, ...).
 */
public interface ModuleArguments {
}
