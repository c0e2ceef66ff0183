package com.bradavan.jingshuiqipz.activities;

import rx.functions.Action1;

final class WaterPurifierActivityLambda2 implements Action1 {
    private final WaterPurifierActivity waterPurifierActivity;

    private WaterPurifierActivityLambda2(WaterPurifierActivity waterPurifierActivity) {
        this.waterPurifierActivity = waterPurifierActivity;
    }

    public static Action1 lambdaFactory$(WaterPurifierActivity waterPurifierActivity) {
        return new WaterPurifierActivityLambda2(waterPurifierActivity);
    }

    @Override
    public void call(Object obj) {
        this.waterPurifierActivity.getDeviceFilterFail((Throwable) obj);
    }
}
