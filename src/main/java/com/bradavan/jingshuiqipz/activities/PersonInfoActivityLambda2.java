package com.bradavan.jingshuiqipz.activities;

import rx.functions.Action1;

final class PersonInfoActivityLambda2 implements Action1 {
    private final PersonInfoActivity activity;

    private PersonInfoActivityLambda2(PersonInfoActivity personInfoActivity) {
        this.activity = personInfoActivity;
    }

    public void call(Object obj) {
        this.activity.onError((Throwable) obj);
    }

    public static Action1 lambdaFactory$(PersonInfoActivity personInfoActivity) {
        return new PersonInfoActivityLambda2(personInfoActivity);
    }
}
