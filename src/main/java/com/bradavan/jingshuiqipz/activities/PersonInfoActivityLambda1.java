package com.bradavan.jingshuiqipz.activities;

import com.bradavan.jingshuiqipz.result.AddressZoneResult;

import rx.functions.Action1;

final class PersonInfoActivityLambda1 implements Action1 {
    private final PersonInfoActivity activity;

    private PersonInfoActivityLambda1(PersonInfoActivity personInfoActivity) {
        this.activity = personInfoActivity;
    }

    public void call(Object obj) {
        this.activity.zoneResult((AddressZoneResult) obj);
    }

    public static Action1 lambdaFactory$(PersonInfoActivity personInfoActivity) {
        return new PersonInfoActivityLambda1(personInfoActivity);
    }
}
