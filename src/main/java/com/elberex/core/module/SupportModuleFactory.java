package com.elberex.core.module;

import com.elberex.modules.Module;

/**
 * Gives the modules with fixed ids that are not in the server configuration (authorization,
 * main container); null for any other id. Java, so the module router may read the result as the
 * module it falls back to and the app's factory may declare it nullable.
 */
public interface SupportModuleFactory {
    Module getLegacyModule(int moduleId);
}
