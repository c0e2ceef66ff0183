package com.bradavan.dtcloud.device.connect.esptouch.task;

public class DefaultTaskStrategy implements TaskStrategy {
}
