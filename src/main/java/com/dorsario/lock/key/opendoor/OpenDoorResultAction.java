package com.dorsario.lock.key.opendoor;

import com.dorsario.lock.key.results.ProgressResult;

import rx.functions.Action1;

/**
 * Forwards the emitted value to reloadKeys. It must be a ProgressResult that is also a
 * BusEvent, or one of the casts throws.
 */
final class OpenDoorResultAction implements Action1
{
    private final OpenDoorFragment fragment;

    private OpenDoorResultAction(OpenDoorFragment fragment)
    {
        this.fragment = fragment;
    }

    public static Action1 create(OpenDoorFragment fragment)
    {
        return new OpenDoorResultAction(fragment);
    }

    @Override
    public void call(Object t)
    {
        fragment.reloadKeys((com.dorsario.baselib.event.BusEvent) (ProgressResult) t);
    }
}
