/*
 * Event-bus subscriber that casts each incoming object to DomainEvent and hands it to the owning
 * SearchDeviceHelper's onDomainEvent; any other argument type throws ClassCastException.
 */
package com.dorsario.lock.pass.scan;

import com.dorsario.lock.pass.domain.DomainEvent;

import rx.functions.Action1;

final class DomainEventAction implements Action1 {
  private final SearchDeviceHelper owner;

  private DomainEventAction(SearchDeviceHelper e) {
    owner = e;
  }

  public static Action1 of(SearchDeviceHelper owner) {
    return new DomainEventAction(owner);
  }

  @Override
  public void call(Object arg) {
    owner.onDomainEvent((DomainEvent) arg);
  }
}
