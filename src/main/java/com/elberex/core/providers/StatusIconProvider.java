package com.elberex.core.providers;

import com.elberex.core.R_2;

import javax.inject.Inject;

/**
 * The icons of a material's status shown in place of its picture (a material on checking).
 */
public class StatusIconProvider {

    @Inject
    public StatusIconProvider() {
    }

    /** The icon of a material whose answers are being checked. */
    public int getOnChecking() {
        return R_2.drawable.ic_stub_checking_material_component;
    }
}
