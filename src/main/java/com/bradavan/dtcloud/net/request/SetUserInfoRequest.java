/*
 * Uploads an avatar file through the shared FileUploader rather than the Volley queue. It sends
 * the signed uid and token along with the file, which goes under the part name "image". The
 * uploader's integer outcome is turned back into the Volley listener calls, so callers attach the
 * same listener and error listener as for the other requests.
 */
package com.bradavan.dtcloud.net.request;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.util.FileUploader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置用户信息
 */

public class SetUserInfoRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String avatarFile;

    public SetUserInfoRequest(String uid, String token, String avatarFile)
    {
        this.uid = uid;
        this.token = token;
        this.avatarFile = avatarFile;
    }

    @Override
    public void send()
    {
        // Params are signed before the upload starts; the file contents are not part of the
        // signature.
        String url = getUrl();
        Map<String, String> params = getParams();

        // The callback is installed on the singleton uploader before upload() is called, so this
        // upload's outcome reaches this request's listeners.
        FileUploader.getInstance().setUploadListener(new FileUploader.UploadListener()
        {
            @Override
            public void onComplete(int responseCode, String response)
            {
                VolleyError error = null;
                // Code 1 is success. Code 2 becomes a VolleyError "File Not Found", 4 becomes a
                // TimeoutError, and any other value becomes a NoConnectionError.
                if (1 != responseCode)
                {
                    if (responseCode == 2)
                    {
                        error = new VolleyError("File Not Found");
                    } else if (responseCode == 4)
                    {
                        error = new TimeoutError();
                    } else
                    {
                        error = new NoConnectionError();
                    }
                    if (errorListener != null)
                    {
                        errorListener.onErrorResponse(error);
                    }
                } else
                {
                    try
                    {
                        // A success body that is not valid JSON is reported to the error listener,
                        // wrapped in a VolleyError.
                        JSONObject json = new JSONObject(response);
                        if (listener != null)
                            listener.onResponse(json);

                    } catch (JSONException e)
                    {
                        if (errorListener != null)
                            errorListener.onErrorResponse(new VolleyError(e));
                    }
                }

            }

            // Progress and file-size callbacks are ignored.
            @Override
            public void onUploadProgress(long uploadSize)
            {
            }

            @Override
            public void onFileSize(long fileSize)
            {
            }
        });
        FileUploader.getInstance().upload(avatarFile, "image", url, params);
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/user/set_user_info";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();

        try
        {
            paramsMap.put("uid", uid);
            paramsMap.put("token", token);
            paramsMap.put("sign", sign(paramsMap));
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return paramsMap;


    }
}
