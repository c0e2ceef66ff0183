/*
 * Turns filter-life readings into remaining-life percentages and stores them, with each filter's
 * total, in a FilterDetailBean, returning whether any filter is low. Two methods decode fixed byte
 * offsets of a device message, and the other two walk a DeviceFilterResult list by type code. All
 * of them compute the remaining share as 100 × (total − used) / total, rounded to a whole number,
 * and flag a warning when it falls under 5. The bean is changed in place, and only the fields for
 * the filters actually read are written.
 */
package com.bradavan.jingshuiqipz.utils;

import com.bradavan.jingshuiqipz.bean.FilterDetailBean;
import com.bradavan.jingshuiqipz.result.DeviceFilterData;
import com.bradavan.jingshuiqipz.result.DeviceFilterResult;

public class FilterUtils {
    /**
     * Reads two 16-bit values starting at startIndex, total time and then used time, so it needs
     * four bytes from that offset. Each value is built by passing the byte at the higher offset
     * first and the lower one second, followed by two zero bytes, to BinaryUtils.byteArray2Int.
     * Example: total 1000 and used 960 give 4.0, so the result is true. A type other than pp1,
     * pp2, c1, c2 or ro changes no field but still returns the warning flag.
     */
    public static boolean setFilterDetailModeOne(FilterDetailBean detailBean, String type, byte[] msgBody, int startIndex) {
        boolean isWarn = false;
        //滤芯总工作时间
        int sumTimeValue = BinaryUtils.byteArray2Int(new byte[]{msgBody[startIndex + 1], msgBody[startIndex], 0, 0});
        //滤芯已工作时间
        int usedTimeValue = BinaryUtils.byteArray2Int(new byte[]{msgBody[startIndex + 3], msgBody[startIndex + 2], 0, 0});
        System.out.println("sumTimeValue===" + sumTimeValue + "  usedTimeValue===" + usedTimeValue);
        float percent = calcPercent(sumTimeValue, usedTimeValue);
        // Anything above 99 becomes 100, so 99.2 shows as 100 instead of rounding down to 99.
        if (percent > 99) {
            percent = 100;
        }
        percent = Math.round(percent);//规则: 3.2按照3算，3.5按照4算，3.8按照4算，3.49993按照3算
        // The check runs on the rounded value, so 4.6 becomes 5 and does not warn, while 4.4
        // becomes 4 and does; used above total gives a negative percent, which also warns.
        if (percent < 5) {
            isWarn = true;
        }
        switch (type) {
            case "pp1":
                detailBean.pp1SumTimeVal = sumTimeValue;
                detailBean.pp1Percent = (int) percent;
                break;
            case "pp2":
                detailBean.pp2SumTimeVal = sumTimeValue;
                detailBean.pp2Percent = (int) percent;
                break;
            case "c1":
                detailBean.c1SumTimeVal = sumTimeValue;
                detailBean.c1Percent = (int) percent;
                break;
            case "c2":
                detailBean.c2SumTimeVal = sumTimeValue;
                detailBean.c2Percent = (int) percent;
                break;
            case "ro":
                detailBean.roSumTimeVal = sumTimeValue;
                detailBean.roPercent = (int) percent;
                break;
        }
        return isWarn;
    }

    /**
     * Extends the mode-one layout to eight bytes: total time, used time, total flow and used flow
     * at offsets 0, 2, 4 and 6 from startIndex. The percent comes from the time pair only, and the
     * flow total is stored next to it.
     */
    public static boolean setFilterDetailModeTwo(FilterDetailBean detailBean, String type, byte[] msgBody, int startIndex) {
        boolean isWarn = false;
        int sumTime = BinaryUtils.byteArray2Int(new byte[]{msgBody[startIndex + 1], msgBody[startIndex], 0, 0});
        int usedTime = BinaryUtils.byteArray2Int(new byte[]{msgBody[startIndex + 3], msgBody[startIndex + 2], 0, 0});
        int sumFlux = BinaryUtils.byteArray2Int(new byte[]{msgBody[startIndex + 5], msgBody[startIndex + 4], 0, 0});
        int usedFlux = BinaryUtils.byteArray2Int(new byte[]{msgBody[startIndex + 7], msgBody[startIndex + 6], 0, 0});
        float percent = calcPercent(sumTime, usedTime);
        if (percent > 99) {
            percent = 100;
        }
        percent = Math.round(percent);//规则:  3.2按照3算，3.5按照4算，3.8按照4算，3.49993按照3算
        if (percent < 5) {
            isWarn = true;
        }
        switch (type) {
            case "pp1":
                detailBean.pp1SumTimeVal = sumTime;
                detailBean.pp1SumFluxVal = sumFlux;
                detailBean.pp1Percent = (int) percent;
                break;
            case "pp2":
                detailBean.pp2SumTimeVal = sumTime;
                detailBean.pp2SumFluxVal = sumFlux;
                detailBean.pp2Percent = (int) percent;
                break;
            case "c1":
                detailBean.c1SumTimeVal = sumTime;
                detailBean.c1SumFluxVal = sumFlux;
                detailBean.c1Percent = (int) percent;
                break;
            case "c2":
                detailBean.c2SumTimeVal = sumTime;
                detailBean.c2SumFluxVal = sumFlux;
                detailBean.c2Percent = (int) percent;
                break;
            case "ro":
                detailBean.roSumTimeVal = sumTime;
                detailBean.roSumFluxVal = sumFlux;
                detailBean.roPercent = (int) percent;
                break;
        }
        return isWarn;
    }

