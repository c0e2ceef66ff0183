package com.bradavan.jingshuiqipz.bean;

import com.bradavan.jingshuiqipz.result.BaseResult;

/** weather answer (the app does not ask for it) */
public class WeatherBean extends BaseResult {
}
