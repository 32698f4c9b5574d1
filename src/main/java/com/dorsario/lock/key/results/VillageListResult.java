package com.dorsario.lock.key.results;

import com.dorsario.baselib.event.Event;
import com.dorsario.lock.key.bean.VillageBean;

import java.util.List;

/**
 * An event holding the VillageBean list passed to its constructor; the no-argument constructor
 * leaves the list null.
 */
public class VillageListResult implements Event {

  private List<VillageBean> villageList;

  public VillageListResult() {

  }

  public VillageListResult(List<VillageBean> villageList) {
    this.villageList = villageList;
  }
}
