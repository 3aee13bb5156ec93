/*
 * Holds the values of one status report in private fields that are set one by one through setters,
 * with no getters and no other logic. Each field keeps its type's default (0 for ints, null for
 * the strings and the array) until its setter runs. Fields named is_... are ints, not booleans.
 */
package com.netease.ntunisdk.unifix.model;

import org.json.JSONArray;

/**
 * The hot-fix status report. PostRequestHelper sends each field under its declared name.
 */
public class PostRequestModel {
    /**
     * String setters store the value as given, null included; nothing here trims or checks them.
     */
    private String project;
    private String appkey;
    private String brand;
    private String model;
    private String device_id;
    private String channel_id;
    private String language;
    /**
     * Numeric fields are plain ints, so an unset one reads as 0 and cannot be told apart from a
     * real 0.
     */
    private int net_type;
    private String bundle_identifier;
    private String unifix_device_id;
    private String system_level;
    private String unifix_level;
    private int patch_result_code;
    private int diff_download_code;
    private int is_unifix_overlay;
    private int is_unifix;
    private int version_code;
    private String version_name;
    private int base_version_code;
    private String base_version_name;
    private String server_name;
    /**
     * A string; UniFixUtils.getNetIp gives one in dotted IPv4 form, or "" when the device has
     * none.
     */
    private String ip;
    private int updateFilterCode;
    private int unifix_status;
    private int unifix_version_code;
    private int is_cps_apk;
    /**
     * The setter stores the caller's JSONArray itself, not a copy, so later changes to that array
     * show in the report.
     */
    private JSONArray base_apk_abi_list;

    public void setProject(String project) { this.project = project; }
    public void setAppkey(String appkey) { this.appkey = appkey; }
    public void setBrand(String brand) { this.brand = brand; }
    public void setModel(String model) { this.model = model; }
    public void setDevice_id(String device_id) { this.device_id = device_id; }
    public void setChannel_id(String channel_id) { this.channel_id = channel_id; }
    public void setLanguage(String language) { this.language = language; }
    public void setNet_type(int net_type) { this.net_type = net_type; }
    public void setBundle_identifier(String bundle_identifier) { this.bundle_identifier = bundle_identifier; }
    public void setUnifix_device_id(String unifix_device_id) { this.unifix_device_id = unifix_device_id; }
    public void setSystem_level(String system_level) { this.system_level = system_level; }
    public void setUnifix_level(String unifix_level) { this.unifix_level = unifix_level; }
    public void setPatch_result_code(int patch_result_code) { this.patch_result_code = patch_result_code; }
    public void setDiff_download_code(int diff_download_code) { this.diff_download_code = diff_download_code; }
    /**
     * This setter is named setIsUnifixOverlay, unlike the others, which copy the field's name, so
     * a search for setIs_unifix_overlay finds nothing.
     */
    public void setIsUnifixOverlay(int is_unifix_overlay) { this.is_unifix_overlay = is_unifix_overlay; }
    public void setIs_unifix(int is_unifix) { this.is_unifix = is_unifix; }
    public void setVersion_code(int version_code) { this.version_code = version_code; }
    public void setVersion_name(String version_name) { this.version_name = version_name; }
    public void setBase_version_code(int base_version_code) { this.base_version_code = base_version_code; }
    public void setBase_version_name(String base_version_name) { this.base_version_name = base_version_name; }
    public void setServer_name(String server_name) { this.server_name = server_name; }
    public void setIp(String ip) { this.ip = ip; }
    public void setUpdateFilterCode(int updateFilterCode) { this.updateFilterCode = updateFilterCode; }
    public void setUnifix_status(int unifix_status) { this.unifix_status = unifix_status; }
    public void setUnifix_version_code(int unifix_version_code) { this.unifix_version_code = unifix_version_code; }
    public void setIs_cps_apk(int is_cps_apk) { this.is_cps_apk = is_cps_apk; }
    public void setBase_apk_abi_list(JSONArray base_apk_abi_list) { this.base_apk_abi_list = base_apk_abi_list; }
}
