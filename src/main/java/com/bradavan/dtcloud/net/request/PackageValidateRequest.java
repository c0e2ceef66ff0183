/*
 * Request that checks the app's package name: posts the common parameters plus package_name,
 * signed by the base class's sign().
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 校验应用包名
 */

public class PackageValidateRequest extends BaseRequest
{
    private String packageName;

    public PackageValidateRequest(String packageName)
    {
        this.packageName = packageName;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/app/validate_package";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("package_name", packageName);
        // Signed before "sign" is put in the map, so the signature never covers itself.
        String mSign = sign(paramsMap);
        paramsMap.put("sign", mSign);

        return paramsMap;
    }
}
