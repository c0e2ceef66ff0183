package com.bradavan.jingshuiqipz.activities;

import rx.functions.Action0;

final class WaterPurifierActivityLambda3 implements Action0 {
    private final WaterPurifierActivity waterPurifierActivity;

    private WaterPurifierActivityLambda3(WaterPurifierActivity waterPurifierActivity) {
        this.waterPurifierActivity = waterPurifierActivity;
    }

    public static Action0 lambdaFactory$(WaterPurifierActivity waterPurifierActivity) {
        return new WaterPurifierActivityLambda3(waterPurifierActivity);
    }

    @Override
    public void call() {
        this.waterPurifierActivity.getDeviceFilterComplete();
    }
}
