/*
 * Runnable that MeteorView posts with a delay to start one meteor's thread; when run it only
 * forwards its stored index to the view's startMeteor.
 */
package com.dorsario.component.meteors;

final class MeteorStarter implements Runnable {
    private final MeteorView meteorView;
    private final int index;

    private MeteorStarter(MeteorView meteorView, int index){
        this.meteorView = meteorView;
        this.index = index;
    }

    public static Runnable create(MeteorView meteorView, int index){
        return new MeteorStarter(meteorView, index);
    }

    @Override
    public void run() {
        meteorView.startMeteor(index);
    }
}
