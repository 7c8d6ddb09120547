package com.elberex.myteam.services;

import com.elberex.core.data.ComponentData;
import com.elberex.core.providers.filter.FilterController;
import com.elberex.core.providers.filter.components.DaysIntervalComponentFilter;
import com.elberex.core.providers.filter.components.ModuleComponentFilter;
import com.elberex.core.providers.filter.components.RequiredComponentFilter;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The filters of the team reports, one controller per report, shared by the employees tab (which
 * shows the report widgets) and the report screens so that a choice made on one shows on the other:
 * users activity by period; materials passing by module and required materials; average test score
 * by module.
 */
@Singleton
public class MyTeamCommonFilterControllers {

    private final FilterController<ComponentData> userActivityFilterController =
            new FilterController<ComponentData>().addFilter(new DaysIntervalComponentFilter());

    private final FilterController<ComponentData> averagePassingFilterController =
            new FilterController<ComponentData>()
                    .addFilter(new ModuleComponentFilter())
                    .addFilter(new RequiredComponentFilter());

    private final FilterController<ComponentData> averageScoreFilterController =
            new FilterController<ComponentData>().addFilter(new ModuleComponentFilter());

    @Inject
    public MyTeamCommonFilterControllers() {
    }

    public FilterController<ComponentData> getUserActivityFilterController() {
        return userActivityFilterController;
    }

    public FilterController<ComponentData> getAveragePassingFilterController() {
        return averagePassingFilterController;
    }

    public FilterController<ComponentData> getAverageScoreFilterController() {
        return averageScoreFilterController;
    }
}
