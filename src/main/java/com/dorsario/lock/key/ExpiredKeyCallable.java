/*
 * Callable that captures a village list at creation and, when called, builds the house groups with
 * the static ExpiredKeyFragment.toHouseGroups. It touches no fragment instance, so any scheduler
 * thread can run it; the list must not change between creation and call.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.bean.ItemGroup;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.VillageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Groups the houses of the given villages, off the main thread.
 */
final class ExpiredKeyCallable implements Callable<ArrayList<ItemGroup<HouseBean>>> {
    private final List<VillageBean> villageBeans;

    private ExpiredKeyCallable(List<VillageBean> villageBeans) {
        this.villageBeans = villageBeans;
    }

    public static Callable<ArrayList<ItemGroup<HouseBean>>> create(List<VillageBean> villageBeans) {
        return new ExpiredKeyCallable(villageBeans);
    }

    @Override
    public ArrayList<ItemGroup<HouseBean>> call() {
        return ExpiredKeyFragment.toHouseGroups(villageBeans);
    }
}
