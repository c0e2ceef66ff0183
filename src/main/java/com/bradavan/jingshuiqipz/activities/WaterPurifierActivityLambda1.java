package com.bradavan.jingshuiqipz.activities;

import com.bradavan.jingshuiqipz.result.DeviceFilterResult;

import rx.functions.Action1;

final class WaterPurifierActivityLambda1 implements Action1 {
    private final WaterPurifierActivity waterPurifierActivity;

    private WaterPurifierActivityLambda1(WaterPurifierActivity waterPurifierActivity) {
        this.waterPurifierActivity = waterPurifierActivity;
    }

    public static Action1 lambdaFactory$(WaterPurifierActivity waterPurifierActivity) {
        return new WaterPurifierActivityLambda1(waterPurifierActivity);
    }

    @Override
    public void call(Object obj) {
        this.waterPurifierActivity.getDeviceFilterSucc((DeviceFilterResult) obj);
    }
}
