package com.bradavan.jingshuiqipz.result;

public class  BaseResult1 {
    public String status;
    public String errormsg;

}
