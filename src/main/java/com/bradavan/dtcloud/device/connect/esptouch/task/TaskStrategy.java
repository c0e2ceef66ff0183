package com.bradavan.dtcloud.device.connect.esptouch.task;

public interface TaskStrategy {
}
