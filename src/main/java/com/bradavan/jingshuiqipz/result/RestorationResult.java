/*
 * Wraps an array of Restoration entries with the inherited error fields.
 */
package com.bradavan.jingshuiqipz.result;

public class RestorationResult extends BaseResult {

    public Restoration[] data;

}
