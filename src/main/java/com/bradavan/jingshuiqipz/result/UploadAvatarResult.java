/*
 * Holds the status and error message from an avatar upload.
 */
package com.bradavan.jingshuiqipz.result;

public class UploadAvatarResult {
    public String status;
    public String errormsg;

}