    /**
     * Returns 0 for a non-positive total, so it never divides by zero; otherwise it returns the
     * unused share as a percent. Example: max 200 and used 50 give 75.0. Used greater than max
     * gives a negative value.
     */
    private static float calcPercent(int max, int used) {
        return max <= 0 ? 0 : max * 1.0f == 0 ? 0 : 100.0f * (max - used) / (max * 1.0f);
    }

    /**
     * Same formula as calcPercent, used for flow amounts parsed as int.
     */
    private static float calcFluxPercent(int max, int used) {
        return max <= 0 ? 0 : max * 1.0f == 0 ? 0 : 100.0f * (max - used) / (max * 1.0f);
    }

    /**
     * Takes long arguments, so time totals and differences beyond int range still work; the result
     * is a float percent.
     */
    private static float calcTimePercent(long max, long used) {
        return max <= 0 ? 0 : max * 1.0f == 0 ? 0 : 100.0f * (max - used) / (max * 1.0f);
    }

    /**
     * Maps each entry by its type code: 1 to pp1, 2 to c1, 3 to pp2, 4 to ro and 5 to c2; other
     * codes are skipped. Every entry is measured against the same current_time from the result.
     * total_time is parsed again here outside any try, so a non-numeric value throws
     * NumberFormatException to the caller after that filter's percent has been stored.
     */
    public static boolean setFilterDetailByTime(FilterDetailBean detailBean, DeviceFilterResult filterResult) {
        boolean isWarn = false;
        String currentTime = filterResult.current_time;
        for (DeviceFilterData filterData : filterResult.data) {
            switch (filterData.type) {
                case "1":
                    //PP滤芯
                    //滤芯剩余时间百分比
                    int pp1Percent = getFilterPercent(currentTime, filterData.start_usage_time, filterData.total_time);
                    // A parse failure inside getFilterPercent yields 0, which also sets the
                    // warning.
                    if (pp1Percent < 5) {
                        isWarn = true;
                    }
                    detailBean.pp1Percent = pp1Percent;
                    detailBean.pp1SumTimeVal = Integer.parseInt(filterData.total_time);
                    System.out.println("percent===" + pp1Percent);
                    break;
                case "2":
                    //C滤芯
                    //滤芯剩余时间百分比
                    int c1Percent = getFilterPercent(currentTime, filterData.start_usage_time, filterData.total_time);
                    if (c1Percent < 5) {
                        isWarn = true;
                    }
                    detailBean.c1Percent = c1Percent;
                    detailBean.c1SumTimeVal = Integer.parseInt(filterData.total_time);
                    System.out.println("percent===" + c1Percent);
                    break;
                case "3":
                    //PP滤芯
                    //滤芯剩余时间百分比
                    int pp2Percent = getFilterPercent(currentTime, filterData.start_usage_time, filterData.total_time);
                    if (pp2Percent < 5) {
                        isWarn = true;
                    }
                    detailBean.pp2Percent = pp2Percent;
                    detailBean.pp2SumTimeVal = Integer.parseInt(filterData.total_time);
                    System.out.println("percent===" + pp2Percent);
                    break;
                case "4":
                    //RO反渗透滤芯
                    //滤芯剩余时间百分比
                    int roPercent = getFilterPercent(currentTime, filterData.start_usage_time, filterData.total_time);
                    if (roPercent < 5) {
                        isWarn = true;
                    }
                    detailBean.roPercent = roPercent;
                    detailBean.roSumTimeVal = Integer.parseInt(filterData.total_time);
                    System.out.println("percent===" + roPercent);
                    break;
                case "5":
                    //C滤芯
                    //滤芯剩余时间百分比
                    int c2Percent = getFilterPercent(currentTime, filterData.start_usage_time, filterData.total_time);
                    if (c2Percent < 5) {
                        isWarn = true;
                    }
                    detailBean.c2Percent = c2Percent;
                    detailBean.c2SumTimeVal = Integer.parseInt(filterData.total_time);
                    System.out.println("percent===" + c2Percent);
                    break;
            }
        }
        return isWarn;
    }

