/*
 * Holds shared constants: the preferences store name, the server action URL prefix and the text
 * charset.
 */
package com.pribevo.app;

/**
 * 统一定义的常量
 *
 */
public class ConstantValue {


    /** 配置文件数据库名称 */
    public static final String SP_NAME = "pribevo_config";
    /*应用在服务器上位置的名字*/
    public static final String Server_Url="http://www.portal.example/eportal/ui?moduleId=1&struts.portlet.action=";

    public static final String CHARSET = "UTF-8";
}
