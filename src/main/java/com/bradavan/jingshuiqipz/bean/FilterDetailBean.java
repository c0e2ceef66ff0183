package com.bradavan.jingshuiqipz.bean;

import java.io.Serializable;

/** Life of the five filters: percent left, total time and total flow of each. */
public class FilterDetailBean implements Serializable {
    public int pp1Percent, pp1SumTimeVal, pp1SumFluxVal;
    public int c1Percent, c1SumTimeVal, c1SumFluxVal;
    public int pp2Percent, pp2SumTimeVal, pp2SumFluxVal;
    public int roPercent, roSumTimeVal, roSumFluxVal;
    public int c2Percent, c2SumTimeVal, c2SumFluxVal;
}