    /**
     * Flow-based counterpart with the same type-code mapping. current_time is not consulted; the
     * percent comes from total_flow and usage_flow. total_flow is parsed with Integer.parseInt
     * outside any try, so a bad value throws to the caller.
     */
    public static boolean setFilterDetailByFlux(FilterDetailBean detailBean, DeviceFilterResult filterResult) {
        boolean isWarn = false;
        for (DeviceFilterData filterData : filterResult.data) {
            switch (filterData.type) {
                case "1":
                    //PP滤芯
                    //滤芯剩余流量百分比
                    int pp1Percent = getFluxFilterPercent(filterData.total_flow, filterData.usage_flow);
                    if (pp1Percent < 5) {
                        isWarn = true;
                    }
                    detailBean.pp1Percent = pp1Percent;
                    detailBean.pp1SumFluxVal = Integer.parseInt(filterData.total_flow);
                    break;
                case "2":
                    //C滤芯
                    //滤芯剩余流量百分比
                    int c1Percent = getFluxFilterPercent(filterData.total_flow, filterData.usage_flow);
                    if (c1Percent < 5) {
                        isWarn = true;
                    }
                    detailBean.c1Percent = c1Percent;
                    detailBean.c1SumFluxVal = Integer.parseInt(filterData.total_flow);
                    break;
                case "3":
                    //PP滤芯
                    //滤芯剩余流量百分比
                    int pp2Percent = getFluxFilterPercent(filterData.total_flow, filterData.usage_flow);
                    if (pp2Percent < 5) {
                        isWarn = true;
                    }
                    detailBean.pp2Percent = pp2Percent;
                    detailBean.pp2SumFluxVal = Integer.parseInt(filterData.total_flow);
                    break;
                case "4":
                    //RO滤芯
                    //滤芯剩余流量百分比
                    int roPercent = getFluxFilterPercent(filterData.total_flow, filterData.usage_flow);
                    if (roPercent < 5) {
                        isWarn = true;
                    }
                    detailBean.roPercent = roPercent;
                    detailBean.roSumFluxVal = Integer.parseInt(filterData.total_flow);
                    break;
                case "5":
                    //C滤芯
                    //滤芯剩余流量百分比
                    int c2Percent = getFluxFilterPercent(filterData.total_flow, filterData.usage_flow);
                    if (c2Percent < 5) {
                        isWarn = true;
                    }
                    detailBean.c2Percent = c2Percent;
                    detailBean.c2SumFluxVal = Integer.parseInt(filterData.total_flow);
                    break;
            }
        }
        return isWarn;
    }

    /**
     * Parses both timestamps and the total, gets the elapsed amount from
     * DateUtil.calculateTimeDiff and rounds the remaining percentage. Example: total 100 and
     * difference 30 give 70. A NumberFormatException, including the one Long.parseLong throws for
     * null, is caught, and 0 is returned.
     */
    private static int getFilterPercent(String currentTime, String startTime, String totalTimeStr) {
        int percent = 0;
        try {
            //时间差
            long timeDiff = DateUtil.calculateTimeDiff(Long.parseLong(currentTime), Long.parseLong(startTime));
            long totalTime = Long.parseLong(totalTimeStr);
            percent = Math.round(FilterUtils.calcTimePercent(totalTime, timeDiff));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return percent;
    }

    /**
     * Parses both flows as int and rounds the remaining percentage. Example: total 500 and used
     * 100 give 80. It returns 0 if either string is not a valid int.
     */
    private static int getFluxFilterPercent(String totalFlow, String usageFlow) {
        int percent = 0;
        try {
            int total_flow = Integer.parseInt(totalFlow);
            int usage_flow = Integer.parseInt(usageFlow);
            percent = Math.round(calcFluxPercent(total_flow, usage_flow));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return percent;
    }
}
