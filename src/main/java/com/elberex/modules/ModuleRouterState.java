/*
 * A Serializable snapshot of a module stack: an ordered list of id and arguments pairs that can be
 * written out and read back whole.
 */
package com.elberex.modules;

import java.io.Serializable;
import java.util.List;

/**
 * A saved module stack: module ids with the arguments that rebuild each one.
 */
public class ModuleRouterState implements Serializable {

    private final List<ModuleState> state;

    public ModuleRouterState(List<ModuleState> state) {
        this.state = state;
    }

    public List<ModuleState> getState() {
        return state;
    }

    public static class ModuleState implements Serializable {

        private final int id;
        /**
         * Serializing this needs the concrete arguments object to implement Serializable, which
         * ModuleArguments itself does not demand.
         */
        private final ModuleArguments arguments;

        public ModuleState(int id, ModuleArguments arguments) {
            this.id = id;
            this.arguments = arguments;
        }

        public int getId() {
            return id;
        }

        public ModuleArguments getArguments() {
            return arguments;
        }
    }
}
