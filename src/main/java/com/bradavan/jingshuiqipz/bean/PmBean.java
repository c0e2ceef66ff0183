package com.bradavan.jingshuiqipz.bean;

import com.bradavan.jingshuiqipz.result.BaseResult;

/** weather/daily_forecast answer (the app does not ask for it) */
public class PmBean extends BaseResult {
}
