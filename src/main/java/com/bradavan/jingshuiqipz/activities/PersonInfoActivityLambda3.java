package com.bradavan.jingshuiqipz.activities;

import com.bradavan.jingshuiqipz.result.BaseResult;

import rx.functions.Action1;

final class PersonInfoActivityLambda3 implements Action1 {
    private final PersonInfoActivity activity;

    private PersonInfoActivityLambda3(PersonInfoActivity personInfoActivity) {
        this.activity = personInfoActivity;
    }

    public void call(Object obj) {
        this.activity.uploadResult((BaseResult) obj);
    }

    public static Action1 lambdaFactory$(PersonInfoActivity personInfoActivity) {
        return new PersonInfoActivityLambda3(personInfoActivity);
    }
}
