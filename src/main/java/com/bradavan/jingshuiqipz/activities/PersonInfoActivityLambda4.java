package com.bradavan.jingshuiqipz.activities;

import rx.functions.Action1;

final class PersonInfoActivityLambda4 implements Action1 {
    private final PersonInfoActivity activity;

    private PersonInfoActivityLambda4(PersonInfoActivity personInfoActivity) {
        this.activity = personInfoActivity;
    }

    public void call(Object obj) {
        this.activity.netFailure((Throwable) obj);
    }

    public static Action1 lambdaFactory$(PersonInfoActivity personInfoActivity) {
        return new PersonInfoActivityLambda4(personInfoActivity);
    }
}
