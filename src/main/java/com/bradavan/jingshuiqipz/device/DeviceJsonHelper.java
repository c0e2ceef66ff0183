/*
 * Builds and parses hex command strings for devices whose frames are described by a JSON file,
 * read from the app's assets or from disk. Both command builders read a "command" section and copy
 * seven code fields. They splice a rolling packet number and a source digit into the third field,
 * add either a fixed eighth code field or bit-packed parameters, and end with a two-hex-digit
 * checksum. The result parser maps a result type to a section whose param_site widths slice the
 * reply's bits into named integers. Title bar settings are chosen by device language, and errors
 * are printed and turned into null returns.
 */
package com.bradavan.jingshuiqipz.device;

import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.utils.BinaryUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceJsonHelper {

    /**
     * Single decimal digit written into the third code slot of each built command.
     */
    private static final int PACKAGE_SOURCE_ANDROID = 1;
    private static final int PACKAGE_SOURCE_IOS = 2;

    /**
     * Rolling packet counter shared by both command builders and guarded by the class lock in
     * getPackageNumber; the builders' local strings of the same name shadow it.
     */
    private static int packageNumber = 1;

    /**
     * Returns 1 through 100 in turn: after 100 is handed out the counter reaches 101, so the next
     * call resets it and returns 1 again.
     */
    private static int getPackageNumber() {
        synchronized (DeviceJsonHelper.class) {
            if (packageNumber > 100) packageNumber = 1;
            int number = packageNumber;
            packageNumber++;
            return number;
        }
    }

    /**
     * Returns the whole text with line breaks dropped, because readLine strips them and the lines
     * are appended directly. A path starting with the asset prefix is opened from the app's assets
     * and any other path as a plain file. On any failure the text read so far, possibly empty, is
     * returned.
     */
    private static String readFile(String filePath) {
        BufferedReader bufferedReader = null;
        StringBuffer sb = new StringBuffer();
        try {
            if (filePath.startsWith("file:///android_asset/")) {
                String path = filePath.substring("file:///android_asset/".length());
                InputStream assetsStream = App.getInstance().getResources().getAssets().open(path);
                InputStreamReader inputStreamReader = new InputStreamReader(assetsStream);
                bufferedReader = new BufferedReader(inputStreamReader);
            } else {
                File file = new File(filePath);
                bufferedReader = new BufferedReader(new FileReader(file));
            }


            String lineString = null;
            while ((lineString = bufferedReader.readLine()) != null) {
                sb.append(lineString);
            }
            // Closing a BufferedReader twice has no effect, so the close in finally also covers
            // the failure path.
            bufferedReader.close();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }

        return sb.toString();
    }

    /**
     * Returns null when the text is not a JSON object, including the empty text readFile gives on
     * a read failure.
     */
    public static JSONObject readJsonFile(String filePath) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(readFile(filePath));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Picks the "en" or "cn" block, falling back to "default" when that key is missing or JSON
     * null, and returns its entry for pageName. Any missing piece, including a null from
     * readJsonFile, ends in a caught exception and a null return.
     */
    public static JSONObject getTitleBarSetting(String filePath, String pageName) {
        JSONObject titleBarJson = null;
        try {
            JSONObject strings = readJsonFile(filePath);
            String languageMark = getLanguageMark();
            JSONObject titleBarSetting = null;
            if (strings.isNull(languageMark)) {
                titleBarSetting = strings.getJSONObject("default");
            } else {
                titleBarSetting = strings.getJSONObject(languageMark);
            }

            titleBarJson = titleBarSetting.getJSONObject(pageName);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return titleBarJson;
    }

    /**
     * Only English gives "en"; any other language, such as "fr" or "zh", gives "cn".
     */
    private static String getLanguageMark() {
        String mark = "cn";
        String language = Locale.getDefault().getLanguage();
        if (language.toLowerCase().equals(Locale.ENGLISH.getLanguage())) {
            mark = "en";
        }

        return mark;
    }

    /**
     * Returns null when the file, section or an array index is missing, or when a data entry is
     * not an integer.
     */
    public static String getCmdDataForGeneralDevice(String filePath, String type, ArrayList<String> datas) {
        StringBuilder sbCmd = new StringBuilder();

        try {
            JSONObject jsonObject = readJsonFile(filePath);
            jsonObject = jsonObject.getJSONObject("command");

            JSONObject typeJson = jsonObject.getJSONObject(type);
            JSONArray codeArray = typeJson.getJSONArray("code");
            JSONArray paramSite = typeJson.getJSONArray("param_site");

            // Slots 0 to 6 come from code, but slot 2 keeps only its first character followed by
            // the source digit and packet number; with code[2] "A5" and packet number 10 it
            // becomes "A" + "1" + "0a".
            for (int i = 0; i < 7; i++) {
                if (2 == i) {
                    sbCmd.append(codeArray.getString(i).substring(0, 1));
                    sbCmd.append(PACKAGE_SOURCE_ANDROID);
                    int number = getPackageNumber();
                    String packageNumber = Integer.toString(number, 16);
                    // Pads to two hex digits, so 10 gives "a" and then "0a", while 100 gives "64".
                    if (packageNumber.length() < 2) packageNumber = "0" + packageNumber;
                    sbCmd.append(packageNumber);
                } else {
                    sbCmd.append(codeArray.getString(i));
                }
            }

            // With no param_site entries the fixed eighth code field is the payload; with entries
            // but null or empty datas nothing is added before the checksum.
            if (paramSite.length() == 0) {
                //不传参数
                sbCmd.append(codeArray.getString(7));
            } else if (datas != null && !datas.isEmpty()) {
                StringBuffer param = new StringBuffer();
                //有传参数
                int dataSize = datas.size();
                // Each value takes exactly param_site[index] bits: shorter ones are left-padded
                // with zeros and longer ones keep their low bits, so 5 ("101") in 2 bits gives
                // "01". A negative value keeps low bits of its 32-bit two's complement form, and
                // more datas than param_site entries makes getInt throw.
                for (int index = 0; index < dataSize; index++) {
                    int dataValue = Integer.valueOf(datas.get(index));
                    String dataValueBinStr = Integer.toBinaryString(dataValue);
                    int bitNum = paramSite.getInt(index);
                    int repair = bitNum - dataValueBinStr.length();
                    if (repair > 0) {
                        for (int i = 0; i < repair; i++) {
                            param.append("0");
                        }

                        param.append(dataValueBinStr);
                    } else {
                        param.append(dataValueBinStr.substring(dataValueBinStr.length() - bitNum));
                    }
                }

                // Zeros go on the front so the bit string splits into whole bytes without changing
                // its value; 12 bits gain 4 leading zeros.
                int repair = param.toString().length() % 8;
                if (repair > 0) {
                    int zeroNum = 8 - repair;
                    for (int i = 0; i < zeroNum; i++) {
                        param.insert(0, "0");
                    }
                }

                // Each 8-bit group becomes two hex digits; datas ["3","1"] with param_site [4,4]
                // packs to "00110001", which becomes "31".
                for (int i = 0; i < param.length(); i += 8) {
                    String byteStr = param.substring(i, i + 8);
                    int byteValue = Integer.valueOf(byteStr, 2);
                    String hexValue = Integer.toHexString(byteValue);
                    if (hexValue.length() < 2) {
                        sbCmd.append("0");
                        sbCmd.append(hexValue);
                    } else {
                        sbCmd.append(hexValue.substring(hexValue.length() - 2));
                    }
                }
            }

            //计算校验和
            byte checksum = BinaryUtils.byteCheckSum(sbCmd.toString());
            // The byte widens to int, so a checksum of -2 gives "fffffffe" and only "fe" is kept,
            // while 5 gives "5", which is padded to "05".
            String checksumStr = Integer.toHexString(checksum);
            if (checksumStr.length() < 2) {
                sbCmd.append("0");
                sbCmd.append(checksumStr);
            } else {
                sbCmd.append(checksumStr.substring(checksumStr.length() - 2));
            }

        } catch (Throwable throwable) {
            // Callers get null on any failure, never a partial command.
            throwable.printStackTrace();
            return null;
        }

        return sbCmd.toString();
    }

    /**
     * Same as getCmdDataForGeneralDevice except in slot 2, where the two-digit packet number comes
     * first, then the first code character and the source digit; number 10 with code[2] "A5" gives
     * "0a" + "A" + "1".
     */
    public static String getDesaiCmdDataForGeneralDevice(String filePath, String type, ArrayList<String> datas) {
        StringBuilder sbCmd = new StringBuilder();

        try {
            JSONObject jsonObject = readJsonFile(filePath);
            jsonObject = jsonObject.getJSONObject("command");

            JSONObject typeJson = jsonObject.getJSONObject(type);
            JSONArray codeArray = typeJson.getJSONArray("code");
            JSONArray paramSite = typeJson.getJSONArray("param_site");

            for (int i = 0; i < 7; i++) {
                if (2 == i) {
                    int number = getPackageNumber();
                    String packageNumber = Integer.toString(number, 16);
                    if (packageNumber.length() < 2) packageNumber = "0" + packageNumber;

                    sbCmd.append(packageNumber);

                    sbCmd.append(codeArray.getString(i).substring(0, 1));
                    sbCmd.append(PACKAGE_SOURCE_ANDROID);

                } else {
                    sbCmd.append(codeArray.getString(i));
                }
            }

            if (paramSite.length() == 0) {
                //不传参数
                sbCmd.append(codeArray.getString(7));
            } else if (datas != null && !datas.isEmpty()) {
                StringBuffer param = new StringBuffer();
                //有传参数
                int dataSize = datas.size();
                // Packing, byte splitting and the checksum follow the same rules as in
                // getCmdDataForGeneralDevice.
                for (int index = 0; index < dataSize; index++) {
                    int dataValue = Integer.valueOf(datas.get(index));
                    String dataValueBinStr = Integer.toBinaryString(dataValue);
                    int bitNum = paramSite.getInt(index);
                    int repair = bitNum - dataValueBinStr.length();
                    if (repair > 0) {
                        for (int i = 0; i < repair; i++) {
                            param.append("0");
                        }

                        param.append(dataValueBinStr);
                    } else {
                        param.append(dataValueBinStr.substring(dataValueBinStr.length() - bitNum));
                    }
                }

                int repair = param.toString().length() % 8;
                if (repair > 0) {
                    int zeroNum = 8 - repair;
                    for (int i = 0; i < zeroNum; i++) {
                        param.insert(0, "0");
                    }
                }

                for (int i = 0; i < param.length(); i += 8) {
                    String byteStr = param.substring(i, i + 8);
                    int byteValue = Integer.valueOf(byteStr, 2);
                    String hexValue = Integer.toHexString(byteValue);
                    if (hexValue.length() < 2) {
                        sbCmd.append("0");
                        sbCmd.append(hexValue);
                    } else {
                        sbCmd.append(hexValue.substring(hexValue.length() - 2));
                    }
                }
            }

            //计算校验和
            byte checksum = BinaryUtils.byteCheckSum(sbCmd.toString());
            String checksumStr = Integer.toHexString(checksum);
            if (checksumStr.length() < 2) {
                sbCmd.append("0");
                sbCmd.append(checksumStr);
            } else {
                sbCmd.append(checksumStr.substring(checksumStr.length() - 2));
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }

        return sbCmd.toString();
    }

    /**
     * Decodes a hex reply by mapping resultType through result_type to a section name, whose
     * param_site widths slice the reply's bits left to right into the param_name entries. Returns
     * a one-entry map from section name to the decoded values, or null on any failure.
     */
    public static HashMap<String, JSONObject> getResultDataForGeneralDevice(String filePath, String resultType, String resultData) {
        String resultTypeName = null;
        JSONObject resultJsonData = new JSONObject();

        try {
            JSONObject jsonObject = readJsonFile(filePath);

            JSONObject resultTypes = jsonObject.getJSONObject("result_type");

            resultTypeName = resultTypes.getString(resultType);

            JSONObject jsonResult = jsonObject.getJSONObject(resultTypeName);
            JSONArray paramName = jsonResult.getJSONArray("param_name");
            JSONArray paramSite = jsonResult.getJSONArray("param_site");

            String binary = BinaryUtils.hexString2binaryString(resultData);

            int instruction_param_count = paramName.length();
            int jumpIndex = 0;
            // With param_site [1,7], the bits "10000011" give 1 and then 3. Widths beyond the
            // available bits make substring throw, so the whole result becomes null.
            for (int i = 0; i < instruction_param_count; i++) {
                int paramLength = paramSite.getInt(i);
                String paramValueStr = binary.substring(jumpIndex, jumpIndex + paramLength);
                int paramValue = 0;
                jumpIndex += paramLength;
                // A zero-width field gives an empty string, which fails to parse and is stored as
                // 0.
                try {
                    paramValue = Integer.valueOf(paramValueStr, 2);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                resultJsonData.put(paramName.getString(i), paramValue);
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Nulling here makes the check below return null even when the section name was found.
            resultJsonData = null;
        }

        if (resultTypeName != null && resultJsonData != null) {
            HashMap<String, JSONObject> resultMap = new HashMap<>();
            resultMap.put(resultTypeName, resultJsonData);
            return resultMap;
        }
        return null;
    }
}
